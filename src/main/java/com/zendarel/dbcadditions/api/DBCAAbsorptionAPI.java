/*
 * Static facade over DBCAAbsorptionProgress that keeps no state of its own. Each method forwards
 * its arguments there, first turning a loose player argument into an EntityPlayer through
 * player(). Energy values come back as text via toString(). Energy inputs are parsed with
 * DBCAAbsorptionProgress.parse, while multiplier, reward and requirement inputs are passed on as
 * raw strings.
 */
package com.zendarel.dbcadditions.api;

import com.zendarel.dbcadditions.data.ability.DBCAAbsorptionProgress;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayer;

/**
 * Accepts an EntityPlayer or a wrapper exposing getHandle() or getMCEntity().
 */
public final class DBCAAbsorptionAPI
{
    private DBCAAbsorptionAPI() { }

    /**
     * Returns an EntityPlayer as is. Otherwise it looks up public no-argument getHandle() and then
     * getMCEntity() by reflection, and the first one that returns an EntityPlayer wins. Null
     * input, a missing method, a non-player result or any error thrown during the call all end in
     * null, never an exception.
     */
    public static EntityPlayer player(Object value)
    {
        if(value instanceof EntityPlayer)
            return (EntityPlayer)value;
        if(value == null)
            return null;
        for(String method : new String[]{"getHandle", "getMCEntity"})
        {
            try
            {
                // getMethod sees only public methods, inherited ones included.
                Method accessor = value.getClass().getMethod(method);
                Object result = accessor.invoke(value);
                if(result instanceof EntityPlayer)
                    return (EntityPlayer)result;
            }
            catch(Throwable ignored) { }
        }
        return null;
    }

    public static String getEnergy(Object player)
    {
        return DBCAAbsorptionProgress.energy(player(player)).toString();
    }

    public static String setEnergy(Object player, String value)
    {
        // The energy text goes through DBCAAbsorptionProgress.parse before the update, and
        // setEnergy's return value comes back as text.
        return DBCAAbsorptionProgress.setEnergy(player(player), DBCAAbsorptionProgress.parse(value)).toString();
    }

    public static String addEnergy(Object player, String value)
    {
        return DBCAAbsorptionProgress.addEnergy(player(player), DBCAAbsorptionProgress.parse(value)).toString();
    }

    public static boolean setFormRequirement(int formId, String energy, String level)
    {
        return DBCAAbsorptionProgress.setRequirement(formId, energy, level);
    }

    public static Map<String, String> getFormRequirement(int formId)
    {
        // When requirement() returns null the map stays empty. Otherwise it holds "energy" then
        // "level", in that insertion order, both as text.
        DBCAAbsorptionProgress.Requirement requirement = DBCAAbsorptionProgress.requirement(formId, false);
        Map<String, String> out = new LinkedHashMap<>();
        if(requirement != null)
        {
            out.put("energy", requirement.energy.toString());
            out.put("level", requirement.level.toString());
        }
        return out;
    }

    public static boolean isFormUnlocked(Object player, int formId)
    {
        return DBCAAbsorptionProgress.isUnlocked(player(player), formId);
    }

    public static void setFormUnlocked(Object player, int formId, boolean unlocked)
    {
        DBCAAbsorptionProgress.setUnlocked(player(player), formId, unlocked);
    }

    public static void setTpMultiplier(Object player, String value)
    {
        DBCAAbsorptionProgress.setTpMultiplier(player(player), value);
    }

    public static void setRewardMultipliers(Object player, String tp, String energy, String body, String ki)
    {
        DBCAAbsorptionProgress.setRewardMultipliers(player(player), tp, energy, body, ki);
    }

    public static void setGlobalRewardMultipliers(String tp, String energy, String body, String ki)
    {
        DBCAAbsorptionProgress.setGlobalRewardMultipliers(tp, energy, body, ki);
    }

    public static void clearRewardMultipliers(Object player)
    {
        DBCAAbsorptionProgress.clearRewardMultipliers(player(player));
    }

    public static void setGlobalTpMultiplier(String value)
    {
        DBCAAbsorptionProgress.setGlobalTpMultiplier(value);
    }

    public static void setNextAbsorptionReward(Object player, String value)
    {
        DBCAAbsorptionProgress.setNextReward(player(player), value);
    }

    public static void setNextAbsorptionTPReward(Object player, String value)
    {
        DBCAAbsorptionProgress.setNextTpReward(player(player), value);
    }
}
