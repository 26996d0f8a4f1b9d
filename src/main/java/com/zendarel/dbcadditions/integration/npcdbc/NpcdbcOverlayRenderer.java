/*
 * Draws NPCDBC's overlays on a player's JRMCore biped model by calling ModelDBC.renderOverlays
 * through reflection. render builds an OverlayContext from the player's DBCData and any preview
 * form from NpcdbcOverlayPreviewContext. When a custom renderer is given, it puts that renderer
 * and a preview pass into thread-locals for the length of the call. Calls to
 * renderCustomModelOverlay made on the same thread in that window hand overlays without their own
 * renderer to the custom renderer, and they record whether the preview form's chain was reached.
 * If the chain was not reached, render draws it through renderFormOverlayFallback, then restores
 * the GL state and the earlier thread-local values.
 */
package com.zendarel.dbcadditions.integration.npcdbc;

import RalveNor.JRMCore.entity.ModelBipedBody;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import kamkeel.npcdbc.api.Color;
import kamkeel.npcdbc.api.client.overlay.IOverlay;
import kamkeel.npcdbc.client.model.ModelDBC;
import kamkeel.npcdbc.data.dbcdata.DBCData;
import kamkeel.npcdbc.data.form.Form;
import kamkeel.npcdbc.data.overlay.Overlay;
import kamkeel.npcdbc.data.overlay.OverlayChain;
import kamkeel.npcdbc.data.overlay.OverlayContext;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;

/**
 * Client-side forwarder into NPCDBC's overlay rendering in ModelDBC, optionally
 * routing model overlays to a custom renderer.
 */
public final class NpcdbcOverlayRenderer {
    /**
     * Receives one leaf body-part type at a time, after renderCustomType has split the group types
     * and applied the disable and berserk checks.
     */
    public interface CustomRenderer {
        void render(IOverlay.Type type, OverlayContext context);
    }

    private static final Logger LOG = LogManager.getLogger("DBCAdditions-NPCDBC-Overlays");
    private static boolean loggedFailure;
    /**
     * Kept per thread and saved and restored around each render, so a nested render call leaves
     * the outer call's renderer in place.
     */
    private static final ThreadLocal<CustomRenderer> CUSTOM_RENDERER = new ThreadLocal<CustomRenderer>();
    private static final ThreadLocal<PreviewPass> PREVIEW_PASS = new ThreadLocal<PreviewPass>();

    /**
     * Pairs the preview form's chain with a flag that renderCustomModelOverlay sets, which decides
     * whether render must draw the chain itself.
     */
    private static final class PreviewPass {
        final OverlayChain formChain;
        boolean formChainRendered;

        PreviewPass(OverlayChain formChain) {
            this.formChain = formChain;
        }
    }

    private NpcdbcOverlayRenderer() {
    }

    public static void render(EntityPlayer player, Object model) {
        render(player, model, null);
    }

    public static void render(EntityPlayer player, Object model, CustomRenderer customRenderer) {
        // Only ModelBipedBody models are handled; a null player or any other model draws nothing.
        if (player == null || !(model instanceof ModelBipedBody)) {
            return;
        }
        try {
            NpcdbcOverlayPreviewContext.State preview = NpcdbcOverlayPreviewContext.current();
            DBCData data = DBCData.get(player);
            if (data == null) {
                // A player without DBCData still gets a context, built from a fresh instance.
                data = new DBCData(player);
            }
            OverlayContext context = OverlayContext.from(data);
            context.model = (ModelBipedBody) model;
            Form previewForm = preview == null ? null : preview.form;
            // A preview state that carries no Form is resolved through its formDisplay instead.
            if (previewForm == null && preview != null) {
                previewForm = NpcdbcOverlayPreviewContext.formFor(preview.formDisplay);
            }
            PreviewPass previousPass = PREVIEW_PASS.get();
            PreviewPass previewPass = null;
            OverlayChain formChain = overlayChain(previewForm);
            // The preview pass and context.form are set only when there is both a custom renderer
            // and a readable overlay chain; otherwise NPCDBC renders with the context as built.
            if (customRenderer != null && formChain != null) {
                context.form = previewForm;
                previewPass = new PreviewPass(formChain);
                PREVIEW_PASS.set(previewPass);
            }
            CustomRenderer previousRenderer = CUSTOM_RENDERER.get();
            if (customRenderer != null) {
                CUSTOM_RENDERER.set(customRenderer);
            }
            // Everything NPCDBC or the fallback changes in GL state and the matrix is undone in
            // the finally block.
            GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
            GL11.glPushMatrix();
            try {
                Class<?> modelClass = Class.forName("kamkeel.npcdbc.client.model.ModelDBC");
                Method renderOverlays = modelClass.getMethod("renderOverlays", OverlayContext.class);
                renderOverlays.invoke(null, context);
                // If NPCDBC never passed the preview chain to renderCustomModelOverlay, the
                // previewed form's overlays are drawn here instead.
                if (previewPass != null && !previewPass.formChainRendered) {
                    renderFormOverlayFallback(context, previewPass.formChain, customRenderer);
                }
            } finally {
                GL11.glPopMatrix();
                GL11.glPopAttrib();
                // Restoring the earlier values instead of clearing them keeps an outer render call
                // working after a nested one returns.
                if (previousRenderer == null) {
                    CUSTOM_RENDERER.remove();
                } else {
                    CUSTOM_RENDERER.set(previousRenderer);
                }
                if (previousPass == null) {
                    PREVIEW_PASS.remove();
                } else {
                    PREVIEW_PASS.set(previousPass);
                }
            }
        } catch (Throwable t) {
            // Any failure, including a missing class or method, ends the draw silently; the flag
            // only records that one happened.
            if (!loggedFailure) {
                loggedFailure = true;
            }
        }
    }

    /**
     * True means the custom renderer took the overlay. False tells the caller to draw it itself:
     * no renderer installed, a null type, context or overlay, or an overlay with its own renderer.
     */
    public static boolean renderCustomModelOverlay(IOverlay.Type type, OverlayContext context) {
        CustomRenderer renderer = CUSTOM_RENDERER.get();
        if (renderer == null || type == null || context == null || context.overlay == null || context.overlay.renderer != null) {
            return false;
        }
        PreviewPass pass = PREVIEW_PASS.get();
        // The preview chain is matched by reference, and marking it skips the fallback in render.
        if (pass != null && context.chain == pass.formChain) {
            pass.formChainRendered = true;
        }
        renderCustomType(type, context, renderer);
        return true;
    }

    private static void renderFormOverlayFallback(OverlayContext context, OverlayChain chain, CustomRenderer renderer) {
        // Handles one chain the way a normal pass would: a disabled chain or a failed condition
        // skips everything, while disabled or failing overlays are skipped one by one.
        if (context == null || chain == null || renderer == null || !chain.isEnabled()) return;
        if (chain.condition != null && !chain.checkCondition(context)) return;
        for (Overlay overlay : chain.overlays) {
            if (overlay == null || !overlay.isEnabled()) continue;
            if (overlay.condition != null && !overlay.checkCondition(context)) continue;
            // The context is pointed at this chain and overlay first, because the texture and
            // color calls below read it.
            context.chain = chain;
            context.overlay = overlay;
            overlay.chain = chain;
            context.texture = overlay.getTexture();
            // The texture starts as the overlay's own, is replaced by applyTexture when that is
            // non-null, and then goes through matchTexture; a null result or a failed bind skips
            // the overlay.
            String texture = overlay.applyTexture(context);
            if (texture != null) context.texture = texture;
            context.texture = Overlay.matchTexture(context, context.texture);
            if (context.texture == null || !bindTexture(context.texture)) continue;
            context.color = context.color(overlay.colorType);
            Color color = overlay.applyColor(context);
            if (color != null) context.color = color;
            GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_COLOR_BUFFER_BIT
                    | GL11.GL_ENABLE_BIT | GL11.GL_TEXTURE_BIT);
            try {
                GL11.glEnable(GL11.GL_TEXTURE_2D);
                GL11.glEnable(GL11.GL_BLEND);
                GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
                GL11.glEnable(GL11.GL_ALPHA_TEST);
                // With the 0.001 threshold, only fragments whose alpha is at or below it are
                // discarded, so faint pixels still blend.
                GL11.glAlphaFunc(GL11.GL_GREATER, 0.001F);
                context.glColor(context.color);
                // Overlays with their own renderer draw themselves; the rest are split by type and
                // go to the custom renderer.
                if (overlay.renderer != null) {
                    overlay.render(context);
                } else {
                    renderCustomType(overlay.getType(), context, renderer);
                }
            } finally {
                GL11.glPopAttrib();
            }
        }
    }

    private static OverlayChain overlayChain(Form form) {
        if (form == null || form.display == null) return null;
        try {
            // The public overlays field of the form's display is read reflectively; a missing
            // field or a value of another type gives null, and then no preview pass is made.
            Field field = form.display.getClass().getField("overlays");
            Object value = field.get(form.display);
            return value instanceof OverlayChain ? (OverlayChain) value : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean bindTexture(String texture) {
        try {
            Method method = ModelDBC.class.getMethod("bindTexture", String.class);
            Object result = method.invoke(null, texture);
            // Only a Boolean.TRUE result counts as bound; false, null or any other value goes on
            // to the texture manager.
            if (Boolean.TRUE.equals(result)) return true;
        } catch (Throwable ignored) {
            // Fall back to Minecraft's texture manager below.
        }
        try {
            Minecraft minecraft = Minecraft.func_71410_x();
            if (minecraft == null || minecraft.func_110434_K() == null) return false;
            minecraft.func_110434_K().func_110577_a(new ResourceLocation(texture));
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Group types recurse: ALL becomes Face, Arms, Legs and Chest, Arms becomes both arms, and
     * Legs becomes both legs. Each step checks typeDisabled again. So ALL with nothing disabled
     * makes six renderer calls: Face, RightArm, LeftArm, RightLeg, LeftLeg and Chest.
     */
    private static void renderCustomType(IOverlay.Type type, OverlayContext context, CustomRenderer renderer) {
        if (type == null || context.typeDisabled(type)) return;
        if (type == IOverlay.Type.ALL) {
            renderCustomType(IOverlay.Type.Face, context, renderer);
            renderCustomType(IOverlay.Type.Arms, context, renderer);
            renderCustomType(IOverlay.Type.Legs, context, renderer);
            renderCustomType(IOverlay.Type.Chest, context, renderer);
            return;
        }
        if (type == IOverlay.Type.Arms) {
            renderCustomType(IOverlay.Type.RightArm, context, renderer);
            renderCustomType(IOverlay.Type.LeftArm, context, renderer);
            return;
        }
        if (type == IOverlay.Type.Legs) {
            renderCustomType(IOverlay.Type.RightLeg, context, renderer);
            renderCustomType(IOverlay.Type.LeftLeg, context, renderer);
            return;
        }
        // Face parts are dropped when Face as a whole is disabled, even if the part itself is not.
        if ((type == IOverlay.Type.Face || type == IOverlay.Type.Eyebrows || type == IOverlay.Type.EyeWhite
                || type == IOverlay.Type.LeftEye || type == IOverlay.Type.RightEye || type == IOverlay.Type.Nose
                || type == IOverlay.Type.Mouth) && context.typeDisabled(IOverlay.Type.Face)) {
            return;
        }
        // While berserk, the eye white and both eyes are never drawn.
        if ((type == IOverlay.Type.EyeWhite || type == IOverlay.Type.LeftEye || type == IOverlay.Type.RightEye) && context.berserk()) {
            return;
        }
        renderer.render(type, context);
    }
}
