// Stand-in for Minecraft 1.7.10: the client resource manager; reads assets/<domain>/<path> from the classpath.
package net.minecraft.client.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.ResourceLocation;

public class SimpleReloadableResourceManager implements IReloadableResourceManager {
    private final List<IResourceManagerReloadListener> listeners = new ArrayList<IResourceManagerReloadListener>();

    public IResource func_110536_a(ResourceLocation location) throws IOException {
        final String path = "assets/" + location.func_110624_b() + "/" + location.func_110623_a();
        if (SimpleReloadableResourceManager.class.getClassLoader().getResource(path) == null) throw new FileNotFoundException(location.toString());
        return new IResource() {
            // Opens a new stream on each call; Minecraft's resource hands back the one stream it
            // opened.
            public InputStream func_110527_b() { return SimpleReloadableResourceManager.class.getClassLoader().getResourceAsStream(path); }
        };
    }

    public void func_110542_a(IResourceManagerReloadListener listener) {
        listeners.add(listener);
        listener.func_110549_a(this);
    }
}
