/*
 * Keeps an exact BigInteger health ledger for a summoned shadow dummy as decimal strings in the
 * entity's NBT data. It mirrors that ledger onto the float health bar as a fraction of a fixed
 * 1000-point display maximum. initialize writes both entries at twice the owner's maximum Body,
 * and refresh either creates a missing ledger or redraws health from it. damage subtracts exact
 * damage, never below zero, and redraws. Ledger writes happen only while the world's field_72995_K
 * flag is false; when it is set, refresh only sets the display maximum.
 */
package com.zendarel.dbcadditions.combat;

import RalveNor.JRMCore.entity.EntityNPCshadow;

import com.zendarel.dbcadditions.stats.DBCADerivedStat;
import com.zendarel.dbcadditions.stats.DBCADerivedStats;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/** Exact-health ledger for a summoned shadow dummy. */
public final class DBCAShadowDummyLife {
    /**
     * Both values are stored as string tags, NBT type 8 as isManaged checks, so they are not
     * limited to a numeric tag's range.
     */
    private static final String MAX_HEALTH_KEY = "dbca:shadowDummyMaxHealth";
    private static final String CURRENT_HEALTH_KEY = "dbca:shadowDummyCurrentHealth";
    private static final double DISPLAY_MAX_HEALTH = 1000D;
    // Smallest displayed health while the exact ledger is still positive.
    private static final float MIN_DISPLAY_HEALTH = 0.001F;
    private static final BigInteger TWO = BigInteger.valueOf(2L);

    private DBCAShadowDummyLife() {
    }

    /** Creates the ledger at twice the summoner's maximum Body. */
    public static void initialize(EntityNPCshadow dummy, EntityPlayer owner, int jrmCoreTotalBodyFallback) {
        if (dummy == null || owner == null || dummy.field_70170_p == null || dummy.field_70170_p.field_72995_K) return;
        BigInteger maxBody;
        try {
            maxBody = DBCADerivedStats.get(owner, DBCADerivedStat.BODY_MAX);
        } catch (Throwable unavailable) {
            // The fallback is raised to at least 1 and is also used when the lookup returns null
            // or a non-positive value.
            maxBody = BigInteger.valueOf(Math.max(1, jrmCoreTotalBodyFallback));
        }
        if (maxBody == null || maxBody.signum() <= 0) {
            maxBody = BigInteger.valueOf(Math.max(1, jrmCoreTotalBodyFallback));
        }
        // Example: a maximum Body of 5000 gives a ledger of 10000 for both maximum and current
        // health.
        BigInteger maxHealth = maxBody.multiply(TWO).max(BigInteger.ONE);
        NBTTagCompound data = dummy.getEntityData();
        data.func_74778_a(MAX_HEALTH_KEY, maxHealth.toString(10));
        data.func_74778_a(CURRENT_HEALTH_KEY, maxHealth.toString(10));
        refresh(dummy);
    }

    public static boolean isManaged(EntityNPCshadow dummy) {
        if (dummy == null || dummy.getEntityData() == null) return false;
        NBTTagCompound data = dummy.getEntityData();
        return data.func_150297_b(MAX_HEALTH_KEY, 8) && data.func_150297_b(CURRENT_HEALTH_KEY, 8);
    }

    /** Syncs the displayed health with the exact ledger. */
    public static void refresh(EntityNPCshadow dummy) {
        if (dummy == null || dummy.field_70170_p == null) return;
        if (dummy.field_70170_p.field_72995_K) {
            // Client side: only the display maximum is set for summoned shadows.
            if (dummy.getSummoner() != null) setDisplayMaximum(dummy);
            return;
        }
        if (!isManaged(dummy)) {
            // Summoned shadows without a ledger get one, using half their
            // current max health as the Body fallback.
            EntityPlayer legacySummoner = dummy.getSummoner();
            if (legacySummoner == null) return;
            // The fallback applies only if the owner's BODY_MAX lookup fails or is non-positive;
            // for example, 400 max health gives a Body fallback of 200 and a ledger of 400.
            initialize(dummy, legacySummoner,
                    (int) Math.max(1F, dummy.func_110138_aP() / 2F));
            return;
        }
        BigInteger maxHealth = read(dummy.getEntityData(), MAX_HEALTH_KEY);
        // Current health is capped at the maximum in case the stored values disagree.
        BigInteger current = read(dummy.getEntityData(), CURRENT_HEALTH_KEY).min(maxHealth);
        setDisplayMaximum(dummy);
        dummy.func_70606_j(toDisplayHealth(current, maxHealth));
    }

    /** Applies authoritative exact damage and returns the amount actually removed. */
    public static BigInteger damage(EntityNPCshadow dummy, BigInteger finalDamage) {
        if (dummy == null || finalDamage == null || finalDamage.signum() <= 0
                || dummy.field_70170_p == null || dummy.field_70170_p.field_72995_K) return BigInteger.ZERO;
        // Refreshing first gives a summoned dummy without a ledger its ledger before any damage is
        // subtracted.
        refresh(dummy);
        if (!isManaged(dummy)) return BigInteger.ZERO;
        NBTTagCompound data = dummy.getEntityData();
        BigInteger max = read(data, MAX_HEALTH_KEY);
        BigInteger before = read(data, CURRENT_HEALTH_KEY).min(max);
        BigInteger after = before.subtract(finalDamage).max(BigInteger.ZERO);
        data.func_74778_a(CURRENT_HEALTH_KEY, after.toString(10));
        setDisplayMaximum(dummy);
        dummy.func_70606_j(toDisplayHealth(after, max));
        // Returns only the health actually removed; for example, 300 left and 500 damage sets the
        // ledger to 0 and returns 300.
        return before.subtract(after);
    }

    private static void setDisplayMaximum(EntityNPCshadow dummy) {
        try { dummy.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(DISPLAY_MAX_HEALTH); }
        catch (Throwable ignored) {}
    }

    private static float toDisplayHealth(BigInteger currentExact, BigInteger maxExact) {
        if (currentExact == null || currentExact.signum() <= 0) return 0F;
        if (maxExact == null || maxExact.signum() <= 0 || currentExact.compareTo(maxExact) >= 0) return (float) DISPLAY_MAX_HEALTH;
        // Example: 2500 of 10000 gives a ratio of 0.25 and 250 displayed health.
        double ratio = new BigDecimal(currentExact).divide(new BigDecimal(maxExact), MathContext.DECIMAL64).doubleValue();
        float scaled = (float) (ratio * DISPLAY_MAX_HEALTH);
        // A tiny ratio can underflow to 0 in float, such as 1 of 10^60, so this keeps a living
        // dummy at 0.001.
        if (!(scaled > 0F)) return MIN_DISPLAY_HEALTH;
        return Math.min((float) DISPLAY_MAX_HEALTH, scaled);
    }

    private static BigInteger read(NBTTagCompound data, String key) {
        // Text that does not parse reads as 0, and negative values are clamped to 0.
        try { return new BigInteger(data.func_74779_i(key), 10).max(BigInteger.ZERO); }
        catch (RuntimeException ignored) { return BigInteger.ZERO; }
    }
}
