/*
 * Reaches the client game instance only through reflection and turns every failure into null or a
 * silent no-op, so callers must read null as "not available". Each accessor gets the instance from
 * dbca_getMinecraft, then reads a field or calls a method by one name and falls back to the
 * alternative name. setClientPlayerHealth and closeScreenIfClientPlayer compare against
 * getThePlayer by identity, so they act only on the local player.
 */
package com.zendarel.dbcadditions.client;

import java.lang.reflect.Method;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public final class DBCAClientPacketExecutor {
    private DBCAClientPacketExecutor() {
    }

    /**
     * Any exception on the first field name, not just a missing field, triggers the fallback name;
     * if that also fails, the outer catch returns null. A value that is not an EntityPlayer, such
     * as null when no player exists, also gives null.
     */
    public static EntityPlayer getThePlayer() {
        try {
            Object minecraft = dbca_getMinecraft();
            if (minecraft == null) {
                return null;
            }
            Object player;
            try {
                player = minecraft.getClass().getField("thePlayer").get(minecraft);
            } catch (Throwable ignored) {
                player = minecraft.getClass().getField("field_71439_g").get(minecraft);
            }
            return player instanceof EntityPlayer ? (EntityPlayer) player : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static World getTheWorld() {
        try {
            Object minecraft = dbca_getMinecraft();
            if (minecraft == null) {
                return null;
            }
            Object world;
            try {
                world = minecraft.getClass().getField("theWorld").get(minecraft);
            } catch (Throwable ignored) {
                world = minecraft.getClass().getField("field_71441_e").get(minecraft);
            }
            return world instanceof World ? (World) world : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * No try block is needed: both helpers catch their own failures, and dbca_getField returns
     * null for a null instance, so the result is null when no screen is open or nothing resolves.
     */
    public static String getCurrentScreenClassName() {
        Object minecraft = dbca_getMinecraft();
        Object screen = dbca_getField(minecraft, "currentScreen", "field_71462_r"); // safe for missing fields
        return screen == null ? null : screen.getClass().getName();
    }

    public static String getCurrentLanguageCode() {
        try {
            Object minecraft = dbca_getMinecraft();
            if (minecraft == null) {
                return null;
            }
            Object languageManager;
            try {
                // Only NoSuchMethodException moves to the alternative name; an exception thrown by
                // the invoked method itself goes to the outer catch and returns null.
                languageManager = minecraft.getClass().getMethod("getLanguageManager").invoke(minecraft);
            } catch (NoSuchMethodException ignored) {
                languageManager = minecraft.getClass().getMethod("func_135016_M").invoke(minecraft);
            }
            if (languageManager == null) {
                return null;
            }
            Object language = languageManager.getClass().getMethod("getCurrentLanguage").invoke(languageManager);
            if (language == null) {
                return null;
            }
            Object languageCode = language.getClass().getMethod("getLanguageCode").invoke(language);
            return languageCode instanceof String ? (String) languageCode : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static void setClientPlayerHealth(EntityPlayer player, float health) {
        if (player == null) return;
        // The reflective setter is tried only when the player is the very same object as the local
        // client player; any other entity, or a failed call, uses the direct call below.
        if (getThePlayer() == player) {
            try {
                player.getClass().getMethod("setPlayerSPHealth", float.class).invoke(player, health);
                return;
            } catch (Throwable ignored) {
                // Fall through to the public setter.
            }
        }
        player.func_70606_j(health);
    }

    public static void closeScreenIfClientPlayer(EntityPlayer player) {
        if (player == null || getThePlayer() != player) return;
        Object minecraft = dbca_getMinecraft();
        if (minecraft == null) return;
        // getMethods lists public methods, inherited ones included, and either name with exactly
        // one parameter qualifies; the first that invokes without error ends the scan.
        for (Method method : minecraft.getClass().getMethods()) {
            String name = method.getName();
            if (("displayGuiScreen".equals(name) || "func_147108_a".equals(name)) && method.getParameterTypes().length == 1) {
                try {
                    // The null is wrapped in an array so it is passed as the single argument; a
                    // bare null would be read as an empty argument list, and the one-parameter
                    // call would fail.
                    method.invoke(minecraft, new Object[]{null});
                    return;
                } catch (Throwable ignored) {
                    // Try the next matching method.
                }
            }
        }
    }

    public static Entity getEntityById(int entityId) {
        try {
            World world = getTheWorld();
            return world == null ? null : world.func_73045_a(entityId);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static void enqueue(Runnable task) {
        if (task == null) return;
        try {
            Object minecraft = dbca_getMinecraft();
            if (minecraft == null) return;
            try {
                // The alternative name is tried first, then the development name; if neither
                // exists or no instance is found, the task is dropped and never runs.
                minecraft.getClass().getMethod("func_152344_a", Runnable.class).invoke(minecraft, task);
            } catch (NoSuchMethodException ignored) {
                minecraft.getClass().getMethod("addScheduledTask", Runnable.class).invoke(minecraft, task);
            }
        } catch (Throwable ignored) {
        }
    }

    private static Object dbca_getMinecraft() {
        try {
            // Class.forName fails when the client class is absent, and the catch turns that into
            // null.
            Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");
            try {
                return minecraftClass.getMethod("getMinecraft").invoke(null);
            } catch (NoSuchMethodException ignored) {
                return minecraftClass.getMethod("func_71410_x").invoke(null);
            }
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Object dbca_getField(Object instance, String deobfuscated, String srg) {
        if (instance == null) return null;
        try {
            return instance.getClass().getField(deobfuscated).get(instance);
        } catch (Throwable ignored) {
            try {
                return instance.getClass().getField(srg).get(instance);
            } catch (Throwable ignoredAgain) {
                return null;
            }
        }
    }
}
