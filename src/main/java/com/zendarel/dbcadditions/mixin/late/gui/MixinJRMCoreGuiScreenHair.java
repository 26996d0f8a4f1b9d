/*
 * Sends JRMCore hair editing to the DBCAdditions hair studio. Opening guiID 8 without a barber
 * target replaces initGui with the studio, button 5100 on creator pages 20 to 24 opens the studio
 * with the creator as its parent, and the player-creator entity render is wrapped in a preview
 * scope. Each hook checks its own conditions and otherwise leaves JRMCore's behaviour unchanged.
 */
package com.zendarel.dbcadditions.mixin.late.gui;

import RalveNor.JRMCore.JRMCoreGuiScreen;
import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.items.ItemBarberSnC;

import com.zendarel.dbcadditions.client.gui.DBAGuiHairStudio;
import com.zendarel.dbcadditions.client.gui.HairStudioCreatorPreview;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Route DBC's scissors and player-creator hair screens to the DBCAdditions hair studio.
 */
@Mixin(value = JRMCoreGuiScreen.class, remap = false)
public abstract class MixinJRMCoreGuiScreenHair {

    @Shadow
    private static String dnsH;

    /**
     * Cancelling at HEAD means JRMCore's own initGui never builds the scissors screen.
     */
    @Inject(method = "func_73866_w_()V", at = @At("HEAD"), remap = false, require = 0, cancellable = true)
    private void dbca_openHairStudioFromScissors(CallbackInfo ci) {
        JRMCoreGuiScreen gui = (JRMCoreGuiScreen) (Object) this;
        if (gui.guiID != 8) return;
        // A barber target, or a native salon that the studio is opening itself, keeps the JRMCore
        // screen, so the studio doesn't reopen itself.
        if (ItemBarberSnC.barberTarget != null) return;
        if (DBAGuiHairStudio.isOpeningNativeHairSalon()) return;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null) return;

        mc.func_147108_a(new DBAGuiHairStudio(null, mc.field_71439_g));
        ci.cancel();
    }

    /**
     * Wraps only the creator's entity render call; every branch still renders through the same
     * RenderManager call and returns its result.
     */
    @Redirect(method = "func_110423_a(IIIFFLnet/minecraft/entity/EntityLivingBase;ZZZ)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/entity/RenderManager;func_147940_a(Lnet/minecraft/entity/Entity;DDDFF)Z",
                    remap = false),
            remap = false,
            require = 0)
    private static boolean dbca_renderCreatorHair(RenderManager manager, Entity entity, double x, double y, double z,
                                                  float yaw, float partialTick) {
        Minecraft mc = Minecraft.func_71410_x();
        // Other entities, other screens, non-zero guiIDs, creators with hair editing off, or a
        // null dnsH are rendered with no preview.
        if (mc == null || entity != mc.field_71439_g) {
            return manager.func_147940_a(entity, x, y, z, yaw, partialTick);
        }
        if (!(mc.field_71462_r instanceof JRMCoreGuiScreen)) {
            return manager.func_147940_a(entity, x, y, z, yaw, partialTick);
        }
        if (((JRMCoreGuiScreen) mc.field_71462_r).guiID != 0 || !JRMCoreGuiScreen.CanHair || dnsH == null) {
            return manager.func_147940_a(entity, x, y, z, yaw, partialTick);
        }

        // The scope is given the player's UUID, the creator hair string and the selected hair
        // slot, and it is closed in finally, so it ends even if rendering throws.
        HairStudioCreatorPreview.Scope scope = HairStudioCreatorPreview.open(entity.func_110124_au(), dnsH,
                JRMCoreGuiScreen.HairSlcted);
        try {
            return manager.func_147940_a(entity, x, y, z, yaw, partialTick);
        } finally {
            scope.close();
        }
    }

    /**
     * Runs after the creator has handled the click, so JRMCore's own handling of button 5100 is
     * not cancelled.
     */
    @Inject(method = "func_146284_a(Lnet/minecraft/client/gui/GuiButton;)V", at = @At("RETURN"), remap = false, require = 0)
    private void dbca_openHairStudio(GuiButton button, CallbackInfo ci) {
        if (button == null || button.field_146127_k != 5100) return;

        JRMCoreGuiScreen gui = (JRMCoreGuiScreen) (Object) this;
        // Acts only on pages 20 to 24 reached from creator page 0, and only when hair editing is
        // allowed.
        if (gui.guiIDprev != 0 || gui.guiID < 20 || gui.guiID > 24 || !JRMCoreGuiScreen.CanHair) return;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null) return;

        String creatorHair = null;
        // Reads the private static dnsH by reflection; on any failure or a non-String value it
        // falls back to JRMCoreH.dnsH, and creatorHair may still be null.
        try {
            java.lang.reflect.Field field = JRMCoreGuiScreen.class.getDeclaredField("dnsH");
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof String) creatorHair = (String) value;
        } catch (Throwable ignored) {
        }

        if (creatorHair == null) {
            try {
                creatorHair = JRMCoreH.dnsH;
            } catch (Throwable ignored) {
            }
        }
        // Puts the creator back on guiID 0 before it becomes the studio's parent screen; the
        // render redirect above only acts on guiID 0.
        gui.guiID = 0;
        mc.func_147108_a(new com.zendarel.dbcadditions.client.gui.DBAGuiHairStudio(gui, mc.field_71439_g, creatorHair));
    }
}
