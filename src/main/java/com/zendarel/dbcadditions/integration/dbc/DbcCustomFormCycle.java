/*
 * Builds the list of custom forms the player can currently take and picks the one after the active
 * form, wrapping around, for a one-button cycle. availableCustomForms supplies the candidates,
 * currentCustomForm looks up the active form from the player's state id, and nextCustomForm
 * combines the two. cycleLabel shows that next form's name, and cycleToNext asks the server to
 * select it through DBUPacketSelectForm. Both recompute the list, so they agree as long as nothing
 * changes between the calls.
 */
package com.zendarel.dbcadditions.integration.dbc;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.data.forms.FormItem;
import com.zendarel.dbcadditions.data.forms.FormItemsDBA;
import com.zendarel.dbcadditions.packets.DBUPacketSelectForm;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.StatCollector;

public final class DbcCustomFormCycle {
    private DbcCustomFormCycle() {}

    /**
     * Empty for a null player or a Bio-Android. Otherwise it keeps, in their original order, the
     * entries of FormItemsDBA.FormItems that are non-null, custom and visible, match JRMCoreH.Race
     * and the mod race, and pass canTransform. An item whose canTransform throws is skipped rather
     * than failing the whole list.
     */
    public static List<FormItem> availableCustomForms(EntityPlayer player) {
        List<FormItem> out = new ArrayList<FormItem>();
        if (player == null || DataUtils.isBioAndroidRace(player)) return out;
        byte race = JRMCoreH.Race;
        byte customRace = DataUtils.getDBCARace(player);
        for (FormItem item : FormItemsDBA.FormItems) {
            if (item == null || !item.isCustomForm() || !item.isVisible()) continue;
            if (!item.isRaceCorrect(race, customRace)) continue;
            try {
                if (item.canTransform(player)) out.add(item);
            } catch (Throwable ignored) {}
        }
        return out;
    }

    public static boolean wantsCustomFormCycle(EntityPlayer player) {
        return player != null && !availableCustomForms(player).isEmpty();
    }

    /**
     * Returns null for a null player or when the lookup throws.
     */
    public static FormItem currentCustomForm(EntityPlayer player) {
        if (player == null) return null;
        try {
            return FormItemsDBA.getFormItemByForm(DataUtils.getDBCAStateId(player));
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Falls back to the display.bioandroid.forms text when no form is available. If
     * StatCollector.func_74838_a throws on the display name, the raw name is returned instead.
     */
    public static String cycleLabel(EntityPlayer player) {
        List<FormItem> forms = availableCustomForms(player);
        if (forms.isEmpty()) return StatCollector.func_74838_a("display.bioandroid.forms");
        FormItem next = nextCustomForm(player, forms);
        if (next == null) return StatCollector.func_74838_a("display.bioandroid.forms");
        try {
            return StatCollector.func_74838_a(next.getDisplayName());
        } catch (Throwable ignored) {
            return next.getDisplayName();
        }
    }

    public static void cycleToNext(EntityPlayer player) {
        List<FormItem> forms = availableCustomForms(player);
        if (forms.isEmpty()) return;
        FormItem next = nextCustomForm(player, forms);
        if (next == null) return;
        try {
            // Only the form id is sent, and send failures are swallowed.
            DBUPackets.sendToServer(new DBUPacketSelectForm(next.getID()));
        } catch (Throwable ignored) {}
    }

    /**
     * Finds the active form by equality or by matching id and returns the following entry,
     * wrapping to the start: with [A, B, C] and C active, the result is A. If the active form is
     * not in the list, start stays 0 and the second entry is returned, or the only entry when
     * there is one. The list must not be empty, which both callers check.
     */
    private static FormItem nextCustomForm(EntityPlayer player, List<FormItem> forms) {
        FormItem current = currentCustomForm(player);
        int start = 0;
        if (current != null) {
            for (int k = 0; k < forms.size(); k++) {
                if (forms.get(k).equals(current) || forms.get(k).getID() == current.getID()) {
                    start = k;
                    break;
                }
            }
        }
        return forms.get((start + 1) % forms.size());
    }
}
