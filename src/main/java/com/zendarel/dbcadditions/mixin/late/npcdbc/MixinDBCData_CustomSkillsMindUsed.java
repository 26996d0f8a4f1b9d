/*
 * Adds the mind cost of the player's DBCA custom skills to the value DBCData.getUsedMind returns,
 * at its RETURN. The hook is optional (require = 0), skips when player is null, rewrites the
 * result only when the extra is non-zero, and swallows any Throwable so the original value stands.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc;

import com.zendarel.dbcadditions.data.skills.DBCASkills;
import com.zendarel.dbcadditions.utils.DataUtils;

import kamkeel.npcdbc.data.dbcdata.DBCData;

import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds the mind used by the player's custom skills to DBCData.getUsedMind().
 */
@Mixin(value = DBCData.class, remap = false)
public class MixinDBCData_CustomSkillsMindUsed {

    @Shadow public EntityPlayer player;

    @Inject(method = "getUsedMind", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void dbca_addCustomSkillsMindUsed(CallbackInfoReturnable<Integer> cir) {
        try {
            EntityPlayer p = player;
            if (p == null) return;
            // The extra is recomputed on every call from the player's DBCA skill data; a negative
            // extra would lower the total.
            int extra = DBCASkills.customSkillsMindUsed(DataUtils.getDBCASkills(p));
            if (extra != 0) cir.setReturnValue(cir.getReturnValue() + extra);
        } catch (Throwable ignored) {
            // never break the base method
        }
    }
}
