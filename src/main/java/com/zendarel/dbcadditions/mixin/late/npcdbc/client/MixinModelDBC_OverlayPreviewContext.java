/*
 * Adjusts ModelDBC.renderOverlays for previews. At entry, the current preview state's NPC, display
 * and form are copied into the overlay context. Each overlay draw is first offered to
 * NpcdbcOverlayRenderer's custom-model path, and the stock OverlayModelRenderer runs only when
 * that path returns false.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.client;

import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcOverlayPreviewContext;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcOverlayRenderer;

import kamkeel.npcdbc.api.client.overlay.IOverlay;
import kamkeel.npcdbc.client.model.ModelDBC;
import kamkeel.npcdbc.client.render.OverlayModelRenderer;
import kamkeel.npcdbc.data.npc.DBCDisplay;
import kamkeel.npcdbc.data.overlay.OverlayContext;

import noppes.npcs.entity.EntityCustomNpc;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ModelDBC.class, remap = false)
public abstract class MixinModelDBC_OverlayPreviewContext {

    @Redirect(
        method = "renderOverlays(Lkamkeel/npcdbc/data/overlay/OverlayContext;)V",
        at = @At(
            value = "INVOKE",
            target = "Lkamkeel/npcdbc/client/render/OverlayModelRenderer;render(Lkamkeel/npcdbc/api/client/overlay/IOverlay$Type;Lkamkeel/npcdbc/data/overlay/OverlayContext;)V"
        ),
        remap = false,
        require = 0
    )
    private static void dbca_renderOverlayOnReplacementModel(IOverlay.Type type, OverlayContext context) {
        // A true result skips the stock draw for this overlay type, and false keeps the original
        // behaviour.
        if (!NpcdbcOverlayRenderer.renderCustomModelOverlay(type, context)) {
            OverlayModelRenderer.render(type, context);
        }
    }

    /**
     * Runs at the head, so every overlay drawn in this call sees the preview values.
     */
    @Inject(method = "renderOverlays(Lkamkeel/npcdbc/data/overlay/OverlayContext;)V",
            at = @At("HEAD"),
            remap = false,
            require = 0)
    private static void dbca_applyPreviewForm(OverlayContext context, CallbackInfo ci) {
        NpcdbcOverlayPreviewContext.State preview = NpcdbcOverlayPreviewContext.current();
        // Without an active preview state or a context, the context stays as the caller built it.
        if (preview == null || context == null) { return; }

        DBCDisplay display = preview.display;
        // NPC and display are swapped in only for NPC contexts whose preview display holds an
        // EntityCustomNpc. The (Object) casts let the instanceof test and cast compile whatever
        // the field's declared type.
        if (context.isNPC && display != null && (Object)display.npc instanceof EntityCustomNpc) {
            context.npc = (EntityCustomNpc)(Object)display.npc;
            context.display = display;
        }

        // A null preview form leaves the context's own form in place.
        if (preview.form != null) {
            context.form = preview.form;
        }
    }
}
