/*
 * Static helpers in three groups: a lang lookup, a check of the open client screen by its class's
 * package, and the mapping between DBCA form item ids and the ids they use inside NPCDBC. The
 * screen is read by reflection, so every failure, on a server or otherwise, reads as no screen and
 * makes isSpoofingGUI return false.
 */
package com.zendarel.dbcadditions.utils;

import com.zendarel.dbcadditions.data.forms.DBCAForm;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcFormUtils;

import kamkeel.npcdbc.data.form.Form;

import net.minecraft.util.StatCollector;

/**
 * Translation, and the NPCDBC side of DBCA forms: form menu items travel through NPCDBC's form
 * selection as ids from NPCDBC_FORM_ITEM_OFFSET on.
 */
public final class DBCAUtils {
    /** Above NPCDBC's own form ids and the mirrored DBCA forms (30000 + form id). */
    private static final int NPCDBC_FORM_ITEM_OFFSET = 1000000;

    private DBCAUtils() {}

    /** The lang entry for the key; the key itself when there is none. */
    public static String translate(String key) {
        return StatCollector.func_74838_a(key);
    }

    /**
     * True while the client shows a JRMCore, DBC or NPCDBC screen; there NPCDBC is told the
     * player's DBCA form as its current form.
     */
    public static boolean isSpoofingGUI() {
        Object screen = currentScreen();
        if (screen == null) return false;
        String name = screen.getClass().getName();
        return name.startsWith("RalveNor.JRMCore.") || name.startsWith("RalveNor.DragonBC.")
                || name.startsWith("kamkeel.npcdbc.");
    }

    /** The NPCDBC form that stands for a DBCA form in NPCDBC's screens. */
    public static Form getFakeForm(int formId, DBCAForm dbcaForm) {
        return NpcdbcFormUtils.getFakeForm(formId, dbcaForm);
    }

    public static int toNpcdbcDbcaFormItemId(int formItemId) {
        // For example, form item 5 maps to 1000005, which isNpcdbcDbcaFormItemId accepts and
        // fromNpcdbcDbcaFormItemId turns back into 5.
        return NPCDBC_FORM_ITEM_OFFSET + formItemId;
    }

    public static boolean isNpcdbcDbcaFormItemId(int npcdbcFormId) {
        // Accepts 1000000 to 1999999, so only form items 0 to 999999 round-trip; a negative item
        // id maps below the range.
        return npcdbcFormId >= NPCDBC_FORM_ITEM_OFFSET && npcdbcFormId < 2 * NPCDBC_FORM_ITEM_OFFSET;
    }

    public static int fromNpcdbcDbcaFormItemId(int npcdbcFormId) {
        return npcdbcFormId - NPCDBC_FORM_ITEM_OFFSET;
    }

    /** Read by name, so a server never loads client classes. */
    private static Object currentScreen() {
        try {
            Class<?> minecraft = Class.forName("net.minecraft.client.Minecraft");
            // func_71410_x gives the client instance and field_71462_r its open screen; a missing
            // instance gives null.
            Object instance = minecraft.getMethod("func_71410_x").invoke(null);
            return instance == null ? null : minecraft.getField("field_71462_r").get(instance);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
