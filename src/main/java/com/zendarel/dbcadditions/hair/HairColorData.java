package com.zendarel.dbcadditions.hair;

import net.minecraft.nbt.NBTTagCompound;

/**
 * Data class to store per-group hair colors in a simple format
 * Stores one RGB integer per group
 */
public class HairColorData {
    /**
     * Equals the 56 groups in HairColorHelper, HairGroupColorStorage and HairRenderInjector. It
     * also sets the NBT keys, hairColorGroup0 through hairColorGroup55.
     */
    public static final int HAIR_GROUP_COUNT = 56;
    
    // Store RGB color (as integer) for each group
    private int[] groupColors = new int[HAIR_GROUP_COUNT];
    
    public HairColorData() {
        // Initialize all to default (black/0x000000)
        for (int i = 0; i < HAIR_GROUP_COUNT; i++) {
            groupColors[i] = 0x000000;
        }
    }
    
    /**
     * Get the RGB color for a specific group
     */
    public int getGroupColor(int group) {
        if (group >= 0 && group < HAIR_GROUP_COUNT) {
            return groupColors[group];
        }
        // An out-of-range index returns group 0's colour instead of throwing.
        return groupColors[0]; // Return base color if out of bounds
    }
    
    /**
     * Set the RGB color for a specific group
     */
    public void setGroupColor(int group, int rgbColor) {
        // Out-of-range writes are silently dropped.
        if (group >= 0 && group < HAIR_GROUP_COUNT) {
            groupColors[group] = rgbColor;
        }
    }
    
    /**
     * Get the base color (group 0)
     */
    public int getBaseColor() {
        return groupColors[0];
    }
    
    /**
     * Set the base color (group 0)
     */
    public void setBaseColor(int rgbColor) {
        groupColors[0] = rgbColor;
    }
    
    /**
     * Set the same color on all groups (linked mode)
     */
    public void setAllColors(int rgbColor) {
        for (int i = 0; i < HAIR_GROUP_COUNT; i++) {
            groupColors[i] = rgbColor;
        }
    }
    
    /**
     * Write color data to NBT
     */
    public void writeToNBT(NBTTagCompound tag) {
        for (int i = 0; i < HAIR_GROUP_COUNT; i++) {
            // There is one key per group, and readFromNBT uses the same names, so renaming the
            // prefix orphans saved data.
            tag.func_74768_a("hairColorGroup" + i, groupColors[i]);
        }
    }
    
    /**
     * Read color data from NBT
     */
    public void readFromNBT(NBTTagCompound tag) {
        for (int i = 0; i < HAIR_GROUP_COUNT; i++) {
            groupColors[i] = tag.func_74762_e("hairColorGroup" + i);
        }
    }
    
    /**
     * Copy data from another HairColorData instance
     */
    public void copyFrom(HairColorData other) {
        if (other != null) {
            // A null source leaves this instance unchanged.
            System.arraycopy(other.groupColors, 0, this.groupColors, 0, HAIR_GROUP_COUNT);
        }
    }
    
    /**
     * Check if this has any custom colors set
     */
    public boolean hasCustomColors() {
        for (int i = 0; i < HAIR_GROUP_COUNT; i++) {
            // Black (0) in every group counts as no custom colour, so a deliberate all-black setup
            // looks like the default.
            if (groupColors[i] != 0) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Check if any group differs from the base color (not linked mode)
     */
    public boolean hasIndependentColors() {
        // Every group is compared with group 0; false means linked mode.
        int firstColor = groupColors[0];
        for (int i = 1; i < HAIR_GROUP_COUNT; i++) {
            if (groupColors[i] != firstColor) {
                return true;
            }
        }
        return false;
    }
}
