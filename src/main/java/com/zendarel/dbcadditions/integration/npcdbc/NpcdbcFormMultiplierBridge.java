package com.zendarel.dbcadditions.integration.npcdbc;

import com.zendarel.dbcadditions.data.forms.DBCAForms;

import cpw.mods.fml.common.Loader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;

import net.minecraft.entity.player.EntityPlayer;

public final class NpcdbcFormMultiplierBridge {
    private static final String MOD_ID = "npcdbc";
    /**
     * NPCDBC form ids at or above this offset mirror DBCA forms. For example, 30005 maps to DBCA
     * form 5.
     */
    private static final int DBCA_FORM_ID_OFFSET = 30000;
    private static final int ATTRIBUTE_STR = 0;
    private static final int ATTRIBUTE_DEX = 1;
    private static final int ATTRIBUTE_CON = 2;
    private static final int ATTRIBUTE_WIL = 3;
    private static final byte RACE_SAIYAN = 1;
    private static final byte RACE_HALF_SAIYAN = 2;
    private static final byte RACE_NAMEKIAN = 3;

    /**
     * Resolves every needed NPCDBC member once by reflection, so a missing or
     * mismatched optional dependency simply disables this bridge.
     */
    private static final class Handles {
        final Method dbcDataGet;
        final Field addonFormIdField;
        final Field raceField;
        final Field formLevelField;
        final Method controllerGetInstance;
        final Method controllerGet;
        final Method getAllMulti;
        final Method getMastery;
        final Field stackableField;
        final Field vanillaStackableField;

        /**
         * Throws if any class, method or field is missing. handles() then treats the bridge as
         * unavailable.
         */
        private Handles() throws Exception {
            Class<?> dbcDataClass = Class.forName("kamkeel.npcdbc.data.dbcdata.DBCData");
            dbcDataGet = dbcDataClass.getMethod("get", EntityPlayer.class);
            addonFormIdField = dbcDataClass.getField("addonFormID");
            raceField = dbcDataClass.getField("Race");
            formLevelField = dbcDataClass.getField("addonFormLevel");

            Class<?> controllerClass = Class.forName("kamkeel.npcdbc.controllers.FormController");
            controllerGetInstance = controllerClass.getMethod("getInstance");
            controllerGet = controllerClass.getMethod("get", int.class);

            Class<?> formClass = Class.forName("kamkeel.npcdbc.data.form.Form");
            getAllMulti = formClass.getMethod("getAllMulti");
            getMastery = formClass.getMethod("getMastery");
            stackableField = formClass.getField("stackable");
            vanillaStackableField = stackableField.getType().getField("vanillaStackable");
        }
    }

    private static final Object HANDLES_LOCK = new Object();
    private static volatile Handles resolvedHandles;
    private static volatile boolean handlesFailed;

    private NpcdbcFormMultiplierBridge() {
    }

    /**
     * Lookup is attempted at most once. A success is cached in resolvedHandles, and a failure or
     * absent mod sets handlesFailed for good. The lock-free read is the fast path. The check
     * repeated inside the lock keeps two threads from both building Handles.
     */
    private static Handles handles() {
        Handles handles = resolvedHandles;
        if (handles != null || handlesFailed)
            return handles;
        synchronized (HANDLES_LOCK) {
            if (resolvedHandles != null)
                return resolvedHandles;
            try {
                if (!Loader.isModLoaded(MOD_ID)) {
                    handlesFailed = true;
                    return null;
                }
                return resolvedHandles = new Handles();
            } catch (Throwable ignored) {
                handlesFailed = true;
                return null;
            }
        }
    }

    /**
     * Per-call snapshot of the player's active NPCDBC custom form and its
     * multipliers.
     */
    private static final class ActiveForm {
        int id;
        float strengthMulti;
        float dexMulti;
        float willMulti;
        byte race;
        float formLevel;
        boolean vanillaStackable;
        Object mastery;
    }

    /**
     * Resolve the player's active NPCDBC custom form a single time. Returns
     * {@code null} when NPCDBC is absent, no custom form is active, or any
     * reflective read fails.
     */
    private static ActiveForm activeForm(EntityPlayer player) {
        Handles h = handles();
        if (h == null || player == null)
            return null;
        try {
            // A form id of 0 or below means no custom form is active.
            Object data = h.dbcDataGet.invoke(null, player);
            if (data == null)
                return null;
            int formId = h.addonFormIdField.getInt(data);
            if (formId <= 0)
                return null;
            Object controller = h.controllerGetInstance.invoke(null);
            Object form = h.controllerGet.invoke(controller, formId);
            if (form == null)
                return null;
            float[] multi = (float[]) h.getAllMulti.invoke(form);
            // Entries 0, 1 and 2 are read as strength, dex and will.
            if (multi == null || multi.length < 3)
                return null;
            ActiveForm state = new ActiveForm();
            state.id = formId;
            state.strengthMulti = multi[0];
            state.dexMulti = multi[1];
            state.willMulti = multi[2];
            state.race = h.raceField.getByte(data);
            state.formLevel = h.formLevelField.getFloat(data);
            state.vanillaStackable = readVanillaStackable(h, form);
            // A mastery that cannot be read leaves mastery null instead of dropping the whole
            // snapshot.
            try {
                state.mastery = h.getMastery.invoke(form);
            } catch (Throwable ignored) {
            }
            return state;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean readVanillaStackable(Handles h, Object form) {
        try {
            Object stackable = h.stackableField.get(form);
            return stackable != null && h.vanillaStackableField.getBoolean(stackable);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean hasNpcdbc() {
        return handles() != null;
    }

    public static boolean isCustomFormActive(EntityPlayer player) {
        return activeForm(player) != null;
    }

    /**
     * Returns the DBCA mirror form id when the active NPCDBC form id is offset
     * from a known DBCA form, or {@code -1} otherwise.
     */
    public static int activeDbcaMirrorFormId(EntityPlayer player) {
        ActiveForm state = activeForm(player);
        if (state == null || state.id < DBCA_FORM_ID_OFFSET)
            return -1;
        int formId = state.id - DBCA_FORM_ID_OFFSET;
        return DBCAForms.getForm(formId) == null ? -1 : formId;
    }

    /** True only for an active custom form that is not a DBCA mirror form. */
    public static boolean hasActiveNativeForm(EntityPlayer player) {
        return isCustomFormActive(player) && activeDbcaMirrorFormId(player) < 0;
    }

    /**
     * Returns 0 when no form is active. These are the FNV-1a 64-bit offset basis and prime, but
     * each field is mixed as a whole value rather than byte by byte.
     */
    public static long activeFormFingerprint(EntityPlayer player) {
        ActiveForm state = activeForm(player);
        if (state == null)
            return 0L;
        long hash = 1469598103934665603L;
        hash = mix(hash, state.id);
        hash = mix(hash, Float.floatToIntBits(state.strengthMulti));
        hash = mix(hash, Float.floatToIntBits(state.dexMulti));
        hash = mix(hash, Float.floatToIntBits(state.willMulti));
        hash = mix(hash, state.race);
        hash = mix(hash, Float.floatToIntBits(state.formLevel));
        hash = mix(hash, state.vanillaStackable ? 1L : 0L);
        // Mastery is hashed whenever it is present, whatever the race. This differs from
        // customFormMultiplier, which applies it only for races 1, 2 and 3.
        if (state.mastery != null)
            hash = mix(hash, Float.floatToIntBits(calculateAttributeMastery(state.mastery, state.formLevel)));
        return hash;
    }

    /**
     * One step: XOR in the value, then multiply by the prime, wrapping on overflow.
     */
    private static long mix(long hash, long value) {
        hash ^= value;
        return hash * 1099511628211L;
    }

    /** True when an active NPCDBC form is not vanilla-stackable, so its row replaces the vanilla state row. */
    public static boolean replacesVanillaStateRow(EntityPlayer player) {
        ActiveForm state = activeForm(player);
        return state != null && !state.vanillaStackable;
    }

    /**
     * The active NPCDBC form's multiplier for {@code attributeId}, optionally
     * folding in the form's attribute mastery.
     *
     * @return the multiplier, or {@code null} when no NPCDBC form is active, the
     *         multiplier is the identity, the attribute id is unrecognized, or
     *         the multiplier is non-finite
     */
    public static BigDecimal customFormMultiplier(EntityPlayer player, int attributeId, boolean includeMastery) {
        ActiveForm state = activeForm(player);
        if (state == null)
            return null;

        float raw;
        switch (attributeId) {
            case ATTRIBUTE_STR:
                raw = state.strengthMulti;
                break;
            case ATTRIBUTE_DEX:
                raw = state.dexMulti;
                break;
            case ATTRIBUTE_CON:
                // CON uses the average of the three core multipliers.
                raw = (state.strengthMulti + state.dexMulti + state.willMulti) / 3f;
                break;
            case ATTRIBUTE_WIL:
                raw = state.willMulti;
                break;
            default:
                return null;
        }
        if (Float.isNaN(raw) || Float.isInfinite(raw))
            return null;

        /*
         * Fold in the form's "attribute" mastery multiplier when the form has a
         * mastery and the race is one of the three mastery races.
         * calculateMulti is resolved reflectively.
         */
        if (includeMastery && state.mastery != null
                && (state.race == RACE_SAIYAN || state.race == RACE_HALF_SAIYAN || state.race == RACE_NAMEKIAN))
            raw *= calculateAttributeMastery(state.mastery, state.formLevel);
        // Checked again because multiplying by mastery can overflow a finite value to infinity.
        if (Float.isNaN(raw) || Float.isInfinite(raw))
            return null;

        // Float.toString gives the short decimal, for example 1.1f becomes 1.1. new
        // BigDecimal(float) would keep the exact binary expansion 1.10000002384185791015625.
        BigDecimal multiplier = new BigDecimal(Float.toString(raw));
        // compareTo ignores scale, so any 1.0 counts as the identity and yields null.
        return multiplier.compareTo(BigDecimal.ONE) == 0 ? null : multiplier;
    }

    /**
     * Returns 1.0, the neutral factor, when the method is missing, throws, returns a non-number,
     * or gives a non-finite result.
     */
    private static float calculateAttributeMastery(Object mastery, float formLevel) {
        try {
            Method calculate = mastery.getClass().getMethod("calculateMulti", String.class, float.class);
            Object value = calculate.invoke(mastery, "attribute", formLevel);
            float multiplier = ((Number) value).floatValue();
            return Float.isFinite(multiplier) ? multiplier : 1.0f;
        } catch (Throwable ignored) {
            return 1.0f;
        }
    }
}
