/*
 * Computes per-tick Ki changes for custom DBCA forms and keeps the fractional part in the player's
 * persisted "pres" NBT, so small rates still add up to whole Ki over several ticks.
 * customFormDelta scales a base rate by the form's negative drain and a mastery reduction, then
 * passes it to accumulateDelta, which ties the stored remainder to a transformation key.
 */
package com.zendarel.dbcadditions.utils;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.data.DBCAPlayer;
import com.zendarel.dbcadditions.data.forms.DBCAForm;
import com.zendarel.dbcadditions.data.forms.DBCAFormMastery;
import com.zendarel.dbcadditions.data.forms.DBCAForms;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/** Per-tick Ki drain for DBCA forms, carrying fractional remainders between ticks. */
public final class DBCAKiDrain {

    private static final String REMAINDER_KEY = "DBCAKiRateRemainder";
    private static final String FORM_KEY = "DBCAKiRateForm";

    private DBCAKiDrain() {}

    public static DBCAForm activeForm(EntityPlayer player) {
        if (player == null) return null;
        try {
            int formId = DBCAPlayer.get(player).DBAForm;
            return formId > 0 ? DBCAForms.getForm(formId) : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static boolean isTransformed(EntityPlayer player) {
        if (player == null) return false;
        int race = JRMCoreH.getByte(player, "jrmcRace");
        int state = JRMCoreH.getByte(player, "jrmcState");
        int state2 = JRMCoreH.getByte(player, "jrmcState2");
        // Race 4 counts as transformed only above state 4, other races at any positive state, and
        // every race when state2 is positive.
        if (state2 > 0 || (state > 0 && race != 4) || (race == 4 && state > 4)) return true;
        return activeForm(player) != null;
    }

    /**
     * Only a finite negative drain counts, so a zero, positive or NaN value disables drain.
     */
    public static boolean hasConfiguredDrain(DBCAForm form) {
        return form != null && Float.isFinite(form.getKiDrain()) && form.getKiDrain() < 0.0F;
    }

    public static BigInteger customFormDelta(EntityPlayer player, DBCAForm form, BigDecimal baseRate) {
        if (player == null || !hasConfiguredDrain(form) || baseRate == null) return BigInteger.ZERO;
        BigDecimal reduction = BigDecimal.ZERO;
        try {
            DBCAFormMastery mastery = form.getMastery(player);
            reduction = BigDecimal.valueOf(mastery.level)
                    .multiply(BigDecimal.valueOf(mastery.MasteryData.kiDrainMultiplier));
        } catch (Throwable ignored) {}
        // Level times multiplier is clamped to 0..1; level 3 with multiplier 0.2 gives 0.6,
        // leaving 40% of the drain.
        if (reduction.signum() < 0) reduction = BigDecimal.ZERO;
        if (reduction.compareTo(BigDecimal.ONE) > 0) reduction = BigDecimal.ONE;
        BigDecimal rate = baseRate
                .multiply(BigDecimal.valueOf(form.getKiDrain()))
                .multiply(BigDecimal.ONE.subtract(reduction));
        return accumulateDelta(player, rate, "form:" + form.getID());
    }

    public static BigInteger accumulateDelta(EntityPlayer player, BigDecimal delta, String transformation) {
        if (player == null || delta == null) return BigInteger.ZERO;
        NBTTagCompound persisted = DataUtils.nbt(player, "pres");
        String key = transformation == null ? "" : transformation;
        BigDecimal remainder = BigDecimal.ZERO;
        // The remainder is reused only under the same key, so switching forms drops it; an
        // unparsable value counts as zero.
        if (key.equals(persisted.func_74779_i(FORM_KEY))) {
            try {
                remainder = new BigDecimal(persisted.func_74779_i(REMAINDER_KEY));
            } catch (RuntimeException ignored) {}
        }
        BigDecimal total = remainder.add(delta);
        // DOWN truncates toward zero, so the fraction keeps the total's sign: remainder -0.4 plus
        // delta -1.7 gives whole -2 and stores -0.1.
        BigInteger whole = total.setScale(0, RoundingMode.DOWN).toBigInteger();
        BigDecimal fractional = total.subtract(new BigDecimal(whole));
        persisted.func_74778_a(FORM_KEY, key);
        persisted.func_74778_a(REMAINDER_KEY, fractional.toPlainString());
        return whole;
    }
}
