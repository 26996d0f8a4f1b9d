/*
 * Connects NBT compounds to DBCAAttributeCodec through a small TagView adapter. load collects
 * candidate compounds in a fixed order (root, PlayerPersisted, ForgeData and ForgeData's
 * PlayerPersisted, each preceded by its DBCAAttributes child, then every DBCABigStats child),
 * skips duplicates by identity and passes the list to the codec. loadActiveProfile either loads
 * the root as stored, optionally over a copy with pending writes applied, or rebuilds a compound
 * from legacy integer keys when the stored profile identity or the canonical values disagree with
 * the root. The write overloads wrap the target and delegate to the codec.
 */
package com.zendarel.dbcadditions.attributes;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.NBTTagCompound;

public final class DBCAAttributeSerializer {
    public static final String PROFILE_KEY = "dbca:profile";

    private static final int TAG_COMPOUND = 10;
    private static final int TAG_STRING = 8;
    /**
     * With a typed key check, 99 matches a tag of any numeric type, so legacy values stored as
     * byte, short, int or long all qualify.
     */
    private static final int TAG_ANY_NUMBER = 99;

    private DBCAAttributeSerializer() {
    }

    public static DBCAAttributeCodec.LoadResult load(NBTTagCompound root, AttributeLimits limits) {
        // A null root becomes an empty compound, so the codec still returns a result.
        if (root == null) {
            root = new NBTTagCompound();
        }
        List<DBCAAttributeCodec.TagView> sources = new ArrayList<DBCAAttributeCodec.TagView>();
        // Identity rather than equality: the same compound reached by two paths is added once,
        // while two equal but distinct compounds are both kept.
        IdentityHashMap<NBTTagCompound, Boolean> seen = new IdentityHashMap<NBTTagCompound, Boolean>();
        addChild(root, "DBCAAttributes", sources, seen);
        addSource(root, sources, seen);
        if (root.func_150297_b("PlayerPersisted", TAG_COMPOUND)) {
            NBTTagCompound persisted = root.func_74775_l("PlayerPersisted");
            addChild(persisted, "DBCAAttributes", sources, seen);
            addSource(persisted, sources, seen);
        }
        if (root.func_150297_b("ForgeData", TAG_COMPOUND)) {
            NBTTagCompound forgeData = root.func_74775_l("ForgeData");
            addChild(forgeData, "DBCAAttributes", sources, seen);
            addSource(forgeData, sources, seen);
            if (forgeData.func_150297_b("PlayerPersisted", TAG_COMPOUND)) {
                NBTTagCompound persisted = forgeData.func_74775_l("PlayerPersisted");
                addChild(persisted, "DBCAAttributes", sources, seen);
                addSource(persisted, sources, seen);
            }
        }
        // Stat children are read after all base sources.
        List<DBCAAttributeCodec.TagView> baseSources = new ArrayList<DBCAAttributeCodec.TagView>(sources);
        for (DBCAAttributeCodec.TagView view : baseSources) {
            if (view instanceof NbtTagView) {
                NBTTagCompound tag = ((NbtTagView) view).tag;
                addChild(tag, "DBCABigStats", sources, seen);
            }
        }
        return DBCAAttributeCodec.load(sources, limits);
    }

    public static DBCAAttributeCodec.LoadResult loadActiveProfile(NBTTagCompound root,
            AttributeLimits limits) {
        return loadActiveProfile(root, limits, null);
    }

    /**
     * A null root goes straight to load, which treats it as empty; pendingWrites is then ignored.
     */
    public static DBCAAttributeCodec.LoadResult loadActiveProfile(NBTTagCompound root,
            AttributeLimits limits, Map<DBCAAttribute, BigInteger> pendingWrites) {
        if (root == null) {
            return load(root, limits);
        }
        // Pending writes override a copy of the stored values; only a profile change takes the
        // legacy path.
        if (!needsActiveProfileReload(root)) {
            // withPendingWrites works on a deep copy, so the caller's root is never modified.
            return load(pendingWrites == null || pendingWrites.isEmpty() ? root
                    : withPendingWrites(root, pendingWrites), limits);
        }
        return loadLegacyProfile(root, limits, pendingWrites);
    }

    /**
     * Returns true when the stored profile string is non-empty and differs from
     * profileIdentity(root), when a canonical string cannot be parsed, or when its toLegacyInt
     * form differs from the root's legacy integer. An empty stored profile skips the identity
     * check.
     */
    public static boolean needsActiveProfileReload(NBTTagCompound root) {
        if (root == null) {
            return false;
        }
        NBTTagCompound canonical = root.func_150297_b("DBCAAttributes", TAG_COMPOUND)
                ? root.func_74775_l("DBCAAttributes") : null;
        if (canonical == null) {
            return false;
        }
        String storedProfile = canonical.func_150297_b(PROFILE_KEY, TAG_STRING)
                ? canonical.func_74779_i(PROFILE_KEY) : "";
        String activeProfile = profileIdentity(root);
        if (!storedProfile.isEmpty() && !storedProfile.equals(activeProfile)) {
            return true;
        }
        // Reload when a canonical value is unreadable or disagrees with its legacy mirror.
        for (DBCAAttribute attribute : DBCAAttribute.values()) {
            String key = attribute.getNbtKey();
            // Attributes lacking either the canonical string or the legacy number cannot be
            // compared and are skipped.
            if (!canonical.func_150297_b(key, TAG_STRING)
                    || !root.func_150297_b(attribute.getLegacyNbtKey(), TAG_ANY_NUMBER)) {
                continue;
            }
            BigInteger exact = parse(canonical.func_74779_i(key));
            if (exact == null) {
                return true;
            }
            int legacy = root.func_74762_e(attribute.getLegacyNbtKey());
            if (DBCAAttributes.toLegacyInt(exact) != legacy) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: a null root and an empty compound both yield "race=?;power=?", since tagText gives
     * "?" for a missing key. Other values use the tag's string form, so the text depends on the
     * stored tag type.
     */
    public static String profileIdentity(NBTTagCompound root) {
        if (root == null) {
            return "race=?;power=?";
        }
        StringBuilder identity = new StringBuilder(96)
                .append("race=").append(tagText(root, "jrmcRace"))
                .append(";power=").append(tagText(root, "jrmcPwrtyp"));
        // Optional slot identifiers that may be present in the active player root.
        String[] slotKeys = {
            "jrmcCharSlot", "jrmcSlot", "dbcSlot", "characterSlot",
            "activeSlot", "selectedSlot", "currentSlot", "slotId",
            "activeCharacterId", "characterId"
        };
        // Slot keys are appended in array order and only when present, so a slot key appearing or
        // disappearing changes the identity.
        for (String key : slotKeys) {
            if (root.func_74764_b(key)) {
                identity.append(';').append(key).append('=').append(tagText(root, key));
            }
        }
        return identity.toString();
    }

    /**
     * The rebuilt compound holds only legacy attribute integers and deep copies of three other
     * keys; the DBCAAttributes child and its profile string are left out, so the codec sees only
     * legacy data.
     */
    private static DBCAAttributeCodec.LoadResult loadLegacyProfile(NBTTagCompound root,
            AttributeLimits limits, Map<DBCAAttribute, BigInteger> pendingWrites) {
        NBTTagCompound legacy = new NBTTagCompound();
        if (root != null) {
            for (DBCAAttribute attribute : DBCAAttribute.values()) {
                String key = attribute.getLegacyNbtKey();
                if (root.func_150297_b(key, TAG_ANY_NUMBER)) {
                    legacy.func_74768_a(key, root.func_74762_e(key));
                }
            }
            for (String key : new String[] { "jrmctpInt", "jrmcTpint", "jrmcClass" }) {
                if (root.func_74764_b(key)) {
                    legacy.func_74782_a(key, root.func_74781_a(key).func_74737_b());
                }
            }
        }
        // Pending writes override the copied legacy values.
        if (pendingWrites != null) {
            // Each pending value goes through toLegacyInt and replaces any copied legacy integer
            // for that attribute.
            for (Map.Entry<DBCAAttribute, BigInteger> entry : pendingWrites.entrySet()) {
                if (entry.getKey() != null) {
                    legacy.func_74768_a(entry.getKey().getLegacyNbtKey(),
                            DBCAAttributes.toLegacyInt(entry.getValue()));
                }
            }
        }
        return load(legacy, limits);
    }

    /**
     * Keeps the legacy integer and the canonical string in agreement for each pending write; a
     * null value removes the canonical string. The canonical child is read from the copy, so edits
     * land in the copy.
     */
    private static NBTTagCompound withPendingWrites(NBTTagCompound root,
            Map<DBCAAttribute, BigInteger> pendingWrites) {
        NBTTagCompound copy = (NBTTagCompound) root.func_74737_b();
        NBTTagCompound canonical = copy.func_150297_b("DBCAAttributes", TAG_COMPOUND)
                ? copy.func_74775_l("DBCAAttributes") : null;
        for (Map.Entry<DBCAAttribute, BigInteger> entry : pendingWrites.entrySet()) {
            if (entry.getKey() != null) {
                copy.func_74768_a(entry.getKey().getLegacyNbtKey(),
                        DBCAAttributes.toLegacyInt(entry.getValue()));
                if (canonical != null && entry.getValue() != null) {
                    canonical.func_74778_a(entry.getKey().getNbtKey(), entry.getValue().toString());
                } else if (canonical != null) {
                    canonical.func_82580_o(entry.getKey().getNbtKey());
                }
            }
        }
        return copy;
    }

    /**
     * Any failure while converting the tag to text yields "?".
     */
    private static String tagText(NBTTagCompound tag, String key) {
        if (tag == null || !tag.func_74764_b(key)) {
            return "?";
        }
        try {
            return String.valueOf(tag.func_74781_a(key));
        } catch (Throwable ignored) {
            return "?";
        }
    }

    /**
     * Parses base 10 after trimming; e.g. " 42 " gives 42, while "4e2", null or an empty string
     * give null.
     */
    private static BigInteger parse(String value) {
        try {
            return new BigInteger(value == null ? "" : value.trim(), 10);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * This overload stores zero for the earned and spent totals.
     */
    public static void write(NBTTagCompound target, BigInteger[] attributes, BigInteger trainingPoints,
            String classId) {
        if (target == null) {
            throw new IllegalArgumentException("target");
        }
        DBCAAttributeCodec.write(new NbtTagView(target), attributes, trainingPoints, classId,
                BigInteger.ZERO, BigInteger.ZERO);
    }

    // Writes attributes together with TP statistics.
    public static void write(NBTTagCompound target, BigInteger[] attributes, BigInteger trainingPoints,
            String classId, BigInteger tpEarned, BigInteger tpSpent) {
        if (target == null) {
            throw new IllegalArgumentException("target");
        }
        DBCAAttributeCodec.write(new NbtTagView(target), attributes, trainingPoints, classId, tpEarned, tpSpent);
    }

    /**
     * Adds the child only when the key holds a compound; any other tag type under that key is
     * ignored.
     */
    private static void addChild(NBTTagCompound parent, String key,
            List<DBCAAttributeCodec.TagView> sources, IdentityHashMap<NBTTagCompound, Boolean> seen) {
        if (parent != null && parent.func_150297_b(key, TAG_COMPOUND)) {
            addSource(parent.func_74775_l(key), sources, seen);
        }
    }

    private static void addSource(NBTTagCompound tag, List<DBCAAttributeCodec.TagView> sources,
            IdentityHashMap<NBTTagCompound, Boolean> seen) {
        if (tag != null && !seen.containsKey(tag)) {
            seen.put(tag, Boolean.TRUE);
            sources.add(new NbtTagView(tag));
        }
    }

    /**
     * Exposes one compound to the codec; getLong reads whatever numeric tag is under the key as a
     * long.
     */
    private static final class NbtTagView implements DBCAAttributeCodec.TagView {
        private final NBTTagCompound tag;

        private NbtTagView(NBTTagCompound tag) {
            this.tag = tag;
        }

        @Override
        public boolean hasString(String key) {
            return this.tag.func_150297_b(key, TAG_STRING);
        }

        @Override
        public String getString(String key) {
            return this.tag.func_74779_i(key);
        }

        @Override
        public boolean hasNumber(String key) {
            return this.tag.func_150297_b(key, TAG_ANY_NUMBER);
        }

        @Override
        public long getLong(String key) {
            return this.tag.func_74763_f(key);
        }

        @Override
        public boolean getBoolean(String key) {
            return this.tag.func_74767_n(key);
        }

        @Override
        public void setString(String key, String value) {
            this.tag.func_74778_a(key, value);
        }

        @Override
        public void setInteger(String key, int value) {
            this.tag.func_74768_a(key, value);
        }

        @Override
        public void setBoolean(String key, boolean value) {
            this.tag.func_74757_a(key, value);
        }
    }
}
