/*
 * Holds the fixed definition of one custom race: costs, hair rule, attribute multiplier, body
 * limits and final-form colours. Every array is cloned when it comes in and again when it goes
 * out, so neither a caller's array nor a returned one can change the race afterwards. Only ID and
 * MaxRacial can be changed in place, and copy() carries their current values into the new race.
 */
package com.zendarel.dbcadditions.data.races;

import java.math.BigInteger;

/**
 * One custom race. ID is the race's JRMCore race index; MaxRacial is its highest racial skill
 * level. TP and MND costs are per racial level, level 1 first; levels past the end reuse the last
 * entry.
 */
public class DBCARace {
    /**
     * Public and non-final, unlike the other fields, so these two can be changed directly on a
     * live instance.
     */
    public byte ID;
    public byte MaxRacial;
    private final String name;
    /** "H" when the race can grow hair, "A" when it cannot (JRMCore's RaceCanHaveHair values). */
    private final String hairType;
    private final double baseMultiplier;
    private final int[] tpCosts;
    private final int[] mindCosts;
    /** Character creation limits per body part (JRMCore's customSknLimits row). */
    private final int[] skinLimits;
    private final int colorPresetLimit;
    /** Default body colours of the race's final form. */
    private final int[] ultimateFormColors;
    /** Racial skill level from which the final form's colours can be edited. */
    private final int colorMinRacial;

    /**
     * Package-private, so races are built only inside this package. Each array argument is cloned
     * and must not be null.
     */
    DBCARace(byte id, String name, byte maxRacial, String hairType, double baseMultiplier,
             int[] tpCosts, int[] mindCosts, int[] skinLimits, int colorPresetLimit,
             int[] ultimateFormColors, int colorMinRacial) {
        this.ID = id;
        this.name = name;
        this.MaxRacial = maxRacial;
        this.hairType = hairType;
        this.baseMultiplier = baseMultiplier;
        this.tpCosts = tpCosts.clone();
        this.mindCosts = mindCosts.clone();
        this.skinLimits = skinLimits.clone();
        this.colorPresetLimit = colorPresetLimit;
        this.ultimateFormColors = ultimateFormColors.clone();
        this.colorMinRacial = colorMinRacial;
    }

    public String getName() {
        return name;
    }

    public String getHairType() {
        return hairType;
    }

    /** Multiplier applied to the race's attributes. */
    public double getBaseMultiplier() {
        return baseMultiplier;
    }

    /**
     * Returns a copy, so writing into the result leaves the race's own costs unchanged.
     */
    public int[] getTPCosts() {
        return tpCosts.clone();
    }

    public int[] getMindCosts() {
        return mindCosts.clone();
    }

    /** MND cost of the racial level at this zero-based index. */
    public BigInteger getMindCostBig(int level) {
        if (mindCosts.length == 0) return BigInteger.ZERO;
        // The index is clamped at both ends. With costs {10, 20}, level 5 reads index 1 (20) and
        // level -3 reads index 0 (10). An empty array gives zero rather than failing.
        return BigInteger.valueOf(mindCosts[Math.max(0, Math.min(level, mindCosts.length - 1))]);
    }

    public int[] getSkinLimits() {
        return skinLimits.clone();
    }

    public int getColorPresetLimit() {
        return colorPresetLimit;
    }

    public int[] getUltimateFormColors() {
        return ultimateFormColors.clone();
    }

    public int getColorMinRacial() {
        return colorMinRacial;
    }

    /** An independent copy, so edits to it leave this race unchanged. */
    public DBCARace copy() {
        // The constructor clones each array again, so the copy shares no array with this race.
        return new DBCARace(ID, name, MaxRacial, hairType, baseMultiplier, tpCosts, mindCosts,
                skinLimits, colorPresetLimit, ultimateFormColors, colorMinRacial);
    }
}
