/*
 * Defines the mod's custom races and looks them up by id. Both races are built and added to
 * HOST_RACES while the class initialises. Lookups read only RACES, so what counts as a custom race
 * depends on which set RACES points to at the time. The player checks compare the race id stored
 * on the player with race ids.
 */
package com.zendarel.dbcadditions.data.races;

import com.zendarel.dbcadditions.utils.DataUtils;

import java.util.LinkedHashSet;

import net.minecraft.entity.player.EntityPlayer;

/**
 * The custom race registry. HOST_RACES holds the server's definitions; RACES is the active set,
 * the host set itself on the server and copies of it on a client after a reset.
 */
public class DBCARaces {
    /**
     * Declared before the race constants on purpose: static fields initialise in order, and
     * register() would fail on a null set if this came later.
     */
    public static final LinkedHashSet<DBCARace> HOST_RACES = new LinkedHashSet<DBCARace>();
    /**
     * Not final, so it can be pointed at another set. While it is HOST_RACES, the two names are
     * one object, and a change through either shows in both.
     */
    public static LinkedHashSet<DBCARace> RACES = HOST_RACES;

    // Costs and limits match the races RaceManager adds to JRMCore (RaceCell, RaceGreysian).
    // Bio-Android racial levels are paid with energy; their fixed MND cost is 5 per level.
    public static final DBCARace BIO_ANDROID = register(new DBCARace((byte) 6, "Bio-Android", (byte) 8, "A", 1.0D,
            new int[] {3500, 7500, 15000, 30000, 60000, 90000, 120000, 240000},
            new int[] {5, 5, 5, 5, 5, 5, 5, 5},
            new int[] {1, 4, 1, 1, 1, 2}, 3,
            new int[] {0xBBC741, 0x5C8E3D, 0x243024, 0xC84757}, 4));
    /**
     * MaxRacial is 3 but there are only two cost entries, so level 3 reuses the last one: MND 20,
     * TP 15000.
     */
    public static final DBCARace GREYSIAN = register(new DBCARace((byte) 7, "Greysian", (byte) 3, "A", 1.0D,
            new int[] {5000, 15000},
            new int[] {10, 20},
            new int[] {1, 2, 2, 2, 1, 0}, 3,
            new int[] {0x9E9E9E, 0xC3C3C3, 0xDDDDDD, 0xFFFFFF}, 0));

    private static DBCARace register(DBCARace race) {
        HOST_RACES.add(race);
        return race;
    }

    /** Active race with this id, or null. */
    public static DBCARace getRace(byte id) {
        // A linear scan that skips null entries; if two races share an id, the one added first
        // wins.
        for (DBCARace race : RACES) {
            if (race != null && race.ID == id) return race;
        }
        return null;
    }

    public static boolean isCustomRace(EntityPlayer player) {
        // True only when the id stored on the player matches a race in the active set.
        return player != null && getRace(DataUtils.getDBCARace(player)) != null;
    }

    public static boolean isRace(EntityPlayer player, DBCARace race) {
        // Compares ids only; it does not check whether the race is in the active set.
        return player != null && race != null && DataUtils.getDBCARace(player) == race.ID;
    }
}
