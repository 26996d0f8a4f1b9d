/*
 * Lets Forge bus listeners inspect, change or cancel a high damage hit. post builds the event,
 * posts it on MinecraftForge.EVENT_BUS and hands it back so the caller can read isCanceled and
 * getAmount. The original amount stays fixed while amount can be rewritten; both are clamped to
 * zero or above.
 */
package com.zendarel.dbcadditions.combat;

import cpw.mods.fml.common.eventhandler.Cancelable;
import cpw.mods.fml.common.eventhandler.Event;

import java.math.BigInteger;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.DamageSource;
import net.minecraftforge.common.MinecraftForge;

/**
 * Cancelable event posted on the Forge bus for high damage applied by this mod.
 */
@Cancelable
public final class DBCAHighDamageEvent extends Event
{
    private final EntityLivingBase target;
    private final Entity attacker;
    private final DamageSource source;
    private final BigInteger originalAmount;
    private BigInteger amount;

    public DBCAHighDamageEvent(EntityLivingBase target, DamageSource source, BigInteger amount)
    {
        if (target == null)
        {
            // A null target is rejected up front. A null source is allowed and then yields a null
            // attacker.
            throw new IllegalArgumentException("target");
        }
        this.target = target;
        this.source = source;
        // The attacker is derived once from the source, preferring a living owner.
        this.attacker = DBCACombatSources.attacker(source);
        this.originalAmount = nonNegative(amount);
        this.amount = this.originalAmount;
    }

    public static DBCAHighDamageEvent post(EntityLivingBase target, DamageSource source,
                                          BigInteger amount)
    {
        DBCAHighDamageEvent event = new DBCAHighDamageEvent(target, source, amount);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    public EntityLivingBase getTarget()
    {
        return this.target;
    }

    public Entity getAttacker()
    {
        return this.attacker;
    }

    public DamageSource getSource()
    {
        return this.source;
    }

    public BigInteger getOriginalAmount()
    {
        return this.originalAmount;
    }

    public BigInteger getAmount()
    {
        return this.amount;
    }

    public void setAmount(BigInteger amount)
    {
        this.amount = nonNegative(amount);
    }

    private static BigInteger nonNegative(BigInteger value)
    {
        // Null and negative amounts both become zero, so listeners never see a negative amount.
        return value == null ? BigInteger.ZERO : value.max(BigInteger.ZERO);
    }
}
