package com.zendarel.dbcadditions.hair;

/**
 * ENABLED is a compile-time constant, so changing it requires recompiling every class that reads
 * it.
 */
public final class DBCAHairStudioFeature {

    /**
     * Master switch for the custom hair renderer.
     */
    public static final boolean ENABLED = true;

    private DBCAHairStudioFeature() {
    }
}
