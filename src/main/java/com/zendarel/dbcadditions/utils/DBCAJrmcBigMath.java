package com.zendarel.dbcadditions.utils;

import RalveNor.JRMCore.ComJrmcaBonus;
import RalveNor.JRMCore.JRMCoreConfig;
import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.server.config.dbc.JGConfigRaces;

import java.math.BigInteger;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Stateless helper class; the private constructor keeps it from being instantiated.
 */
public final class DBCAJrmcBigMath {
    /** Fixed-point scale (6 decimal places) for the fractional multipliers applied to stats. */
    private static final long SCALE = 1_000_000L;

    private DBCAJrmcBigMath() {
    }

    /**
     * Computes a JRMCore stat value with BigInteger fixed-point arithmetic so the
     * result is not limited to 32 bits.
     *
     * <p>Applies the base stat increase and stat bonuses, then the JRMCA attribute
     * bonus entries (when enabled), then the per-race/per-class attribute
     * multiplier for power type 1.
     */
    public static BigInteger statBigDecimal(Entity player, int attributeID, int powerType, int stat, int attribute, int race, int classID, float skillBonus) {
        float[] s = JRMCoreH.getStatIncreases(powerType, race, classID);
        // A stat index past the end of the increase table falls back to the last entry.
        stat = s.length > stat ? stat : s.length - 1;

        // With s[stat] = 1.5 and attribute = 10, this holds 15 * SCALE = 15,000,000.
        BigInteger bsScaled = BigInteger.valueOf(Math.round((double) s[stat] * attribute * SCALE));
        double bonusFalse = JRMCoreH.getStatBonus(powerType, race, classID, stat, false) * 0.01D;
        double bonusTrue = JRMCoreH.getStatBonus(powerType, race, classID, stat, true) * 0.01D;
        double skillMul = 1D + bonusFalse + bonusTrue + skillBonus;
        // Both SCALE factors are divided out, so value is in whole units. With skillMul 1.2:
        // 15,000,000 * 1,200,000 / 1,000,000,000,000 = 18.
        BigInteger value = bsScaled.multiply(BigInteger.valueOf(Math.round(skillMul * SCALE))).divide(BigInteger.valueOf(SCALE * SCALE));

        // JRMCA attribute bonus: read from the persisted NBT on the server, otherwise from JRMCore's client data.
        if (JRMCoreConfig.JRMCABonusOn && attributeID > -1 && attributeID < 6 && player instanceof EntityPlayer) {
            String bonusData = "NONE";
            // A null world takes the client-data branch, not the NBT one.
            if (player.field_70170_p != null && !player.field_70170_p.field_72995_K) {
                NBTTagCompound pres = JRMCoreH.nbt(player, "pres");
                bonusData = pres.func_74779_i("jrmcAttrBonus" + ComJrmcaBonus.ATTRIBUTES_SHORT[attributeID]);
            } else {
                bonusData = JRMCoreH.getBonusAttributes(player.func_70005_c_(), attributeID);
            }

            // "NONE" and "n" both mean no bonus entries.
            if (!"NONE".equals(bonusData) && !"n".equals(bonusData)) {
                // Entries are '|'-separated; the second ';'-field of each entry holds a
                // one-char operator followed by the amount.
                String[] entries = bonusData.split("\\|");
                // Splitting an empty string yields one empty entry, which this skips.
                if (entries.length > 0 && entries[0].length() > 0) {
                    // Entries are applied left to right, and order matters: 100 with "+10" then
                    // "*2" gives 220; the reverse order gives 210.
                    BigInteger running = value;
                    for (String entry : entries) {
                        if (entry.length() <= 1) continue;
                        // A bad entry (no second ';' field, empty operator, unparsable amount) is
                        // skipped, and the remaining entries still apply.
                        try {
                            String[] split = entry.split("\\;");
                            String op = split[1].substring(0, 1);
                            double amount = Double.parseDouble(split[1].substring(1));
                            running = applyOp(op, running, amount);
                        } catch (Exception ex) {
                            // skip malformed entries
                        }
                    }
                    value = running;
                }
            }
        }

        // The race/class multiplier applies only to power type 1.
        if (powerType == 1 && attributeID > -1 && attributeID < 6) {
            // Per-race/per-class attribute multiplier; races above 5 use race 0's table.
            double attrMulti = JGConfigRaces.CONFIG_RACES_ATTRIBUTE_MULTI[race > 5 ? 0 : race][classID][attributeID];
            value = value.multiply(BigInteger.valueOf(Math.round(attrMulti * SCALE))).divide(BigInteger.valueOf(SCALE));
        }
        return value;
    }

    /**
     * Apply a single bonus entry to the running integer value. Operators are
     * {+, -, *, /}; unknown operators leave the value unchanged. For `*` and `/`
     * the same SCALE fixed-point arithmetic is used so fractional multipliers
     * (e.g. 1.5) don't truncate to zero.
     *
     * <p>The amount is rounded to a whole number for `+` and `-`; the
     * fixed-point divide truncates toward zero.
     */
    private static BigInteger applyOp(String op, BigInteger current, double amount) {
        switch (op) {
            case "+":
                // Math.round rounds half up, so 2.5 adds 3 and -2.5 adds -2.
                return current.add(BigInteger.valueOf(Math.round(amount)));
            case "-":
                return current.subtract(BigInteger.valueOf(Math.round(amount)));
            case "*": {
                // An amount of 1.5 gives a factor of 1,500,000, so 200 * 1,500,000 / 1,000,000 =
                // 300.
                BigInteger factor = BigInteger.valueOf(Math.round(amount * SCALE));
                return current.multiply(factor).divide(BigInteger.valueOf(SCALE));
            }
            case "/": {
                // An exact zero divisor leaves the value unchanged.
                if (amount == 0D) return current;
                BigInteger factor = BigInteger.valueOf(Math.round(amount * SCALE));
                // Dividing 300 by 1.5 gives 300 * 1,000,000 / 1,500,000 = 200.
                return current.multiply(BigInteger.valueOf(SCALE)).divide(factor);
            }
            default:
                // Unknown operator: leave the value unchanged
                return current;
        }
    }
}
