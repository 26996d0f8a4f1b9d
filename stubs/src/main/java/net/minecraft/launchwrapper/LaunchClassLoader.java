// Stand-in for LaunchWrapper: a class loader that runs the registered transformers on each class it defines.
package net.minecraft.launchwrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LaunchClassLoader extends URLClassLoader {
    private final List<IClassTransformer> transformers = new ArrayList<IClassTransformer>();
    private final Set<String> invalidClasses = new HashSet<String>();
    private final Set<String> classLoaderExceptions = new HashSet<String>();

    public LaunchClassLoader(URL[] sources) {
        super(sources, null);
        classLoaderExceptions.add("java.");
        classLoaderExceptions.add("sun.");
        classLoaderExceptions.add("javax.");
        classLoaderExceptions.add("jdk.");
        classLoaderExceptions.add("com.sun.");
        classLoaderExceptions.add("net.minecraft.launchwrapper.");
    }

    public void registerTransformer(String transformerClassName) {
        try {
            transformers.add((IClassTransformer) loadClass(transformerClassName).newInstance());
        } catch (Exception e) {
            throw new RuntimeException("Cannot register transformer " + transformerClassName, e);
        }
    }

    public List<IClassTransformer> getTransformers() { return transformers; }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : classLoaderExceptions) {
            if (name.startsWith(prefix)) return LaunchClassLoader.class.getClassLoader().loadClass(name);
        }
        return super.loadClass(name, resolve);
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (invalidClasses.contains(name)) throw new ClassNotFoundException(name);
        try {
            URL url = findResource(name.replace('.', '/') + ".class");
            byte[] bytes = url == null ? null : read(url);
            for (IClassTransformer t : transformers) bytes = t.transform(name, name, bytes);
            if (bytes == null) throw new ClassNotFoundException(name);
            return defineClass(name, bytes, 0, bytes.length);
        } catch (ClassNotFoundException e) {
            invalidClasses.add(name);
            throw e;
        } catch (Throwable t) {
            invalidClasses.add(name);
            throw new ClassNotFoundException(name, t);
        }
    }

    private static byte[] read(URL url) throws java.io.IOException {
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
