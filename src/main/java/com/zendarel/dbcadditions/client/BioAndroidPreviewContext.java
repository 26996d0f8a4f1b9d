package com.zendarel.dbcadditions.client;

/**
 * Preview-only BIO-Android form override used by the character preview.
 * Holds the stage and colour values to render while {@code active} is set.
 */
public final class BioAndroidPreviewContext {
    /**
     * All fields are static, so every caller shares a single preview state. -1 is the starting
     * value of each colour field.
     */
    private BioAndroidPreviewContext() {}

    public static boolean active = false;
    public static int stageId = 0;
    public static int rawStageId = 0;
    public static int eyeColor = -1;
    public static int bodyCM = -1;
    public static int bodyC1 = -1;
    public static int bodyC2 = -1;
    public static int bodyC3 = -1;
    public static int outlineID = -1;
}
