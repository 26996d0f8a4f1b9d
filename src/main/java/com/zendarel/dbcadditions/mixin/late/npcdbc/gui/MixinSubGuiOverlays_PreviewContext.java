/*
 * Wraps each draw of NPC-DBC's overlay editor in an overlay preview context for the edited form.
 * The context is pushed at the start of the draw and restored at its return, so rendering inside
 * the editor can find the form and its display. The previous context state is saved in a field and
 * put back afterwards.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.gui;

import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcOverlayPreviewContext;

import kamkeel.npcdbc.client.gui.component.SubGuiOverlays;
import kamkeel.npcdbc.data.form.Form;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SubGuiOverlays.class, remap = false)
public abstract class MixinSubGuiOverlays_PreviewContext
{
    @Shadow public Form form;

    /**
     * Holds the context state from before the push, so the restore brings back whatever was active
     * before this draw.
     */
    @Unique private NpcdbcOverlayPreviewContext.State dbca_previousOverlayPreview;
    /**
     * Set only when a push happened, so the return hook does not restore a context this draw never
     * pushed.
     */
    @Unique private boolean dbca_overlayPreviewPushed;

    @Inject(
            method = "func_73863_a(IIF)V",
            at = @At("HEAD"),
            remap = false,
            require = 0
    )
    private void dbca_pushOverlayEditorPreview(int mouseX, int mouseY, float partialTicks, CallbackInfo ci)
    {
        // When there is no form, nothing is pushed and the flag stays false, so the return hook
        // does nothing.
        if (form == null) return;

        dbca_previousOverlayPreview = NpcdbcOverlayPreviewContext.push(null, form, form.display);
        dbca_overlayPreviewPushed = true;
    }

    @Inject(
            method = "func_73863_a(IIF)V",
            at = @At("RETURN"),
            remap = false,
            require = 0
    )
    private void dbca_popOverlayEditorPreview(int mouseX, int mouseY, float partialTicks, CallbackInfo ci)
    {
        if (!dbca_overlayPreviewPushed) return;

        NpcdbcOverlayPreviewContext.restore(dbca_previousOverlayPreview);
        // Both fields are reset so the next frame starts clean.
        dbca_previousOverlayPreview = null;
        dbca_overlayPreviewPushed = false;
    }
}
