/*
 * Replaces every matched integer literal 50 in DBCClientTickHandler.onTickInGame with 100; require
 * = 3 makes the mixin fail unless at least three such literals are matched.
 */
package com.zendarel.dbcadditions.mixin.late.client;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(targets = "RalveNor.DragonBC.common.DBCClientTickHandler", remap = false)
public abstract class MixinDBCClientTickHandlerKiCharge {

    @ModifyConstant(
            method = "onTickInGame",
            constant = @Constant(intValue = 50),
            require = 3
    )
    private int dbcadditions$keepKiChargeAtFullSpeed(int original) {
        return 100;
    }
}
