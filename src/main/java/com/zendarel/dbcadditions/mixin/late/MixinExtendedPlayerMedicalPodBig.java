/*
 * Lets the mod's own medical pod regeneration replace the stock one in the player's update loop.
 * At the head of onUpdate, a player with stat data whose mirror reports big medical pod stats gets
 * handleMedicalPodRegenBig. Later in the same onUpdate, the first tick-interval check after the
 * medical block lookup is forced to false for that player, so the stock pod branch does not run as
 * well. Both hooks test the same three conditions: a non-null player, stat data, and the big-stats
 * flag.
 */
package com.zendarel.dbcadditions.mixin.late;

import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.i.ExtendedPlayer;

import com.zendarel.dbcadditions.jrmcore.mirror.ExtendedPlayerMirror;
import com.zendarel.dbcadditions.stats.StatManager;

import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.Slice;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ExtendedPlayer.class, remap = false)
public abstract class MixinExtendedPlayerMedicalPodBig {

    /**
     * The player this ExtendedPlayer belongs to; both hooks skip their work when it is null.
     */
    @Shadow @Final private EntityPlayer player;

    /**
     * Runs before any stock update logic each tick; require = 0 lets the mod load even if onUpdate
     * cannot be matched.
     */
    @Inject(method = "onUpdate", at = @At("HEAD"), remap = false, require = 0)
    private void dbca$regenerateMedicalPodPools(final CallbackInfo ci) {
        if (this.player == null) {
            return;
        }

        // Players without stat data, or without the big pod stats, keep only the stock
        // regeneration.
        if (!StatManager.hasData(this.player) || !ExtendedPlayerMirror.requiresBigMedicalPodStats(this.player)) {
            return;
        }

        ExtendedPlayerMirror.handleMedicalPodRegenBig(this.player);
    }

    /**
     * Ordinal 0 inside the slice that starts at getMedBlock picks the first updateEveryXTick call
     * after that lookup; require = 0 lets the game load if no call matches.
     */
    @Redirect(
            method = "onUpdate",
            at = @At(
                    value = "INVOKE",
                    ordinal = 0,
                    target = "LRalveNor/JRMCore/JRMCoreH;updateEveryXTick(II)Z"
            ),
            slice = @Slice(
                    from = @At(
                            value = "INVOKE",
                            target = "LRalveNor/JRMCore/JRMCoreHDBC;getMedBlock()Lnet/minecraft/block/Block;"
                    )
            ),
            remap = false,
            require = 0
    )
    private boolean dbca$skipLegacyMedicalPodTick(final int ticksAlive, final int interval) {
        if (this.player != null
            && StatManager.hasData(this.player)
            && ExtendedPlayerMirror.requiresBigMedicalPodStats(this.player)) {
            // Returning false makes the stock branch treat this tick as off-interval, so its own
            // pod regeneration is skipped.
            return false;
        }
        // Every other player keeps the original interval test with unchanged arguments.
        return JRMCoreH.updateEveryXTick(ticksAlive, interval);
    }
}
