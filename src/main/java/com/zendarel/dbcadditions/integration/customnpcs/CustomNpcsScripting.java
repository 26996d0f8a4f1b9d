/*
 * Makes one shared DBCAApi object visible to NPC scripts under three global names, but only when
 * one of two NPC mod ids is loaded. It finds the scripting API singleton by reflection. It tries
 * two class names in order and, for each class, two static methods and then two static fields. It
 * then calls addGlobalObject once per name. Success sets the volatile registered flag that
 * isRegistered reads. Any failure clears that flag and returns false, so the caller can try again
 * later.
 */
package com.zendarel.dbcadditions.integration.customnpcs;

import com.zendarel.dbcadditions.script.DBCAApi;

import cpw.mods.fml.common.Loader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class CustomNpcsScripting {
    private static final Logger LOG = LogManager.getLogger("DBCAdditions-Scripting");
    private static final DBCAApi API = new DBCAApi();
    /**
     * Candidate API classes, tried in this order; the first one that yields a non-null singleton
     * is used.
     */
    private static final String[] API_CLASSES = {"noppes.npcs.scripted.NpcAPI", "noppes.npcs.api.NpcAPI"};
    /**
     * All three names are bound to the same API instance, so scripts reach the identical object
     * under any of them.
     */
    private static final String[] GLOBAL_NAMES = {"DBCA", "DBCAdditions", "dbcadditions"};
    /**
     * Volatile, so isRegistered on another thread sees the latest outcome without taking the class
     * lock.
     */
    private static volatile boolean registered;
    /**
     * Holds the simple class name and message of the most recent failure; a successful
     * registration resets it to empty.
     */
    private static volatile String lastFailure = "";

    private CustomNpcsScripting() {}

    /**
     * Returns false and leaves state untouched when neither mod id is loaded. Returns true only
     * after every name was added. If an invoke fails partway, names added before it stay in place
     * while registered is false.
     */
    public static synchronized boolean registerGlobalsIfPresent() {
        if (!Loader.isModLoaded("customnpcs") && !Loader.isModLoaded("customnpcplus")) return false;
        try {
            Object npcApi = findNpcApi();
            if (npcApi == null) throw new IllegalStateException("NpcAPI singleton unavailable");
            Method addGlobal = npcApi.getClass().getMethod("addGlobalObject", String.class, Object.class);
            for (String name : GLOBAL_NAMES) addGlobal.invoke(npcApi, name, API);
            registered = true;
            lastFailure = "";
            return true;
        } catch (Throwable failure) {
            registered = false;
            // String.valueOf turns a null message into the text "null" instead of failing.
            String detail = failure.getClass().getSimpleName() + ": " + String.valueOf(failure.getMessage());
            if (!detail.equals(lastFailure)) {
                lastFailure = detail;
            }
            return false;
        }
    }

    public static boolean isRegistered() {
        return registered;
    }

    /**
     * Returns as soon as a class yields a singleton. A class that loads but has no usable accessor
     * is passed over without recording anything. At the end it rethrows the last caught Exception,
     * or throws ClassNotFoundException when none was caught or the last one was an Error.
     */
    private static Object findNpcApi() throws Exception {
        ClassLoader loader = CustomNpcsScripting.class.getClassLoader();
        Throwable last = null;
        for (String className : API_CLASSES) {
            try {
                // Passing false loads the class without running its static initializer; the
                // accessor call below triggers initialization.
                Class<?> apiClass = Class.forName(className, false, loader);
                Object singleton = singletonFromMethod(apiClass, "Instance");
                if (singleton == null) singleton = singletonFromMethod(apiClass, "getInstance");
                if (singleton == null) singleton = singletonFromField(apiClass, "Instance");
                if (singleton == null) singleton = singletonFromField(apiClass, "instance");
                if (singleton != null) return singleton;
            } catch (Throwable failure) {
                last = failure;
            }
        }
        if (last instanceof Exception) throw (Exception) last;
        throw new ClassNotFoundException("No supported CustomNPC NpcAPI class");
    }

    /**
     * getMethod only finds public methods, including inherited ones. A non-static match, a missing
     * method, or an exception thrown by the accessor itself all yield null, so the caller moves on
     * to the next lookup.
     */
    private static Object singletonFromMethod(Class<?> apiClass, String name) {
        try {
            Method method = apiClass.getMethod(name);
            if (!Modifier.isStatic(method.getModifiers())) return null;
            method.setAccessible(true);
            return method.invoke(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * getDeclaredField only looks at fields declared on this exact class, at any visibility, which
     * is why setAccessible is needed before reading a private one. Any failure yields null.
     */
    private static Object singletonFromField(Class<?> apiClass, String name) {
        try {
            Field field = apiClass.getDeclaredField(name);
            if (!Modifier.isStatic(field.getModifiers())) return null;
            field.setAccessible(true);
            return field.get(null);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
