package com.zendarel.dbcadditions.utils;

import java.math.BigInteger;

/**
 * Formatting for arbitrary-precision values.
 *
 * <p>{@link #format} scales by powers of {@code 1000} and appends a tier suffix
 * (K, M, B, T, Qa, ...) with up to two decimals; {@link #formatGrouped} writes the
 * exact integer with comma thousands separators.</p>
 *
 * <p>Stateless and thread-safe.</p>
 */
public final class DBCABigFormat {

    private static final String[] SUFFIXES = {
            "", "K", "M", "B", "T", "Qa", "Qi", "Sx", "Sp", "Oc", "No",
            "Dc", "UDc", "DDc", "TDc", "QaDc", "QiDc", "SxDc", "SpDc", "OcDc", "NoDc", "Vg"
    };

    private static final java.math.BigInteger THOUSAND = java.math.BigInteger.valueOf(1000L);

    private DBCABigFormat() {
    }

    /** Compact scaled value, e.g. {@code 1.25M}; values below 1000 are written as is. */
    public static String format(BigInteger value) {
        if (value == null) return "0";

        BigInteger abs = value.signum() < 0 ? value.negate() : value;
        int tier = 0;
        BigInteger divisor = BigInteger.ONE;
        // Tiers stop at the last suffix ("Vg", tier 21). Larger values keep that suffix with a
        // whole part above 999.
        while (tier < SUFFIXES.length - 1 && abs.compareTo(divisor.multiply(THOUSAND)) >= 0) {
            divisor = divisor.multiply(THOUSAND);
            tier++;
        }
        if (tier == 0) return value.toString();

        // The signed value is divided. BigInteger truncates toward zero, so the quotient and
        // remainder carry the value's sign, hence the abs() calls below.
        BigInteger[] qr = value.divideAndRemainder(divisor);
        BigInteger whole = qr[0];

        // Two truncated decimal places, trailing zeros dropped.
        BigInteger fraction = qr[1].multiply(BigInteger.valueOf(100L)).divide(divisor);
        StringBuilder out = new StringBuilder();
        if (value.signum() < 0) {
            out.append('-');
        }
        out.append(whole.abs());
        if (fraction.signum() != 0) {
            // %02d keeps a leading zero: 1,050,000 has fraction 5, giving "05" and then "1.05M".
            String digits = String.format("%02d", fraction.abs().intValue());
            int end = digits.length();
            while (end > 0 && digits.charAt(end - 1) == '0') {
                end--;
            }
            if (end > 0) {
                out.append('.').append(digits.substring(0, end));
            }
        }
        out.append(SUFFIXES[tier]);
        return out.toString();
    }

    /** Exact comma-grouped integer. */
    public static String formatGrouped(BigInteger value) {
        if (value == null) return "0";

        String text = value.toString();
        StringBuilder out = new StringBuilder(text.length() + (text.length() / 3) + 1);
        int offset = 0;
        if (text.charAt(0) == '-') {
            out.append('-');
            offset = 1;
        }

        // lead is the digit count of the first group. For example, 1234567 has 7 digits, so lead
        // is 1 and the result is "1,234,567".
        int lead = (text.length() - offset) % 3;
        if (lead == 0) {
            lead = 3;
        }
        for (int i = offset; i < text.length(); i++) {
            if ((i - offset == lead || i - offset > lead && (i - offset - lead) % 3 == 0) && i != offset) {
                out.append(',');
            }
            out.append(text.charAt(i));
        }
        return out.toString();
    }

    /** Comma-grouped integer for readouts; same as {@link #formatGrouped}. */
    public static String formatNative(BigInteger value) {
        if (value == null) {
            return "0";
        }
        return formatGrouped(value);
    }
}
