// Stand-in for LaunchWrapper: a transformer that also maps class names.
package net.minecraft.launchwrapper;

public interface IClassNameTransformer {
    String unmapClassName(String name);
}
