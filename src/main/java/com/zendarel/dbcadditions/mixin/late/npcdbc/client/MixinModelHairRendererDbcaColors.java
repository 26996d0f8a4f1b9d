/*
 * Wraps each ModelHairRenderer render so hair preview colors can override the GL color for that
 * part. At entry the helper is notified, and outside a tint pass a non-negative color is applied
 * after saving the current color attribute. At return the saved state is popped and the helper is
 * notified again. Each glCallList inside the render goes through the helper instead of being
 * called directly.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.client;

import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcHairPreviewColors;

import kamkeel.npcdbc.client.ColorMode;
import kamkeel.npcdbc.client.model.ModelDBC;
import kamkeel.npcdbc.client.model.part.hair.DBCHair;
import kamkeel.npcdbc.client.model.part.hair.ModelHairRenderer;

import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ModelHairRenderer.class, remap = false)
public abstract class MixinModelHairRendererDbcaColors {
    /**
     * Set only when a push happened at entry, so the pop at return matches exactly one push.
     */
    @Unique private boolean dbca$colorStatePushed;

    @Inject(method = "func_78785_a(F)V",
            at = @At("HEAD"),
            remap = false,
            require = 0)
    private void dbca$applyLockColor(float scale, CallbackInfo ci) {
        NpcdbcHairPreviewColors.beforeRender((ModelHairRenderer)(Object)this);
        // During a tint pass no color is pushed, and the return hook then has nothing to pop.
        if (NpcdbcHairPreviewColors.isTintPass()) { return; }

        int color = NpcdbcHairPreviewColors.colorFor((ModelHairRenderer)(Object)this);
        // A negative color means no override for this part.
        if (color < 0) { return; }

        DBCHair model = NpcdbcHairPreviewColors.activeModel();
        // Alpha comes from the active hair model's base, and is 1.0 when there is no model or
        // base.
        float alpha = model != null && model.base != null ? model.base.alpha : 1.0F;
        // Pushing GL_CURRENT_BIT saves the current color, so the pop at return restores it for
        // later parts.
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT);
        this.dbca$colorStatePushed = true;
        // The shared ModelDBC.isHurt flag is passed along with the chosen color and alpha.
        ColorMode.applyModelColor(color, alpha, ModelDBC.isHurt);
    }

    @Inject(method = "func_78785_a(F)V",
            at = @At("RETURN"),
            remap = false,
            require = 0)
    private void dbca$restoreLockColor(float scale, CallbackInfo ci) {
        try {
            if (this.dbca$colorStatePushed) {
                // The flag is cleared before popping, so the next render starts from a clean
                // state.
                this.dbca$colorStatePushed = false;
                GL11.glPopAttrib();
            }
        } finally {
            // The finally block makes afterRender run even if the pop throws, keeping it paired
            // with beforeRender.
            NpcdbcHairPreviewColors.afterRender((ModelHairRenderer)(Object)this);
        }
    }

    @Redirect(method = "func_78785_a(F)V",
            at = @At(value = "INVOKE", target = "Lorg/lwjgl/opengl/GL11;glCallList(I)V", remap = false),
            remap = false,
            require = 0)
    private void dbca$renderProfilePaint(int displayList) {
        // Replaces the direct list call; the helper gets this renderer and the list id and does
        // the drawing itself.
        NpcdbcHairPreviewColors.renderDisplayList((ModelHairRenderer)(Object)this, displayList);
    }
}
