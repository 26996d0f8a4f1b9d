/*
 * Turns BigInteger and primitive values into display text, and parses shorthand text back into
 * integers. Scaling divides by 1000 repeatedly to choose an index into a suffix table. It then
 * prints the whole count at that scale and, for millions and up, the count at the next lower
 * scale, so 1,234,567,890 becomes "1B 234M". formatLongScale instead prints a truncated
 * two-decimal value with a spelled-out scale name, while full and scientific give dotted digit
 * groups and exponent notation. The per-purpose entry points either delegate to format with short
 * suffixes, or print raw digits below a threshold and switch to formatCompact above it.
 */
package com.zendarel.dbcadditions.utils;

import java.math.BigInteger;
import java.util.Locale;

public final class DBCANumberFormat {
    private static final BigInteger THOUSAND = BigInteger.valueOf(1_000L);
    /**
     * Level values print as plain digits up to 999,999,999,999; from 10^12 they go through
     * formatCompact, so 10^12 shows as "1T".
     */
    private static final BigInteger LEVEL_COMPACT_THRESHOLD = new BigInteger("1000000000000");
    /**
     * Cutoff for formatSheetValue: 499,999,999 stays as digits, while 500,000,000 becomes "500M"
     * (group 2, primary 500, remainder 0).
     */
    private static final BigInteger SHEET_COMPACT_THRESHOLD = new BigInteger("500000000");
    /**
     * Same 500,000,000 cutoff, applied by formatAttribute.
     */
    private static final BigInteger ATTRIBUTE_COMPACT_THRESHOLD = new BigInteger("500000000");
    private static final BigInteger TOOLTIP_COMPACT_THRESHOLD = new BigInteger("500000000");

    /**
     * Index i is the suffix for 1000^i, so the 22 entries reach 1000^21 ("Vg"). Index 0 is empty
     * so that group 0 prints bare digits. Both format and formatCompact stop dividing at the last
     * index, so values past 1000^22 keep a primary part above 999.
     */
    private static final String[] SUFFIX_SHORT = new String[]{
            "", "K", "M", "B", "T", "Qa", "Qi", "Sx", "Sp", "Oc", "No", "Dc",
            "Ud", "Dd", "Td", "Qad", "Qid", "Sxd", "Spd", "Ocd", "Nod", "Vg"
    };

    /**
     * The alias at index i stands for 1000^(i+12) in parseHumanNumber, so "UDc" equals "Ud"
     * (1000^12) and "NoDc" equals "Nod" (1000^20). The formatting methods here only parse these
     * aliases; none of them produce one.
     */
    private static final String[] SUFFIX_DBCABIG_ALIASES = new String[]{
            "UDc", "DDc", "TDc", "QaDc", "QiDc", "SxDc", "SpDc", "OcDc", "NoDc"
    };

        /**
         * Spelled-out names with the same indices as SUFFIX_SHORT, used by format when shortSuffix
         * is false.
         */
        private static final String[] SUFFIX_LONG = new String[]{
            "",
            "Thousand",
            "Million",
            "Billion",
            "Trillion",
            "Quadrillion",
            "Quintillion",
            "Sextillion",
            "Septillion",
            "Octillion",
            "Nonillion",
            "Decillion",
            "Undecillion",
            "Duodecillion",
            "Tredecillion",
            "Quattuordecillion",
            "Quindecillion",
            "Sexdecillion",
            "Septendecillion",
            "Octodecillion",
            "Novemdecillion",
            "Vigintillion"
        };

        /**
         * Names used by formatLongScale and isLongScaleName; the same 22 names in the same order
         * as SUFFIX_LONG.
         */
        private static final String[] BP_LONG_SUFFIX = new String[]{
            "",
            "Thousand",
            "Million",
            "Billion",
            "Trillion",
            "Quadrillion",
            "Quintillion",
            "Sextillion",
            "Septillion",
            "Octillion",
            "Nonillion",
            "Decillion",
            "Undecillion",
            "Duodecillion",
            "Tredecillion",
            "Quattuordecillion",
            "Quindecillion",
            "Sexdecillion",
            "Septendecillion",
            "Octodecillion",
            "Novemdecillion",
            "Vigintillion"
        };

    private DBCANumberFormat() {
    }

    /**
     * Short suffixes with the secondary part, so 1,500,000 gives "1M 500K"; negatives keep their
     * sign.
     */
    public static String compact(long value) {
        return format(BigInteger.valueOf(value), 2, true);
    }

    public static String compact(BigInteger value) {
        return format(value, 2, true);
    }

    /**
     * compact for a TP total, which is never negative: -1 (not synced yet) and other negatives
     * give "0", and 5,000,000,000 gives "5B".
     */
    public static String compactTp(long value) {
        return compact(Math.max(0L, value));
    }

    /**
     * Unlike format, every value of zero or below gives "0", so no sign is ever printed. For
     * 1,234,567,890 the loop ends at group 3, the primary is 1 and the remainder 234,567,890
     * yields a secondary of 234, giving "1B 234M". At group 1 only the primary is shown, so 12,999
     * gives "12K", truncated rather than rounded.
     */
    public static String formatCompact(BigInteger value) {
        if (value == null || value.signum() <= 0) {
            return "0";
        }

        BigInteger n = value.abs();
        int group = 0;
        // Counts how many times 1000 divides in, stopping at index 21 so the suffix lookup stays
        // in range.
        while (n.compareTo(THOUSAND) >= 0 && (group + 1) < SUFFIX_SHORT.length) {
            n = n.divide(THOUSAND);
            group++;
        }

        if (group == 0) {
            return n.toString();
        }

        BigInteger primaryDiv = THOUSAND.pow(group);
        BigInteger primary = value.divide(primaryDiv);
        BigInteger rem = value.remainder(primaryDiv).abs();

        final StringBuilder sb = new StringBuilder(32);
        sb.append(primary.toString()).append(SUFFIX_SHORT[group]);

        // The secondary part appears only from millions up, and only when it is non-zero:
        // 2,000,999 gives "2M" because 999 is below one thousand.
        if (group >= 2) {
            BigInteger secondaryDiv = THOUSAND.pow(group - 1);
            BigInteger secondary = rem.divide(secondaryDiv);
            if (secondary.signum() > 0) {
                sb.append(' ').append(secondary.toString()).append(SUFFIX_SHORT[group - 1]);
            }
        }

        return sb.toString();
    }

    /**
     * Case-insensitive match against the short suffixes, skipping the empty index 0 so an empty
     * token is rejected. "k" and "QA" match; aliases such as "UDc" do not.
     */
    public static boolean isShortScaleName(String token) {
        if (token == null) {
            return false;
        }
        for (int i = 1; i < SUFFIX_SHORT.length; i++) {
            if (SUFFIX_SHORT[i].equalsIgnoreCase(token)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives at most two decimals, truncated, with a trailing zero dropped. 1,234,567 uses divisor
     * 10^6, and 123,456,700 / 10^6 = 123 gives "1.23 Million". 1,500,000 gives "1.5 Million",
     * 1,050,000 gives "1.05 Million" and 2,000,000 gives "2 Million". Values below 1000 print as
     * plain digits with their sign.
     */
    public static String formatLongScale(BigInteger value) {
        if (value == null || value.signum() == 0) {
            return "0";
        }

        final BigInteger magnitude = value.abs();
        int group = 0;
        BigInteger divisor = BigInteger.ONE;

        // divisor ends as 1000^group; the next power is tested before it is taken, and the first
        // condition stops at the last name.
        while ((group + 1) < BP_LONG_SUFFIX.length
                && magnitude.compareTo(divisor.multiply(THOUSAND)) >= 0) {
            divisor = divisor.multiply(THOUSAND);
            group++;
        }

        if (group == 0) {
            return value.toString();
        }

        // Multiplying by 100 before dividing keeps two decimal places while staying in integer
        // arithmetic.
        final BigInteger scaled = magnitude.multiply(BigInteger.valueOf(100L));
        final BigInteger[] parts = scaled.divideAndRemainder(divisor);
        final BigInteger[] wholeAndFraction = parts[0].divideAndRemainder(BigInteger.valueOf(100L));

        final StringBuilder result = new StringBuilder(48);
        if (value.signum() < 0) {
            result.append('-');
        }
        result.append(wholeAndFraction[0]);

        final int fraction = wholeAndFraction[1].intValue();
        if (fraction != 0) {
            result.append('.');
            // Pads 5 to "05" so that 1.05 is not printed as 1.5.
            if (fraction < 10) {
                result.append('0');
            }
            result.append(fraction);
            // A fraction of 50 prints as "5". The fraction is non-zero here, so at least one digit
            // remains.
            if (fraction % 10 == 0) {
                result.setLength(result.length() - 1);
            }
        }

        result.append(' ').append(BP_LONG_SUFFIX[group]);
        return result.toString();
    }

    /**
     * Same matching rule as isShortScaleName, applied to the spelled-out names; "million" matches.
     */
    public static boolean isLongScaleName(String token) {
        if (token == null) {
            return false;
        }
        for (int i = 1; i < BP_LONG_SUFFIX.length; i++) {
            if (BP_LONG_SUFFIX[i].equalsIgnoreCase(token)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plain digits below 500,000,000 in absolute value, compact shorthand from there on.
     */
    public static String formatSheetValue(BigInteger value) {
        if (value == null) {
            return "0";
        }
        if (value.abs().compareTo(SHEET_COMPACT_THRESHOLD) < 0) {
            return value.toString();
        }
        return formatCompact(value);
    }

    /**
     * Same pattern as formatSheetValue, with the higher 10^12 cutoff.
     */
    public static String formatLevel(BigInteger value) {
        if (value == null) {
            return "0";
        }
        if (value.abs().compareTo(LEVEL_COMPACT_THRESHOLD) < 0) {
            return value.toString();
        }
        return formatCompact(value);
    }

    public static String formatAttribute(BigInteger value) {
        if (value == null) {
            return "0";
        }
        if (value.abs().compareTo(ATTRIBUTE_COMPACT_THRESHOLD) < 0) {
            return value.toString();
        }
        return formatCompact(value);
    }


    public static String formatTooltipValue(BigInteger value) {
        if (value == null) {
            return "0";
        }
        if (value.abs().compareTo(TOOLTIP_COMPACT_THRESHOLD) < 0) {
            return value.toString();
        }
        return formatCompact(value);
    }

    /**
     * Math.round turns the double into a long first, so fractions are rounded away, NaN becomes 0,
     * and values beyond the long range clamp to its limits.
     */
    public static String format(double value) {
        return format(BigInteger.valueOf(Math.round(value)), 2, true);
    }

    public static String format(double value, int decimals, boolean shortSuffix) {
        return format(BigInteger.valueOf(Math.round(value)), decimals, shortSuffix);
    }

    public static String format(long value, int decimals, boolean shortSuffix) {
        return format(BigInteger.valueOf(value), decimals, shortSuffix);
    }

    /**
     * decimals acts only as a switch: above zero it allows the secondary part, while zero or below
     * suppresses it. The magnitude is formatted and "-" is put in front, so -1,234,567,890 gives
     * "-1B 234M".
     */
    public static String format(BigInteger value, int decimals, boolean shortSuffix) {
        if (value == null) {
            return "0";
        }
        if (value.signum() == 0) {
            return "0";
        }

        BigInteger n = value.abs();
        final String[] suffixes = shortSuffix ? SUFFIX_SHORT : SUFFIX_LONG;
        int group = 0;

        while (n.compareTo(THOUSAND) >= 0 && group < suffixes.length - 1) {
            n = n.divide(THOUSAND);
            group++;
        }

        if (group == 0) {
            return value.signum() < 0 ? "-" + n.toString() : n.toString();
        }

        BigInteger primaryDiv = THOUSAND.pow(group);
        BigInteger primary = value.abs().divide(primaryDiv);
        // BigInteger.remainder keeps the sign of value, hence abs before it is divided.
        BigInteger rem = value.remainder(primaryDiv).abs();
        final StringBuilder sb = new StringBuilder(32);
        sb.append(primary.toString()).append(suffixes[group]);
        if (group >= 2 && decimals > 0) {
            BigInteger secondaryDiv = THOUSAND.pow(group - 1);
            BigInteger secondary = rem.divide(secondaryDiv);
            if (secondary.signum() > 0) {
                sb.append(' ').append(secondary.toString()).append(suffixes[group - 1]);
            }
        }
        return value.signum() < 0 ? "-" + sb.toString() : sb.toString();
    }

    /**
     * Inserts '.' before each position whose count of remaining digits is a multiple of three, so
     * 1234567 gives "1.234.567" and 123 stays "123". The sign is put back afterwards.
     */
    public static String full(BigInteger value) {
        if (value == null) {
            return "0";
        }
        boolean negative = value.signum() < 0;
        String digits = value.abs().toString();

        StringBuilder sb = new StringBuilder(digits.length() + digits.length() / 3 + 2);
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                sb.append('.');
            }
            sb.append(digits.charAt(i));
        }
        return negative ? "-" + sb.toString() : sb.toString();
    }

    /**
     * Keeps the first significantDigits digits (at least one), truncated, with exponent len-1, so
     * 123,456 with 3 gives "1.23e+5". A value with no more digits than requested is returned whole
     * with "e+0", so 123 with 3 gives "123e+0".
     */
    public static String scientific(BigInteger value, int significantDigits) {
        if (value == null || value.signum() == 0) {
            return "0e+0";
        }
        String s = value.abs().toString();
        int sig = Math.max(1, significantDigits);
        int len = s.length();
        if (len <= sig) {
            return value.signum() < 0 ? "-" + s + "e+0" : s + "e+0";
        }
        String mantissa = s.substring(0, sig);
        int exponent = len - 1;
        String result = mantissa.charAt(0) + "." + mantissa.substring(1) + "e+" + exponent;
        return value.signum() < 0 ? "-" + result : result;
    }

    /**
     * Integer-only parser that ignores case. A suffix multiplies the integer before it by its
     * power of 1000, after commas and underscores are removed, so "1,500K" gives 1,500,000 and
     * "-5k" gives -5,000. Null or blank input gives 0. A decimal such as "1.5M", or any other
     * unparseable text, throws NumberFormatException from the BigInteger constructor.
     */
    public static BigInteger parseHumanNumber(String token) {
        if (token == null) {
            return BigInteger.ZERO;
        }
        String t = token.trim();
        if (t.isEmpty()) {
            return BigInteger.ZERO;
        }

        String upper = t.toUpperCase(Locale.ROOT);
        // "MM" is tested before the table because it also ends in "M". "5MM" becomes 5 × 1000^3 =
        // 5,000,000,000, whereas the "M" branch would try to parse "5M".
        if (upper.endsWith("MM")) {
            // Digits are cut from the original-case text; the suffix length is the same in either
            // case.
            String num = t.substring(0, t.length() - 2).trim().replace(",", "").replace("_", "");
            return new BigInteger(num).multiply(THOUSAND.pow(3));
        }

        // Aliases come before the short table because each one ends in "Dc", which the short loop
        // would match at index 11, leaving text such as "2U" to parse.
        for (int i = SUFFIX_DBCABIG_ALIASES.length - 1; i >= 0; i--) {
            String suffix = SUFFIX_DBCABIG_ALIASES[i];
            if (upper.endsWith(suffix.toUpperCase(Locale.ROOT))) {
                String num = t.substring(0, t.length() - suffix.length()).trim().replace(",", "").replace("_", "");
                BigInteger base = new BigInteger(num);
                return base.multiply(THOUSAND.pow(i + 12));
            }
        }

        // Walks from index 21 down to 1 and takes the first suffix that the text ends with.
        for (int i = SUFFIX_SHORT.length - 1; i > 0; i--) {
            String suffix = SUFFIX_SHORT[i];
            if (suffix.isEmpty()) {
                continue;
            }
            if (upper.endsWith(suffix.toUpperCase(Locale.ROOT))) {
                String num = t.substring(0, t.length() - suffix.length()).trim().replace(",", "").replace("_", "");
                BigInteger base = new BigInteger(num);
                return base.multiply(THOUSAND.pow(i));
            }
        }

        // With no suffix, the whole text must be an integer once separators are removed.
        return new BigInteger(t.replace(",", "").replace("_", ""));
    }

    /**
     * This and the stat, damage, health and defense helpers below all give the same output as
     * compact.
     */
    public static String formatLargeStat(long value) {
        return format(value, 2, true);
    }

    public static String formatLargeStat(BigInteger value) {
        return format(value, 2, true);
    }

    public static String formatDamage(long value) {
        return format(value, 2, true);
    }

    public static String formatDamage(BigInteger value) {
        return format(value, 2, true);
    }

    public static String formatHealth(long value) {
        return format(value, 2, true);
    }

    public static String formatHealth(BigInteger value) {
        return format(value, 2, true);
    }

    public static String formatDefense(long value) {
        return format(value, 2, true);
    }

    public static String formatDefense(BigInteger value) {
        return format(value, 2, true);
    }
}
