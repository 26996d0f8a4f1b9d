package com.zendarel.dbcadditions.jrmcore.mirror;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.utils.DBCANumberFormat;
import com.zendarel.dbcadditions.utils.DBCATp;

import java.math.BigDecimal;
import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;

/**
 * Bignum-aware mirror of JRMCore GUI screen methods.
 *
 * This class provides BigInteger versions of GUI rendering methods that handle
 * stat displays, formatting, and user interface elements.
 */
public class JRMCoreGuiScreenMirror {

    // =====================================================================
    // Formatting methods for GUI display
    // =====================================================================

    /**
     * Format BigInteger for compact display in GUI.
     */
    public static String formatCompact(BigInteger value) {
        // Null maps to "0" here, so DBCANumberFormat never receives null.
        if (value == null) return "0";
        return DBCANumberFormat.formatCompact(value);
    }

    /**
     * Format BigInteger for full precision display in GUI.
     */
    public static String formatFull(BigInteger value) {
        if (value == null) return "0";
        return DBCANumberFormat.full(value);
    }

    /**
     * Format BigInteger for display with decimal precision.
     */
    public static String formatWithDecimals(BigInteger value, int decimals) {
        if (value == null) return "0";
        BigDecimal bd = new BigDecimal(value);
        // The value is integral, so a positive scale only appends zeros: 42 with 2 gives "42.00".
        // A negative scale rounds to tens: 1250 with -2 gives "1300".
        return bd.setScale(decimals, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    // =====================================================================
    // Stat display formatting
    // =====================================================================

    /**
     * Format a calculated stat value for GUI display with bignum precision.
     */
    public static String formatCalculatedStat(BigInteger base, double raceMultiplier,
                                             double classMultiplier, double powerTypeMultiplier) {
        if (base == null) return "0";

        BigDecimal baseBD = new BigDecimal(base);
        // BigDecimal.valueOf(double) goes through Double.toString, so 1.1 multiplies as 1.1 rather
        // than its binary expansion. A NaN or infinite multiplier throws NumberFormatException.
        BigDecimal result = baseBD.multiply(BigDecimal.valueOf(raceMultiplier))
                                  .multiply(BigDecimal.valueOf(classMultiplier))
                                  .multiply(BigDecimal.valueOf(powerTypeMultiplier));

        // toBigInteger truncates toward zero. For example, base 7 with multipliers 1.5, 1, 1 gives
        // 10.5, displayed as 10.
        return formatCompact(result.toBigInteger());
    }

    /**
     * Format damage numbers for GUI display.
     * Uses compact format for large damage values.
     */
    public static String formatDamage(BigInteger damage) {
        if (damage == null) return "0";
        return formatCompact(damage);
    }

    /**
     * Format health/ki/stamina displays.
     * Shows current/max format with compact numbers.
     */
    public static String formatHealthDisplay(BigInteger cur, BigInteger max) {
        // If either side is null, the whole display reads "0 / 0", even when the other value is
        // known.
        if (cur == null || max == null) return "0 / 0";
        return formatCompact(cur) + " / " + formatCompact(max);
    }

    public static String formatEnergyDisplay(BigInteger cur, BigInteger max) {
        if (cur == null || max == null) return "0 / 0";
        return formatCompact(cur) + " / " + formatCompact(max);
    }

    public static String formatStaminaDisplay(BigInteger cur, BigInteger max) {
        if (cur == null || max == null) return "0 / 0";
        return formatCompact(cur) + " / " + formatCompact(max);
    }

    // =====================================================================
    // Resource cost formatting
    // =====================================================================

    /**
     * Format training point costs for stat upgrades.
     * Shows costs with compact formatting for large values.
     */
    public static String formatUpgradeCost(BigInteger currentStat, int upgradeAmount, double costMultiplier) {
        if (currentStat == null) return "0 TP";

        // Calculate cost based on current stat value and upgrade amount
        BigDecimal currentBD = new BigDecimal(currentStat);
        // Adding then subtracting currentBD leaves difference equal to upgradeAmount exactly.
        BigDecimal targetBD = currentBD.add(BigDecimal.valueOf(upgradeAmount));
        BigDecimal difference = targetBD.subtract(currentBD);

        // Cost formula: (upgrade amount * multiplier) * (1 + current/1000000)
        BigDecimal cost = difference.multiply(BigDecimal.valueOf(costMultiplier))
                                   .multiply(BigDecimal.valueOf(1.0 + currentBD.doubleValue() / 1000000.0));

        // The fractional TP is truncated, not rounded.
        return formatCompact(cost.toBigInteger()) + " TP";
    }

    /**
     * Format DBCA-specific TP costs.
     */
    public static String formatDBCACost(BigInteger currentStat, int upgradeAmount) {
        if (currentStat == null) return "0 TP";

        // Cost: (upgrade amount * 10) * (1 + current/1000000)
        BigInteger exactCost = calculateSimpleCost(currentStat, upgradeAmount);
        return formatCompact(exactCost) + " TP";
    }

    private static BigInteger calculateSimpleCost(BigInteger currentStat, int upgradeAmount) {
        // Simple linear cost scaling for display purposes
        double baseCost = upgradeAmount * 10.0;
        // For example, current 2000000 and amount 5 gives 50*3 = 150 TP. A stat beyond double
        // range makes scaling infinite, and the BigDecimal constructor then throws
        // NumberFormatException.
        double scaling = 1.0 + (currentStat.doubleValue() / 1000000.0);
        return new BigDecimal(baseCost * scaling).toBigInteger();
    }

    // =====================================================================
    // Character sheet formatting
    // =====================================================================

    /**
     * Format attribute values for character sheet display.
     * Shows modified value, raw attribute value, and multiplier.
     */
    public static String formatAttributeDisplay(BigInteger base, BigInteger modified, double multiplier) {
        if (base == null || modified == null) return "0 (0x)";

        String baseStr = formatCompact(base);
        String modifiedStr = formatCompact(modified);
        // String.format uses the default locale, so the decimal separator can be a comma.
        String multStr = String.format("%.2fx", multiplier);

        return modifiedStr + " (" + baseStr + " " + multStr + ")";
    }

    /**
     * Format stat regeneration rates for GUI display.
     */
    public static String formatRegenRate(BigInteger maxStat, int powerType, float raceMultiplier) {
        if (maxStat == null) return "0/tick";

        // Power types 1 and 2 use the lower factor
        double f = (powerType == 1 || powerType == 2) ? 0.01 : 0.02;

        // The float raceMultiplier widens to double before valueOf, so 1.1f enters as
        // 1.100000023841858. For example, 1000 * 0.02 * 1.0 * 0.01 gives a rate of 0.2.
        BigDecimal rate = new BigDecimal(maxStat).multiply(BigDecimal.valueOf(f))
                                                 .multiply(BigDecimal.valueOf(raceMultiplier))
                                                 .multiply(BigDecimal.valueOf(0.01));

        return formatCompact(rate.toBigInteger()) + "/tick";
    }

    // =====================================================================
    // Transformation and technique displays
    // =====================================================================

    /**
     * Format transformation energy costs for GUI.
     */
    public static String formatTransformationCost(BigInteger maxEnergy, double costFraction) {
        if (maxEnergy == null) return "0";

        BigDecimal cost = new BigDecimal(maxEnergy).multiply(BigDecimal.valueOf(costFraction));
        return formatCompact(cost.toBigInteger());
    }

    /**
     * Format kaioken energy drain for GUI.
     */
    public static String formatKaiokenDrain(BigInteger maxEnergy, int kaiokenLevel) {
        if (maxEnergy == null) return "0/tick";

        // Level 0 drains 1%, and each level adds 0.5%. For example, level 4 with max 10000 gives
        // 300/tick.
        double drainFraction = 0.01 + (kaiokenLevel * 0.005);
        BigDecimal drain = new BigDecimal(maxEnergy).multiply(BigDecimal.valueOf(drainFraction));
        return formatCompact(drain.toBigInteger()) + "/tick";
    }

    /**
     * Format technique damage values for GUI.
     */
    public static String formatTechniqueDamage(BigInteger baseDamage, double multiplier) {
        if (baseDamage == null) return "0";

        BigDecimal damage = new BigDecimal(baseDamage).multiply(BigDecimal.valueOf(multiplier));
        return formatCompact(damage.toBigInteger());
    }

    /**
     * Format technique energy costs for GUI.
     */
    public static String formatTechniqueCost(BigInteger baseCost, double multiplier) {
        if (baseCost == null) return "0";

        BigDecimal cost = new BigDecimal(baseCost).multiply(BigDecimal.valueOf(multiplier));
        return formatCompact(cost.toBigInteger());
    }

    // =====================================================================
    // Percentage and ratio displays
    // =====================================================================

    /**
     * Format percentage values from bignum inputs.
     */
    public static String formatPercentage(BigInteger numerator, BigInteger denominator) {
        // A zero or negative denominator returns "0%" instead of dividing.
        if (denominator == null || denominator.signum() <= 0) return "0%";
        if (numerator == null) return "0%";

        // This is not clamped and is locale-formatted: 1/3 gives "33.33%", and 3/2 gives
        // "150.00%".
        double percentage = numerator.doubleValue() / denominator.doubleValue() * 100.0;
        return String.format("%.2f%%", percentage);
    }

    /**
     * Format ratio values for GUI display.
     */
    public static String formatRatio(BigInteger numerator, BigInteger denominator) {
        if (denominator == null || denominator.signum() <= 0) return "0:1";
        if (numerator == null) return "0:1";

        double ratio = numerator.doubleValue() / denominator.doubleValue();
        // For example, 3/2 gives "1.50:1".
        return String.format("%.2f:1", ratio);
    }

    // =====================================================================
    // Utility methods for GUI integration
    // =====================================================================

    /**
     * Get formatted stat display for a player attribute.
     */
    public static String getFormattedStat(EntityPlayer player, int attributeIndex) {
        if (player == null) return "0";

        BigInteger[] attributes = JRMCoreHMirror.getPlayerAttributesBig(player);
        // A null array, or an index at or past its length, falls back to "0".
        if (attributes != null && attributeIndex < attributes.length) {
            return formatCompact(attributes[attributeIndex]);
        }
        return "0";
    }

    /**
     * Get formatted max stat display for a player attribute.
     * Uses the client-side JRMCoreH values with bignum formatting.
     */
    public static String getFormattedMaxStat(EntityPlayer player, int attributeIndex) {
        if (player == null) return "0";

        // These values come from JRMCoreH static client fields, not from the player argument. The
        // player is used only for the null check and statBig.
        byte powt = JRMCoreH.Pwrtyp;
        byte race = JRMCoreH.Race;
        byte clas = JRMCoreH.Class;
        int[] attributes = JRMCoreH.PlyrAttrbts;

        if (attributes != null && attributeIndex < attributes.length) {
            BigInteger baseAttr = BigInteger.valueOf(attributes[attributeIndex]);
            BigInteger maxStat = JRMCoreHMirror.statBig(player, attributeIndex, powt, attributeIndex,
                                                       attributes[attributeIndex], race, clas, 0f);
            return formatCompact(maxStat);
        }
        return "0";
    }

    /**
     * Create a complete formatted stat display string for a player.
     * Combines multiple stat displays for comprehensive GUI output.
     */
    public static String formatStatSheet(EntityPlayer player) {
        if (player == null) return "";

        StringBuilder sb = new StringBuilder();
        BigInteger[] attributes = JRMCoreHMirror.getPlayerAttributesBig(player);

        if (attributes != null) {
            // Labels are matched by position to the entries of getPlayerAttributesBig.
            String[] statNames = {"STR", "DEX", "CON", "WIL", "MND", "SPR"};
            for (int i = 0; i < attributes.length; i++) {
                // Entries are separated by newlines with no trailing newline. A null array yields
                // "".
                if (i > 0) sb.append("\n");
                sb.append(statNames[i]).append(": ").append(formatCompact(attributes[i]));
            }
        }

        return sb.toString();
    }

    /**
     * Create formatted health sheet for GUI display.
     */
    public static String formatHealthSheet(EntityPlayer player) {
        if (player == null) return "HP: 0 / 0";

        BigInteger cur = JRMCoreHMirror.getCurBodyBig(player);
        BigInteger max = JRMCoreHMirror.getMaxBodyBig(player);

        return "HP: " + formatHealthDisplay(cur, max);
    }

    /**
     * Create formatted energy sheet for GUI display.
     */
    public static String formatEnergySheet(EntityPlayer player) {
        if (player == null) return "KI: 0 / 0";

        BigInteger cur = JRMCoreHMirror.getCurEnergyBig(player);
        BigInteger max = JRMCoreHMirror.getMaxEnergyBig(player);

        return "KI: " + formatEnergyDisplay(cur, max);
    }

    /**
     * Create formatted stamina sheet for GUI display.
     */
    public static String formatStaminaSheet(EntityPlayer player) {
        if (player == null) return "STA: 0 / 0";

        BigInteger cur = JRMCoreHMirror.getCurStaminaBig(player);
        BigInteger max = JRMCoreHMirror.getMaxStaminaBig(player);

        return "STA: " + formatStaminaDisplay(cur, max);
    }

    /**
     * Create formatted TP sheet for GUI display.
     */
    public static String formatTPSheet(EntityPlayer player) {
        if (player == null) return "TP: 0";

        BigInteger tp = DBCATp.getBig(player);
        return "TP: " + formatCompact(tp);
    }

    // =====================================================================
    // Input parsing for GUI controls
    // =====================================================================

    /**
     * Parse user input from GUI text fields into BigInteger.
     * Handles both human-readable format and raw numbers.
     */
    public static BigInteger parseInput(String input) {
        // Null or empty input yields zero rather than an exception.
        if (input == null || input.isEmpty()) return BigInteger.ZERO;

        // The human-readable parser is tried first. Raw parsing runs only when it throws
        // NumberFormatException, and any other exception propagates.
        try {
            // Try human-readable format first
            return com.zendarel.dbcadditions.utils.DBCANumberFormat.parseHumanNumber(input);
        } catch (NumberFormatException e) {
            // Fallback to raw BigInteger parsing
            try {
                return new BigInteger(input);
            } catch (NumberFormatException e2) {
                // Unparseable text becomes zero, which callers cannot tell apart from an input of
                // "0".
                return BigInteger.ZERO;
            }
        }
    }

    /**
     * Validate if a value represents a valid stat value.
     */
    public static boolean isValidStatValue(BigInteger value) {
        if (value == null) return false;
        // Zero counts as valid.
        return value.signum() >= 0; // Non-negative values only
    }

    /**
     * Clamp a value to a positive max while preserving bignum values.
     */
    public static BigInteger clampToMax(BigInteger value, BigInteger max) {
        if (value == null) return BigInteger.ZERO;
        // A missing or non-positive max means no cap, and the value, even a negative one, is
        // returned unchanged.
        if (max == null || max.signum() <= 0) return value;
        return value.min(max);
    }

    // =====================================================================
    // Tooltip and information display
    // =====================================================================

    /**
     * Create full precision tooltip for bignum values.
     */
    public static String formatTooltip(BigInteger value, String label) {
        if (value == null) return label + ": 0";

        String full = formatFull(value);

        return label + ": " + full;
    }

    /**
     * Create comparison display for before/after values.
     */
    public static String formatComparison(BigInteger before, BigInteger after, String label) {
        if (before == null || after == null) return label + ": 0 -> 0";

        BigInteger diff = after.subtract(before);
        // A zero or positive diff gets an explicit "+", so zero shows "+0" in formatCompact's
        // form. A negative diff relies on formatCompact for its sign.
        String diffStr = diff.signum() >= 0 ? "+" + formatCompact(diff) : formatCompact(diff);

        return label + ": " + formatCompact(before) + " -> " + formatCompact(after) + " (" + diffStr + ")";
    }
}
