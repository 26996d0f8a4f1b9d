// Stand-in for LaunchWrapper: a class loader that runs the registered transformers on each class it defines.
package net.minecraft.launchwrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LaunchClassLoader extends URLClassLoader {
    private final List<URL> sources;
    private final List<IClassTransformer> transformers = new ArrayList<IClassTransformer>();
    // Read by name through reflection (Mixin's LaunchWrapper service).
    private final Map<String, Class<?>> cachedClasses = new ConcurrentHashMap<String, Class<?>>();
    private final Set<String> invalidClasses = new HashSet<String>();
    private final Set<String> classLoaderExceptions = new HashSet<String>();
    /**
     * Starts empty; LaunchWrapper preloads library prefixes such as ASM and Guava.
     */
    private final Set<String> transformerExceptions = new HashSet<String>();

    public LaunchClassLoader(URL[] sources) {
        super(sources, null);
        this.sources = new ArrayList<URL>(Arrays.asList(sources));
        classLoaderExceptions.addAll(Arrays.asList("java.", "sun.", "javax.", "jdk.", "com.sun.",
                "net.minecraft.launchwrapper.", "org.apache.logging."));
    }

    public void registerTransformer(String transformerClassName) {
        try {
            // An IClassNameTransformer is never taken as a rename transformer here, unlike
            // LaunchWrapper.
            transformers.add((IClassTransformer) loadClass(transformerClassName).newInstance());
        } catch (Exception e) {
            // Throws here; LaunchWrapper logs the failure and carries on without the transformer.
            throw new RuntimeException("Cannot register transformer " + transformerClassName, e);
        }
    }

    public List<IClassTransformer> getTransformers() { return transformers; }

    public List<URL> getSources() { return sources; }

    public void addClassLoaderExclusion(String prefix) { classLoaderExceptions.add(prefix); }

    public void addTransformerExclusion(String prefix) { transformerExceptions.add(prefix); }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : classLoaderExceptions) {
            if (name.startsWith(prefix)) return LaunchClassLoader.class.getClassLoader().loadClass(name);
        }
        return super.loadClass(name, resolve);
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        if (invalidClasses.contains(name)) throw new ClassNotFoundException(name);
        Class<?> cached = cachedClasses.get(name);
        if (cached != null) return cached;
        try {
            byte[] bytes = getClassBytes(name);
            boolean excluded = false;
            for (String prefix : transformerExceptions) excluded |= name.startsWith(prefix);
            // Both names passed are always the same here; LaunchWrapper maps them through its
            // rename transformer.
            for (int i = 0; !excluded && i < transformers.size(); i++) bytes = transformers.get(i).transform(name, name, bytes);
            if (bytes == null) throw new ClassNotFoundException(name);
            // No jar CodeSource is attached to the class here, unlike LaunchWrapper.
            Class<?> c = defineClass(name, bytes, 0, bytes.length);
            cachedClasses.put(name, c);
            return c;
        } catch (ClassNotFoundException e) {
            invalidClasses.add(name);
            throw e;
        } catch (Throwable t) {
            invalidClasses.add(name);
            throw new ClassNotFoundException(name, t);
        }
    }

    /** The class's bytes as found on the sources, untransformed; null when there are none. */
    public byte[] getClassBytes(String name) throws java.io.IOException {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) return null;
        InputStream in = url.openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
