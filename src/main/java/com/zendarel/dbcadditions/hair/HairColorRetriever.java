package com.zendarel.dbcadditions.hair;

import RalveNor.JRMCore.i.ExtendedPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Simple static methods to retrieve hair color information from ExtendedPlayer
 */
public class HairColorRetriever {
    
    /**
     * Get the extended hair color code for a player using ExtendedPlayer wrapper
     * @param player The player entity
     * @return The hair color code string (280 chars for 56 groups)
     */
    public static String getHairColorCode(EntityPlayer player) {
        if (player == null) {
            return getDefaultColorCode();
        }
        
        ExtendedPlayer props = ExtendedPlayer.get(player);
        if (props == null) {
            return getDefaultColorCode();
        }
        
        // Try to get extended hair color from ExtendedPlayer
        String extendedColor = getExtendedHairColor(props);
        // Only a full 280-char code is used here; anything shorter falls through to the base
        // colour.
        if (extendedColor != null && extendedColor.length() >= HairColorHelper.FULL_CODE_LENGTH) {
            return extendedColor;
        }
        
        // Fallback to base color and expand it
        String baseColor = getBaseHairColor(props);
        // The base colour needs at least one whole 5-char group before it is expanded to all 56.
        if (baseColor != null && baseColor.length() >= 5) {
            return HairColorHelper.ensureExtendedFormat(baseColor);
        }
        
        return getDefaultColorCode();
    }
    
    /**
     * Get extended hair color using reflection to access private field
     */
    private static String getExtendedHairColor(ExtendedPlayer props) {
        try {
            // Try to get extended hair color field
            Field field = ExtendedPlayer.class.getDeclaredField("hairColorCode");
            field.setAccessible(true);
            Object value = field.get(props);
            // A null or non-String field value ends as null, which sends the caller to the base
            // colour.
            if (value instanceof String) {
                return (String) value;
            }
        } catch (NoSuchFieldException e) {
            // Field doesn't exist - fall back to the NBT copy
            return getFromNBT(props, "dbcadditions_hairColorCode");
        } catch (Exception e) {
            // Other reflection error
        }
        return null;
    }
    
    /**
     * Get base hair color using reflection
     */
    private static String getBaseHairColor(ExtendedPlayer props) {
        try {
            // Try to call getHairColor() on ExtendedPlayer
            Method method = ExtendedPlayer.class.getMethod("getHairColor");
            if (method != null) {
                Object result = method.invoke(props);
                if (result instanceof String) {
                    return (String) result;
                }
            }
        } catch (Exception e) {
            // Reflection failed
        }
        
        // Try to read from NBT
        return getFromNBT(props, "HairColor");
    }
    
    /**
     * Try to read data from ExtendedPlayer's NBT using reflection
     */
    private static String getFromNBT(ExtendedPlayer props, String key) {
        try {
            Field nbtField = ExtendedPlayer.class.getDeclaredField("playerNBT");
            nbtField.setAccessible(true);
            NBTTagCompound nbt = (NBTTagCompound) nbtField.get(props);
            
            // An absent key yields null rather than a default.
            if (nbt != null && nbt.func_74764_b(key)) {
                return nbt.func_74779_i(key);
            }
        } catch (Exception e) {
            // NBT access failed
        }
        return null;
    }
    
    /**
     * Create a default color code (all 'a' chars = black in every group)
     */
    public static String getDefaultColorCode() {
        return HairColorHelper.createDefaultColorCode();
    }
    
    /**
     * Save extended hair color to ExtendedPlayer
     */
    public static boolean saveExtendedHairColor(EntityPlayer player, String colorCode) {
        // Only full-length codes are stored; their characters are not validated.
        if (player == null || colorCode == null || colorCode.length() < HairColorHelper.FULL_CODE_LENGTH) {
            return false;
        }
        
        ExtendedPlayer props = ExtendedPlayer.get(player);
        if (props == null) {
            return false;
        }
        
        try {
            // Write to the player's NBT data via reflection
            Field nbtField = ExtendedPlayer.class.getDeclaredField("playerNBT");
            nbtField.setAccessible(true);
            NBTTagCompound nbt = (NBTTagCompound) nbtField.get(props);
            
            if (nbt == null) {
                // The new compound is put back into the player so that the write below lands on
                // the player's object.
                nbt = new NBTTagCompound();
                nbtField.set(props, nbt);
            }
            
            // Save the extended hair color
            nbt.func_74778_a("dbcadditions_hairColorCode", colorCode);
            
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Check if the player has extended hair colors set
     */
    public static boolean hasExtendedHairColors(EntityPlayer player) {
        String colorCode = getHairColorCode(player);
        // A code equal to the all-black default counts as unset, even if the player chose black
        // everywhere.
        return colorCode != null && colorCode.length() >= HairColorHelper.FULL_CODE_LENGTH && 
               !colorCode.equals(getDefaultColorCode());
    }
    
    /**
     * Get the color for a specific group from the player's hair color code
     */
    public static int getColorForGroup(EntityPlayer player, int group) {
        String colorCode = getHairColorCode(player);
        return HairColorHelper.getHairColorForGroup(colorCode, group);
    }
}
