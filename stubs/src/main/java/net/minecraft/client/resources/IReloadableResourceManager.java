// Stand-in for Minecraft 1.7.10: a resource manager that tells listeners when it reloads.
package net.minecraft.client.resources;

public interface IReloadableResourceManager extends IResourceManager {
    void func_110542_a(IResourceManagerReloadListener listener);
}
