/*
 * Opens DBCA's GUI 20 for the interacting player after every return of EntityMasterPiccolo's
 * func_70085_c, at the NPC's position, with no config check.
 */
package com.zendarel.dbcadditions.mixin.late.npcs;

import RalveNor.DragonBC.common.Npcs.EntityMasterPiccolo;

import com.zendarel.dbcadditions.DBCAdditions;

import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityMasterPiccolo.class)
public class MixinEntityMasterPiccolo {

    /**
     * Executes once the native interaction has finished, on each return path, and does not read or
     * replace its Boolean result, so the GUI opens regardless of that outcome.
     */
    @Inject(method = "func_70085_c", at = @At(value = "RETURN"))
    private void dbca_openDbcaTalkGui(EntityPlayer player, CallbackInfoReturnable<Boolean> ci) {
        EntityMasterPiccolo instance = (EntityMasterPiccolo) (Object) this;

        // Double coordinates become ints by truncation toward zero, so -2.9 gives -2 and 5.5 gives
        // 5.
        player.openGui(
                DBCAdditions.instance,
                20,
                player.field_70170_p,
                (int) instance.field_70165_t,
                (int) instance.field_70163_u,
                (int) instance.field_70161_v);
    }
}
