/*
 * Holds form menu state in static volatile fields so that any thread reads the latest write: the
 * form menu entries, the form selector slot and a form-type-level flag. DbcActionWheelRegistry
 * resets the selector slot to -1 on each wheel sync.
 */
package com.zendarel.dbcadditions.integration.dbc;

import java.util.Collections;
import java.util.List;

public class DbcFormMenuState {
    /**
     * Never null, because it starts empty and set replaces null with an empty list. The reference
     * is stored as given, so later changes the caller makes to that list show through get.
     */
    private static volatile List<DbcFormMenuUtils.Selectable> currentFormMenuList = Collections.emptyList();
    /**
     * -1 is both the starting value and the value the wheel sync writes back.
     */
    private static volatile int formSelectorSlot = -1;
    private static volatile boolean formTypeLevel = true;

    private DbcFormMenuState() {}

    public static List<DbcFormMenuUtils.Selectable> get() {
        return currentFormMenuList;
    }

    public static void set(List<DbcFormMenuUtils.Selectable> list) {
        currentFormMenuList = (list != null) ? list : Collections.emptyList();
    }

    public static int getFormSelectorSlot() { return formSelectorSlot; }
    public static void setFormSelectorSlot(int slot) { formSelectorSlot = slot; }

    public static boolean isFormTypeLevel() { return formTypeLevel; }
    public static void setFormTypeLevel(boolean value) { formTypeLevel = value; }

}
