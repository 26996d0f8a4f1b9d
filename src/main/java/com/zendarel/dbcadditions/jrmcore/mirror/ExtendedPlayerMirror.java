/*
 * Bridges each player's big body, ki and stamina pools in DBCAHealth, DBCAKi and DBCAStamina with
 * the int keys jrmcBdy, jrmcEnrgy and jrmcStamina, which are read and written through JRMCoreH.
 * The two medical pod methods share the same three gates: the field_70170_p checks, the block
 * check against JRMCoreHDBC.getMedBlock and the tick interval. So the pod handler and
 * requiresBigMedicalPodStats act on the same ticks. The getters prefer the big value and fall back
 * to the int key, the setters write both stores, and syncToNBT copies big values down into the int
 * keys.
 */
package com.zendarel.dbcadditions.jrmcore.mirror;

import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.JRMCoreHDBC;

import com.zendarel.dbcadditions.utils.DBCAHealth;
import com.zendarel.dbcadditions.utils.DBCAKi;
import com.zendarel.dbcadditions.utils.DBCAStamina;

import java.math.BigDecimal;
import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;

public class ExtendedPlayerMirror {
    /**
     * Cutoff above which a stat no longer fits an int; a value equal to it still counts as
     * fitting.
     */
    private static final BigInteger INT_MAX = BigInteger.valueOf(Integer.MAX_VALUE);

    public static void handleMedicalPodRegenBig(EntityPlayer player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;

        if (player.field_70170_p.func_147439_a((int) Math.floor(player.field_70165_t), (int) Math.floor(player.field_70163_u), (int) Math.floor(player.field_70161_v)) != JRMCoreHDBC.getMedBlock())
            return;
        // Regen runs only on ticks that JRMCoreH.updateEveryXTick accepts for field_70173_aa and
        // the configured pod interval, so each amount below is granted once per accepted tick.
        if (!JRMCoreH.updateEveryXTick(player.field_70173_aa, JRMCoreHDBC.DBCgetConfighPodUpd()))
            return;
        player.func_70050_g(300);

        BigInteger maxBody    = DBCAHealth.getMaxBody(player);
        BigInteger curBody    = DBCAHealth.getCurBody(player);
        BigInteger maxEnergy  = DBCAKi.getMaxKi(player);
        BigInteger curEnergy  = DBCAKi.getCurKi(player);
        BigInteger maxStamina = DBCAStamina.getMaxStamina(player);
        BigInteger curStamina = DBCAStamina.getCurStamina(player);

        // The gap to 20 in func_110143_aJ is filled only when the big body pool exceeds that gap:
        // with 12 returned, damage is 8, and any curBody above 8 sets the value to min(20, 20) =
        // 20.
        float damage = (20f - player.func_110143_aJ());
        if (curBody != null && new BigDecimal(curBody).compareTo(BigDecimal.valueOf(damage)) > 0)
            player.func_70606_j(Math.min(20f, player.func_110143_aJ() + damage));

        // Each stat regenerates only while below its maximum, and the sum is clamped so the pod
        // never lifts it past max; a null current or max value skips that stat.
        if (curBody != null && maxBody != null && curBody.compareTo(maxBody) < 0) {
            BigInteger regenAmount = calculateRegenAmount(maxBody, 0);
            BigInteger newBody     = curBody.add(regenAmount).min(maxBody);
            DBCAHealth.setCurBody(player, newBody, true);
        }

        if (curEnergy != null && maxEnergy != null && curEnergy.compareTo(maxEnergy) < 0) {
            BigInteger regenAmount = calculateRegenAmount(maxEnergy, 1);
            BigInteger newEnergy   = curEnergy.add(regenAmount).min(maxEnergy);
            DBCAKi.setCurKi(player, newEnergy, true);
        }

        if (curStamina != null && maxStamina != null && curStamina.compareTo(maxStamina) < 0) {
            BigInteger regenAmount = calculateRegenAmount(maxStamina, 2);
            BigInteger newStamina  = curStamina.add(regenAmount).min(maxStamina);
            DBCAStamina.setCurStamina(player, newStamina, true);
        }

        if (player.func_71024_bL().func_75121_c())
            player.func_71024_bL().func_75122_a(1, 0.5f);
    }

    /**
     * Uses the same gates as handleMedicalPodRegenBig, so it returns false on skipped ticks even
     * when stats are huge. Otherwise it returns true if any maximum exceeds Integer.MAX_VALUE, and
     * then checks the current values the same way.
     */
    public static boolean requiresBigMedicalPodStats(EntityPlayer player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return false;

        if (player.field_70170_p.func_147439_a((int) Math.floor(player.field_70165_t), (int) Math.floor(player.field_70163_u), (int) Math.floor(player.field_70161_v)) != JRMCoreHDBC.getMedBlock())
            return false;
        if (!JRMCoreH.updateEveryXTick(player.field_70173_aa, JRMCoreHDBC.DBCgetConfighPodUpd()))
            return false;

        BigInteger maxBody    = DBCAHealth.getMaxBody(player);
        BigInteger maxEnergy  = DBCAKi.getMaxKi(player);
        BigInteger maxStamina = DBCAStamina.getMaxStamina(player);

        if (greaterThanInt(maxBody) || greaterThanInt(maxEnergy) || greaterThanInt(maxStamina))
            return true;
        return greaterThanInt(DBCAHealth.getCurBody(player))
                || greaterThanInt(DBCAKi.getCurKi(player))
                || greaterThanInt(DBCAStamina.getCurStamina(player));
    }

    private static boolean greaterThanInt(BigInteger value) {
        return value != null && value.compareTo(INT_MAX) > 0;
    }

    /**
     * statIndex picks the config entry: 0 body, 1 ki, 2 stamina, as the pod handler passes them.
     * Percent mode takes a whole percent of max with integer division: max 5,000,000,000 at rate 5
     * gives 250,000,000, and a non-positive rate gives zero. Flat mode multiplies the rate by 3 in
     * long arithmetic, so rate 10 gives 30.
     */
    private static BigInteger calculateRegenAmount(BigInteger max, int statIndex) {
        boolean usePerc = JRMCoreHDBC.DBCgetConfighPodPerc(statIndex);
        int rate        = JRMCoreHDBC.DBCgetConfighPodRate(statIndex);
        if (usePerc) {
            if (rate <= 0) return BigInteger.ZERO;
            return max.multiply(BigInteger.valueOf(rate)).divide(BigInteger.valueOf(100));
        }
        return BigInteger.valueOf(rate * 3L);
    }

    /**
     * Prefers the big DBCA value, and a null or negative result falls back to the int jrmcBdy key;
     * a null player gives zero. The ki and stamina getters below follow the same rule with their
     * own keys.
     */
    public static BigInteger getCurBodyBig(EntityPlayer player) {
        if (player == null) return BigInteger.ZERO;
        BigInteger dbcaValue = DBCAHealth.getCurBody(player);
        if (dbcaValue != null && dbcaValue.signum() >= 0) {
            return dbcaValue;
        }
        return BigInteger.valueOf(JRMCoreH.getInt(player, "jrmcBdy"));
    }

    public static BigInteger getCurEnergyBig(EntityPlayer player) {
        if (player == null) return BigInteger.ZERO;
        BigInteger dbcaValue = DBCAKi.getCurKi(player);
        if (dbcaValue != null && dbcaValue.signum() >= 0) {
            return dbcaValue;
        }
        return BigInteger.valueOf(JRMCoreH.getInt(player, "jrmcEnrgy"));
    }

    public static BigInteger getCurStaminaBig(EntityPlayer player) {
        if (player == null) return BigInteger.ZERO;
        BigInteger dbcaValue = DBCAStamina.getCurStamina(player);
        if (dbcaValue != null && dbcaValue.signum() >= 0) {
            return dbcaValue;
        }
        return BigInteger.valueOf(JRMCoreH.getInt(player, "jrmcStamina"));
    }

    /**
     * Writes the big pool first, then stores JRMCoreHMirror.capToInt of the same value in jrmcBdy
     * so int readers see it; a null value leaves both stores untouched. The ki and stamina setters
     * do the same with their keys.
     */
    public static void setCurBodyBig(EntityPlayer player, BigInteger value) {
        if (player == null || value == null) return;
        DBCAHealth.setCurBody(player, value, true);
        JRMCoreH.setInt(JRMCoreHMirror.capToInt(value), player, "jrmcBdy");
    }

    public static void setCurEnergyBig(EntityPlayer player, BigInteger value) {
        if (player == null || value == null) return;
        DBCAKi.setCurKi(player, value, true);
        JRMCoreH.setInt(JRMCoreHMirror.capToInt(value), player, "jrmcEnrgy");
    }

    public static void setCurStaminaBig(EntityPlayer player, BigInteger value) {
        if (player == null || value == null) return;
        DBCAStamina.setCurStamina(player, value, true);
        JRMCoreH.setInt(JRMCoreHMirror.capToInt(value), player, "jrmcStamina");
    }

    /**
     * One-way copy from the big pools to the int keys; a stat whose DBCA value is null keeps its
     * previous int key.
     */
    public static void syncToNBT(EntityPlayer player) {
        if (player == null) return;

        BigInteger curBody = DBCAHealth.getCurBody(player);
        if (curBody != null) {
            JRMCoreH.setInt(JRMCoreHMirror.capToInt(curBody), player, "jrmcBdy");
        }

        BigInteger curEnergy = DBCAKi.getCurKi(player);
        if (curEnergy != null) {
            JRMCoreH.setInt(JRMCoreHMirror.capToInt(curEnergy), player, "jrmcEnrgy");
        }

        BigInteger curStamina = DBCAStamina.getCurStamina(player);
        if (curStamina != null) {
            JRMCoreH.setInt(JRMCoreHMirror.capToInt(curStamina), player, "jrmcStamina");
        }
    }
}
