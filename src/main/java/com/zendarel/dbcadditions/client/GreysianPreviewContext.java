package com.zendarel.dbcadditions.client;

/**
 * Shared flags for rendering previews whose body/eye colours are overridden per
 * stage (Greysian God).
 */
public final class GreysianPreviewContext {
    /**
     * Plain statics with no synchronization, so every preview reads and writes the same values.
     */
    public static boolean active;
    public static int stageId;
    public static int bodyColor = -1;
    public static int eyeColor = -1;

    private GreysianPreviewContext() {
    }
}
