/*
 * Carries per-thread state for one damage pass in which a player hits a living target. capture
 * records the target, source, attacker and a clamped resistance multiplier. prepareForScripts
 * turns the attack into an exact BigInteger damage and a float projection that scripts can adjust.
 * approveCurrent records the value the scripts settled on. consume scales the exact damage by the
 * scripts' change and lets DBCAHighDamageEvent listeners cancel or replace it. It then caches both
 * the float and the exact results. exactApproved returns the exact figure, and claimIndicator
 * hands out its decimal text once. Every step matches target and source by reference identity, and
 * clearCurrent drops all state for the thread.
 */
package com.zendarel.dbcadditions.integration.customnpcs;

import com.zendarel.dbcadditions.combat.DBCACombatAttackService;
import com.zendarel.dbcadditions.combat.DBCAHighDamageEvent;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;

public final class DBCACustomNpcDamageValidation {
    /**
     * One context per thread; capture replaces it and clearCurrent removes it.
     */
    private static final ThreadLocal<Context> CURRENT = new ThreadLocal<>();
    /**
     * Kept apart from CURRENT, so a new capture does not discard an unclaimed indicator; only
     * clearCurrent does.
     */
    private static final ThreadLocal<Indicator> INDICATOR = new ThreadLocal<>();

    private DBCACustomNpcDamageValidation() {}

    /**
     * Does nothing if any argument is null or the multiplier is NaN or infinite, so an earlier
     * context stays in place. The multiplier is clamped to 0..1: 1.4 becomes 1 and -0.2 becomes 0.
     */
    public static void capture(EntityLivingBase target, DamageSource source, EntityPlayer attacker,
                               float resistanceMultiplier) {
        if (target == null || source == null || attacker == null || Float.isNaN(resistanceMultiplier)
                || Float.isInfinite(resistanceMultiplier)) return;
        float bounded = Math.max(0F, Math.min(1F, resistanceMultiplier));
        CURRENT.set(new Context(target, source, attacker, bounded));
    }

    /**
     * Returns the fallback when there is no context or when target or source is a different
     * object. The exact value is computed once per context, and later calls return the cached
     * projection. Example: an attack of 7 with a multiplier of 0.5 gives 3.5, and CEILING rounds
     * it up to 4.
     */
    public static float prepareForScripts(EntityLivingBase target, DamageSource source, float fallback) {
        Context context = CURRENT.get();
        if (!matches(context, target, source)) return fallback;
        if (context.exactBeforeScripts == null) {
            BigInteger attack = exactAttack(context.target, context.attacker, source);
            if (attack == null || attack.signum() <= 0 || context.resistanceMultiplier <= 0F) {
                context.exactBeforeScripts = BigInteger.ZERO;
                context.projectedBeforeScripts = 0F;
            } else {
                // Float.toString gives the shortest decimal form, so 0.35F multiplies as exactly
                // 0.35 rather than as its longer binary expansion.
                context.exactBeforeScripts = new BigDecimal(attack)
                        .multiply(new BigDecimal(Float.toString(context.resistanceMultiplier)))
                        .setScale(0, RoundingMode.CEILING).toBigInteger();
                context.projectedBeforeScripts = boundedFloat(context.exactBeforeScripts);
            }
        }
        return context.projectedBeforeScripts;
    }

    /**
     * NaN is ignored and negative values become 0. Infinity is stored as is, and consume later
     * rejects it by returning null.
     */
    public static void approveCurrent(float approvedDamage) {
        Context context = CURRENT.get();
        if (context != null && !Float.isNaN(approvedDamage)) context.approvedDamage = Math.max(0F, approvedDamage);
    }

    /**
     * The value used is the one from approveCurrent if one was recorded, otherwise the argument.
     * The result is null on a context mismatch or a NaN or infinite value. Once a result is cached
     * in projectedDamage, repeat calls return it unchanged, so the event is posted at most once
     * per context.
     */
    public static Float consume(EntityLivingBase target, DamageSource source, float approvedDamage) {
        Context context = CURRENT.get();
        float validated = context != null && context.approvedDamage != null ? context.approvedDamage : approvedDamage;
        if (!matches(context, target, source) || Float.isNaN(validated) || Float.isInfinite(validated)) return null;
        if (context.projectedDamage != null) return context.projectedDamage;
        // Covers a pass where prepareForScripts was never called; the context is already known to
        // match, so the fallback argument cannot be returned.
        if (context.exactBeforeScripts == null) prepareForScripts(target, source, approvedDamage);
        if (validated <= 0F || context.exactBeforeScripts == null || context.exactBeforeScripts.signum() <= 0
                || context.projectedBeforeScripts <= 0F) {
            context.projectedDamage = 0F;
            return context.projectedDamage;
        }
        // Scale the exact pre-script damage by the ratio the scripts applied to the float projection.
        BigDecimal scriptRatio = new BigDecimal(Float.toString(validated))
                .divide(new BigDecimal(Float.toString(context.projectedBeforeScripts)), 32,
                        RoundingMode.HALF_UP);
        // Example: exact damage 5000000000, projected as 5.0E9; the scripts approve 2.5E9, so the
        // ratio is 0.5 and the exact damage becomes 2500000000. The ratio keeps 32 decimal places,
        // and the product is rounded up.
        BigInteger exact = new BigDecimal(context.exactBeforeScripts).multiply(scriptRatio)
                .setScale(0, RoundingMode.CEILING).toBigInteger();
        if (exact.signum() <= 0) {
            context.projectedDamage = 0F;
            return context.projectedDamage;
        }
        // Targets managed by DBCAStoryLife skip the event. For all others, a listener can cancel
        // the hit, which makes it 0, or replace the amount.
        if (!DBCAStoryLife.isManaged(target)) {
            DBCAHighDamageEvent damageEvent = DBCAHighDamageEvent.post(target, source, exact);
            if (damageEvent.isCanceled()) {
                context.projectedDamage = 0F;
                context.exactDamage = BigInteger.ZERO;
                return context.projectedDamage;
            }
            exact = damageEvent.getAmount();
        }
        // Checked again because a listener may have set the amount to zero or below.
        if (exact.signum() <= 0) {
            context.projectedDamage = 0F;
            context.exactDamage = BigInteger.ZERO;
            return context.projectedDamage;
        }
        // An indicator is recorded only for positive final damage, stored as base-10 text.
        INDICATOR.set(new Indicator(target, source, exact.toString(10)));
        // The float is capped at Float.MAX_VALUE, while exactDamage keeps the full value.
        context.projectedDamage = boundedFloat(exact);
        context.exactDamage = exact;
        return context.projectedDamage;
    }

    /**
     * Returns null when consume gives null or the context does not match. Returns zero when the
     * projection is not positive; otherwise it returns the exact damage stored by consume.
     */
    public static BigInteger exactApproved(EntityLivingBase target, DamageSource source, float approvedDamage) {
        Float projected = consume(target, source, approvedDamage);
        Context context = CURRENT.get();
        if (projected == null || !matches(context, target, source)) return null;
        if (!(projected > 0F)) return BigInteger.ZERO;
        return context.exactDamage == null ? BigInteger.ZERO : context.exactDamage;
    }

    /**
     * Attacks flagged as gated count as zero damage, which makes prepareForScripts project 0.
     */
    private static BigInteger exactAttack(EntityLivingBase target, EntityPlayer attacker, DamageSource source) {
        DBCACombatAttackService.Attack attack = DBCACombatAttackService.attackFor(attacker, target, source);
        return attack.gated ? BigInteger.ZERO : attack.damage;
    }

    /**
     * Hands out the amount once; later calls, or calls for another target or source object, get
     * null.
     */
    public static String claimIndicator(EntityLivingBase target, DamageSource source) {
        Indicator indicator = INDICATOR.get();
        if (indicator == null || indicator.target != target || indicator.source != source || indicator.claimed) {
            return null;
        }
        indicator.claimed = true;
        return indicator.amount;
    }

    /**
     * Both thread locals hold entity references, so they stay reachable from this thread until
     * this runs.
     */
    public static void clearCurrent() {
        CURRENT.remove();
        INDICATOR.remove();
    }

    private static boolean matches(Context context, EntityLivingBase target, DamageSource source) {
        return context != null && context.target == target && context.source == source;
    }

    /**
     * Compared against Float.MAX_VALUE as an integer because BigInteger.floatValue returns
     * infinity for larger values.
     */
    private static float boundedFloat(BigInteger value) {
        if (value == null || value.signum() <= 0) return 0F;
        BigInteger maximum = new BigDecimal(Float.toString(Float.MAX_VALUE)).toBigInteger();
        return value.compareTo(maximum) > 0 ? Float.MAX_VALUE : value.floatValue();
    }

    /**
     * The mutable fields are filled in pass order: the two before-script values by
     * prepareForScripts, approvedDamage by approveCurrent, and projectedDamage with exactDamage by
     * consume.
     */
    private static final class Context {
        final EntityLivingBase target;
        final DamageSource source;
        final EntityPlayer attacker;
        final float resistanceMultiplier;
        BigInteger exactBeforeScripts;
        float projectedBeforeScripts;
        Float approvedDamage;
        Float projectedDamage;
        BigInteger exactDamage;

        Context(EntityLivingBase target, DamageSource source, EntityPlayer attacker, float resistanceMultiplier) {
            this.target = target;
            this.source = source;
            this.attacker = attacker;
            this.resistanceMultiplier = resistanceMultiplier;
        }
    }

    private static final class Indicator {
        final EntityLivingBase target;
        final DamageSource source;
        final String amount;
        boolean claimed;
        Indicator(EntityLivingBase target, DamageSource source, String amount) {
            this.target = target;
            this.source = source;
            this.amount = amount;
        }
    }
}
