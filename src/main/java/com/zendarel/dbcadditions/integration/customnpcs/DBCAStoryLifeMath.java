/*
 * Converts typed life amounts into non-negative BigInteger values and does clamped integer
 * arithmetic on them. parseNonNegative first tries parseCombinedSuffixes, which reads the whole
 * string as chained number-plus-suffix segments. Only if that fails does it fall back to a suffix
 * followed by a decimal tail, or to a single trailing suffix. suffixMultiplier and the local
 * arrays give the same power of ten for each suffix. damage, percent and scaledRatio treat null or
 * negative inputs as zero and round toward zero, so no method here returns a negative number.
 */
package com.zendarel.dbcadditions.integration.customnpcs;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DBCAStoryLifeMath {
    private DBCAStoryLifeMath() {}

    /**
     * Longer suffixes come first in the alternation, so "2TRI" is read as TRI rather than T and
     * "1MM" as MM (10^9) rather than M. The number part accepts an optional sign and forms like
     * "5", "5." and ".5".
     */
    private static final Pattern SUFFIXED_SEGMENT = Pattern.compile("([+-]?(?:\\d+(?:\\.\\d*)?|\\.\\d+))(TRI|UD|QI|QA|MM|SX|SP|OC|NO|DC|K|M|B|T|Q)", Pattern.CASE_INSENSITIVE);

    public static BigInteger parseNonNegative(String raw) {
        if (raw == null) throw new IllegalArgumentException("null life");
        // Underscores and commas are dropped as digit separators, so "1_000" and "1,000" both give
        // 1000.
        String s = raw.trim().replace("_", "").replace(",", "");
        if (s.isEmpty()) throw new IllegalArgumentException("empty life");
        // A leading H or A is dropped as a marker only when a digit, point or sign follows it, so
        // "H5K" parses as 5000 while "HK" keeps its H.
        if (s.length() > 1) {
            char marker = Character.toUpperCase(s.charAt(0));
            char next = s.charAt(1);
            if ((marker == 'H' || marker == 'A') && (Character.isDigit(next) || next == '.' || next == '+' || next == '-')) {
                s = s.substring(1);
            }
        }
        // A fully segmented string such as "1B500M" is taken here as 1,000,000,000 + 500,000,000,
        // and a negative total is floored at zero.
        BigInteger combined = parseCombinedSuffixes(s);
        if (combined != null) return combined.max(BigInteger.ZERO);
        BigDecimal multiplier = BigDecimal.ONE;
        String upper = s.toUpperCase(Locale.ROOT);
        String[] suffixes = {"TRI", "QI", "QA", "MM", "SX", "SP", "OC", "NO", "DC", "UD", "K", "M", "B", "T", "Q"};
        BigDecimal[] multipliers = {
            new BigDecimal("1000000000000"),
            new BigDecimal("1000000000000000000"),
            new BigDecimal("1000000000000000"),
            new BigDecimal("1000000000"),
            new BigDecimal("1000000000000000000000"),
            new BigDecimal("1000000000000000000000000"),
            new BigDecimal("1000000000000000000000000000"),
            new BigDecimal("1000000000000000000000000000000"),
            new BigDecimal("1000000000000000000000000000000000"),
            new BigDecimal("1000000000000000000000000000000000000"),
            new BigDecimal("1000"),
            new BigDecimal("1000000"),
            new BigDecimal("1000000000"),
            new BigDecimal("1000000000000"),
            new BigDecimal("1000000000000000")
        };
        // Handles a suffix inside the number that is followed by a decimal tail: "1K.5" has whole
        // 1 and fraction .5, giving 1.5 × 1000 = 1500. Emptying upper skips the trailing-suffix
        // loop. If the part before the suffix is not a number, the next suffix is tried.
        for (int i = 0; i < suffixes.length; i++) {
            int suffixIndex = upper.lastIndexOf(suffixes[i]);
            if (suffixIndex > 0) {
                String suffixTail = s.substring(suffixIndex + suffixes[i].length());
                if (suffixTail.matches("\\.\\d+")) {
                    try {
                        BigDecimal whole = new BigDecimal(s.substring(0, suffixIndex));
                        BigDecimal fraction = new BigDecimal(suffixTail);
                        s = whole.add(fraction).toPlainString();
                        multiplier = multipliers[i];
                        upper = "";
                        break;
                    } catch (NumberFormatException ignored) {}
                }
            }
        }
        // Strings the segment parser rejects, such as "1E3K" or "2 B", end up here. The trailing
        // suffix is cut off and the rest is parsed, so "1E3K" gives 1000 × 1000. TRI, QI, QA and
        // MM are checked before T, Q and M.
        for (int i = 0; i < suffixes.length && !upper.isEmpty(); i++) {
            if (upper.endsWith(suffixes[i])) {
                multiplier = multipliers[i];
                s = s.substring(0, s.length() - suffixes[i].length()).trim();
                break;
            }
        }
        // A bare suffix such as "K" leaves nothing to parse and is rejected here.
        if (s.isEmpty()) throw new IllegalArgumentException("missing life number");
        // Plain numbers arrive with multiplier 1, so "1000" gives 1000 and "12.9" gives 12; "-7"
        // becomes 0 on the next line. Leftover text that is not a number makes the BigDecimal
        // constructor throw NumberFormatException.
        BigInteger result = new BigDecimal(s).multiply(multiplier).setScale(0, RoundingMode.DOWN).toBigIntegerExact();
        return result.max(BigInteger.ZERO);
    }

    /**
     * Returns null unless consecutive segments consume every character, so plain numbers or
     * trailing text hand the string back to the fallback parser. Segments may carry their own sign
     * and are summed exactly, e.g. "1B-1M" gives 999,000,000. Only the final total is truncated,
     * e.g. "1.2345K" gives 1234.5, which becomes 1234.
     */
    private static BigInteger parseCombinedSuffixes(String raw) {
        String upper = raw.toUpperCase(Locale.ROOT);
        Matcher matcher = SUFFIXED_SEGMENT.matcher(upper);
        int offset = 0;
        int segments = 0;
        BigDecimal total = BigDecimal.ZERO;
        while (offset < upper.length()) {
            matcher.region(offset, upper.length());
            if (!matcher.lookingAt()) return null;
            final BigDecimal number;
            try {
                number = new BigDecimal(matcher.group(1));
            } catch (NumberFormatException malformed) {
                return null;
            }
            BigDecimal multiplier = suffixMultiplier(matcher.group(2));
            if (multiplier == null) return null;
            total = total.add(number.multiply(multiplier));
            offset = matcher.end();
            segments++;
        }
        if (segments == 0) return null;
        return total.setScale(0, RoundingMode.DOWN).toBigInteger();
    }

    /**
     * Maps a matched suffix to its multiplier, matching the arrays in parseNonNegative: T and TRI
     * share 10^12, Q and QA share 10^15, and MM equals B at 10^9.
     */
    private static BigDecimal suffixMultiplier(String suffix) {
        if ("K".equals(suffix)) return new BigDecimal("1000");
        if ("M".equals(suffix)) return new BigDecimal("1000000");
        if ("B".equals(suffix)) return new BigDecimal("1000000000");
        if ("T".equals(suffix) || "TRI".equals(suffix)) return new BigDecimal("1000000000000");
        if ("Q".equals(suffix) || "QA".equals(suffix)) return new BigDecimal("1000000000000000");
        if ("QI".equals(suffix)) return new BigDecimal("1000000000000000000");
        if ("MM".equals(suffix)) return new BigDecimal("1000000000");
        if ("SX".equals(suffix)) return new BigDecimal("1000000000000000000000");
        if ("SP".equals(suffix)) return new BigDecimal("1000000000000000000000000");
        if ("OC".equals(suffix)) return new BigDecimal("1000000000000000000000000000");
        if ("NO".equals(suffix)) return new BigDecimal("1000000000000000000000000000000");
        if ("DC".equals(suffix)) return new BigDecimal("1000000000000000000000000000000000");
        if ("UD".equals(suffix)) return new BigDecimal("1000000000000000000000000000000000000");
        return null;
    }

    /**
     * Works like parseNonNegative but raises zero or negative results to one, so "0" and "-3" both
     * give 1; invalid text still throws.
     */
    public static BigInteger parsePositive(String raw) { return parseNonNegative(raw).max(BigInteger.ONE); }

    /**
     * Treats null or negative inputs as zero and never drops below zero: 100 life with 250 damage
     * gives 0.
     */
    public static BigInteger damage(BigInteger current, BigInteger amount) {
        BigInteger safeCurrent = current == null ? BigInteger.ZERO : current.max(BigInteger.ZERO);
        BigInteger safeAmount = amount == null ? BigInteger.ZERO : amount.max(BigInteger.ZERO);
        return safeCurrent.subtract(safeAmount).max(BigInteger.ZERO);
    }

    /**
     * The percent is clamped to 0–100 and the result is truncated: 999 at 12.5 gives 12487.5 / 100
     * = 124.875, which becomes 124.
     */
    public static BigInteger percent(BigInteger maximum, BigDecimal percent) {
        BigInteger safeMaximum = maximum == null ? BigInteger.ZERO : maximum.max(BigInteger.ZERO);
        BigDecimal safePercent = percent == null ? BigDecimal.ZERO : percent.max(BigDecimal.ZERO).min(new BigDecimal("100"));
        return new BigDecimal(safeMaximum).multiply(safePercent).divide(new BigDecimal("100"), 0, RoundingMode.DOWN).toBigIntegerExact();
    }

    /**
     * Clamps current into 0..maximum and uses integer division: 750 of 1000 on scale 20 gives 15.
     * A null argument or a non-positive maximum or scale yields 0 instead of dividing by zero.
     */
    public static BigInteger scaledRatio(BigInteger current, BigInteger maximum, BigInteger scale) {
        if (current == null || maximum == null || scale == null || maximum.signum() <= 0 || scale.signum() <= 0) {
            return BigInteger.ZERO;
        }
        return current.max(BigInteger.ZERO).min(maximum).multiply(scale).divide(maximum);
    }
}
