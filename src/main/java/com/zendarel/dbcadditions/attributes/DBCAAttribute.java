/*
 * Names the six base stats, each with a fixed id from 0 to 5, its current NBT key and a legacy NBT
 * key. Other code uses the id both as an array index and as a bit position in masks.
 */
package com.zendarel.dbcadditions.attributes;

/**
 * Identity of a DBC base stat. The legacy NBT keys are retained for migration only.
 */
public enum DBCAAttribute {
    STR(0, "dbca:str", "jrmcStrI"),
    DEX(1, "dbca:dex", "jrmcDexI"),
    CON(2, "dbca:con", "jrmcCnsI"),
    WILL(3, "dbca:will", "jrmcWilI"),
    MND(4, "dbca:mnd", "jrmcIntI"),
    SPI(5, "dbca:spi", "jrmcCncI");

    /**
     * This must match the number of constants, because arrays elsewhere are sized with it and byId
     * indexes values() directly.
     */
    public static final int COUNT = 6;

    private final int id;
    private final String nbtKey;
    private final String legacyNbtKey;

    DBCAAttribute(int id, String nbtKey, String legacyNbtKey) {
        this.id = id;
        this.nbtKey = nbtKey;
        this.legacyNbtKey = legacyNbtKey;
    }

    public int getId() {
        return id;
    }

    public int getMask() {
        // CON has id 2, so its mask is 4, and all six masks OR-ed together give 63.
        return 1 << id;
    }

    public String getNbtKey() {
        return nbtKey;
    }

    public String getLegacyNbtKey() {
        return legacyNbtKey;
    }

    public static DBCAAttribute byId(int id) {
        // An out-of-range id yields null rather than throwing; the lookup relies on each id
        // matching its declaration position.
        if (id < 0 || id >= COUNT) return null;
        return values()[id];
    }

    public static DBCAAttribute byLegacyNbtKey(String key) {
        if (key == null) return null;
        for (DBCAAttribute attribute : values()) {
            // The comparison is exact and case-sensitive; an unknown key returns null.
            if (attribute.legacyNbtKey.equals(key)) return attribute;
        }
        return null;
    }
}
