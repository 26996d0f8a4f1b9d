/*
 * Draws a colored outline around a Bio-Android player model, or around just its right arm, using
 * the color, alpha and size read by reflection from an npcdbc outline definition. Both public
 * entry points funnel into one private render method. That method resolves an OutlineStyle,
 * computes a scale factor and picks a path. Full-body passes outside the GUI use a two-pass
 * stencil silhouette when the framebuffer has stencil bits; every other pass draws a scaled shell
 * with front faces culled. All GL attributes and the matrix are pushed before drawing and popped
 * in a finally block, so the caller's state is restored even when drawing throws.
 */
package com.zendarel.dbcadditions.client.render;

import RalveNor.JBRA.ModelBipedDBC;
import RalveNor.JBRA.RenderPlayerJBRA;

import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.player.EntityPlayer;

import org.lwjgl.opengl.GL11;

/**
 * Client-side outline for Bio-Android body renderers.
 *
 * <p>The first pass writes the mesh into the stencil buffer; the second pass draws a slightly
 * scaled copy only where the main mesh did not pass the stencil test, so the outline stays around
 * the outside silhouette.
 */
public final class BioAndroidOutlineRenderer {
    private BioAndroidOutlineRenderer() {}

    private static long lastLogMs = 0;

    public static void render(RenderPlayerJBRA renderer, EntityPlayer player, int stage, int outlineId, boolean gui) {
        render(renderer, player, stage, outlineId, gui, false);
    }

    public static void render(RenderPlayerJBRA renderer, EntityPlayer player, int stage, int outlineId, boolean gui, boolean forceWhenMissing) {
        if (renderer == null || player == null) return;
        render(renderer.modelMain, stage, outlineId, gui, forceWhenMissing, false, true);
    }

    public static void renderArm(ModelBipedDBC model, int stage, int outlineId, boolean gui, boolean forceWhenMissing) {
        render(model, stage, outlineId, gui, forceWhenMissing, true, false);
    }

    private static void render(ModelBipedDBC model, int stage, int outlineId, boolean gui, boolean forceWhenMissing, boolean armOnly, boolean logTrace) {
        if (model == null) return;
        // stages 26..28 draw using max tail path; keep outline mesh consistent
        int effectiveStage = stage;
        OutlineStyle style = OutlineStyle.fromNpcdbc(outlineId, forceWhenMissing);
        if (!style.enabled) return;
        if (logTrace) {
            try {
                long nowMs = System.currentTimeMillis();
                if (nowMs - lastLogMs > 5_000L) {
                    lastLogMs = nowMs;
                }
            } catch (Throwable ignored) {
            }
        }

        // Scale grows with the outline size, but size is capped at 2: size 1 gives 1.04, size 0.5
        // gives 1.03, and size 2 or more gives 1.06. fromNpcdbc never returns a size of 0 or less,
        // so the shell is always at least slightly larger than the model.
        final float s = 1.02f + 0.02f * Math.min(2, style.size);

        // The early return on the stencil path still runs the finally block, so the stencil,
        // blend, cull and depth changes made there are undone by glPopAttrib.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glPushMatrix();
        // Any failure while drawing is swallowed here, so a broken outline never aborts the
        // surrounding player render.
        try {
            // Full-body passes outside the GUI use the stencil silhouette; arm and GUI passes draw a
            // scaled shell instead.
            if (!armOnly && !gui && hasStencilBuffer()) {
                renderStencilOutline(model, stage, style, s);
                return;
            }

            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glDisable(GL11.GL_LIGHTING);

            if (gui) {
                GL11.glEnable(GL11.GL_DEPTH_TEST);
                // In the GUI, the shell is depth-tested against the already drawn model but writes
                // no depth, so it cannot hide later GUI geometry.
                GL11.glDepthMask(false);
                GL11.glDepthFunc(GL11.GL_LEQUAL);
            }

            GL11.glEnable(GL11.GL_CULL_FACE);
            // Culling front faces leaves only the inside of the enlarged shell visible, so it
            // shows as a rim around the model instead of covering it.
            GL11.glCullFace(GL11.GL_FRONT);

            GL11.glColor4f(style.r, style.g, style.b, style.a);
            GL11.glScalef(s, s, s);
            if (armOnly) {
                safeRenderArm(model);
            } else {
                renderFullModel(model, effectiveStage);
            }
        } catch (Throwable ignored) {
        } finally {
            GL11.glPopMatrix();
            GL11.glPopAttrib();
        }
    }

    /**
     * Any GL error during the query is treated as "no stencil", which sends full-body passes down
     * the scaled-shell path.
     */
    private static boolean hasStencilBuffer() {
        try {
            return GL11.glGetInteger(GL11.GL_STENCIL_BITS) > 0;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Must run inside render's pushed attribute state, because it leaves depth mask, blend, cull
     * and color state changed and relies on glPopAttrib to restore them.
     */
    private static void renderStencilOutline(ModelBipedDBC model, int stage, OutlineStyle style, float s) {
        GL11.glEnable(GL11.GL_STENCIL_TEST);
        GL11.glClearStencil(0);
        // Clearing the whole stencil buffer to 0 means only pixels written in pass 1 can hold the
        // reference value 1.
        GL11.glClear(GL11.GL_STENCIL_BUFFER_BIT);

        // Pass 1 — main mesh: depth write, stencil only, no color.
        GL11.glStencilMask(0xff);
        GL11.glStencilFunc(GL11.GL_ALWAYS, 1, 0xff);
        // REPLACE on depth pass stores 1 only where a model fragment survives the depth test, so
        // parts hidden behind world geometry do not block the outline.
        GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_REPLACE);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(true);
        GL11.glColorMask(false, false, false, false);
        renderFullModel(model, stage);
        GL11.glColorMask(true, true, true, true);

        // Pass 2 — draw only outside the mesh (stencil != 1), depth off so the shell is not occluded.
        GL11.glStencilMask(0x00);
        // Pixels marked 1 by the main mesh are rejected, so only the part of the scaled copy that
        // falls outside the silhouette is colored.
        GL11.glStencilFunc(GL11.GL_NOTEQUAL, 1, 0xff);
        GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(false);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glEnable(GL11.GL_CULL_FACE);
        GL11.glCullFace(GL11.GL_FRONT);
        GL11.glColor4f(style.r, style.g, style.b, style.a);
        // The extra push limits the scale to the second pass, so the stencil pass and anything
        // after it use the unscaled matrix.
        GL11.glPushMatrix();
        try {
            GL11.glScalef(s, s, s);
            renderFullModel(model, stage);
        } finally {
            GL11.glPopMatrix();
        }

        GL11.glDisable(GL11.GL_STENCIL_TEST);
    }

    /**
     * Failures in a single named part are swallowed, so a missing hair or tail part does not stop
     * the remaining parts from drawing.
     */
    private static void safeRender(ModelBipedDBC model, String part) {
        try { model.renderHairs(0.0625F, part); } catch (Throwable ignored) {}
    }

    /**
     * When the new-model renderer reports that it handled this stage, the legacy parts are
     * skipped. renderBody is not guarded, so an exception there reaches render's catch.
     */
    private static void renderFullModel(ModelBipedDBC model, int stage) {
        if (BioAndroidNewModelRenderer.renderGeometryForStage(model, stage)) return;
        model.renderBody(0.0625F);
        safeRender(model, "bioheadsemi");
        safeRender(model, "biowings");
        // Stages 26 to 28 draw the max tail pair, and every other stage draws the regular tail
        // pair.
        if (stage >= 26 && stage <= 28) {
            safeRender(model, "biotailmax");
            safeRender(model, "biotailmax2");
        } else {
            safeRender(model, "biotail");
            safeRender(model, "biotail2");
        }
        safeRender(model, "EYEBASE");
        safeRender(model, "EYELEFT");
        safeRender(model, "EYERIGHT");
    }

    private static void safeRenderArm(ModelBipedDBC model) {
        try {
            ModelRenderer ra = model.RA;
            // A null right arm draws nothing rather than failing.
            if (ra != null) ra.func_78785_a(0.0625F);
        } catch (Throwable ignored) {
            // Outline path is best-effort; never disturb the normal arm renderer.
        }
    }

    /**
     * Immutable result of resolving an outline id. When enabled is false, render returns before
     * touching any GL state.
     */
    private static final class OutlineStyle {
        final boolean enabled;
        final float r;
        final float g;
        final float b;
        final float a;
        final float size;

        private OutlineStyle(boolean enabled, float r, float g, float b, float a, float size) {
            this.enabled = enabled;
            this.r = r;
            this.g = g;
            this.b = b;
            this.a = a;
            this.size = size;
        }

        static OutlineStyle fromNpcdbc(int outlineId, boolean forceWhenMissing) {
            // A negative id disables the outline unless the caller forces it. A forced, negative
            // id skips the lookup and uses the defaults below.
            if (outlineId < 0 && !forceWhenMissing) return new OutlineStyle(false, 0, 0, 0, 0, 0);

            float r = 0.75f;
            float g = 0.90f;
            float b = 1.0f;
            float a = 0.80f;
            float size = 1.0f;

            try {
                Object o = (outlineId >= 0) ? tryGetNpcdbcOutline(outlineId) : null;

                if (o != null) {
                    try {
                        // Only a boxed Float is accepted, so a size field of any other type leaves
                        // the default of 1.
                        Object szObj = o.getClass().getField("size").get(o);
                        if (szObj instanceof Float) size = (Float) szObj;
                    } catch (Throwable ignored) {
                    }

                    Object oc = null;
                    try {
                        oc = o.getClass().getField("outerColor").get(o);
                    } catch (Throwable ignored) {
                    }
                    // innerColor is used only when outerColor is missing or null.
                    if (oc == null) {
                        try {
                            oc = o.getClass().getField("innerColor").get(o);
                        } catch (Throwable ignored) {
                        }
                    }

                    if (oc != null) {
                        try {
                            Object c = oc.getClass().getField("color").get(oc);
                            if (c instanceof Integer) {
                                int argb = (Integer) c;
                                // The top byte of the int is ignored. For example, 0xFF8000 gives
                                // r = 1.0, g = 128/255 ≈ 0.502 and b = 0.
                                r = ((argb >> 16) & 0xFF) / 255.0f;
                                g = ((argb >> 8) & 0xFF) / 255.0f;
                                b = (argb & 0xFF) / 255.0f;
                            }
                        } catch (Throwable ignored) {
                        }
                        try {
                            Object al = oc.getClass().getField("alpha").get(oc);
                            if (al instanceof Float) {
                                float oa = (Float) al;
                                // Negative alphas keep the default. An alpha of exactly 0 is
                                // accepted here but reset to 0.80 by the check below.
                                if (oa >= 0) a = oa;
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }
            } catch (Throwable ignored) {
            }

            if (a <= 0) a = 0.80f;
            if (size <= 0) size = 1.0f;
            return new OutlineStyle(true, r, g, b, a, size);
        }

        /**
         * Looks up the controller through a static getInstance method, falling back to a static
         * Instance field, then calls get(int). Any missing class, member or failed call returns
         * null, which leaves the default style.
         */
        private static Object tryGetNpcdbcOutline(int outlineId) {
            try {
                Class<?> ocCls = Class.forName("kamkeel.npcdbc.controllers.OutlineController");

                Object oc = null;
                try { oc = ocCls.getMethod("getInstance").invoke(null); } catch (Throwable ignored) {}
                if (oc == null) {
                    try { oc = ocCls.getField("Instance").get(null); } catch (Throwable ignored) {}
                }
                if (oc == null) return null;

                try { return ocCls.getMethod("get", int.class).invoke(oc, outlineId); } catch (Throwable ignored) {}
                return null;
            } catch (Throwable ignored) {
                return null;
            }
        }
    }
}
