/*
 * Decodes a player's attributes, training points, class and training-point totals from an ordered
 * list of tag views, and writes them back in canonical form. For each key, load takes the value
 * from the first source that holds it. Canonical string keys are preferred. Unless the migration
 * marker is set, load falls back through transitional and legacy keys and records whether any
 * fallback supplied a value. Attribute values are clamped to the given limits, and point values
 * are floored at zero. write stores everything as base-10 strings and sets the schema number and
 * the marker, so a later load of that tag ignores legacy keys.
 */
package com.zendarel.dbcadditions.attributes;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.List;

/**
 * Stateless player-data codec working on caller-provided tag views.
 */
public final class DBCAAttributeCodec {

    /**
     * write stores this number under SCHEMA_KEY; load does not read it back.
     */
    public static final int SCHEMA_VERSION = 1;
    public static final String SCHEMA_KEY = "dbca:schema";
    public static final String MIGRATED_KEY = "dbca:migrated";
    public static final String TP_KEY = "dbca:tp";
    public static final String CLASS_KEY = "dbca:class";
    public static final String TP_EARNED_KEY = "dbca:tpEarned";
    public static final String TP_SPENT_KEY = "dbca:tpSpent";
    public static final String LEGACY_TP_KEY = "jrmctpInt";
    /** Legacy spelling kept explicitly for historical migration only. */
    public static final String LEGACY_TP_ALIAS = "jrmcTpint";

    /**
     * These three key tables are indexed by attribute id, so their order must follow STR, DEX,
     * CON, WILL, MND, SPI.
     */
    private static final String[] TRANSITIONAL_BI_KEYS = {
            "dbca_attr_str_bi", "dbca_attr_dex_bi", "dbca_attr_con_bi",
            "dbca_attr_wil_bi", "dbca_attr_mnd_bi", "dbca_attr_spi_bi"
    };
    private static final String[] TRANSITIONAL_BD_KEYS = {
            "dbca_attr_str_bd", "dbca_attr_dex_bd", "dbca_attr_con_bd",
            "dbca_attr_wil_bd", "dbca_attr_mnd_bd", "dbca_attr_spi_bd"
    };
    private static final String[] TRANSITIONAL_DOUBLE_KEYS = {
            "dbca_str_d_str", "dbca_dex_d_str", "dbca_con_d_str",
            "dbca_wil_d_str", "dbca_mnd_d_str", "dbca_spi_d_str"
    };

    private DBCAAttributeCodec() {
    }

    /**
     * Minimal NBT abstraction. Absence is represented by {@code hasString}/{@code hasNumber}
     * returning false; an empty string remains a valid class value.
     */
    public interface TagView {
        boolean hasString(String key);

        String getString(String key);

        /**
         * In this codec, hasNumber guards both the getLong and the getBoolean reads.
         */
        boolean hasNumber(String key);

        long getLong(String key);

        boolean getBoolean(String key);

        void setString(String key, String value);

        void setInteger(String key, int value);

        void setBoolean(String key, boolean value);
    }

    /**
     * Decoded raw state. This class contains no player or entity reference.
     */
    public static final class LoadResult {

        /**
         * An entry stays null for any attribute that was not found; attributeMask holds one bit
         * per found attribute, at that attribute's id.
         */
        private final BigInteger[] attributes = new BigInteger[DBCAAttribute.COUNT];
        private int attributeMask;
        private BigInteger trainingPoints = BigInteger.ZERO;
        private boolean trainingPointsPresent;
        private String classId = "";
        private boolean classPresent;
        private BigInteger tpEarned = BigInteger.ZERO;
        private BigInteger tpSpent = BigInteger.ZERO;
        private boolean tpStatsPresent;
        private boolean migrationMarker;
        private boolean usedLegacySource;

        /**
         * Returns null for an absent attribute, so callers should check has() first.
         */
        public BigInteger get(DBCAAttribute attribute) {
            return attributes[attribute.getId()];
        }

        public BigInteger[] copyAttributes() {
            return attributes.clone();
        }

        public int getAttributeMask() {
            return attributeMask;
        }

        public boolean has(DBCAAttribute attribute) {
            return (attributeMask & attribute.getMask()) != 0;
        }

        public boolean hasAllAttributes() {
            // All six found gives a mask of 63, which equals (1 << 6) - 1.
            return attributeMask == ((1 << DBCAAttribute.COUNT) - 1);
        }

        public BigInteger getTrainingPoints() {
            return trainingPoints;
        }

        public boolean hasTrainingPoints() {
            return trainingPointsPresent;
        }

        public String getClassId() {
            return classId;
        }

        public boolean hasClassId() {
            return classPresent;
        }

        public BigInteger getTrainingPointsEarned() {
            return tpEarned;
        }

        public BigInteger getTrainingPointsSpent() {
            return tpSpent;
        }

        public boolean hasTrainingPointStats() {
            return tpStatsPresent;
        }

        public boolean hasMigrationMarker() {
            return migrationMarker;
        }

        /**
         * True only when resolving at least one value required legacy or transitional
         * data. A completely absent character is not counted as migrated.
         */
        public boolean usedLegacySource() {
            return usedLegacySource;
        }
    }

    /**
     * Decodes a raw snapshot without mutating any entity. Sources must be ordered
     * by the caller's explicit priority. Once the migration marker is seen,
     * legacy resources are ignored entirely for every field.
     */
    public static LoadResult load(List<? extends TagView> sources, AttributeLimits clampLimits) {
        // A null or empty source list throws before any lookup.
        if (sources == null || sources.isEmpty()) {
            throw new IllegalArgumentException("At least one tag source is required");
        }

        // Null limits fall back to the default ceiling for every attribute.
        AttributeLimits limits = clampLimits != null ? clampLimits : AttributeLimits.defaults();
        LoadResult result = new LoadResult();
        // The marker counts as present if any source holds it as a numeric tag that reads true;
        // once it is present, every legacy fallback below is skipped.
        result.migrationMarker = findBoolean(sources, MIGRATED_KEY);

        for (DBCAAttribute attribute : DBCAAttribute.values()) {
            // The canonical value is a base-10 string; text that cannot be parsed counts as
            // absent.
            BigInteger value = findBigIntegerString(sources, attribute.getNbtKey());
            boolean legacy = false;
            if (value == null && !result.migrationMarker) {
                int id = attribute.getId();
                // Fallback order is the transitional big-integer string, then the big-decimal
                // string and the double string (both rounded half-up), then the legacy numeric tag
                // read as a long; for example, "12.5" under the _bd key becomes 13.
                value = findBigIntegerString(sources, TRANSITIONAL_BI_KEYS[id]);
                if (value == null) value = findRoundedDecimal(sources, TRANSITIONAL_BD_KEYS[id]);
                if (value == null) value = findRoundedDecimal(sources, TRANSITIONAL_DOUBLE_KEYS[id]);
                if (value == null) value = findNumericBigInteger(sources, attribute.getLegacyNbtKey());
                // The legacy flag is set only when one of the fallbacks actually produced a value.
                legacy = value != null;
            }
            if (value != null) {
                // The value is clamped to the ceiling here, so an out-of-range stored value loads
                // as the ceiling, and a negative one loads as zero.
                result.attributes[attribute.getId()] = limits.clamp(attribute, value);
                result.attributeMask |= attribute.getMask();
                result.usedLegacySource |= legacy;
            }
        }

        BigInteger tp = findBigIntegerString(sources, TP_KEY);
        boolean legacyTp = false;
        if (tp == null && !result.migrationMarker) {
            // Training points use their own chain: two string keys first, then three numeric keys
            // read as longs.
            tp = findBigIntegerString(sources, "DBCAtpBig");
            if (tp == null) tp = findBigIntegerString(sources, "dbca_tp_bi");
            if (tp == null) tp = findNumericBigInteger(sources, "DBCAtplong");
            if (tp == null) tp = findNumericBigInteger(sources, LEGACY_TP_KEY);
            if (tp == null) tp = findNumericBigInteger(sources, LEGACY_TP_ALIAS);
            legacyTp = tp != null;
        }
        if (tp != null) {
            // Negative training points load as zero; unlike attributes, they are not capped by any
            // ceiling.
            result.trainingPoints = tp.max(BigInteger.ZERO);
            result.trainingPointsPresent = true;
            result.usedLegacySource |= legacyTp;
        }

        String classId = findString(sources, CLASS_KEY);
        boolean legacyClass = false;
        if (classId == null && !result.migrationMarker) {
            // A legacy class may be stored as a string or as a number; numeric 3 becomes "3".
            classId = findString(sources, "jrmcClass");
            if (classId == null) {
                BigInteger numericClass = findNumericBigInteger(sources, "jrmcClass");
                if (numericClass != null) classId = numericClass.toString();
            }
            legacyClass = classId != null;
        }
        if (classId != null) {
            // The class id is trimmed, and an empty string still counts as present.
            result.classId = classId.trim();
            result.classPresent = true;
            result.usedLegacySource |= legacyClass;
        }

        // Earned and spent totals come only from the canonical keys, whatever the marker says; if
        // either is present, both are set and the missing one becomes zero.
        BigInteger earned = findBigIntegerString(sources, TP_EARNED_KEY);
        BigInteger spent = findBigIntegerString(sources, TP_SPENT_KEY);
        if (earned != null || spent != null) {
            result.tpEarned = earned == null ? BigInteger.ZERO : earned.max(BigInteger.ZERO);
            result.tpSpent = spent == null ? BigInteger.ZERO : spent.max(BigInteger.ZERO);
            result.tpStatsPresent = true;
        }
        return result;
    }

    public static void write(TagView target, BigInteger[] attributes, BigInteger trainingPoints, String classId) {
        // This shorter overload writes zero for both earned and spent totals.
        write(target, attributes, trainingPoints, classId, BigInteger.ZERO, BigInteger.ZERO);
    }

    /**
     * Writes the complete canonical state to one target and sets the migration marker.
     */
    public static void write(TagView target, BigInteger[] attributes, BigInteger trainingPoints,
                             String classId, BigInteger tpEarned, BigInteger tpSpent) {
        if (target == null) throw new IllegalArgumentException("target");
        if (attributes == null || attributes.length != DBCAAttribute.COUNT) {
            throw new IllegalArgumentException("Exactly six attributes are required");
        }

        for (DBCAAttribute attribute : DBCAAttribute.values()) {
            BigInteger value = attributes[attribute.getId()];
            // Null or negative attributes are written as "0".
            if (value == null || value.signum() < 0) value = BigInteger.ZERO;
            target.setString(attribute.getNbtKey(), value.toString(10));
        }

        BigInteger tp = trainingPoints == null || trainingPoints.signum() < 0 ? BigInteger.ZERO : trainingPoints;
        target.setString(TP_KEY, tp.toString(10));
        // A null class is written as an empty string, which a later load reports as a present
        // class.
        target.setString(CLASS_KEY, classId == null ? "" : classId);
        target.setString(TP_EARNED_KEY, (tpEarned == null || tpEarned.signum() < 0 ? BigInteger.ZERO : tpEarned).toString(10));
        target.setString(TP_SPENT_KEY, (tpSpent == null || tpSpent.signum() < 0 ? BigInteger.ZERO : tpSpent).toString(10));
        // Because the marker is set, any later load over this target ignores legacy keys, even if
        // they are still in the tag.
        target.setInteger(SCHEMA_KEY, SCHEMA_VERSION);
        target.setBoolean(MIGRATED_KEY, true);
    }

    private static String findString(List<? extends TagView> sources, String key) {
        for (TagView source : sources) {
            // Null sources are skipped, and the first source holding the key wins even when later
            // sources also hold it.
            if (source != null && source.hasString(key)) return source.getString(key);
        }
        return null;
    }

    private static boolean findBoolean(List<? extends TagView> sources, String key) {
        for (TagView source : sources) {
            // A source whose flag reads false does not stop the search; any later source reading
            // true still makes the result true.
            if (source != null && source.hasNumber(key) && source.getBoolean(key)) return true;
        }
        return false;
    }

    private static BigInteger findBigIntegerString(List<? extends TagView> sources, String key) {
        String raw = findString(sources, key);
        if (raw == null) return null;
        try {
            // Surrounding whitespace is trimmed. If parsing fails, the result is null without
            // checking later sources, because findString already stopped at the first source
            // holding the key.
            return new BigInteger(raw.trim(), 10);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private static BigInteger findRoundedDecimal(List<? extends TagView> sources, String key) {
        String raw = findString(sources, key);
        if (raw == null) return null;
        try {
            // After rounding to scale 0 the exact conversion cannot fail. HALF_UP rounds away from
            // zero, so "-2.5" becomes -3, which clamp then raises to 0.
            return new BigDecimal(raw.trim()).setScale(0, RoundingMode.HALF_UP).toBigIntegerExact();
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private static BigInteger findNumericBigInteger(List<? extends TagView> sources, String key) {
        for (TagView source : sources) {
            // The numeric tag is read as a long whatever its stored numeric type.
            if (source != null && source.hasNumber(key)) return BigInteger.valueOf(source.getLong(key));
        }
        return null;
    }
}
