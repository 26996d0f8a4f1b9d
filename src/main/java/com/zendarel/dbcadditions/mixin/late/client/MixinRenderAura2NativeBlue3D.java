/*
 * Takes over RenderAura2.renderAura in two cases: auras whose owner is in Oozaru form, and auras
 * whose getBol6 type is 1, 2, 3 or 5 when both CLIENT_DA14 and CLIENT_DA20 are on. In both cases
 * it calls the shadowed func_tad directly and cancels the original. With require = 0, the
 * injection is skipped without error if renderAura is not found.
 */
package com.zendarel.dbcadditions.mixin.late.client;

import RalveNor.DragonBC.common.Npcs.EntityAura2;
import RalveNor.DragonBC.common.Npcs.RenderAura2;
import RalveNor.JRMCore.JRMCoreClient;
import RalveNor.JRMCore.client.config.jrmc.JGConfigClientSettings;

import com.zendarel.dbcadditions.utils.DBCAOozaruTransform;

import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders the native 3D aura for the blue aura types, and raises it for players in Oozaru form.
 */
@Mixin(value = RenderAura2.class, remap = false)
public abstract class MixinRenderAura2NativeBlue3D {

    @Shadow(remap = false)
    private void func_tad(EntityAura2 entity, double x, double y, double z, float entityYaw, float partialTicks) {
    }

    @Inject(
            method = "renderAura(LRalveNor/DragonBC/common/Npcs/EntityAura2;DDDFF)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private void dbca_renderNativeBlueAura3D(EntityAura2 entity, double x, double y, double z,
                                              float entityYaw, float partialTicks, CallbackInfo ci) {
        // Auras with kettleMode 1 always keep the original render.
        if (entity == null || entity.kettleMode == 1) return;

        // The Oozaru case also needs CLIENT_DA14 on. When CLIENT_DA20 is on, it further needs
        // getBol6 to be -1, which is not a blue type, so with CLIENT_DA20 on the two cases never
        // apply together.
        boolean oozaruAura = dbca_isOozaruAura(entity) && JGConfigClientSettings.CLIENT_DA14 && (!JGConfigClientSettings.CLIENT_DA20 || entity.getBol6() == -1);
        boolean blueDevourAura = JGConfigClientSettings.CLIENT_DA20 && JGConfigClientSettings.CLIENT_DA14 && dbca_isNativeBlueAuraType(entity.getBol6());
        if (!oozaruAura && !blueDevourAura) return;

        // Only the Oozaru case raises the aura, by 3.5 on y; the blue case renders at the given
        // position.
        this.func_tad(entity, x, y + (oozaruAura ? 3.5D : 0.0D), z, entityYaw, partialTicks);
        ci.cancel();
    }

    /**
     * Matches the owner name from getmot against the local player's func_70005_c_ or display name,
     * then falls back to looking it up in the aura's world with func_72924_a. Any Throwable,
     * including one caused by a null owner name, gives false.
     */
    private static boolean dbca_isOozaruAura(EntityAura2 entity) {
        try {
            String owner = entity.getmot();
            EntityPlayer localPlayer = JRMCoreClient.mc == null ? null : JRMCoreClient.mc.field_71439_g;
            EntityPlayer resolved = null;
            if (localPlayer != null && (owner.equals(localPlayer.func_70005_c_()) || owner.equals(localPlayer.getDisplayName()))) {
                resolved = localPlayer;
            }
            if (resolved == null && entity.field_70170_p != null) {
                resolved = entity.field_70170_p.func_72924_a(owner);
            }
            return DBCAOozaruTransform.isOozaruForm(resolved);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean dbca_isNativeBlueAuraType(byte auraType) {
        return auraType == 1 || auraType == 2 || auraType == 3 || auraType == 5;
    }
}
