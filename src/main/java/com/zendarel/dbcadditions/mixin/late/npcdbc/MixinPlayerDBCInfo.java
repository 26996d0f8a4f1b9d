/*
 * Calls NpcdbcProfileRaceSupport.ensureRaceNames at the start of every PlayerDBCInfo NBT read, so
 * the race list is prepared before any saved race is read. The read itself is not changed or
 * cancelled.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc;

import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcProfileRaceSupport;

import kamkeel.npcdbc.data.PlayerDBCInfo;

import net.minecraft.nbt.NBTTagCompound;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Before NPCDBC reads a player's (or profile's) DBC info, JRMCore's race list is made to hold
 * BioAndroid and Greysian at ids 6 and 7, so a saved custom race is looked up, not dropped.
 */
@Mixin(value = PlayerDBCInfo.class, remap = false)
public abstract class MixinPlayerDBCInfo {

    @Inject(method = "readFromNBT(Lnet/minecraft/nbt/NBTTagCompound;)V", at = @At("HEAD"))
    private void dbca$ensureCustomRaceNames(NBTTagCompound compound, CallbackInfo ci) {
        NpcdbcProfileRaceSupport.ensureRaceNames();
    }
}
