package com.zendarel.dbcadditions.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Comma-formatting and compact suffix display for arbitrary-precision integers.
 *
 * <p>Group magnitudes are split off exactly with {@link BigInteger#divideAndRemainder(BigInteger)}
 * by {@code 1000} (3 decimal digits per tier).
 *
 * @deprecated Use {@link DBCABigFormat}.
 */
@Deprecated
public final class BigIntegerFormatter {

    /**
     * Locale.US symbols keep the separator a comma whatever the default locale is.
     */
    private static final DecimalFormat BIG_INTEGER_FORMAT = new DecimalFormat("#,###", DecimalFormatSymbols
            .getInstance(Locale.US));

    private static final String[] COMPACT_SUFFIXES = {
            "", "K", "M", "B", "T", "Qa", "Qi", "Sx", "Sp", "Oc", "No",
            "Dc", "Ud", "Dd", "Td", "Qad", "Qid", "Sxd", "Spd", "Ocd", "Nod", "Vg"
    };

    private static final BigInteger THOUSAND = BigInteger.valueOf(1000);

    /** Most non-zero tier groups shown in the compact view. */
    private static final int MAX_COMPACT_GROUPS = 3;

    private BigIntegerFormatter() {}

    public static String format(BigInteger value) {
        return DBCABigFormat.formatGrouped(value);
    }

    public static String format(BigDecimal value) {
        if (value == null) return "0";
        return DBCABigFormat.formatGrouped(value.toBigInteger());
    }

    public static String format(long value) {
        return DBCABigFormat.formatGrouped(BigInteger.valueOf(value));
    }

    public static String format(int value) {
        return DBCABigFormat.formatGrouped(BigInteger.valueOf(value));
    }

    /**
     * Compact view of up to three non-zero tier groups, highest first, e.g. {@code 1B 234M 567K}.
     * Values below one million are comma-grouped instead.
     */
    public static String formatCompact(BigInteger value) {
        if (value == null) return "0";
        if (value.signum() == 0) return "0";

        boolean negative = value.signum() < 0;
        BigInteger v = negative ? value.negate() : value;

        // Groups are stored lowest tier first, for example 1,234,567,890 gives [890, 567, 234, 1].
        // Each group is below 1000, so it fits in an int.
        List<Integer> groups = new ArrayList<>();
        while (v.signum() > 0) {
            BigInteger[] qr = v.divideAndRemainder(THOUSAND);
            groups.add(qr[1].intValue());
            v = qr[0];
        }

        int top = groups.size() - 1;
        // Fewer than three groups means the magnitude is below 1,000,000. The original signed
        // value is then comma-grouped.
        if (top < 2) {
            return BIG_INTEGER_FORMAT.format(value);
        }

        StringBuilder sb = new StringBuilder();
        if (negative) sb.append('-');
        sb.append(groups.get(top)).append(tierSuffix(top));

        int shown = 1;
        // Zero groups are skipped and do not count toward the limit. For example, 1,000,000,005
        // gives "1B 5", and 1,234,567,890 gives "1B 234M 567K" with 890 dropped.
        for (int i = top - 1; i >= 0 && shown < MAX_COMPACT_GROUPS; i--) {
            int g = groups.get(i);
            if (g == 0) continue;
            sb.append(' ').append(g).append(tierSuffix(i));
            shown++;
        }
        return sb.toString();
    }

    private static String tierSuffix(int tier) {
        if (tier < COMPACT_SUFFIXES.length) return COMPACT_SUFFIXES[tier];
        // Past the named suffixes the exponent is shown instead, for example tier 22 gives "E66".
        return "E" + (tier * 3);
    }
}
