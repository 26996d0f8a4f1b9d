package com.zendarel.dbcadditions.utils;

import java.math.BigInteger;

/**
 * Deprecated in favor of {@link DBCABigFormat}.
 * Kept as a thin alias for any remaining callers.
 */
@Deprecated
public final class DBCABigNumberFormat {

    private DBCABigNumberFormat() {
    }

    public static String format(BigInteger value) {
        return DBCABigFormat.format(value);
    }

    public static String formatGrouped(BigInteger value) {
        return DBCABigFormat.formatGrouped(value);
    }

    public static String render(String template, BigInteger value) {
        // Every "%s" gets the compact form. The template must be non-null.
        return template.replace("%s", DBCABigFormat.format(value));
    }
}
