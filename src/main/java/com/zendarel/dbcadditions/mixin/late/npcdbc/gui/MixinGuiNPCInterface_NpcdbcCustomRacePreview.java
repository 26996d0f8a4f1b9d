/*
 * Redirects the entity-render call inside GuiNPCInterface.drawNpc so that NPC previews can show a
 * selected custom race. It uses whatever overlay preview state another screen has already pushed.
 * If none is active and the open sub-GUI is an overlays editor whose form has display data, it
 * pushes a temporary state for that form and pops it afterwards. The custom-race renderer gets the
 * first try, and the original render runs when it reports false.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.gui;

import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcCustomRacePreviewRenderer;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcOverlayPreviewContext;

import kamkeel.npcdbc.client.gui.component.SubGuiOverlays;
import kamkeel.npcdbc.data.form.Form;

import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;

import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.client.gui.util.SubGuiInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = GuiNPCInterface.class, remap = false)
public abstract class MixinGuiNPCInterface_NpcdbcCustomRacePreview {

    @Shadow
    public abstract SubGuiInterface getSubGui();

    @Redirect(
        method = "drawNpc(Lnet/minecraft/entity/EntityLivingBase;IIIIFFF)V",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/entity/RenderManager;func_147940_a(Lnet/minecraft/entity/Entity;DDDFF)Z"
        ),
        remap = false,
        require = 0
    )
    private boolean dbca_renderSelectedCustomRace(RenderManager renderManager, Entity entity, double x, double y, double z, float yaw, float partialTicks) {
        // An existing preview state wins, so an outer screen's push is never replaced here.
        NpcdbcOverlayPreviewContext.State preview = NpcdbcOverlayPreviewContext.current();
        NpcdbcOverlayPreviewContext.State previous = null;
        boolean pushed = false;

        if (preview == null) {
            SubGuiInterface subGui = getSubGui();
            if (subGui instanceof SubGuiOverlays) {
                Form form = ((SubGuiOverlays) subGui).form;
                if (form != null && form.display != null) {
                    // Pushes only the form and its display, with null for the visual display, then
                    // re-reads current() so the renderer sees the new state.
                    previous = NpcdbcOverlayPreviewContext.push(null, form, form.display);
                    preview = NpcdbcOverlayPreviewContext.current();
                    pushed = true;
                }
            }
        }

        try {
            // A null preview is still passed on; the renderer's true result short-circuits the
            // default render.
            if (NpcdbcCustomRacePreviewRenderer.render(renderManager, entity, x, y, z, yaw, partialTicks, preview)) {
                return true;
            }
            return renderManager.func_147940_a(entity, x, y, z, yaw, partialTicks);
        } finally {
            // Only state this method pushed is popped, leaving any outer push intact, and this
            // happens even if rendering throws.
            if (pushed) {
                NpcdbcOverlayPreviewContext.restore(previous);
            }
        }
    }
}
