/*
 * Redirects NPCDBC's stat getters on DBCDataStats to DBCA's BigInteger derived stats, narrowing
 * each result through DBCAAttributes.toLegacyInt for callers that expect an int. Each hook first
 * checks that data and data.player exist; when either is null it sets no value, so the original
 * NPCDBC method runs. The six restore hooks share one path: a resource selector picks the max
 * stat, the max is rescaled while fused, the gain is computed and clamped to 0..max, and the
 * result is written to DBCA's exact store and to DBCData's legacy int field. The
 * IDBCADataStatsAccess methods expose the same data as BigInteger values.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc;

import com.zendarel.dbcadditions.attributes.DBCAAttribute;
import com.zendarel.dbcadditions.attributes.DBCAAttributeProjection;
import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.integration.npcdbc.IDBCADataStatsAccess;
import com.zendarel.dbcadditions.stats.DBCADerivedStat;
import com.zendarel.dbcadditions.stats.DBCADerivedStats;
import com.zendarel.dbcadditions.utils.DBCAHealth;
import com.zendarel.dbcadditions.utils.DBCAKi;
import com.zendarel.dbcadditions.utils.DBCAStamina;

import java.math.BigInteger;

import kamkeel.npcdbc.data.dbcdata.DBCData;
import kamkeel.npcdbc.data.dbcdata.DBCDataStats;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces NPCDBC's legacy integer stat surface with DBCA's exact derived values.
 */
@Mixin(value = DBCDataStats.class, remap = false)
public abstract class MixinDBCDataStatsAttributes implements IDBCADataStatsAccess {

    /**
     * Selectors passed between the restore helpers; dbca$maxExact, dbca$scaledForFusion,
     * dbca$getCur and dbca$setCur each switch on them, and any value other than BODY or KI falls
     * to their stamina default.
     */
    private static final int DBCA_RESTORE_BODY = 0;
    private static final int DBCA_RESTORE_KI = 1;
    private static final int DBCA_RESTORE_STAMINA = 2;

    /**
     * Owning DBCData; every hook reads the player from it and treats a null here or a null player
     * as a reason to leave NPCDBC's behaviour alone.
     */
    @Shadow @Final private DBCData data;
    /**
     * These shadows supply NPCDBC's own fused state and fused maxima, used only when a restore
     * rescales its max in dbca$scaledForFusion.
     */
    @Shadow public abstract boolean isFused();
    @Shadow public abstract int getMaxFusionBody();
    @Shadow public abstract int getMaxFusionKi();
    @Shadow public abstract int getMaxFusionStamina();

    /**
     * Cancels at HEAD with DBCA's projected base attributes, passing applyFusion through
     * unchanged.
     */
    @Inject(method = "getAllAttributes(Z)[I", at = @At("HEAD"), cancellable = true, require = 1)
    private void dbca$getAllAttributes(boolean applyFusion, CallbackInfoReturnable<int[]> cir) {
        if (data == null || data.player == null) {
            return;
        }

        cir.setReturnValue(DBCAAttributeProjection.getBaseAttributesInt(data.player, applyFusion));
    }

    @Inject(method = "getMaxStat(I)I", at = @At("HEAD"), cancellable = true, require = 1)
    private void dbca$getMaxStat(int attributeId, CallbackInfoReturnable<Integer> cir) {
        // Only attribute ids 0 to 5 map to a derived stat; any other id gives null here, and the
        // original getMaxStat computes the value.
        DBCADerivedStat stat = dbca$derivedForAttribute(attributeId);
        if (stat == null || data == null || data.player == null) {
            return;
        }

        cir.setReturnValue(DBCAAttributes.toLegacyInt(DBCADerivedStats.get(data.player, stat)));
    }

    @Inject(method = "getMaxBody()I", at = @At("HEAD"), cancellable = true, require = 1)
    private void dbca$getMaxBody(CallbackInfoReturnable<Integer> cir) {
        dbca$returnDerived(DBCADerivedStat.BODY_MAX, cir);
    }

    @Inject(method = "getMaxStamina()I", at = @At("HEAD"), cancellable = true, require = 1)
    private void dbca$getMaxStamina(CallbackInfoReturnable<Integer> cir) {
        dbca$returnDerived(DBCADerivedStat.ACTION_TIME_MAX, cir);
    }

    @Inject(method = "getMaxKi()I", at = @At("HEAD"), cancellable = true, require = 1)
    private void dbca$getMaxKi(CallbackInfoReturnable<Integer> cir) {
        dbca$returnDerived(DBCADerivedStat.KI_MAX, cir);
    }

    /**
     * Runs at RETURN on whatever NPCDBC computed and forces it into 0..100: NaN and any negative
     * value, including negative infinity, become 0; positive infinity or anything above 100
     * becomes 100; values already in range are left untouched.
     */
    @Inject(method = "getCurrentBodyPercentage()F", at = @At("RETURN"), cancellable = true, require = 1)
    private void dbca$clampCurrentBodyPercentage(CallbackInfoReturnable<Float> cir) {
        float percentage = cir.getReturnValueF();
        if (Float.isNaN(percentage) || percentage < 0.0F) {
            cir.setReturnValue(0.0F);
        } else if (Float.isInfinite(percentage) || percentage > 100.0F) {
            cir.setReturnValue(100.0F);
        }
    }

    /**
     * Percent variants pass true and the float percentage; flat variants pass false and the int
     * amount widened to float, which dbca$restoreResource casts back to long.
     */
    @Inject(method = "restoreKiPercent(F)V", at = @At("HEAD"), cancellable = true, require = 1)
    private void dbca$restoreKiPercent(float percToRestore, CallbackInfo ci) {
        dbca$restoreResource(dbca$restoreTarget(DBCADerivedStat.KI_MAX), true, percToRestore, ci);
    }

    @Inject(method = "restoreKiFlat(I)V", at = @At("HEAD"), cancellable = true, require = 1)
    private void dbca$restoreKiFlat(int amountToRestore, CallbackInfo ci) {
        dbca$restoreResource(dbca$restoreTarget(DBCADerivedStat.KI_MAX), false, amountToRestore, ci);
    }

    @Inject(method = "restoreHealthPercent(F)V", at = @At("HEAD"), cancellable = true, require = 1)
    private void dbca$restoreHealthPercent(float percToRestore, CallbackInfo ci) {
        dbca$restoreResource(dbca$restoreTarget(DBCADerivedStat.BODY_MAX), true, percToRestore, ci);
    }

    @Inject(method = "restoreHealthFlat(I)V", at = @At("HEAD"), cancellable = true, require = 1)
    private void dbca$restoreHealthFlat(int amountToRestore, CallbackInfo ci) {
        dbca$restoreResource(dbca$restoreTarget(DBCADerivedStat.BODY_MAX), false, amountToRestore, ci);
    }

    @Inject(method = "restoreStaminaPercent(F)V", at = @At("HEAD"), cancellable = true, require = 1)
    private void dbca$restoreStaminaPercent(float percToRestore, CallbackInfo ci) {
        dbca$restoreResource(dbca$restoreTarget(DBCADerivedStat.ACTION_TIME_MAX), true, percToRestore, ci);
    }

    @Inject(method = "restoreStaminaFlat(I)V", at = @At("HEAD"), cancellable = true, require = 1)
    private void dbca$restoreStaminaFlat(int amountToRestore, CallbackInfo ci) {
        dbca$restoreResource(dbca$restoreTarget(DBCADerivedStat.ACTION_TIME_MAX), false, amountToRestore, ci);
    }

    /**
     * Maps a max stat to its restore selector; anything other than KI_MAX or ACTION_TIME_MAX,
     * including BODY_MAX, becomes DBCA_RESTORE_BODY.
     */
    private static int dbca$restoreTarget(DBCADerivedStat stat) {
        if (stat == DBCADerivedStat.KI_MAX) {
            return DBCA_RESTORE_KI;
        }
        if (stat == DBCADerivedStat.ACTION_TIME_MAX) {
            return DBCA_RESTORE_STAMINA;
        }
        return DBCA_RESTORE_BODY;
    }

    private void dbca$restoreResource(int resource, boolean percent, float amountOrPerc, CallbackInfo ci) {
        // Without a player or world, or when the world's field_72995_K flag is set, the hook does
        // nothing and NPCDBC's own restore runs.
        if (data == null || data.player == null
            || data.player.field_70170_p == null || data.player.field_70170_p.field_72995_K) {
            return;
        }

        // Cancelled before the remaining checks, so in every case past this point the original
        // restore never runs, even when the max is zero or the gain rounds to nothing.
        ci.cancel();

        BigInteger maxExact = dbca$maxExact(resource);
        if (maxExact == null || maxExact.signum() <= 0) {
            return;
        }
        // While fused, the exact max is rescaled by NPCDBC's fused-to-normal ratio before the gain
        // and the clamp are computed from it.
        if (isFused()) {
            maxExact = dbca$scaledForFusion(resource, maxExact);
        }

        BigInteger toAdd;
        if (percent) {
            // percent scaled by 1000 to keep three decimals, divided back by 100 * 1000
            long permille = Math.round(amountOrPerc * 1000.0F);
            // Example: a 12.5 percent restore gives permille 12500; with a max of 2000 the gain is
            // 2000 * 12500 / 100000 = 250. BigInteger division truncates toward zero, so a small
            // percentage of a small max can give 0 and end the restore.
            toAdd = maxExact
                .multiply(BigInteger.valueOf(permille))
                .divide(BigInteger.valueOf(100000L));
        } else {
            // The cast truncates toward zero, so 7.9 becomes 7; a negative amount passes through
            // and lowers the current value.
            toAdd = BigInteger.valueOf((long) amountOrPerc);
        }
        if (toAdd.signum() == 0) {
            return;
        }

        BigInteger current = dbca$getCur(resource);
        // The sum is capped at the possibly fused max and floored at zero; for example current
        // 1900, gain 250 and max 2000 give 2000. When the result equals the current value nothing
        // is written.
        BigInteger restored = current.add(toAdd).min(maxExact).max(BigInteger.ZERO);
        if (restored.compareTo(current) == 0) {
            return;
        }

        dbca$setCur(resource, restored);
    }

    /**
     * Reads the unfused exact max for the selector directly from DBCADerivedStats.
     */
    private BigInteger dbca$maxExact(int resource) {
        switch (resource) {
            case DBCA_RESTORE_BODY:
                return DBCADerivedStats.get(data.player, DBCADerivedStat.BODY_MAX);
            case DBCA_RESTORE_KI:
                return DBCADerivedStats.get(data.player, DBCADerivedStat.KI_MAX);
            default:
                return DBCADerivedStats.get(data.player, DBCADerivedStat.ACTION_TIME_MAX);
        }
    }

    /**
     * Example: exact max 1000, normal int 500 and fused int 750 give 1000 * 1.5 = 1500. If either
     * int is zero or negative, or the product is NaN or infinite, the unscaled max is returned;
     * otherwise the result is rounded and floored at 1.
     */
    private BigInteger dbca$scaledForFusion(int resource, BigInteger maxExact) {
        final int normalInt;
        final int fusionInt;
        switch (resource) {
            case DBCA_RESTORE_BODY:
                normalInt = getMaxBodyInt();
                fusionInt = getMaxFusionBody();
                break;
            case DBCA_RESTORE_KI:
                normalInt = getMaxKiInt();
                fusionInt = getMaxFusionKi();
                break;
            default:
                normalInt = getMaxStaminaInt();
                fusionInt = getMaxFusionStamina();
                break;
        }
        if (normalInt <= 0 || fusionInt <= 0) {
            return maxExact;
        }

        // The ratio and product are computed in double, so exact maxima beyond double precision
        // lose their low digits here.
        double scaled = maxExact.doubleValue() * ((double) fusionInt / (double) normalInt);
        if (Double.isNaN(scaled) || Double.isInfinite(scaled)) {
            return maxExact;
        }
        return BigInteger.valueOf(Math.max(1L, Math.round(scaled)));
    }

    /**
     * The normal int is the same derived max narrowed through toLegacyInt, the value the hooked
     * NPCDBC max getters return.
     */
    private int getMaxBodyInt() {
        return DBCAAttributes.toLegacyInt(DBCADerivedStats.get(data.player, DBCADerivedStat.BODY_MAX));
    }

    private int getMaxKiInt() {
        return DBCAAttributes.toLegacyInt(DBCADerivedStats.get(data.player, DBCADerivedStat.KI_MAX));
    }

    private int getMaxStaminaInt() {
        return DBCAAttributes.toLegacyInt(DBCADerivedStats.get(data.player, DBCADerivedStat.ACTION_TIME_MAX));
    }

    private BigInteger dbca$getCur(int resource) {
        switch (resource) {
            case DBCA_RESTORE_BODY: return DBCAHealth.getCurBody(data.player);
            case DBCA_RESTORE_KI: return DBCAKi.getCurKi(data.player);
            default: return DBCAStamina.getCurStamina(data.player);
        }
    }

    /**
     * Writes the exact value through the DBCA utility, then mirrors a narrowed copy into DBCData's
     * Body, Ki or Stamina field so NPCDBC code reading those ints sees the restored value.
     */
    private void dbca$setCur(int resource, BigInteger value) {
        switch (resource) {
            case DBCA_RESTORE_BODY:
                DBCAHealth.setCurBody(data.player, value, true);
                data.Body = legacy(value);
                break;
            case DBCA_RESTORE_KI:
                DBCAKi.setCurKi(data.player, value, true);
                data.Ki = legacy(value);
                break;
            default:
                DBCAStamina.setCurStamina(data.player, value, true);
                data.Stamina = legacy(value);
                break;
        }
    }

    private static int legacy(BigInteger value) {
        return DBCAAttributes.toLegacyInt(value);
    }

    @Override
    public BigInteger dbca$getBaseAttributeBig(int attributeId) {
        // Unknown ids yield zero without indexing; known ids index the unfused base attribute
        // array fetched on each call.
        DBCAAttribute attribute = DBCAAttribute.byId(attributeId);
        if (attribute == null || data == null || data.player == null) {
            return BigInteger.ZERO;
        }

        return DBCAAttributeProjection.getBaseAttributesBig(data.player, false)[attributeId];
    }

    @Override
    public BigInteger[] dbca$getAllBaseAttributesBig(boolean applyFusion) {
        if (data == null || data.player == null) {
            return dbca$zeroAttributes();
        }

        return DBCAAttributeProjection.getBaseAttributesBig(data.player, applyFusion);
    }

    @Override
    public BigInteger dbca$getFullAttributeBig(int attributeId) {
        // Unknown ids and a missing player give zero; known ids are delegated to DBCADerivedStats.
        if (DBCAAttribute.byId(attributeId) == null || data == null || data.player == null) {
            return BigInteger.ZERO;
        }

        return DBCADerivedStats.getFullAttributeBig(data.player, attributeId);
    }

    @Override
    public BigInteger[] dbca$getAllFullAttributesBig() {
        if (data == null || data.player == null) {
            return dbca$zeroAttributes();
        }

        return DBCADerivedStats.getSnapshot(data.player).copyFullAttributes();
    }

    /**
     * Shared by the three max getters; stamina is served from ACTION_TIME_MAX, and a missing
     * player leaves the callback untouched so the NPCDBC getter runs.
     */
    private void dbca$returnDerived(DBCADerivedStat stat, CallbackInfoReturnable<Integer> cir) {
        if (data == null || data.player == null) {
            return;
        }

        cir.setReturnValue(DBCAAttributes.toLegacyInt(DBCADerivedStats.get(data.player, stat)));
    }

    private static DBCADerivedStat dbca$derivedForAttribute(int attributeId) {
        switch (attributeId) {
            case 0:
                return DBCADerivedStat.MELEE_DAMAGE;
            case 1:
                return DBCADerivedStat.DEFENSE;
            case 2:
                return DBCADerivedStat.BODY_MAX;
            case 3:
                return DBCADerivedStat.ACTION_TIME_MAX;
            case 4:
                return DBCADerivedStat.KI_POWER;
            case 5:
                return DBCADerivedStat.KI_MAX;
            default:
                return null;
        }
    }

    /**
     * Fallback sized to DBCAAttribute.COUNT with every slot ZERO rather than null, so callers can
     * index any attribute without a null check.
     */
    private static BigInteger[] dbca$zeroAttributes() {
        BigInteger[] zero = new BigInteger[DBCAAttribute.COUNT];
        for (int i = 0; i < zero.length; i++) {
            zero[i] = BigInteger.ZERO;
        }
        return zero;
    }
}
