/*
 * Picks the native hair code a Studio draft starts from, and reduces codes to a strict digit-only
 * form of 392 or 786 characters.
 */
package com.zendarel.dbcadditions.client.gui;

import com.zendarel.dbcadditions.hair.DBCAHairCustomization;

/** Resolves and normalizes native DBC hair codes for Studio drafts. */
public final class HairStudioNativeSource {
    private HairStudioNativeSource() {}

    public static String resolve(String creatorNativeCode, String localMirror, String persistedOrigin) {
        // The first non-null source wins even if it normalizes to empty; a null persisted origin
        // yields an empty string.
        if (creatorNativeCode != null) return normalize(creatorNativeCode);
        if (localMirror != null) return normalize(localMirror);
        return normalize(persistedOrigin);
    }

    public static DBCAHairCustomization recover(DBCAHairCustomization shared, String nativeCode) {
        if (shared == null) return null;
        // The source code is set on shared.copy(), not on shared.
        DBCAHairCustomization draft = shared.copy();
        draft.setSourceHairCode(normalize(nativeCode));
        return draft;
    }

    /**
     * Returns a 392- or 786-digit code, dropping an allowed trailing suffix; empty when invalid.
     */
    public static String normalize(String code) {
        if (code == null) return "";
        String value = code.trim();
        final int oldLength = 392;
        final int newLength = 786;
        // Suffix rules: 788 characters drop two trailing digits, and 393 or 787 characters drop a
        // trailing '0'. For example, 393 characters ending in '5' stay 393 long and are rejected
        // below.
        if (value.length() == newLength + 2) {
            if (!isDigit(value.charAt(newLength)) || !isDigit(value.charAt(newLength + 1))) return "";
            value = value.substring(0, newLength);
        } else if (value.length() == oldLength + 1 && value.charAt(oldLength) == '0') {
            value = value.substring(0, oldLength);
        } else if (value.length() == newLength + 1 && value.charAt(newLength) == '0') {
            value = value.substring(0, newLength);
        }
        if (value.length() != oldLength && value.length() != newLength) return "";
        for (int i = 0; i < value.length(); i++) if (!isDigit(value.charAt(i))) return "";
        return value;
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
