/*
 * Defines the built-in Bio-Android and Greysian forms, registers each one into HOST_FORMS as its
 * field is initialised, and links the stages of each line into chains. Lookups by id, name or menu
 * item scan whichever set FORMS currently points at. They skip null entries and return the first
 * match, so on a client they only see forms that were synced.
 */
package com.zendarel.dbcadditions.data.forms;

import RalveNor.JRMCore.JRMCoreH;

import java.util.LinkedHashSet;

/**
 * The form registry. HOST_FORMS holds the server's definitions; FORMS is the active set, the
 * host set itself on the server and the synced set on a client.
 */
public class DBCAForms {
    /**
     * Must stay declared above the form fields. Static initialisers run in textual order and bio
     * and greysian add to this set, so a later declaration would leave it null during those adds.
     */
    public static final LinkedHashSet<DBCAForm> HOST_FORMS = new LinkedHashSet<DBCAForm>();
    /**
     * Starts as the same set object as HOST_FORMS, so on the server registering a host form also
     * makes it active.
     */
    public static LinkedHashSet<DBCAForm> FORMS = HOST_FORMS;

    // Bio-Android stages; the ids match the Bio-Android race profile, the state is the native
    // race-6 jrmcState of the same stage.
    public static final DBCAForm Imperfect = bio(26, "imperfect", 1.5, 1, 0x9FD45A);
    public static final DBCAForm SemiPerfect = bio(27, "semi_perfect", 2.0, 2, 0x9FD45A);
    public static final DBCAForm Perfect = bio(28, "perfect", 3.0, 3, 0xF5E663);
    public static final DBCAForm SuperPerfect = bio(29, "super_perfect", 4.0, 4, 0xFF4E6A);
    public static final DBCAForm GoldenPerfect = bio(30, "golden_perfect", 6.0, 5, 0xFACB08);
    /** Older name of Golden Perfect. */
    public static final DBCAForm PerfectGod = GoldenPerfect;
    /**
     * Its id 33 is above the next two stages, but the chain built below runs Cell Max Larva,
     * Uncontrolled Max, Perfect Max, so ids do not give stage order.
     */
    public static final DBCAForm CellMaxLarva = bio(33, "cell_max_larva", 5.0, 6, 0xFF1E15);
    public static final DBCAForm UncontrolledMax = bio(31, "uncontrolled_max", 7.0, 7, 0xFF1E15).setBerserk(true);
    public static final DBCAForm PerfectMax = bio(32, "perfect_max", 8.0, 8, 0xFF1E15);

    // Greysian stages; names match the Greysian race profile.
    static final DBCAForm GreysianCalm = greysian(34, "greysian_calm", 1, 1.5, 0xFF3030);
    static final DBCAForm GreysianEmotionsUnleashed = greysian(35, "greysian_emotions_unleashed", 2, 2.0, 0xFF0000);
    static final DBCAForm GreysianFullEmotions = greysian(36, "greysian_full_emotions", 3, 3.0, 0xB00000);

    static {
        // Two separate Bio-Android chains are built: Imperfect up to Golden Perfect, and Cell Max
        // Larva up to Perfect Max. Golden Perfect, Perfect Max and Full Emotions get no next form
        // here.
        Imperfect.setNextForm(SemiPerfect.getID());
        SemiPerfect.setNextForm(Perfect.getID());
        Perfect.setNextForm(SuperPerfect.getID());
        SuperPerfect.setNextForm(GoldenPerfect.getID());
        CellMaxLarva.setNextForm(UncontrolledMax.getID());
        UncontrolledMax.setNextForm(PerfectMax.getID());
        GreysianCalm.setNextForm(GreysianEmotionsUnleashed.getID());
        GreysianEmotionsUnleashed.setNextForm(GreysianFullEmotions.getID());
    }

    private static DBCAForm bio(int id, String name, double multiplier, int state, int auraColor) {
        DBCAForm form = new DBCAForm(id, name, multiplier, -1, -1, auraColor).setStateRender(state);
        HOST_FORMS.add(form);
        return form;
    }

    /**
     * The multiplier follows the Greysian transformation table (config values on the server,
     * synced values on a client); the given value stands in until the table is built.
     */
    private static DBCAForm greysian(int id, String name, final int rank, double fallback, int auraColor) {
        DBCAForm form = new DBCAForm(id, name, fallback, -1, -1, auraColor) {
            @Override
            public double getMultiplierExact() {
                float[][] table = JRMCoreH.TransGreyStBnP;
                // Falls back while the table is null, too short, or has a null or empty row. With
                // three rows, rank 3 keeps the fallback 3.0, while with four rows rank 3 reads row
                // 3's first value.
                if (table != null && rank < table.length && table[rank] != null && table[rank].length > 0) {
                    return table[rank][0];
                }
                return super.getMultiplierExact();
            }
        };
        // The rank doubles as the render state, as the stage number does for the Bio-Android
        // forms.
        form.setStateRender(rank);
        HOST_FORMS.add(form);
        return form;
    }

    /** Active form with this id, or null. */
    public static DBCAForm getForm(int id) {
        for (DBCAForm form : FORMS) {
            if (form != null && form.getID() == id) return form;
        }
        return null;
    }

    /** Active form with this internal name (case ignored), or null. */
    public static DBCAForm getForm(String name) {
        if (name == null) return null;
        for (DBCAForm form : FORMS) {
            if (form != null && name.equalsIgnoreCase(form.getName())) return form;
        }
        return null;
    }

    /** The custom form behind a form item, or null. */
    public static DBCAForm getDBCAFormByItem(int itemId) {
        FormItem item = FormItemsDBA.getFormItem(itemId);
        return item != null && item.isCustomForm() ? item.getCustomForm() : null;
    }

    /** 1 Calm, 2 Emotions Unleashed, 3 Full Emotions; 0 for any other form. */
    public static int greysianRank(int formId) {
        // Non-positive ids return 0 before any comparison is made.
        if (formId <= 0) return 0;
        if (formId == GreysianCalm.getID()) return 1;
        if (formId == GreysianEmotionsUnleashed.getID()) return 2;
        if (formId == GreysianFullEmotions.getID()) return 3;
        return 0;
    }
}
