/*
 * Stores per-player numeric stats in a child compound named DBCABigStats inside the "pres"
 * compound from DataUtils.nbt. Every key is "dbca_" plus a caller key plus a type suffix. Doubles
 * are written twice, as a "_str" string and as a bare-key double. BigDecimal values go under "_bd"
 * and BigInteger values under "_bi", and bad or missing entries read back as zero or a default.
 * The six-attribute BigDecimal loader prefers the "_bd" keys; when they hold no positive value it
 * moves the legacy double keys over by saving them as BigDecimal. A clamped release percentage and
 * two last-damage values share the same compound, and resetDbcaData removes it all at once.
 */
package com.zendarel.dbcadditions.utils;

import java.math.BigDecimal;
import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Utility for persisting large DBC values (e.g., Strength/Dexterity/Constitution/
 * Willpower/Mindpower/Special attributes) into the player's NBT as BigDecimal values.
 *
 * Values are stored as BigDecimal using their plain string representation, but
 * retrieval is fault-tolerant and treats invalid/missing entries as 0.
 */
public final class NBTPersistenceBig {
    /**
     * Every stored key starts with this, and the suffix added by each save method (such as "_str",
     * "_bd" or "_bi") keeps different value types apart under one caller key.
     */
    private static final String PREFIX = "dbca_"; // specific to DBCAdditions
    /**
     * Name of the child compound holding every key written here; resetDbcaData removes exactly
     * this compound.
     */
    private static final String DBCA_COMPOUND = "DBCABigStats";

    private NBTPersistenceBig() {}

    public static NBTTagCompound getOrCreateDbcaCompound(EntityPlayer player) {
        // A null player yields a fresh compound attached to nothing, so saves through it are
        // discarded and loads see an empty compound.
        if (player == null) return new NBTTagCompound();
        NBTTagCompound pres = DataUtils.nbt(player, "pres");
        return getOrCreate(pres, DBCA_COMPOUND);
    }

    /**
     * The returned compound is the one kept under key in parent, created empty on first use so
     * later writes persist; a null parent gives a detached empty compound.
     */
    public static NBTTagCompound getOrCreate(NBTTagCompound parent, String key) {
        if (parent == null) return new NBTTagCompound();
        if (!parent.func_74764_b(key)) {
            parent.func_74782_a(key, new NBTTagCompound());
        }
        return parent.func_74775_l(key);
    }

    // --- Legacy double support (kept for easy fallbacks) ---
    public static void saveDouble(EntityPlayer player, String key, double value) {
        NBTTagCompound tag = getOrCreateDbcaCompound(player);
        saveDouble(tag, key, value);
    }

    public static void saveDouble(NBTTagCompound tag, String key, double value) {
        if (tag == null) return;
        // This string copy is what loadDouble reads first; Double.toString keeps the exact double
        // value, e.g. ten billion is written as "1.0E10".
        tag.func_74778_a(PREFIX + key + "_str", Double.toString(value));
        tag.func_74780_a(PREFIX + key, value); // duplicate stored as a raw double
    }

    public static double loadDouble(EntityPlayer player, String key, double defaultValue) {
        NBTTagCompound tag = getOrCreateDbcaCompound(player);
        return loadDouble(tag, key, defaultValue);
    }

    public static double loadDouble(NBTTagCompound tag, String key, double defaultValue) {
        if (tag == null) return defaultValue;
        // Lookup order is the "_str" string entry, then the bare-key double entry, then
        // defaultValue; a "_str" entry that fails to parse, such as "abc", is skipped rather than
        // thrown.
        String strKey = PREFIX + key + "_str";
        if (tag.func_74764_b(strKey)) {
            try {
                return Double.parseDouble(tag.func_74779_i(strKey));
            } catch (Throwable ignored) {
            }
        }
        String doubleKey = PREFIX + key;
        if (tag.func_74764_b(doubleKey)) {
            return tag.func_74769_h(doubleKey);
        }
        return defaultValue;
    }

    // --- BigDecimal support (new canonical) ---
    public static void saveBigDecimal(EntityPlayer player, String key, BigDecimal value) {
        NBTTagCompound tag = getOrCreateDbcaCompound(player);
        saveBigDecimal(tag, key, value);
    }

    public static void saveBigDecimal(NBTTagCompound tag, String key, BigDecimal value) {
        if (tag == null) return;
        if (value == null) {
            value = BigDecimal.ZERO;
        }
        // toPlainString avoids exponent form, so a value of 1E+3 is stored as "1000"; a null value
        // is stored as "0".
        tag.func_74778_a(PREFIX + key + "_bd", value.toPlainString());
        // Do not write legacy double to avoid precision loss for huge values
    }

    public static BigDecimal loadBigDecimal(EntityPlayer player, String key) {
        NBTTagCompound tag = getOrCreateDbcaCompound(player);
        return loadBigDecimal(tag, key);
    }

    public static BigDecimal loadBigDecimal(NBTTagCompound tag, String key) {
        if (tag == null) return BigDecimal.ZERO;
        // A missing key and unparseable text both give ZERO, so callers cannot tell an absent
        // value from a stored zero.
        String strKey = PREFIX + key + "_bd";
        if (!tag.func_74764_b(strKey)) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(tag.func_74779_i(strKey));
        } catch (Throwable ignored) {
            return BigDecimal.ZERO;
        }
    }

    // Convenience bulk helpers for our attributes (legacy double size 6)
    private static final String[] ATTR_DOUBLE_KEYS = new String[]{
        "str_d", "dex_d", "con_d", "wil_d", "mnd_d", "spi_d"
    };

    public static void saveBaseAttributesDouble(EntityPlayer player, double[] attrs) {
        if (player == null || attrs == null) return;
        NBTTagCompound tag = getOrCreateDbcaCompound(player);
        // At most six entries are written and a shorter array leaves the remaining keys untouched;
        // slot 0 writes "dbca_str_d_str" and "dbca_str_d".
        for (int i = 0; i < Math.min(attrs.length, ATTR_DOUBLE_KEYS.length); i++) {
            saveDouble(tag, ATTR_DOUBLE_KEYS[i], attrs[i]);
        }
    }

    public static double[] loadBaseAttributesDouble(EntityPlayer player) {
        double[] out = new double[6];
        if (player == null) return out;
        NBTTagCompound tag = getOrCreateDbcaCompound(player);
        boolean hasDoubleData = false;
        for (int i = 0; i < ATTR_DOUBLE_KEYS.length; i++) {
            // The -1.0 default marks a missing key; any negative result leaves that slot at 0.0.
            double v = loadDouble(tag, ATTR_DOUBLE_KEYS[i], -1.0);
            if (v >= 0) {
                out[i] = v;
                hasDoubleData = true;
            }
        }
        if (!hasDoubleData) {
            return out;
        }
        return out;
    }

    // BigInteger support (preferred persistence for exactness)
    public static void saveBigInteger(EntityPlayer player, String key, BigInteger value) {
        NBTTagCompound tag = getOrCreateDbcaCompound(player);
        saveBigInteger(tag, key, value);
    }

    public static void saveBigInteger(NBTTagCompound tag, String key, BigInteger value) {
        if (tag == null) return;
        if (value == null) value = BigInteger.ZERO;
        // BigInteger.toString gives plain decimal digits with an optional minus sign, e.g. "-42".
        tag.func_74778_a(PREFIX + key + "_bi", value.toString());
        // Avoid double duplicates for exactness
    }

    public static BigInteger loadBigInteger(EntityPlayer player, String key) {
        NBTTagCompound tag = getOrCreateDbcaCompound(player);
        return loadBigInteger(tag, key);
    }

    public static BigInteger loadBigInteger(NBTTagCompound tag, String key) {
        if (tag == null) return BigInteger.ZERO;
        String strKey = PREFIX + key + "_bi";
        if (!tag.func_74764_b(strKey)) {
            // Fallback from BigDecimal if present
            BigDecimal bd = loadBigDecimal(tag, key);
            if (bd.signum() != 0) {
                return bd.toBigInteger();
            }
            return BigInteger.ZERO;
        }
        try {
            return new BigInteger(tag.func_74779_i(strKey));
        } catch (Throwable ignored) {
            return BigInteger.ZERO;
        }
    }

    /**
     * Bulk BigInteger attributes are handed to DBCAAttributes and use none of the keys in this
     * class.
     */
    public static void saveBaseAttributesBI(EntityPlayer player, java.math.BigInteger[] attrs) {
        com.zendarel.dbcadditions.attributes.DBCAAttributes.setAll(player, attrs);
    }

    public static java.math.BigInteger[] loadBaseAttributesBI(EntityPlayer player) {
        return com.zendarel.dbcadditions.attributes.DBCAAttributes.getAll(player);
    }

    // Convenience bulk helpers for our attributes (BigDecimal canonical)
    private static final String[] ATTR_BD_KEYS = new String[]{
        "attr_str", "attr_dex", "attr_con", "attr_wil", "attr_mnd", "attr_spi"
    };

    public static void saveBaseAttributesBD(EntityPlayer player, BigDecimal[] attrs) {
        if (player == null || attrs == null) return;
        NBTTagCompound tag = getOrCreateDbcaCompound(player);
        for (int i = 0; i < Math.min(attrs.length, ATTR_BD_KEYS.length); i++) {
            // Null slots are written as zero.
            saveBigDecimal(tag, ATTR_BD_KEYS[i], attrs[i] != null ? attrs[i] : BigDecimal.ZERO);
        }
    }

    public static BigDecimal[] loadBaseAttributesBD(EntityPlayer player) {
        BigDecimal[] out = new BigDecimal[6];
        if (player == null) {
            for (int i = 0; i < 6; i++) out[i] = BigDecimal.ZERO;
            return out;
        }
        NBTTagCompound tag = getOrCreateDbcaCompound(player);
        boolean hasBDD = false;
        // Missing "_bd" keys read as zero, so the stored set is returned only when at least one
        // attribute is positive; an all-zero set falls through to the legacy double keys.
        for (int i = 0; i < ATTR_BD_KEYS.length; i++) {
            BigDecimal v = loadBigDecimal(tag, ATTR_BD_KEYS[i]);
            if (v.signum() >= 0) {
                out[i] = v;
                hasBDD = true;
            }
        }
        if (hasBDD) {
            boolean allZero = true;
            for (BigDecimal v : out) {
                if (v != null && v.signum() > 0) { allZero = false; break; }
            }
            if (!allZero) return out;
        }
        // Fallback to double store for backwards compatibility
        double[] doubles = loadBaseAttributesDouble(player);
        boolean fromDouble = false;
        for (int i = 0; i < 6; i++) {
            if (doubles[i] > 0) {
                out[i] = BigDecimal.valueOf(doubles[i]);
                fromDouble = true;
            } else {
                out[i] = BigDecimal.ZERO;
            }
        }
        if (fromDouble) {
            // Persist BigDecimal version for future precision
            saveBaseAttributesBD(player, out);
            return out;
        }
        for (int i = 0; i < 6; i++) if (out[i] == null) out[i] = BigDecimal.ZERO;
        return out;
    }

    // --- Release percentage storage (0..125) ---
    public static void saveReleasePercent(EntityPlayer player, int percent) {
        NBTTagCompound tag = getOrCreateDbcaCompound(player);
        // Out-of-range input is clamped, e.g. 200 is stored as 125 and -5 as 0.
        percent = Math.max(0, Math.min(125, percent));
        tag.func_74768_a(PREFIX + "release_pct", percent);
    }

    public static int loadReleasePercent(EntityPlayer player) {
        NBTTagCompound tag = getOrCreateDbcaCompound(player);
        String key = PREFIX + "release_pct";
        // A stored value wins and is clamped again on read.
        if (tag.func_74764_b(key)) {
            int v = tag.func_74762_e(key);
            return Math.max(0, Math.min(125, v));
        }
        // Try fallback from JRMC's release value stored in pres
        try {
            NBTTagCompound pres = DataUtils.nbt(player, "pres");
            // Masking with 0xFF reads the byte as unsigned, 0..255; a null pres compound counts as
            // raw 2, which maps to 100.
            int raw = pres != null ? (pres.func_74771_c("jrmcRelease") & 0xFF) : 2;
            // Raw 0..3 are treated as release steps; any other raw value is taken as a percentage
            // capped at 125, e.g. 80 gives 80 and 200 gives 125.
            switch (raw) {
                case 0: return 0;
                case 1: return 50;
                case 2: return 100;
                case 3: return 125;
                default:
                    // treat other raw as-is, clamped
                    return Math.min(125, raw);
            }
        } catch (Throwable ignored) {
            // Any failure while reading the fallback gives 100.
            return 100;
        }
    }

    // Convenience wrappers
    public static void saveLastDamageDealt(EntityPlayer player, java.math.BigInteger value) {
        // Damage values use the "_bi" store, here under key "dbca_last_damage_dealt_bi".
        saveBigInteger(player, "last_damage_dealt", value);
    }
    public static java.math.BigInteger loadLastDamageDealt(EntityPlayer player) {
        return loadBigInteger(player, "last_damage_dealt");
    }
    public static void saveLastDamageReceived(EntityPlayer player, java.math.BigInteger value) {
        saveBigInteger(player, "last_damage_received", value);
    }
    public static java.math.BigInteger loadLastDamageReceived(EntityPlayer player) {
        return loadBigInteger(player, "last_damage_received");
    }

    // Reset helper
    public static void resetDbcaData(EntityPlayer player) {
        if (player == null) return;
        NBTTagCompound pres = DataUtils.nbt(player, "pres");
        if (pres != null) {
            // After removal, later loads return defaults, zero, or the release fallback until
            // values are saved again.
            pres.func_82580_o(DBCA_COMPOUND);
        }
    }
}
