/*
 * Registers the built-in menu items into FormItemsHost at class load and keeps a side table from
 * item id to the native jrmcState each item stands for. Custom items take their form ids from
 * DBCAForms, so loading this class also initialises that class. Lookups scan whichever set
 * FormItems points at, skip nulls and return the first match. Only item ids link an active item to
 * its native state.
 */
package com.zendarel.dbcadditions.data.forms;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.data.races.DBCARaces;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayer;

/**
 * The menu-item registry. FormItemsHost holds the server's items; FormItems is the active set,
 * the host set itself on the server and the synced set on a client.
 */
public class FormItemsDBA {
    public static final LinkedHashSet<FormItem> FormItemsHost = new LinkedHashSet<FormItem>();
    /**
     * Starts as the same set as FormItemsHost, so the server's registered items are active without
     * a copy.
     */
    public static LinkedHashSet<FormItem> FormItems = FormItemsHost;

    /** Item id to the native jrmcState it stands for. */
    private static final Map<Integer, Integer> NATIVE_STATES = new HashMap<Integer, Integer>();

    /**
     * These, like the two collections above, must precede the item fields because static
     * initialisers run in textual order. If they were moved below those fields, the collections
     * would still be null and these bytes 0 when item and custom run.
     */
    private static final byte BIO = (byte) (DBCARaces.BIO_ANDROID.ID + 10);
    private static final byte GREY = (byte) (DBCARaces.GREYSIAN.ID + 10);

    // Bio-Android stages: the racial rank is the native state minus one.
    public static final FormItem Imperfect = custom(1, "display.bioandroid.imperfect", BIO, 0, DBCAForms.Imperfect, 1);
    /**
     * Each Bio-Android rank is one below the native state, so Semi-Perfect at state 2 needs racial
     * skill level 2.
     */
    public static final FormItem SemiPerfect = custom(2, "display.bioandroid.semi_perfect", BIO, 1, DBCAForms.SemiPerfect, 2);
    public static final FormItem Perfect = custom(3, "display.bioandroid.perfect", BIO, 2, DBCAForms.Perfect, 3);
    public static final FormItem SuperPerfect = custom(4, "display.bioandroid.super_perfect", BIO, 3, DBCAForms.SuperPerfect, 4);
    public static final FormItem GodPerfect = custom(5, "display.bioandroid.golden_perfect", BIO, 4, DBCAForms.GoldenPerfect, 5);
    public static final FormItem CellMaxLarva = custom(6, "display.bioandroid.cell_max_larva", BIO, 5, DBCAForms.CellMaxLarva, 6);
    public static final FormItem UncontrolledMax = custom(7, "display.bioandroid.uncontrolled_max", BIO, 6, DBCAForms.UncontrolledMax, 7);
    public static final FormItem PerfectMax = custom(8, "display.bioandroid.perfect_max", BIO, 7, DBCAForms.PerfectMax, 8);
    // Divine forms are status effects, not states, and are gated by their DBC skills.
    public static final FormItem BioAndroidUltraInstinct = item(9, "display.bioandroid.ultra_instinct", new byte[] {BIO}, 0, -1);
    /**
     * Its -1 state keeps it out of NATIVE_STATES, so getNativeJrmcState reports -1 for it.
     */
    public static final FormItem BioAndroidGodOfDestruction = item(10, "display.bioandroid.god_of_destruction", new byte[] {BIO}, 0, -1);

    // Greysian stages: the racial rank is the form's Greysian rank.
    public static final FormItem GreysianCalm = custom(11, "display.greysian.calm", GREY, 1, DBCAForms.GreysianCalm, 1);
    public static final FormItem GreysianEmotionsUnleashed = custom(12, "display.greysian.emotions_unleashed", GREY, 2,
            DBCAForms.GreysianEmotionsUnleashed, 2);
    public static final FormItem GreysianFullEmotions = custom(13, "display.greysian.full_emotions", GREY, 3,
            DBCAForms.GreysianFullEmotions, 3);
    /**
     * Unlike the three stages above, this is a plain item with no custom form set. It still
     * records native state 4 and asks for Greysian rank 3.
     */
    public static final FormItem GreysianGod = item(14, "display.greysian.god", new byte[] {GREY}, 3, 4);

    /** Saiyans and Half-Saiyans; native state 14. */
    public static final FormItem SS4 = item(15, "display.saiyan.super_saiyan_4", new byte[] {1, 2}, 4, 14);

    private static FormItem item(int id, String displayName, byte[] races, int racialRank, int nativeState) {
        FormItem item = new FormItem(id, displayName, races, racialRank);
        // Negative states are not recorded, so a missing entry and an explicit -1 read the same.
        if (nativeState >= 0) NATIVE_STATES.put(id, nativeState);
        FormItemsHost.add(item);
        return item;
    }

    private static FormItem custom(int id, String displayName, byte race, int racialRank, DBCAForm form, int nativeState) {
        return item(id, displayName, new byte[] {race}, racialRank, nativeState).setCustomForm(form.getID());
    }

    /** Active item with this id, or null. */
    public static FormItem getFormItem(int id) {
        for (FormItem item : FormItems) {
            if (item != null && item.getID() == id) return item;
        }
        return null;
    }

    /** First active item whose custom form has this id, or null. */
    public static FormItem getFormItemByForm(int formId) {
        // Ids of 0 or below can never match, since isCustomForm needs a positive id.
        if (formId <= 0) return null;
        for (FormItem item : FormItems) {
            if (item != null && item.isCustomForm() && item.customForm == formId) return item;
        }
        return null;
    }

    /** Native jrmcState of a built-in item, or -1 (custom JSON items, divine forms). */
    public static int getNativeJrmcState(FormItem item) {
        if (item == null) return -1;
        // Keyed by id, so a synced client copy that carries a built-in item's id gets that
        // built-in's state.
        Integer state = NATIVE_STATES.get(item.getID());
        return state == null ? -1 : state;
    }

    public static boolean isBioAndroidDivineForm(FormItem item) {
        // Comparing ids rather than instances lets synced copies of these items match too.
        return item != null && (item.getID() == BioAndroidUltraInstinct.getID()
                || item.getID() == BioAndroidGodOfDestruction.getID());
    }

    public static boolean isBioAndroidUltraInstinct(FormItem item) {
        return item != null && item.getID() == BioAndroidUltraInstinct.getID();
    }

    /**
     * SS4 shows in the menu once a Saiyan or Half-Saiyan has learned the racial skill; it can be
     * entered from the rank the item asks for.
     */
    public static boolean isSuperSaiyan4Unlocked(EntityPlayer player) {
        if (player == null) return false;
        if (!JRMCoreH.isRaceSaiyan(DataUtils.getJrmcRaceByte(player))) return false;
        // Only the JRMC race is tested here, not the DBCA race that isRaceCorrect prefers. Level 1
        // is enough to make SS4 visible, although the item itself asks for rank 4, which is level
        // 5.
        return FormItem.racialSkillLevel(player) >= 1;
    }
}
