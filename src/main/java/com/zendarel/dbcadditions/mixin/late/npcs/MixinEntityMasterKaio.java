/*
 * Opens DBCA's GUI 12 for the interacting player after EntityMasterKaio's func_70085_c returns,
 * using the NPC's position; nothing gates it.
 */
package com.zendarel.dbcadditions.mixin.late.npcs;

import RalveNor.DragonBC.common.Npcs.EntityMasterKaio;

import com.zendarel.dbcadditions.DBCAdditions;

import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityMasterKaio.class)
public class MixinEntityMasterKaio {

    /**
     * Fires at each RETURN, after the native interaction, and leaves the returned Boolean
     * untouched, so the GUI opens on every outcome.
     */
    @Inject(method = "func_70085_c", at = @At(value = "RETURN"))
    private void injectKaioInteract(EntityPlayer player, CallbackInfoReturnable<Boolean> ci) {
        EntityMasterKaio instance = (EntityMasterKaio) (Object) this;

        // The casts drop the fraction toward zero: an x of 100.6 passes 100 and -7.3 passes -7.
        player.openGui(DBCAdditions.instance, 12, player.field_70170_p, (int) instance.field_70165_t, (int) instance.field_70163_u, (int) instance.field_70161_v);
    }
}
