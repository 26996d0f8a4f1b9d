package com.zendarel.dbcadditions.utils;

import java.math.BigInteger;

/**
 * Display helpers for values that may exceed the {@code int} or {@code long} range.
 *
 * <p>Some surfaces treat a value as {@code int}-sized, yet the underlying value can
 * climb far past {@code Integer.MAX_VALUE}. These helpers saturate such values and
 * rewrite the numbers in already-rendered text with a {@link DBCABigFormat} rendering.</p>
 */
public final class BigGuiNumber {

    private static final BigInteger INT_MAX = BigInteger.valueOf(Integer.MAX_VALUE);
    private static final BigInteger LONG_MAX = BigInteger.valueOf(Long.MAX_VALUE);

    private BigGuiNumber() {}

    /** Int-safe value: 0 for null or non-positive, {@link Integer#MAX_VALUE} when larger. */
    public static int saturateInt(BigInteger value) {
        // Negative values give 0, never a negative int.
        if (value == null || value.signum() <= 0) return 0;
        if (value.compareTo(INT_MAX) > 0) return Integer.MAX_VALUE;
        return value.intValue();
    }

    /** Long-safe value: 0 for null or non-positive, {@link Long#MAX_VALUE} when larger. */
    public static long saturateLong(BigInteger value) {
        if (value == null || value.signum() <= 0) return 0L;
        if (value.compareTo(LONG_MAX) > 0) return Long.MAX_VALUE;
        return value.longValue();
    }

    /**
     * Replaces the first numeric token after {@code label} when the value is past
     * {@link Integer#MAX_VALUE}, using comma-grouped formatting.
     */
    public static String replaceAfterLabel(String text, String label, BigInteger big) {
        return replaceAfterLabel(text, label, big, true);
    }

    /**
     * @param grouped if true the value is written comma-grouped, otherwise in the
     *        compact suffix form of {@link DBCABigFormat#format}
     */
    public static String replaceAfterLabel(String text, String label, BigInteger big, boolean grouped) {
        if (text == null || big == null) return text;
        // Only values past Integer.MAX_VALUE rewrite the text; smaller values leave it exactly as
        // rendered.
        if (big.compareTo(INT_MAX) <= 0) return text;
        int p = text.indexOf(label);
        if (p < 0) return text;
        // For example, with label "Power:" and text "Power: 2,147,483,647 ki", q lands on the
        // first '2' and r just after the last '7', and only that span is replaced.
        int q = p + label.length();
        while (q < text.length() && !Character.isDigit(text.charAt(q)) && text.charAt(q) != '-') q++;
        int r = q;
        while (r < text.length() && (Character.isDigit(text.charAt(r)) || text.charAt(r) == ',')) r++;
        // No number after the label: the text is returned unchanged.
        if (r <= q) return text;

        String formatted = grouped
                ? DBCABigFormat.formatGrouped(big)
                : DBCABigFormat.format(big);
        return text.substring(0, q) + formatted + text.substring(r);
    }

    /**
     * Replaces the trailing numeric run of {@code text} when it equals the value
     * saturated to {@code long} (commas ignored), using comma-grouped formatting.
     */
    public static String replaceTrailingIfMatches(String text, BigInteger big) {
        return replaceTrailingIfMatches(text, big, true);
    }

    public static String replaceTrailingIfMatches(String text, BigInteger big, boolean grouped) {
        if (text == null || big == null) return text;
        long capped = saturateLong(big);
        int r = text.length();
        while (r > 0) {
            char c = text.charAt(r - 1);
            if (Character.isDigit(c)) break;
            r--;
        }
        int q = r;
        while (q > 0) {
            char c = text.charAt(q - 1);
            if (!Character.isDigit(c) && c != ',') break;
            q--;
        }
        if (r <= q) return text;
        String num = text.substring(q, r).replace(",", "");
        if (!num.equals(String.valueOf(capped))) return text;
        String formatted = grouped ? DBCABigFormat.formatGrouped(big) : DBCABigFormat.format(big);
        return text.substring(0, q) + formatted + text.substring(r);
    }
}
