/*
 * Routes damage, healing and per-update regeneration for living entities through big-integer
 * health pools. Players use DBCAHealth body values, and entities managed by DBCAStoryLife use its
 * current and maximum values. The get, set and max helpers check for a player first and
 * DBCAStoryLife.isManaged second, and a null from the getters marks an entity with no big pool.
 * The damage, regen and hurt handlers build on these three helpers.
 */
package com.zendarel.dbcadditions.jrmcore.mirror;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.integration.customnpcs.DBCAStoryLife;
import com.zendarel.dbcadditions.utils.DBCAHealth;

import java.math.BigDecimal;
import java.math.BigInteger;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class JRMCoreEHMirror {

    public static void applyBigIntegerDamage(EntityLivingBase target, DamageSource source, BigInteger damage) {
        if (target == null || source == null || damage == null || damage.signum() <= 0) {
            return;
        }

        BigInteger currentHealth = getCurrentHealthBig(target);
        // A managed target loses the damage floored at zero, and JRMCoreH.jrmctAll receives the
        // full requested amount, not the absorbed part: 50 health hit for 80 ends at 0, with 80
        // sent. An unmanaged target falls back to func_70097_a with the damage converted to a
        // float.
        if (currentHealth != null) {
            BigInteger newHealth = currentHealth.subtract(damage).max(BigInteger.ZERO);
            setHealthBig(target, newHealth);

            JRMCoreH.jrmctAll(4, target.func_145782_y() + ";take;" + damage.toString());
        } else {
            target.func_70097_a(source, damage.floatValue());
        }
    }

    public static BigInteger getCurrentHealthBig(EntityLivingBase entity) {
        if (entity instanceof EntityPlayer) {
            return DBCAHealth.getCurBody((EntityPlayer) entity);
        }
        if (DBCAStoryLife.isManaged(entity)) {
            return DBCAStoryLife.getCurrent(entity);
        }
        return null;
    }

    public static void setHealthBig(EntityLivingBase entity, BigInteger health) {
        if (entity instanceof EntityPlayer) {
            DBCAHealth.setCurBody((EntityPlayer) entity, health, true);
        } else if (DBCAStoryLife.isManaged(entity)) {
            DBCAStoryLife.setCurrent(entity, health);
        }
    }

    public static BigInteger getMaxHealthBig(EntityLivingBase entity) {
        if (entity instanceof EntityPlayer) {
            return DBCAHealth.getMaxBody((EntityPlayer) entity);
        } else if (DBCAStoryLife.isManaged(entity)) {
            return DBCAStoryLife.getMaximum(entity);
        }
        return null;
    }

    public static void handleLivingUpdateBig(LivingEvent.LivingUpdateEvent event) {
        if (event.entityLiving == null || event.entityLiving.field_70170_p == null) return;

        BigInteger currentHealth = getCurrentHealthBig(event.entityLiving);
        BigInteger maxHealth = getMaxHealthBig(event.entityLiving);

        if (currentHealth != null && maxHealth != null && currentHealth.compareTo(maxHealth) < 0) {
            // Non-players keep power type 0 and race 0, which gives 0.0002 of max per update, for
            // example 2,000 for a maximum of 10,000,000.
            byte powerType = 0;
            byte race = 0;

            if (event.entityLiving instanceof EntityPlayer) {
                powerType = JRMCoreH.getByte((EntityPlayer) event.entityLiving, "jrmcPwrtyp");
                race = JRMCoreH.getByte((EntityPlayer) event.entityLiving, "jrmcRace");
            }

            BigInteger regenAmount = calculateRegenBig(powerType, race, maxHealth);

            // Small maxima truncate to zero regen (below 5,000 at the 0.0002 fraction), and the
            // write is then skipped.
            if (regenAmount.signum() > 0) {
                BigInteger newHealth = currentHealth.add(regenAmount).min(maxHealth);
                setHealthBig(event.entityLiving, newHealth);
            }
        }
    }

    /**
     * Same added fraction as JRMCoreComTickHMirror.regenRateBD, but multiplied in double before
     * the BigDecimal conversion and truncated toward zero.
     */
    private static BigInteger calculateRegenBig(byte powerType, byte race, BigInteger maxHealth) {
        double regenRate = (powerType == 1 || powerType == 2) ? 0.01 : 0.02;
        double raceMultiplier = getRaceRegenMultiplier(race);

        double regenFraction = regenRate * raceMultiplier * 0.01;

        return new BigDecimal(maxHealth).multiply(BigDecimal.valueOf(regenFraction)).toBigInteger();
    }

    /**
     * Unlisted race bytes fall back to 1.0.
     */
    private static double getRaceRegenMultiplier(byte race) {
        switch (race) {
            case 0: return 1.0;
            case 1: return 1.5;
            case 2: return 1.25;
            case 3: return 2.0;
            case 4: return 0.5;
            case 5: return 3.0;
            default: return 1.0;
        }
    }

    public static void handleLivingHurtBig(LivingHurtEvent event) {
        if (event.entityLiving == null || event.source == null) return;

        // Entities without a big pool leave the event amount untouched.
        BigInteger currentHealth = getCurrentHealthBig(event.entityLiving);
        if (currentHealth != null) {
            // Float damage is truncated toward zero, so 7.9 removes 7, and a hit below 1 removes
            // nothing and sets the event amount to 0.
            BigInteger damage = BigDecimal.valueOf(event.ammount).toBigInteger();

            BigInteger newHealth = currentHealth.subtract(damage).max(BigInteger.ZERO);
            setHealthBig(event.entityLiving, newHealth);

            // Only the damage actually absorbed by the big health pool is passed on.
            float actualDamage = currentHealth.subtract(newHealth).floatValue();
            event.ammount = actualDamage;
        }
    }
}
