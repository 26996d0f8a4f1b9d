/*
 * Opens DBCA's GUI 17 for the interacting player whenever EntityMasterGoku's func_70085_c returns,
 * at the NPC's position, with no config check.
 */
package com.zendarel.dbcadditions.mixin.late.npcs;

import RalveNor.DragonBC.common.Npcs.EntityMasterGoku;

import com.zendarel.dbcadditions.DBCAdditions;

import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityMasterGoku.class)
public class MixinEntityMasterGoku {

    /**
     * Runs after the native interaction has completed, on every return path, without reading or
     * changing its Boolean result.
     */
    @Inject(method = "func_70085_c", at = @At(value = "RETURN"))
    private void injectGokuInteract(EntityPlayer player, CallbackInfoReturnable<Boolean> ci) {
        EntityMasterGoku instance = (EntityMasterGoku) (Object) this;

        // The (int) casts truncate toward zero, so y = 64.99 becomes 64 and x = -1.2 becomes -1.
        player.openGui(DBCAdditions.instance, 17, player.field_70170_p, (int) instance.field_70165_t, (int) instance.field_70163_u, (int) instance.field_70161_v);
    }
}
