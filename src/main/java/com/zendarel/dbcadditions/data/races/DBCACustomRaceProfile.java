package com.zendarel.dbcadditions.data.races;

import RalveNor.JRMCore.JRMCoreH;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayer;

/**
 * Descriptor for a custom race's form stage tree. {@link #register()} adds it to
 * lookup maps keyed by form race, JRMC race and DBCA race id.
 */
public class DBCACustomRaceProfile {

    /**
     * register() writes all three maps. A later profile that shares any one key replaces the
     * earlier one in that map only, so the maps can disagree. allProfiles and registeredCount read
     * only BY_FORM_RACE.
     */
    private static final Map<Integer, DBCACustomRaceProfile> BY_FORM_RACE = new HashMap<Integer, DBCACustomRaceProfile>();
    private static final Map<Integer, DBCACustomRaceProfile> BY_JRMC_RACE = new HashMap<Integer, DBCACustomRaceProfile>();
    private static final Map<Integer, DBCACustomRaceProfile> BY_DBCA_ID  = new HashMap<Integer, DBCACustomRaceProfile>();

    public final int jrmcRaceId;
    public final int formRaceId;
    public final DBCARace dbcaRace;
    public final String bodyTypePrefix;
    public final String displayName;
    public final int stageMin;       // inclusive
    public final int stageMax;       // inclusive
    public final int[] formIds;      // form id per stage slot, index 0 is the base form
    // Name key per stage slot, parallel to formIds; index 0 is the base form
    public final String[] formNameKeys;
    // Lang key per stage slot
    public final String[] formLangKeys;

    public final int labelWidgetId;
    public final int selectorWidgetId;

    public DBCACustomRaceProfile(int jrmcRaceId, int formRaceId,
                                 DBCARace dbcaRace, String bodyTypePrefix,
                                 String displayName,
                                 int stageMin, int stageMax,
                                 int[] formIds, String[] formNameKeys, String[] formLangKeys,
                                 int labelWidgetId, int selectorWidgetId) {
        this.jrmcRaceId = jrmcRaceId;
        this.formRaceId = formRaceId;
        this.dbcaRace = dbcaRace;
        this.bodyTypePrefix = bodyTypePrefix;
        this.displayName = displayName;
        this.stageMin = stageMin;
        this.stageMax = stageMax;
        this.formIds = formIds;
        this.formNameKeys = formNameKeys;
        this.formLangKeys = formLangKeys;
        this.labelWidgetId = labelWidgetId;
        this.selectorWidgetId = selectorWidgetId;
    }

    /** Insert into the lookup maps. */
    public void register() {
        BY_FORM_RACE.put(formRaceId, this);
        BY_JRMC_RACE.put(jrmcRaceId, this);
        BY_DBCA_ID.put((int) dbcaRace.ID, this);
    }

    public static DBCACustomRaceProfile byFormRace(int formRace) { return BY_FORM_RACE.get(formRace); }

    /** JRMC race id to profile. */
    public static DBCACustomRaceProfile byJrmcRace(int jrmcRace) { return BY_JRMC_RACE.get(jrmcRace); }

    public static DBCACustomRaceProfile byDbcaId(int dbcaId) { return BY_DBCA_ID.get(dbcaId); }

    public static DBCACustomRaceProfile byPlayer(EntityPlayer p) {
        if (p == null) return null;
        // A race byte with no registered profile returns null.
        return byJrmcRace(JRMCoreH.getByte(p, "jrmcRace"));
    }

    /** Iterate every registered profile (live view) */
    public static Collection<DBCACustomRaceProfile> allProfiles() {
        // The view is backed by the map: later register() calls show up in it, and registering
        // while iterating throws ConcurrentModificationException.
        return BY_FORM_RACE.values();
    }

    /**
     * Convenience overload for a byte race id.
     * Routes through {@link #byDbcaId(int)}.
     */
    public static DBCACustomRaceProfile byDbcaRace(byte raceId) {
        // The byte is sign-extended, so a negative byte looks up a negative id.
        return byDbcaId(raceId);
    }

    /** Number of registered profiles. */
    public static int registeredCount() { return BY_FORM_RACE.size(); }

    public boolean matchesBodyType(String bodyType) {
        // The input is lowercased before comparing, so a prefix with uppercase letters never
        // matches.
        return bodyType != null && bodyType.trim().toLowerCase().startsWith(bodyTypePrefix);
    }

    public static DBCACustomRaceProfile byBodyType(String bodyType) {
        if (bodyType == null) return null;
        String bt = bodyType.trim().toLowerCase();
        // HashMap order is unspecified. If one prefix starts another, which profile wins is not
        // fixed.
        for (DBCACustomRaceProfile p : BY_FORM_RACE.values()) {
            if (bt.startsWith(p.bodyTypePrefix)) return p;
        }
        return null;
    }

    // -----------------------------------------------------------------
    // Stage <-> form id mapping. Stage 0 is the base form (slot 0);
    // stages stageMin..stageMax map to slots 1..
    // -----------------------------------------------------------------

    /** Clamp to [stageMin..stageMax] or stageMin if out of range. */
    public int clampStage(int stage) {
        // Out-of-range input falls back to stageMin, not the nearest bound. Stage 0 (the base
        // form) also maps to stageMin when stageMin > 0.
        return (stage >= stageMin && stage <= stageMax) ? stage : stageMin;
    }

    /** Stage for a form id. Returns Integer.MIN_VALUE when the ID isn't registered. */
    public int stageForFormId(int formId) {
        for (int i = 0; i < formIds.length; i++) {
            // The slot, not the form id, sets the stage. For Bio-Android, slot 6 holds form 33,
            // giving stage 26 + 6 - 1 = 31.
            if (formIds[i] == formId) return (i == 0) ? 0 : (stageMin + i - 1);
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Form id for a stage, or -1 when the stage is out of range or has no
     * entry in formIds.
     */
    public int formIdForStage(int stage) {
        // Checked before the range test, so the base form is reachable even though 0 lies outside
        // stageMin..stageMax.
        if (stage == 0) return formIds.length == 0 ? -1 : formIds[0];
        if (stage < stageMin || stage > stageMax) return -1;
        int off = stage - stageMin + 1;
        // Guards against formIds having fewer than stageMax - stageMin + 2 entries.
        return off < formIds.length ? formIds[off] : -1;
    }

    /**
     * Unlike formIdForStage, an out-of-range stage gives slot 0 (the base form) instead of -1.
     */
    public int stageIndex(int stage) {
        if (stage == 0) return 0;
        if (stage >= stageMin && stage <= stageMax) return stage - stageMin + 1;
        return 0;
    }

    public String defaultBodyType() {
        // Example: "bioandroid:" with stageMin 26 gives "bioandroid:26".
        return bodyTypePrefix + stageMin;
    }

    // -----------------------------------------------------------------
    // Stage <-> form name key.
    // -----------------------------------------------------------------

    /**
     * Name key for a stage. Stage 0 maps to slot 0 (the base form),
     * stages {@code stageMin..stageMax} map to slots {@code 1..}.
     *
     * @return the key, or null when the stage is out of range or has no key.
     */
    public String stageToFormName(int stage) {
        int idx;
        if (stage == 0) idx = 0;
        else if (stage < stageMin || stage > stageMax) return null;
        else idx = stage - stageMin + 1;
        return idx < formNameKeys.length ? formNameKeys[idx] : null;
    }

    /** Reverse of {@link #stageToFormName(int)}: stage for a registered key, or -1. */
    public int formNameToStage(String name) {
        if (name == null) return -1;
        for (int i = 0; i < formNameKeys.length; i++) {
            // Every key must be non-null, or equals throws. The miss value here is -1, while
            // stageForFormId and mapNamedStage return Integer.MIN_VALUE.
            if (formNameKeys[i].equals(name)) return (i == 0) ? 0 : (stageMin + (i - 1));
        }
        return -1;
    }
    // Lowercases, keeps only [a-z0-9] chars and matches against the name keys with underscores removed
    public int mapNamedStage(String raw) {
        if (raw == null || raw.isEmpty()) return Integer.MIN_VALUE;
        String n = raw.toLowerCase().trim();
        StringBuilder sb = new StringBuilder(n.length());
        for (int i = 0; i < n.length(); i++) {
            char c = n.charAt(i);
            // Anything outside ASCII a-z and 0-9 is dropped, including non-ASCII letters. For
            // example, "Semi-Perfect" becomes "semiperfect", which matches "semi_perfect" in slot
            // 2, giving stage 27 for Bio-Android.
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) sb.append(c);
        }
        String k = sb.toString();
        // Input made only of symbols would otherwise be compared as an empty key.
        if (k.isEmpty()) return Integer.MIN_VALUE;
        for (int i = 0; i < formNameKeys.length; i++) {
            if (formNameKeys[i].replace("_", "").equals(k)) return (i == 0) ? 0 : (stageMin + (i - 1));
        }
        return Integer.MIN_VALUE;
    }

}
