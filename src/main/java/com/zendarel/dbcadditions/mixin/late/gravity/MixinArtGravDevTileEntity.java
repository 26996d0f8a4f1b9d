/*
 * Clamps the gravity an artificial gravity device holds each time its NBT is read. The hook runs
 * after DBC's own read has filled the shadowed gravity field. It passes the value through
 * DBCAGravityLimits.sanitize and writes it back, so every later use of the field sees the
 * sanitized number.
 */
package com.zendarel.dbcadditions.mixin.late.gravity;

import RalveNor.DragonBC.common.Blocks.ArtGravDevTileEntity;

import com.zendarel.dbcadditions.compat.gravity.DBCAGravityLimits;

import net.minecraft.nbt.NBTTagCompound;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The gravity screen now accepts up to 10,000,000 (MixinDBCGuiArtGravDev); the device keeps what
 * it reads within DBCAGravityLimits, so a NaN, infinite or out-of-range stored value never
 * reaches the players it pulls down.
 */
@Mixin(value = ArtGravDevTileEntity.class, remap = false)
public abstract class MixinArtGravDevTileEntity {

    @Shadow
    public float gravity;

    @Inject(method = "func_145839_a(Lnet/minecraft/nbt/NBTTagCompound;)V", at = @At("RETURN"))
    private void dbca$sanitizeGravity(NBTTagCompound tag, CallbackInfo ci) {
        this.gravity = DBCAGravityLimits.sanitize(this.gravity);
    }
}
