// Stand-in for LaunchWrapper: holds the launch class loader.
package net.minecraft.launchwrapper;

public class Launch {
    public static LaunchClassLoader classLoader;

    /** The launcher stand-in's entry: every class on the classpath loads through the launch class loader. */
    public static void main(String[] args) throws Exception {
        String[] entries = System.getProperty("java.class.path").split(java.io.File.pathSeparator);
        java.net.URL[] urls = new java.net.URL[entries.length];
        for (int i = 0; i < entries.length; i++) urls[i] = new java.io.File(entries[i]).toURI().toURL();
        classLoader = new LaunchClassLoader(urls);
        Thread.currentThread().setContextClassLoader(classLoader);
        Class.forName("cpw.mods.fml.common.launcher.SinglePlayer", true, classLoader)
                .getMethod("main", String[].class).invoke(null, (Object) args);
    }
}
