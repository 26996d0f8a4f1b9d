// Stand-in for LaunchWrapper: a tweaker that the launcher runs after the coremods have loaded.
package net.minecraft.launchwrapper;

/**
 * LaunchWrapper's tweakers also declare acceptOptions and getLaunchTarget.
 */
public interface ITweaker {
    void injectIntoClassLoader(LaunchClassLoader classLoader);

    String[] getLaunchArguments();
}
