package com.zendarel.dbcadditions.util;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.ModContainer;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Ninjin Entities compatibility. Builds of the mod ship the same Kaioshin model
 * under one of two class names, so the model is created by whichever name the
 * installed build provides.
 *
 * The build is decided in this order:
 * <ol>
 *   <li>The mod's own version, when it is a real version (not a placeholder).</li>
 *   <li>The presence of {@link #MODERN_MODEL} in the mod's jar.</li>
 *   <li>The presence of {@link #LEGACY_MODEL} in the mod's jar.</li>
 *   <li>The modern build, as the default.</li>
 * </ol>
 */
public class NinjinCompat {

    /** The mod's id. */
    public static final String MOD_ID = "ninjinentities";

    /** Model class name in modern builds. */
    public static final String MODERN_MODEL = "hedaox.ninjinentities.models.ModeloldKaioshin";

    /** Model class name in legacy builds. */
    public static final String LEGACY_MODEL = "hedaox.ninjinentities.models.ModelEldKaioshin";

    /**
     * Version threshold for the modern build. A version equal to this is not
     * decided by version alone; the jar's classes decide it.
     */
    private static final String MIN_MODERN_VERSION = "1.4.53";

    private NinjinCompat() {}

    /** true when Ninjin Entities is present. */
    public static boolean isLoaded() {
        // Any failure while asking the loader is reported as "not loaded", so callers never see an
        // exception from this check.
        try {
            return Loader.isModLoaded(MOD_ID);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * true when the installed build uses {@link #MODERN_MODEL}. Does not load any
     * of the mod's classes.
     */
    public static boolean isModern() {
        String v = modVersion();
        if (v != null) {
            // The "1.7.10-" prefix is dropped before comparing. "1.7.10-1.4.60" compares above
            // 1.4.53 and counts as modern, "1.4.40" counts as legacy, and exactly "1.4.53" falls
            // through to the jar checks.
            int cmp = compareVersions(normalizeVersion(v), MIN_MODERN_VERSION);
            if (cmp != 0) return cmp > 0;
        }

        // The modern name is checked first, so a jar holding both classes counts as modern.
        if (jarContains(MODERN_MODEL)) return true;
        if (jarContains(LEGACY_MODEL)) return false;
        return true; // unknown build, default to modern
    }

    /**
     * Instantiates {@code primary}, or {@code fallback} when the first cannot be created.
     *
     * @return the model instance, or {@code null} when neither can be created
     */
    public static Object createModel(String primary, String fallback, float scale) {
        Object model = createModel(primary, scale);
        if (model == null) model = createModel(fallback, scale);
        return model;
    }

    private static Object createModel(String className, float scale) {
        try {
            // Needs a public constructor taking a primitive float. Any failure gives null,
            // including a missing class, a missing constructor or a constructor that throws.
            return Class.forName(className)
                    .getConstructor(Float.TYPE)
                    .newInstance(scale);
        } catch (Throwable t) {
            return null;
        }
    }

    /** The mod's reported version, or null when it is missing, unexpanded ({@code @...}) or the placeholder "1.0". */
    private static String modVersion() {
        try {
            ModContainer c = Loader.instance().getIndexedModList().get(MOD_ID);
            if (c == null) return null;
            String v = c.getVersion();
            // Placeholder versions return null so that the jar contents decide instead.
            if (v == null || v.isEmpty() || v.indexOf('@') != -1 || "1.0".equals(v)) return null;
            return v;
        } catch (Throwable e) {
            return null;
        }
    }

    /** Whether this exact class ships in the mod's jar (nothing loaded, nothing initialized). */
    private static boolean jarContains(String className) {
        try {
            ModContainer c = Loader.instance().getIndexedModList().get(MOD_ID);
            if (c == null) return false;
            File source = c.getSource();
            // A source that is a directory rather than a jar file yields false, and isModern then
            // falls back to its default.
            if (source == null || !source.isFile()) return false;

            // For example, MODERN_MODEL becomes
            // "hedaox/ninjinentities/models/ModeloldKaioshin.class".
            String entry = className.replace('.', '/') + ".class";
            ZipFile zf = new ZipFile(source);
            try {
                ZipEntry ze = zf.getEntry(entry);
                return ze != null;
            } finally {
                // Closed in finally so the file handle is released even when the lookup throws.
                zf.close();
            }
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Keeps only the part after the last {@code -}, dropping prefixes such as {@code 1.7.10-}. */
    private static String normalizeVersion(String v) {
        int idx = v.lastIndexOf('-');
        return idx >= 0 ? v.substring(idx + 1) : v;
    }

    /** Dot-aware numeric compare: {@code "1.4.53"} vs {@code "1.4.213"}, and {@code "1.5"} vs {@code "1.4.9"}. */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // Missing parts count as 0, so "1.5" equals "1.5.0".
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            int x = parseIntPart(i < pa.length ? pa[i] : null);
            int y = parseIntPart(i < pb.length ? pb[i] : null);
            if (x != y) return x < y ? -1 : 1;
        }
        return 0;
    }

    /**
     * Only the digits of a part are kept, so "53b" reads 53. A part that is empty, has no digits
     * or is too large for an int reads 0.
     */
    private static int parseIntPart(String s) {
        if (s == null || s.isEmpty()) return 0;
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (Character.isDigit(ch)) digits.append(ch);
        }
        if (digits.length() == 0) return 0;
        try {
            return Integer.parseInt(digits.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
