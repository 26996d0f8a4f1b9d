/*
 * Formats entities and held items as single-line text for combat diagnostics, while log accepts
 * the same context and discards it.
 */
package com.zendarel.dbcadditions.combat;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;

/**
 * Combat diagnostics helpers. Logging is disabled.
 */
public final class DBCACombatDiagnostics
{
    private DBCACombatDiagnostics() {}

    public static void log(String stage, Entity actor, Entity target, DamageSource source, String detail)
    {
        // Intentionally empty.
    }

    public static String describe(Entity entity)
    {
        if (entity == null)
        {
            return "none";
        }
        String name;
        // If reading the name throws, the class simple name stands in, so describe never fails on
        // a broken entity.
        try
        {
            name = entity instanceof EntityPlayer ? ((EntityPlayer) entity).func_70005_c_()
                : entity.func_70005_c_();
        }
        catch (Throwable ignored)
        {
            name = entity.getClass().getSimpleName();
        }
        return entity.getClass().getSimpleName() + "#" + entity.func_145782_y()
            + "(" + safe(name) + ")";
    }

    public static String heldItem(EntityPlayer player)
    {
        if (player == null)
        {
            return "none";
        }
        try
        {
            ItemStack held = player.func_70694_bm();
            if (held == null)
            {
                return "empty";
            }
            // Joins the item class, the func_77977_a text and field_77994_a as Class/textxN; any
            // exception along the way yields unknown.
            return held.func_77973_b().getClass().getSimpleName() + "/" + safe(held.func_77977_a())
                + "x" + held.field_77994_a;
        }
        catch (Throwable ignored)
        {
            return "unknown";
        }
    }

    private static String safe(String text)
    {
        // Line breaks become spaces so each description stays on one line, and null becomes none.
        return text == null ? "none" : text.replace('\n', ' ').replace('\r', ' ');
    }
}
