/*
 * Sends a DBUPacketSenseKiRequest for the entity in JRMCoreCliTicH.lockOn. A request goes out
 * right after that field is assigned in onInputEvent or onRenderTick, and as a throttled refresh
 * at the head of every onTickInGame. Three static fields shared by all hooks hold the last
 * requested entity id, when it was sent, and a running sequence number. If JRMCoreH.SklLvl(6) is 0
 * or less, DBCAClientSenseCache is cleared and nothing is sent.
 */
package com.zendarel.dbcadditions.mixin.late.client;

import RalveNor.JRMCore.JRMCoreCliTicH;
import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.client.DBCAClientSenseCache;
import com.zendarel.dbcadditions.packets.DBUPacketSenseKiRequest;
import com.zendarel.dbcadditions.packets.DBUPackets;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.EntityLivingBase;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = JRMCoreCliTicH.class, remap = false)
public abstract class MixinJRMCoreCliTicHSenseKi {

    /**
     * Pre-incremented at each send, so the first request carries 1.
     */
    private static int dbca$requestSequence;
    /**
     * Starting at Integer.MIN_VALUE makes the first real target count as changed.
     */
    private static int dbca$lastEntityId = Integer.MIN_VALUE;
    private static long dbca$lastRequestMs;

    @Inject(
            method = "onInputEvent",
            at = @At(
                    value = "FIELD",
                    target = "LRalveNor/JRMCore/JRMCoreCliTicH;lockOn:Lnet/minecraft/entity/EntityLivingBase;",
                    opcode = Opcodes.PUTSTATIC,
                    shift = At.Shift.AFTER
            ),
            require = 1
    )
    private void dbca$onInputLockChanged(CallbackInfo ci) {
        dbca$requestCurrentTarget(true);
    }

    @Inject(
            method = "onRenderTick",
            at = @At(
                    value = "FIELD",
                    target = "LRalveNor/JRMCore/JRMCoreCliTicH;lockOn:Lnet/minecraft/entity/EntityLivingBase;",
                    opcode = Opcodes.PUTSTATIC,
                    shift = At.Shift.AFTER
            ),
            require = 1
    )
    private void dbca$onRenderLockChanged(CallbackInfo ci) {
        dbca$requestCurrentTarget(true);
    }

    @Inject(
            method = "onTickInGame",
            at = @At("HEAD"),
            require = 1
    )
    private void dbca$refreshSensedPower(CallbackInfo ci) {
        dbca$requestCurrentTarget(false);
    }

    /**
     * A new target id always sends. For the same target, a forced call needs 250 ms since the last
     * request and a tick refresh needs 1000 ms. For example: a send for id 7 at 0 ms; a tick at
     * 600 ms is skipped; a lock assignment at 700 ms sends; another at 800 ms is skipped.
     */
    private static void dbca$requestCurrentTarget(boolean force) {
        // Every Throwable is swallowed, so a failure here never propagates into the JRMCoreCliTicH
        // handlers.
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) {
                return;
            }

            EntityLivingBase target = JRMCoreCliTicH.lockOn;
            int senseLevel = JRMCoreH.SklLvl(6);
            if (senseLevel <= 0) {
                DBCAClientSenseCache.clear();
                return;
            }
            // With no target the last id and time are kept, so relocking the same entity within
            // the window is still throttled.
            if (target == null) {
                return;
            }

            int entityId = target.func_145782_y();
            long now = System.currentTimeMillis();
            boolean targetChanged = entityId != dbca$lastEntityId;

            if (!force && !targetChanged && now - dbca$lastRequestMs < 1000L) {
                return;
            }
            if (force && !targetChanged && now - dbca$lastRequestMs < 250L) {
                return;
            }

            dbca$lastEntityId = entityId;
            dbca$lastRequestMs = now;
            DBUPackets.sendToServer(new DBUPacketSenseKiRequest(entityId, ++dbca$requestSequence));
        } catch (Throwable ignored) {
        }
    }
}
