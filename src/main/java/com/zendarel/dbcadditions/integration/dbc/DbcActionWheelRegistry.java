/*
 * Overrides entries of DBC's shared action map, JRMCoreA.actionsDBC, to suit the current player's
 * race, and restores them afterwards. syncBioAndroidWheelForCurrentPlayer decides for each menu
 * slot whether to register or clear an action. registerSlot saves the slot's prior value the first
 * time the slot is taken, and clearSlot puts that value back or removes the entry. bioSlots and
 * bioSlotVanillaBackup record which slots are overridden, which is what lets
 * clearBioAndroidActions undo every override.
 */
package com.zendarel.dbcadditions.integration.dbc;

import RalveNor.JRMCore.JRMCoreA;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.data.ability.DBCAMindUnleashed;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayer;

public final class DbcActionWheelRegistry {

    private DbcActionWheelRegistry() {}

    /**
     * Slots this class currently overrides; a slot is in this set exactly when its backup entry
     * has been saved.
     */
    private static final Set<Integer> bioSlots = new HashSet<>();
    /**
     * Holds the value each overridden slot had before its first override; a null backup makes
     * clearSlot remove the entry instead of restoring one.
     */
    private static final Map<Integer, Object> bioSlotVanillaBackup = new HashMap<>();

    // --- Action wheel menu slot indices ---
    public static final int MENU_SLOT_FORMS = 1; // Open Forms
    public static final int MENU_SLOT_ABSORB = 2; // Absorb, or Mind Unleashed for Greysians
    public static final int MENU_SLOT_ENERGY_OVERDRIVE = 3; // Energy Overdrive for Bio-Androids

    public static void clearBioAndroidActions() {
        // Iterate over a snapshot so clearSlot can remove safely.
        for (Integer slot : new HashSet<>(bioSlots)) {
            clearSlot(slot);
        }
    }

    /**
     * A non-Greysian Bio-Android with ActionMenuEnergyOverdrive on gets OPEN_FORM_GRID_GUI in slot
     * 1, BIOANDROID_ABSORB in slot 2 and BIOANDROID_ENERGY_OVERDRIVE in slot 3. A Greysian gets
     * GREYSIAN_MIND_UNLEASHED in slot 2, and slot 3 stays cleared unless the player is also a
     * Bio-Android.
     */
    public static void syncBioAndroidWheelForCurrentPlayer(EntityPlayer player) {
        boolean isBio = player != null && DataUtils.isBioAndroidRace(player);

        // Every player gets Open Forms; the absorb slot is for Bio-Androids and Greysians only.
        boolean wantsAbsorb = isBio;

        syncSlot(MENU_SLOT_FORMS,  player != null, DbcActionIds.OPEN_FORM_GRID_GUI);
        boolean greysianPlayer = DBCAMindUnleashed.isGreysian(player);
        boolean wantsAbsorbSlot = wantsAbsorb || greysianPlayer;
        // Greysian takes precedence over Bio-Android for what slot 2 holds.
        int absorbSlotAction = greysianPlayer
                ? DbcActionIds.GREYSIAN_MIND_UNLEASHED
                : DbcActionIds.BIOANDROID_ABSORB;
        syncSlot(MENU_SLOT_ABSORB, wantsAbsorbSlot, absorbSlotAction);

        // Energy Overdrive is Bio-Android-only and gated by the config.
        syncSlot(MENU_SLOT_ENERGY_OVERDRIVE, isBio && DBCAConfig.ActionMenuEnergyOverdrive, DbcActionIds.BIOANDROID_ENERGY_OVERDRIVE);

        // Resets the shared form selector slot to -1 after every sync.
        DbcFormMenuState.setFormSelectorSlot(-1);
    }

    private static void syncSlot(int slot, boolean wanted, Integer id) {
        if (wanted) {
            registerSlot(slot, id);
        } else {
            clearSlot(slot);
        }
    }

    /**
     * Backing up only on the first registration means that switching slot 2 between absorb and
     * Mind Unleashed keeps DBC's original value, not an earlier override.
     */
    private static void registerSlot(int slot, Integer id) {
        Integer key = slot;
        if (!bioSlots.contains(key)) {
            bioSlotVanillaBackup.put(key, JRMCoreA.actionsDBC.get(key));
            bioSlots.add(key);
        }
        JRMCoreA.actionsDBC.put(key, id);
    }

    /**
     * Slots never taken by registerSlot are left untouched, so calling this on a free slot cannot
     * erase DBC's own entry.
     */
    private static void clearSlot(Integer slot) {
        if (!bioSlots.contains(slot)) return;
        Object vanilla = bioSlotVanillaBackup.get(slot);
        if (vanilla != null) {
            JRMCoreA.actionsDBC.put(slot, vanilla);
        } else {
            JRMCoreA.actionsDBC.remove(slot);
        }
        bioSlots.remove(slot);
        bioSlotVanillaBackup.remove(slot);
    }
}
