/*
 * Hooks the CustomNPCs DataStats save and load so that the exact melee value handled by
 * DBCACustomNpcMelee is stored with the NPC's stats. Both injections run at RETURN, after the
 * native fields have been written to or read from the same compound. require = 1 makes mixin
 * application fail if either method is missing.
 */
package com.zendarel.dbcadditions.mixin.late.customnpcs;

import com.zendarel.dbcadditions.integration.customnpcs.DBCACustomNpcMelee;

import net.minecraft.nbt.NBTTagCompound;

import noppes.npcs.DataStats;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = DataStats.class, remap = false)
public abstract class MixinDataStatsBigMelee {
    @Inject(method = "writeToNBT", at = @At("RETURN"), require = 1)
    private void dbca$writeExactMelee(NBTTagCompound nbt, CallbackInfoReturnable<NBTTagCompound> cir) {
        DBCACustomNpcMelee.write((DataStats) (Object) this, nbt);
    }

    @Inject(method = "readToNBT", at = @At("RETURN"), require = 1)
    private void dbca$readExactMelee(NBTTagCompound nbt, CallbackInfo ci) {
        DBCACustomNpcMelee.read((DataStats) (Object) this, nbt);
    }
}
