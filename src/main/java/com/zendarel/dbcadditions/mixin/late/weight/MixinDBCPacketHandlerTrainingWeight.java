/*
 * Hooks the call to JRMCoreH.addItemWeightStats inside the server's wish packet handler. It passes
 * that call's second argument, the Object[], through DBCATrainingWeightLimits.sanitizeArguments,
 * so addItemWeightStats receives whatever array that method returns.
 */
package com.zendarel.dbcadditions.mixin.late.weight;

import RalveNor.JRMCore.p.DBC.DBCPacketHandlerServer;

import com.zendarel.dbcadditions.compat.weight.DBCATrainingWeightLimits;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(
        value = DBCPacketHandlerServer.class,
        remap = false
)
public class MixinDBCPacketHandlerTrainingWeight
{
    /**
     * require = 1 makes mixin application fail when this call site is not found in handleDBCwish,
     * instead of silently leaving the arguments unchecked.
     */
    @ModifyArg(
            method = "handleDBCwish(ILjava/lang/String;Lnet/minecraft/entity/player/EntityPlayer;)V",
            at = @At(
                    value = "INVOKE",
                    target = "LRalveNor/JRMCore/JRMCoreH;addItemWeightStats(Lnet/minecraft/item/ItemStack;[Ljava/lang/Object;)V"
            ),
            index = 1,
            require = 1
    )

    private Object[] dbca$validateTrainingWeight(Object[] arguments)
    {
        return DBCATrainingWeightLimits.sanitizeArguments(arguments);
    }
}
