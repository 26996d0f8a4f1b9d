/*
 * Sends the float appended inside ItemWeight's tooltip method through
 * DBCATrainingWeightLimits.format, so the weight is added as formatted text instead of the float's
 * own printout.
 */
package com.zendarel.dbcadditions.mixin.late.client;

import RalveNor.JRMCore.items.ItemWeight;

import com.zendarel.dbcadditions.compat.weight.DBCATrainingWeightLimits;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Weights can now weigh up to 1e15 (MixinDBCPacketHandlerTrainingWeight), which a float prints as
 * "1.0E15". The tooltip's weight number is written through DBCATrainingWeightLimits.format
 * instead: small weights keep their decimals ("2.5"), large ones get grouped digits.
 */
@Mixin(value = ItemWeight.class, remap = false)
public abstract class MixinItemWeightLargeTooltip {

    @Redirect(
            method = "func_77624_a(Lnet/minecraft/item/ItemStack;Lnet/minecraft/entity/player/EntityPlayer;Ljava/util/List;Z)V",
            at = @At(value = "INVOKE", target = "Ljava/lang/StringBuilder;append(F)Ljava/lang/StringBuilder;"))
    private StringBuilder dbca$appendLargeWeight(StringBuilder text, float weight) {
        // The redirect matches every StringBuilder.append(float) call in that method, not one
        // particular call. Returning the builder keeps the method's append chain working.
        return text.append(DBCATrainingWeightLimits.format(weight));
    }
}
