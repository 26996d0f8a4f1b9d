/*
 * Inside JRMCoreDamInd.func_70539_a, replaces the call that formats the truncated long. When the
 * shadowed double amount is finite and outside the int range, its integer part goes to
 * DBCANumberFormat.formatCompact; otherwise numSep receives the original long unchanged.
 */
package com.zendarel.dbcadditions.mixin.late.client;

import RalveNor.JRMCore.JRMCoreDamInd;
import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.utils.DBCANumberFormat;

import java.math.BigDecimal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = JRMCoreDamInd.class, remap = false)
public class MixinJRMCoreDamInd {

    @Shadow
    private double amount;

    @Redirect(
            method = "func_70539_a",
            at = @At(
                    value = "INVOKE",
                    target = "LRalveNor/JRMCore/JRMCoreH;numSep(J)Ljava/lang/String;"
            ),
            remap = false,
            require = 1
    )
    private String dbca$formatDamage(long truncatedAmount) {
        double value = this.amount;
        if (!Double.isNaN(value) && !Double.isInfinite(value)
                && (value > Integer.MAX_VALUE || value < Integer.MIN_VALUE)) {
            // toBigInteger drops the fraction, so 3.5e9 becomes 3500000000 before compact
            // formatting.
            return DBCANumberFormat.formatCompact(BigDecimal.valueOf(value).toBigInteger());
        }
        return JRMCoreH.numSep(truncatedAmount);
    }
}
