/*
 * Runs at the head of renderActionMenu and always cancels it. It points JRMCoreA.actions at the
 * DBC action list, refreshes the bio-android wheel entries for the local player, and then draws
 * ClientProxy.ACTION_MENU.
 */
package com.zendarel.dbcadditions.mixin.late.gui;

import RalveNor.JRMCore.JRMCoreA;
import RalveNor.JRMCore.JRMCoreGui;

import com.zendarel.dbcadditions.client.ClientProxy;
import com.zendarel.dbcadditions.integration.dbc.DbcActionWheelRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Global DBC actions wheel: replaces JRMCoreGui.renderActionMenu() with the DBCA action menu.
 */
@Mixin(value = JRMCoreGui.class, remap = false)
public class MixinJRMCoreGuiActionWheel {

    @Inject(method = "renderActionMenu", at = @At("HEAD"), cancellable = true)
    private void dbca_renderActionMenu(CallbackInfo ci) {
        // This is set before syncing and drawing so both steps see the DBC action list.
        JRMCoreA.actions = JRMCoreA.actionsDBC;
        try {
            EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
            // Each step swallows its own errors, so a failed sync still lets the menu draw.
            DbcActionWheelRegistry.syncBioAndroidWheelForCurrentPlayer(player);
        } catch (Throwable ignored) {
        }
        try {
            ClientProxy.ACTION_MENU.renderActionMenu();
        } catch (Throwable ignored) {
        }
        // This is reached even when drawing threw, so the original menu never appears as a
        // fallback.
        ci.cancel();
    }
}
