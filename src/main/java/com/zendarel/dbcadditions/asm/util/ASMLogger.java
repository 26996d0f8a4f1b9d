/*
 * Static logging entry point for the bytecode transformers, with one process-wide debug flag that
 * only the debug overloads check. Every level method takes a format string and optional arguments.
 * The convenience methods build a fixed format for transform, patch and hook events and pass the
 * class, method, target or reason through in placeholder order. Transform and patch events go to
 * info or warn. All three hook events go to debug, so they depend on the flag being set through
 * setDebugEnabled.
 */
package com.zendarel.dbcadditions.asm.util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Logging utilities for ASM transformers. Output is currently disabled; all
 * messages are discarded.
 */
public final class ASMLogger {

    private static final Logger LOG = LogManager.getLogger("DBCA-ASM");
    /**
     * Shared by every caller in the process and off until setDebugEnabled(true) is called; info,
     * warn and error never consult it.
     */
    private static boolean debugEnabled = false;

    private ASMLogger() {
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        ASMLogger.debugEnabled = debugEnabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    // ===== Level methods =====

    public static void info(String format) {
    }

    public static void info(String format, Object... args) {
    }

    public static void warn(String format) {
    }

    public static void warn(String format, Object... args) {
    }

    public static void error(String format) {
    }

    public static void error(String format, Throwable throwable) {
    }

    public static void error(String format, Object... args) {
    }

    public static void debug(String format) {
        if (debugEnabled) {
        }
    }

    public static void debug(String format, Object... args) {
        if (debugEnabled) {
        }
    }

    // ===== Convenience methods for common ASM operations =====

    public static void transform(String className, String method, String change) {
        // The three arguments fill the %s placeholders in order, so a call with "Foo", "bar",
        // "inject" formats as "Transforming Foo.bar: inject".
        info("Transforming %s.%s: %s", className, method, change);
    }

    public static void transformSuccess(String className, String method) {
        info("Successfully transformed %s.%s", className, method);
    }

    public static void transformFail(String className, String method, String reason) {
        warn("Failed to transform %s.%s: %s", className, method, reason);
    }

    public static void patch(String target, String description) {
        info("Patching %s: %s", target, description);
    }

    public static void patchSuccess(String target) {
        info("Successfully patched %s", target);
    }

    public static void patchFail(String target, String reason) {
        warn("Failed to patch %s: %s", target, reason);
    }

    /**
     * Unlike the transform and patch helpers, the hook helpers route through debug and so follow
     * the debug flag.
     */
    public static void hook(String className, String method) {
        debug("Hooking %s.%s", className, method);
    }

    public static void hookSuccess(String className, String method) {
        debug("Successfully hooked %s.%s", className, method);
    }

    public static void hookFail(String className, String method, String reason) {
        debug("Failed to hook %s.%s: %s", className, method, reason);
    }
}
