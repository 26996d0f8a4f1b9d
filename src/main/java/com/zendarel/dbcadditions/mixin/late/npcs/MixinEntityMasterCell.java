/*
 * Opens DBCA's GUI 16 for the interacting player after EntityMasterCell's func_70085_c returns, at
 * the NPC's position, but only while DBCAConfig.WhisTeleport is true.
 */
package com.zendarel.dbcadditions.mixin.late.npcs;

import RalveNor.DragonBC.common.Npcs.EntityMasterCell;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.DBCAdditions;

import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityMasterCell.class)
public class MixinEntityMasterCell {

    /**
     * Runs at every return point after the native interaction logic and leaves the Boolean result
     * as it is, so the GUI opens whichever value was returned.
     */
    @Inject(method = "func_70085_c", at = @At(value = "RETURN"))
    private void injectCellInteract(EntityPlayer player, CallbackInfoReturnable<Boolean> ci) {
        if (!DBCAConfig.WhisTeleport) return;
        EntityMasterCell instance = (EntityMasterCell) (Object) this;

        // Forge's openGui takes a world and int coordinates; the casts truncate toward zero, so x
        // = -3.7 becomes -3, not -4.
        player.openGui(DBCAdditions.instance, 16, player.field_70170_p, (int) instance.field_70165_t, (int) instance.field_70163_u, (int) instance.field_70161_v);
    }
}
