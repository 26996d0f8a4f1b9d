/*
 * Resolves who is behind a damage source; each method returns null for a null source.
 */
package com.zendarel.dbcadditions.combat;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;

public final class DBCACombatSources
{
    private DBCACombatSources() {}

    public static Entity attacker(DamageSource source)
    {
        if (source == null)
        {
            return null;
        }
        // A living func_76346_g result wins. Otherwise func_76364_f is used when it is present,
        // falling back to the first result, which may be null.
        Entity owner = source.func_76346_g();
        if (owner instanceof EntityLivingBase)
        {
            return owner;
        }
        Entity direct = source.func_76364_f();
        return direct == null ? owner : direct;
    }

    public static EntityPlayer playerAttacker(DamageSource source)
    {
        if (source == null)
        {
            return null;
        }
        Entity owner = source.func_76346_g();
        // Only an EntityPlayer from either call counts, and the calls are checked in the same
        // order.
        if (owner instanceof EntityPlayer)
        {
            return (EntityPlayer) owner;
        }
        Entity direct = source.func_76364_f();
        return direct instanceof EntityPlayer ? (EntityPlayer) direct : null;
    }
}
