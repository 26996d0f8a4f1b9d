/*
 * Calls save() on the sender's PlayerData each time DBCSaveFormWheel.receiveData returns normally.
 * Nothing is saved unless the player and its field_70170_p are non-null and that object's
 * field_72995_K flag is false. Any Throwable from the lookup or the save is swallowed, so
 * persistence can never break packet handling.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.packet;

import io.netty.buffer.ByteBuf;

import kamkeel.npcdbc.network.packets.player.form.DBCSaveFormWheel;

import net.minecraft.entity.player.EntityPlayer;

import noppes.npcs.controllers.data.PlayerData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DBCSaveFormWheel.class, remap = false)
public abstract class MixinDBCSaveFormWheelPersistence {

    /**
     * At RETURN fires only after a normal finish, not when receiveData throws; require = 0 makes
     * Mixin skip the hook rather than fail if the descriptor stops matching.
     */
    @Inject(
            method = "receiveData(Lio/netty/buffer/ByteBuf;Lnet/minecraft/entity/player/EntityPlayer;)V",
            at = @At("RETURN"),
            require = 0)
    private void dbca$saveNativeNpcdbcWheel(ByteBuf buffer, EntityPlayer player, CallbackInfo ci) {
        try {
            if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) {
                return;
            }

            // A null PlayerData skips the save instead of throwing.
            PlayerData data = PlayerData.get(player);
            if (data != null) {
                data.save();
            }
        } catch (Throwable ignored) {
            // Persistence failures are ignored.
        }
    }
}
