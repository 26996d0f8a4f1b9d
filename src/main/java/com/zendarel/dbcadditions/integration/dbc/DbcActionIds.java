/*
 * Integer action ids for the mod's wheel entries, all distinct from one another;
 * DbcActionWheelRegistry stores some of them as values in DBC's action map.
 */
package com.zendarel.dbcadditions.integration.dbc;

public final class DbcActionIds {

    private DbcActionIds() {}

    /**
     * OPEN_FORM_GRID_GUI, BIOANDROID_ABSORB, GREYSIAN_MIND_UNLEASHED and
     * BIOANDROID_ENERGY_OVERDRIVE are the ids DbcActionWheelRegistry places into wheel slots.
     */
    public static final int OPEN_FORM_SELECTOR      = 915001;
    public static final int BIOANDROID_ABSORB       = 915002;
    public static final int BIOANDROID_PERFECTION   = 915003;
    public static final int CUSTOM_FORM_CYCLE       = 915004;
    public static final int OPEN_FORM_ALLOCATION_GUI = 915005;
    public static final int OPEN_FORM_GRID_GUI      = 915006;
    public static final int BIOANDROID_ENERGY_OVERDRIVE = 915007;
    public static final int GREYSIAN_MIND_UNLEASHED = 915008;

    public static final int BIOANDROID_SKILL_BASE    = 100;
    public static final int BIOANDROID_SKILL_COUNT   = 6;

    /**
     * FORM_ACTION_BASE plus up to FORM_ACTION_MAX_SLOTS spans 920000–920063, which overlaps
     * neither the 9150xx ids nor 100–105.
     */
    public static final int FORM_ACTION_BASE         = 920000;
    public static final int FORM_ACTION_MAX_SLOTS    = 64;
}
