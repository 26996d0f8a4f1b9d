/*
 * Parses one term of an energy attack power formula into a long. It returns zero for null, blank
 * or unparsable text and records each bad token once in a shared set.
 */
package com.zendarel.dbcadditions.combat;

import java.util.HashSet;
import java.util.Set;

public final class EnergyAttackPowerFormula {
    private static final Set<String> REPORTED_TOKENS = new HashSet<>();

    private EnergyAttackPowerFormula() {
    }

    public static long parseTermOrZero(String rawToken) {
        try {
            if (rawToken == null) {
                report("<null>");
                return 0L;
            }

            // Surrounding whitespace is trimmed before parsing, but a failed token is recorded
            // untrimmed, as it was given. Out-of-range text such as 9223372036854775808 also fails
            // parsing and yields zero.
            String token = rawToken.trim();
            if (token.length() == 0) {
                report("<empty>");
                return 0L;
            }

            return Long.parseLong(token);
        } catch (NumberFormatException exception) {
            report(rawToken);
            return 0L;
        }
    }

    /**
     * Synchronized because the HashSet is shared across callers; add leaves the set unchanged for
     * a repeated token, so each distinct token is stored once.
     */
    private static synchronized void report(String rawToken) {
        String reportedToken = rawToken == null ? "<null>" : rawToken;
        if (REPORTED_TOKENS.add(reportedToken)) {
            return;
        }
    }
}
