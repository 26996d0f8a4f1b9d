/*
 * Computes and bridges big-number player stats for the JRMCore mirror layer. statBig builds a stat
 * from one attribute by chaining a race multiplier, a class multiplier, an optional skill bonus
 * and a power-type modifier, each looked up in small switch tables keyed by a byte and the stat
 * index. The remaining static helpers pass body, energy, stamina and attributes between the DBCA
 * utility classes and callers, with null guards. They also store BigInteger values in NBT, and
 * capToInt narrows values for int-only fields. The class holds no state of its own.
 */
package com.zendarel.dbcadditions.jrmcore.mirror;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.utils.DBCAHealth;
import com.zendarel.dbcadditions.utils.DBCAKi;
import com.zendarel.dbcadditions.utils.DBCAStamina;

import java.math.BigDecimal;
import java.math.BigInteger;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

public class JRMCoreHMirror {

    /**
     * The result is attributeValue × race × class × (1 + skillBonus) × power type, truncated after
     * every stage. Example: attribute 100, race 1, class 2, statIndex 5, skillBonus 0.5, powerType
     * 1 gives 100 × 1.4 = 140, 140 × 1.4 = 196, 196 + 98 = 294, and 294 × 1.5 = 441.
     */
    public static BigInteger statBig(Entity entity, int statIndex, byte powerType, int statType,
                                     int attributeValue, byte race, byte classID, float skillBonus) {
        // The entity is only checked for null; nothing else about it affects the result.
        if (entity == null) {
            return BigInteger.ZERO;
        }

        BigInteger base = BigInteger.valueOf(attributeValue);

        double raceMultiplier = getRaceMultiplier(race, statIndex);
        // BigDecimal.valueOf(double) uses the double's shortest decimal string, so 1.1 multiplies
        // as exactly 1.1. toBigInteger then truncates toward zero, so 3 × 1.5 = 4.5 becomes 4
        // before the next stage. Because of this, reordering the stages can change the result.
        BigInteger raceModified = new BigDecimal(base)
                .multiply(BigDecimal.valueOf(raceMultiplier))
                .toBigInteger();

        double classMultiplier = getClassMultiplier(classID, statIndex);
        BigInteger classModified = new BigDecimal(raceModified)
                .multiply(BigDecimal.valueOf(classMultiplier))
                .toBigInteger();

        // A zero or negative bonus is skipped, so it can never lower the value. The float is
        // widened to double, so 0.1f multiplies as 0.10000000149011612.
        if (skillBonus > 0) {
            BigInteger skillBonusValue = new BigDecimal(classModified)
                    .multiply(BigDecimal.valueOf(skillBonus))
                    .toBigInteger();
            classModified = classModified.add(skillBonusValue);
        }

        double powerTypeModifier = getPowerTypeModifier(powerType, statIndex);
        BigInteger finalValue = new BigDecimal(classModified)
                .multiply(BigDecimal.valueOf(powerTypeModifier))
                .toBigInteger();

        // A negative attributeValue stays negative through the positive multipliers, so this clamp
        // makes zero the lowest possible result.
        return finalValue.max(BigInteger.ZERO);
    }

    /**
     * An unknown race byte returns 1.0, so the stat passes through unchanged. The class and
     * power-type lookups below use the same neutral default for unknown ids and stat indices.
     */
    private static double getRaceMultiplier(byte race, int statIndex) {
        switch (race) {
            case 0: return getHumanMultiplier(statIndex);
            case 1: return getSaiyanMultiplier(statIndex);
            case 2: return getHalfSaiyanMultiplier(statIndex);
            case 3: return getNamekianMultiplier(statIndex);
            case 4: return getArcosianMultiplier(statIndex);
            case 5: return getMajinMultiplier(statIndex);
            default: return 1.0;
        }
    }

    private static double getHumanMultiplier(int statIndex) {
        switch (statIndex) {
            case 0: return 1.0;
            case 1: return 1.0;
            case 2: return 1.0;
            case 3: return 1.0;
            case 4: return 1.0;
            case 5: return 1.0;
            default: return 1.0;
        }
    }

    private static double getSaiyanMultiplier(int statIndex) {
        switch (statIndex) {
            case 0: return 1.5;
            case 1: return 1.2;
            case 2: return 1.3;
            case 3: return 1.1;
            case 4: return 0.9;
            case 5: return 1.4;
            default: return 1.0;
        }
    }

    private static double getHalfSaiyanMultiplier(int statIndex) {
        switch (statIndex) {
            case 0: return 1.25;
            case 1: return 1.1;
            case 2: return 1.15;
            case 3: return 1.05;
            case 4: return 0.95;
            case 5: return 1.2;
            default: return 1.0;
        }
    }

    private static double getNamekianMultiplier(int statIndex) {
        switch (statIndex) {
            case 0: return 1.0;
            case 1: return 0.9;
            case 2: return 1.5;
            case 3: return 1.3;
            case 4: return 1.2;
            case 5: return 1.1;
            default: return 1.0;
        }
    }

    private static double getArcosianMultiplier(int statIndex) {
        switch (statIndex) {
            case 0: return 1.2;
            case 1: return 1.3;
            case 2: return 0.8;
            case 3: return 1.0;
            case 4: return 1.1;
            case 5: return 1.0;
            default: return 1.0;
        }
    }

    private static double getMajinMultiplier(int statIndex) {
        switch (statIndex) {
            case 0: return 1.1;
            case 1: return 0.9;
            case 2: return 1.8;
            case 3: return 0.8;
            case 4: return 0.8;
            case 5: return 1.2;
            default: return 1.0;
        }
    }

    /**
     * Class 0 and unknown classes are neutral. Each class table raises only the stat indices it
     * lists and leaves every other index at 1.0.
     */
    private static double getClassMultiplier(byte classID, int statIndex) {
        switch (classID) {
            case 0: return 1.0;
            case 1: return getMartialArtistMultiplier(statIndex);
            case 2: return getSpiritualistMultiplier(statIndex);
            case 3: return getWarriorMultiplier(statIndex);
            default: return 1.0;
        }
    }

    private static double getMartialArtistMultiplier(int statIndex) {
        switch (statIndex) {
            case 0: return 1.3;
            case 1: return 1.2;
            case 2: return 1.1;
            default: return 1.0;
        }
    }

    private static double getSpiritualistMultiplier(int statIndex) {
        switch (statIndex) {
            case 3: return 1.3;
            case 4: return 1.2;
            case 5: return 1.4;
            default: return 1.0;
        }
    }

    private static double getWarriorMultiplier(int statIndex) {
        switch (statIndex) {
            case 0: return 1.4;
            case 2: return 1.2;
            case 3: return 1.1;
            default: return 1.0;
        }
    }

    /**
     * Power type 0 and unknown types leave the value unchanged. Each modifier table changes at
     * most two stat indices.
     */
    private static double getPowerTypeModifier(byte powerType, int statIndex) {
        switch (powerType) {
            case 0: return 1.0;
            case 1: return getKiModifier(statIndex);
            case 2: return getChakraModifier(statIndex);
            case 3: return getSwordArtModifier(statIndex);
            default: return 1.0;
        }
    }

    private static double getKiModifier(int statIndex) {
        switch (statIndex) {
            case 5: return 1.5;
            default: return 1.0;
        }
    }

    private static double getChakraModifier(int statIndex) {
        switch (statIndex) {
            case 4: return 1.3;
            case 5: return 1.2;
            default: return 1.0;
        }
    }

    private static double getSwordArtModifier(int statIndex) {
        switch (statIndex) {
            case 0: return 1.4;
            case 1: return 1.3;
            default: return 1.0;
        }
    }

    /**
     * A null player gets an array of six null entries, not zeros, so callers must check elements.
     * The legacy int array must have at least six entries, or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    public static BigInteger[] getPlayerAttributesBig(EntityPlayer player) {
        if (player == null) {
            return new BigInteger[6];
        }
        BigInteger[] attributes = new BigInteger[6];
        int[] legacyAttributes = JRMCoreH.PlyrAttrbts(player);
        for (int i = 0; i < 6; i++) {
            attributes[i] = BigInteger.valueOf(legacyAttributes[i]);
        }
        return attributes;
    }

    /**
     * Each getter returns zero for a null player without calling the DBCA class. Otherwise it
     * returns that class's value unchanged.
     */
    public static BigInteger getCurBodyBig(EntityPlayer player) {
        if (player == null) {
            return BigInteger.ZERO;
        }
        return DBCAHealth.getCurBody(player);
    }

    public static BigInteger getMaxBodyBig(EntityPlayer player) {
        if (player == null) {
            return BigInteger.ZERO;
        }
        return DBCAHealth.getMaxBody(player);
    }

    public static BigInteger getCurEnergyBig(EntityPlayer player) {
        if (player == null) {
            return BigInteger.ZERO;
        }
        return DBCAKi.getCurKi(player);
    }

    public static BigInteger getMaxEnergyBig(EntityPlayer player) {
        if (player == null) {
            return BigInteger.ZERO;
        }
        return DBCAKi.getMaxKi(player);
    }

    public static BigInteger getCurStaminaBig(EntityPlayer player) {
        if (player == null) {
            return BigInteger.ZERO;
        }
        return DBCAStamina.getCurStamina(player);
    }

    public static BigInteger getMaxStaminaBig(EntityPlayer player) {
        if (player == null) {
            return BigInteger.ZERO;
        }
        return DBCAStamina.getMaxStamina(player);
    }

    /**
     * Each setter returns without writing if either argument is null, so a null can never clear a
     * stored value.
     */
    public static void setCurBodyBig(EntityPlayer player, BigInteger value) {
        if (player == null || value == null) {
            return;
        }
        DBCAHealth.setCurBody(player, value, true);
    }

    public static void setCurEnergyBig(EntityPlayer player, BigInteger value) {
        if (player == null || value == null) {
            return;
        }
        DBCAKi.setCurKi(player, value, true);
    }

    public static void setCurStaminaBig(EntityPlayer player, BigInteger value) {
        if (player == null || value == null) {
            return;
        }
        DBCAStamina.setCurStamina(player, value, true);
    }

    public static BigInteger getBigIntegerFromNBT(NBTTagCompound nbt, String key) {
        if (nbt == null || !nbt.func_74764_b(key)) {
            return BigInteger.ZERO;
        }
        // Prefer the string-encoded value under "<key>Big"; fall back to the long tag
        if (nbt.func_150297_b(key + "Big", 8)) {
            String value = nbt.func_74779_i(key + "Big");
            if (value != null && !value.isEmpty()) {
                try {
                    return new BigInteger(value);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return BigInteger.valueOf(nbt.func_74763_f(key));
    }

    /**
     * Writes the exact decimal string plus a long copy. longValue keeps only the low 64 bits, so
     * above Long.MAX_VALUE the long copy wraps, while getBigIntegerFromNBT still reads the exact
     * string.
     */
    public static void setBigIntegerToNBT(NBTTagCompound nbt, String key, BigInteger value) {
        if (nbt == null || value == null) {
            return;
        }
        nbt.func_74778_a(key + "Big", value.toString());
        nbt.func_74772_a(key, value.longValue());
    }

    /**
     * Only the upper bound is capped, for example 3000000000 becomes 2147483647. A value below
     * Integer.MIN_VALUE keeps its low 32 bits through intValue, and null gives 0.
     */
    public static int capToInt(BigInteger value) {
        if (value == null) {
            return 0;
        }
        if (value.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0) {
            return Integer.MAX_VALUE;
        }
        return value.intValue();
    }
}
