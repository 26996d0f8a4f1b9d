// Stand-in for LaunchWrapper: holds the launch class loader and the blackboard that tweakers share.
package net.minecraft.launchwrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Launch {
    public static LaunchClassLoader classLoader;
    public static Map<String, Object> blackboard;

    /** The launcher stand-in's entry: every class on the classpath loads through the launch class loader. */
    public static void main(String[] args) throws Exception {
        launch("main", String[].class, args);
    }

    /**
     * Makes a new launch class loader and calls the launcher's static method of this name through
     * it; tests start a game with launch("start", File.class, dir).
     */
    public static Object launch(String entry, Class<?> parameter, Object argument) throws Exception {
        String[] entries = System.getProperty("java.class.path").split(java.io.File.pathSeparator);
        java.net.URL[] urls = new java.net.URL[entries.length];
        for (int i = 0; i < entries.length; i++) urls[i] = new java.io.File(entries[i]).toURI().toURL();
        classLoader = new LaunchClassLoader(urls);
        blackboard = new HashMap<String, Object>();
        blackboard.put("TweakClasses", new ArrayList<String>());
        blackboard.put("Tweaks", new ArrayList<ITweaker>());
        Thread.currentThread().setContextClassLoader(classLoader);
        // The target class is fixed here; LaunchWrapper reads it and the tweak classes from the
        // launch arguments.
        return Class.forName("cpw.mods.fml.common.launcher.SinglePlayer", true, classLoader)
                .getMethod(entry, parameter).invoke(null, argument);
    }
}
