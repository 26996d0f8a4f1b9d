/*
 * Adjusts the entries of NPC-DBC's form selection list. When custom forms are enabled, the
 * player's race is Bio-Android or Greysian, and the list is on page 0, `setData` first receives
 * that race's forms under "[DBCA] " names. After the original `setData` has run, any key that
 * starts with "dbca_" once trimmed and lowercased is removed from both `data` and `list`.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.gui;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.data.forms.FormItem;
import com.zendarel.dbcadditions.data.forms.FormItemsDBA;
import com.zendarel.dbcadditions.data.races.DBCARaces;
import com.zendarel.dbcadditions.utils.DBCAUtils;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import kamkeel.npcdbc.client.gui.component.SubGuiSelectForm;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.StatCollector;

import noppes.npcs.constants.EnumScrollData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SubGuiSelectForm.class, remap = false)
public abstract class MixinSubGuiSelectForm {

    @Shadow public int page;

    @Inject(method = "setData", at = @At("HEAD"), require = 0)
    private void dbca_addBioAndroidForms(Vector<String> list, HashMap<String, Integer> data, EnumScrollData scrollData, CallbackInfo ci) {
        if (!DBCAConfig.CustomForms) {
            return;
        }

        // Custom forms are added only on the first page.
        if (this.page != 0) return;
        if (data == null) return;

        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        if (player == null) return;

        // Only the two custom races get extra entries; any other race returns here.
        byte race = DataUtils.getDBCARace(player);

        FormItem[] items;
        if (race == DBCARaces.BIO_ANDROID.ID) {
            items = new FormItem[]{ FormItemsDBA.SemiPerfect, FormItemsDBA.Perfect, FormItemsDBA.SuperPerfect, FormItemsDBA.GodPerfect,
                    FormItemsDBA.CellMaxLarva, FormItemsDBA.UncontrolledMax, FormItemsDBA.PerfectMax };
        } else if (race == DBCARaces.GREYSIAN.ID) {
            items = new FormItem[]{ FormItemsDBA.GreysianCalm, FormItemsDBA.GreysianEmotionsUnleashed, FormItemsDBA.GreysianFullEmotions };
        } else {
            return;
        }

        for (FormItem item : items) {
            if (item == null || !item.isVisible()) continue;

            String display = StatCollector.func_74838_a(item.getDisplayName());
            // Forms the player cannot transform into stay listed, but they are marked "[Bloqueada]
            // ".
            String menuName = "[DBCA] " + (item.canTransform(player) ? "" : "[Bloqueada] ") + display;
            // The menu shows the display name, while the value stored is the item id encoded into
            // NPC-DBC's form id space.
            int encodedId = DBCAUtils.toNpcdbcDbcaFormItemId(item.getID());

            // Disambiguate with the item id when the name is already taken
            if (data.containsKey(menuName)) {
                // The item id is put into the label to make it unique. If that label is also
                // taken, `put` replaces the existing entry.
                menuName = "[DBCA] (" + item.getID() + ") " + display;
            }

            data.put(menuName, encodedId);
        }
    }

    /**
     * Runs after the original `setData`. Names added at HEAD start with "[dbca] " once lowercased,
     * not "dbca_", so they survive this filter.
     */
    @Inject(method = "setData", at = @At("TAIL"), require = 0)
    private void dbca_removeLegacyDbcaNamedForms(Vector<String> list, HashMap<String, Integer> data, EnumScrollData scrollData, CallbackInfo ci) {
        if (data == null || data.isEmpty()) return;

        // Keys are collected first and removed afterwards, so the key set is not changed while it
        // is being iterated.
        ArrayList<String> remove = new ArrayList<String>();

        for (Object keyObj : data.keySet()) {
            if (!(keyObj instanceof String)) continue;

            String key = (String) keyObj;
            if (key == null) continue;

            String k = key.trim().toLowerCase();

            if (k.startsWith("dbca_")) {
                remove.add(key);
            }
        }

        if (remove.isEmpty()) return;

        for (String key : remove) {
            data.remove(key);
            if (list != null) {
                list.remove(key);
            }
        }
    }
}
