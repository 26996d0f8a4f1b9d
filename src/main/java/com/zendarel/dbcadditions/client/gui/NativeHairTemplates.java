/*
 * Converts DBC's default hair preset codes into Studio templates and builds drafts from them. Each
 * preset is trimmed and must be all digits, 392, 784 or 786 characters long. dnsHairG1toG2 then
 * converts it to a 786-digit code. It is kept only if the resulting customization has native
 * segments and a non-empty share code. draftFor starts a copy of a customization from a template's
 * base code.
 */
package com.zendarel.dbcadditions.client.gui;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.hair.DBCAHairCustomization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Turns DBC's native hair presets into Studio templates. */
public final class NativeHairTemplates {
    public static final class Template {
        public final int nativeIndex;
        public final String code;
        public final int strands;
        private Template(int nativeIndex, String code, int strands) {
            this.nativeIndex = nativeIndex; this.code = code; this.strands = strands;
        }
        /**
         * Shows the one-based preset index, e.g. index 0 becomes "DBC nativo 01".
         */
        public String label() { return String.format(Locale.ROOT, "DBC nativo %02d", nativeIndex + 1); }
    }

    private NativeHairTemplates() {}

    public static List<Template> load() {
        return fromNativeCodes(JRMCoreH.defHairPrsts);
    }

    /** Builds templates from native codes, skipping entries that are not valid hair codes. */
    public static List<Template> fromNativeCodes(final String[] source) {
        if (source == null) return Collections.emptyList();
        final List<Template> result = new ArrayList<>();
        for (int i = 0; i < source.length; i++) {
            final String raw = source[i];
            if (raw == null) continue;
            final String trimmed = raw.trim();
            if (!decimal(trimmed)) continue;
            final int accepted = trimmed.length();
            if (accepted != 392
                    && accepted != 786
                    && accepted != 784) continue;
            try {
                final String g2 = JRMCoreH.dnsHairG1toG2(trimmed);
                // The converted code must be 786 decimal digits whatever the input length.
                if (g2.length() != 786
                        || !decimal(g2)) continue;
                final DBCAHairCustomization candidate =
                        DBCAHairCustomization.create(g2, null);
                final int strandCount = candidate.getNativeSegmentCount();
                if (strandCount != 0 && !candidate.toShareCode().isEmpty()) {
                    // Stores the source index, so skipped presets leave gaps in nativeIndex, and
                    // stores the base hair code rather than the converted code.
                    result.add(new Template(i, candidate.getBaseHairCode(), strandCount));
                }
            } catch (RuntimeException malformedOrIncompatibleNativeCode) {
                // Malformed entries are skipped.
            }
        }
        // The returned list rejects modification.
        return Collections.unmodifiableList(result);
    }

    /** Copies the original with its hairstyle cleared and the template's code as base hair. */
    public static DBCAHairCustomization draftFor(DBCAHairCustomization source, Template template) {
        if (source == null || template == null) return null;
        DBCAHairCustomization copy = source.copy();
        copy.clearHairstyle();
        copy.setBaseHairCode(template.code);
        return copy;
    }

    private static boolean decimal(String value) {
        // An empty string counts as decimal; callers check the length separately.
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            if (c < '0' || c > '9') return false;
        }
        return true;
    }
}
