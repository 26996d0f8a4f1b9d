package com.zendarel.dbcadditions.stats;

/**
 * Enum representing JRMC RPGStats index mapping.
 * <p>
 * Index, short name and combat key of each stat (indices 0-11):
 * <pre>
 *  0  STR → melee_damage
 *  1  MDG → melee_damage
 *  2  DEF → defense
 *  3  KIP → ki_damage
 *  4  PSV → passive_charging
 *  5  CHG → action_time
 *  6  WIL → ki_damage
 *  7  HP  → max_health
 *  8  NRG → kimax
 *  9  STM → stamina
 * 10  RUN → speed
 * 11  FLY → speed
 * </pre>
 */
public enum StatType {
    /**
     * Strength, keyed to melee damage.
     */
    STRENGTH(0, "STR", "melee_damage"),
    /**
     * Melee damage.
     */
    MELEE_DAMAGE(1, "MDG", "melee_damage"),
    /**
     * Defense.
     */
    DEFENSE(2, "DEF", "defense"),
    /**
     * Ki power, keyed to ki damage.
     */
    KI_POWER(3, "KIP", "ki_damage"),
    /**
     * Passive regeneration, keyed to passive charging.
     */
    PASSIVE_REGEN(4, "PSV", "passive_charging"),
    /**
     * Charging speed, keyed to action time.
     */
    CHARGING_SPEED(5, "CHG", "action_time"),
    /**
     * Willpower, keyed to ki damage.
     */
    WILL(6, "WIL", "ki_damage"),
    /**
     * Max body (max health).
     */
    MAX_BODY(7, "HP", "max_health"),
    /**
     * Max energy (max ki).
     */
    MAX_ENERGY(8, "NRG", "kimax"),
    /**
     * Max stamina.
     */
    MAX_STAMINA(9, "STM", "stamina"),
    /**
     * Running speed.
     */
    RUNNING_SPEED(10, "RUN", "speed"),
    /**
     * Flying speed.
     */
    FLYING_SPEED(11, "FLY", "speed");

    public final int index;
    public final String shortName;
    public final String combatKey;

    /**
     * Indices must run 0..n-1 with no gaps or repeats. A gap leaves null, a repeat overwrites, and
     * an index out of range fails class initialisation.
     */
    private static final StatType[] BY_INDEX = new StatType[StatType.values().length];

    static {
        for (StatType t : StatType.values()) {
            BY_INDEX[t.index] = t;
        }
    }

    /**
     * Several constants share a combat key, so a key does not identify one stat.
     */
    StatType(int index, String shortName, String combatKey) {
        this.index = index;
        this.shortName = shortName;
        this.combatKey = combatKey;
    }

    /**
     * An out-of-range index gives null, not an exception.
     */
    public static StatType fromIndex(int idx) {
        if (idx >= 0 && idx < BY_INDEX.length) return BY_INDEX[idx];
        return null;
    }
}
