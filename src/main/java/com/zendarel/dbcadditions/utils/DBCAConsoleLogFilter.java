package com.zendarel.dbcadditions.utils;

import java.io.PrintStream;

/**
 * Filters two noisy NPCDBC/Majin log lines before they reach stdout.
 */
public final class DBCAConsoleLogFilter {

    /** NPCDBC spawn write line. */
    private static final String NPCDBC_SPAWN_PREFIX = "[ZkMajin] spawn.WRITE id=";

    /** NPC DataAI write line. */
    private static final String CUSTOM_NPCS_DATA_AI_PREFIX = "[ZkMajin] DataAI.writeToNBT ";

    private DBCAConsoleLogFilter() {
    }

    public static synchronized void install() {
        try {
            PrintStream original = System.out;
            // The instanceof check makes repeated installs a no-op instead of wrapping the stream
            // again.
            if (original != null && !(original instanceof FilteredPrintStream)) {
                System.setOut(new FilteredPrintStream(original));
            }
        } catch (SecurityException ignored) {
            // Replacing System.out may be forbidden; the filter is then simply not installed.
        }
    }

    private static boolean shouldSuppress(String line) {
        return line != null
                && (line.startsWith(NPCDBC_SPAWN_PREFIX)
                || line.startsWith(CUSTOM_NPCS_DATA_AI_PREFIX));
    }

    private static final class FilteredPrintStream extends PrintStream {
        private final PrintStream original;

        private FilteredPrintStream(PrintStream original) {
            // Only println(String) is filtered. Other print and write calls, including
            // println(Object), still reach the wrapped stream unfiltered.
            super(original, true);
            this.original = original;
        }

        @Override
        public void println(String line) {
            if (!shouldSuppress(line)) original.println(line);
        }
    }
}
