/*
 * Opens DBCA's GUI 21 for the interacting player after EntityMasterVegeta's func_70085_c returns,
 * at the NPC's position, but only while DBCAConfig.WhisTeleport is true.
 */
package com.zendarel.dbcadditions.mixin.late.npcs;

import RalveNor.DragonBC.common.Npcs.EntityMasterVegeta;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.DBCAdditions;

import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityMasterVegeta.class)
public class MixinEntityMasterVegeta {

    /**
     * Fires after the native interaction on every return path and never reads or alters its
     * Boolean result.
     */
    @Inject(method = "func_70085_c", at = @At(value = "RETURN"))
    private void injectVegetaInteract(EntityPlayer player, CallbackInfoReturnable<Boolean> ci) {
        // When the flag is false, nothing opens and the native behaviour is left unchanged.
        if (!DBCAConfig.WhisTeleport) return;
        EntityMasterVegeta instance = (EntityMasterVegeta) (Object) this;

        // The coordinates are truncated toward zero by the casts, so y = 70.7 passes 70.
        player.openGui(DBCAdditions.instance, 21, player.field_70170_p, (int) instance.field_70165_t, (int) instance.field_70163_u, (int) instance.field_70161_v);
    }
}
