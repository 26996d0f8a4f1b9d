/*
 * Checks each lock-on request the server receives against DBCA's ki sense before NPCDBC handles
 * it. The hook peeks at the packet bytes, restores the buffer position, and lets removal requests
 * through untouched. For a target request it resolves the entity, evaluates sense, always sends
 * the result to the observer's client, and on denial clears the stored lock-on by reflection and
 * cancels NPCDBC's handler.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc;

import com.zendarel.dbcadditions.packets.DBUPacketSenseKiSync;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.sense.DBCAKiSenseResult;
import com.zendarel.dbcadditions.sense.DBCAKiSenseService;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.lang.reflect.Field;

import kamkeel.npcdbc.data.dbcdata.DBCData;
import kamkeel.npcdbc.network.packets.player.DBCLockOn;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Validates lock-on targets on the server against ki sense before NPCDBC
 * accepts them; denied targets clear the server-side lock-on.
 */
@Mixin(value = DBCLockOn.Sync.class, remap = false)
public abstract class MixinDBCLockOnSenseKi {

    @Inject(
        method = "receiveData(Lio/netty/buffer/ByteBuf;Lnet/minecraft/entity/player/EntityPlayer;)V",
        at = @At("HEAD"),
        cancellable = true,
        require = 1
    )
    private void dbca$validateSensedTarget(ByteBuf input, EntityPlayer observer, CallbackInfo ci) throws IOException {
        // Only EntityPlayerMP observers with a world are checked; anything else falls through to
        // NPCDBC unchanged.
        if (!(observer instanceof EntityPlayerMP) || observer.field_70170_p == null) {
            return;
        }

        // The reader index is saved and restored in finally so the original receiveData, when it
        // runs, reads the same boolean and id from the start, even if a read throws.
        int readerIndex = input.readerIndex();
        boolean remove = false;
        int entityId = -1;
        try {
            remove = input.readBoolean();
            if (!remove) {
                entityId = input.readInt();
            }
        } finally {
            input.readerIndex(readerIndex);
        }

        if (remove) {
            return;
        }

        Entity entity = observer.field_70170_p.func_73045_a(entityId);
        // Ids that resolve to no entity or to a non-living entity cancel the request outright,
        // without sending a sync packet or clearing the lock-on.
        if (!(entity instanceof EntityLivingBase)) {
            ci.cancel();
            return;
        }
        EntityLivingBase target = (EntityLivingBase) entity;

        DBCAKiSenseResult result = DBCAKiSenseService.evaluate(observer, target);
        // The sense result is sent whether or not it allows the lock, so the client learns the
        // outcome either way.
        DBUPackets.sendToClient(new DBUPacketSenseKiSync(target, result, 0), (EntityPlayerMP) observer);
        if (!result.allowed) {
            dbca$clearServerLockOn(observer);
            ci.cancel();
        }
    }

    @Unique
    private static void dbca$clearServerLockOn(EntityPlayer observer) {
        try {
            DBCData data = DBCData.getData(observer);
            if (data == null) {
                return;
            }
            // Walks from DBCData's runtime class up through its superclasses, trying "LockOn" then
            // "lockOn" at each level, and nulls the first field found; any other failure ends the
            // search silently.
            for (Class<?> type = data.getClass(); type != null; type = type.getSuperclass()) {
                for (String fieldName : new String[] { "LockOn", "lockOn" }) {
                    try {
                        Field field = type.getDeclaredField(fieldName);
                        field.setAccessible(true);
                        field.set(data, null);
                        return;
                    } catch (NoSuchFieldException ignored) {
                        // Try the next accepted name.
                    }
                }
            }
        } catch (Throwable ignored) {
            // This is only cleanup for an already-denied packet.
        }
    }
}
