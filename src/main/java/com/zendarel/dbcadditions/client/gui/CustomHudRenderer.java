package com.zendarel.dbcadditions.client.gui;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.client.DBCAClientHealthCache;
import com.zendarel.dbcadditions.client.DBCAClientKiCache;
import com.zendarel.dbcadditions.utils.DBCANumberFormat;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.math.BigInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.opengl.GL11;

public final class CustomHudRenderer extends Gui {

    /**
     * A single Gui instance is needed because func_73729_b is an instance method of Gui.
     */
    private static final CustomHudRenderer INSTANCE = new CustomHudRenderer();

    // ─── Textures ─────────────────────────────────────────────────────────
    private static final ResourceLocation HUD_TEXTURE = new ResourceLocation(
        "dbcadditions", "gui/hud.png"
    );
    private static final ResourceLocation HEALTH_TEXTURE = new ResourceLocation(
        "dbcadditions", "gui/health.png"
    );
    private static final ResourceLocation STAMINA_TEXTURE = new ResourceLocation(
        "dbcadditions", "gui/stamina.png"
    );
    private static final ResourceLocation ENERGY_TEXTURE = new ResourceLocation(
        "dbcadditions", "gui/energy.png"
    );

    /**
     * Divisor for the HUD scale. The HUD is laid out in 256×256 texture pixels.
     */
    private static final int TEX_SIZE = 256; // HUD PNG is a 256×256 texture

    // ══════════════════════════════════════════════════════════════════════
    //  STAT BAR ASSETS
    //
    //  Each bar PNG is a large texture ("maximum size").
    //  only a small portion of it is actually drawn
    //
    //  How bars work:
    //    1. UV_X, UV_Y = corner of the visible window INSIDE the texture
    //    2. BAR_W, BAR_H = how big the window is inside the texture
    //    3. The percentage (0.0 → 1.0) slides a sub-region across that window
    // ══════════════════════════════════════════════════════════════════════

    // ── HEALTH BAR: window is 187×16 pixels ──
    private static final int HEALTH_UV_X   = 0;
    private static final int HEALTH_UV_Y   = 48;
    private static final int HEALTH_BAR_W  = 187;
    private static final int HEALTH_BAR_H  = 16;

    // ── STAMINA BAR: window is 195×5 pixels ──
    private static final int STAMINA_UV_X  = 16;   // change if your stamina PNG has the bar higher/lower
    private static final int STAMINA_UV_Y  = 70;     // change if... same as above
    private static final int STAMINA_BAR_W = 195;
    private static final int STAMINA_BAR_H = 5;

    // ── ENERGY BAR: window is 57×13 pixels ──
    private static final int ENERGY_UV_X   = 28;
    private static final int ENERGY_UV_Y   = 80;
    private static final int ENERGY_BAR_W  = 57;
    private static final int ENERGY_BAR_H  = 13;

    // ══════════════════════════════════════════════════════════════════════
    //  SCREEN STAT BAR POSITIONS
    //
    //  Where each bar's TOP-LEFT corner starts on your screen (scaled pixels).
    //  Adjust these to match where the bars are on YOUR hud.png.
    //
    //  HOW TO FIND THE RIGHT VALUES:
    //    → Screen X = where the left edge of the bar starts
    //    → Screen Y = how far from top the bar starts
    // ══════════════════════════════════════════════════════════════════════

    private static final int HEALTH_HUD_X   = 60;
    private static final int HEALTH_HUD_Y   = 71;
    private static final int STAMINA_HUD_X  = 53;
    private static final int STAMINA_HUD_Y  = 89;
    private static final int ENERGY_HUD_X   = 9;
    private static final int ENERGY_HUD_Y   = 105;

    // ── Text color ───────────────────────────────────────────────────────
    //  Gold text that turns red when a stat is low.
    private static final int TEXT_COLOR     = 0xFFD700; // gold
    private static final int TEXT_COLOR_LOW = 0xFF4444; // red

    // ══════════════════════════════════════════════════════════════════════
    //  PLAYER HEAD
    //
    //  3D player model rendered inside the HUD.
    //  Scale controls how big it looks → increase = zooms in on character
    // ══════════════════════════════════════════════════════════════════════

    private static final int   HEAD_HUD_X   = 45;
    private static final int   HEAD_HUD_Y   = 72;
    private static final float HEAD_SCALE   = 49.0F;

    // ── Per-frame debounce ───────────────────────────────────────────────
    //  Guards against drawing the HUD more than once per frame.
    private static boolean renderedThisFrame = false;

    private CustomHudRenderer() {}

    // Called by the event wrapper once per game-loop frame
    public static void resetFrame() { renderedThisFrame = false; }

    // ══════════════════════════════════════════════════════════════════════
    //  MAIN RENDER
    // ══════════════════════════════════════════════════════════════════════

    public static void render() {
        if (!DBCAConfig.CustomHudEnabled) return;
        // The flag only stops a second render() call made without a resetFrame() in between.
        if (renderedThisFrame) return;
        renderedThisFrame = true;

        Minecraft mc = Minecraft.func_71410_x();
        // Returns before any GL state is touched, so nothing needs restoring when there is no
        // player.
        if (mc.field_71439_g == null) return;
        FontRenderer fr = mc.field_71466_p;

        // ── 1. Grab all stat values from the client cache ────────────────
        BigInteger curBody    = DBCAClientHealthCache.getCurBody();
        BigInteger maxBody    = DBCAClientHealthCache.getMaxBody();
        BigInteger curSta     = DBCAClientHealthCache.getCurStamina();
        BigInteger maxSta     = DBCAClientHealthCache.getMaxStamina();

        BigInteger curKiBd    = DBCAClientKiCache.getCurKi();
        BigInteger maxKiBd    = DBCAClientKiCache.getMaxKi();
        BigInteger curEnBd    = DBCAClientHealthCache.getCurEnergy();
        BigInteger maxEnBd    = DBCAClientHealthCache.getMaxEnergy();

        // If the server hasn't sent a Ki value yet, fall back to energy
        if (curKiBd.signum() <= 0 && curEnBd.signum() > 0) { curKiBd = curEnBd; }
        if (maxKiBd.signum() <= 0 && maxEnBd.signum() > 0) { maxKiBd = maxEnBd; }

        // ── 2. Set up the 2D overlay projection ──────────────────────────
        mc.field_71460_t.func_78478_c();

        // ── 3. Set up OpenGL for 2D HUD drawing ──────────────────────────
        // Read position + scale live from config — no restart needed
        int hudX  = DBCAConfig.HudX;
        int hudY  = DBCAConfig.HudY;
        int hudW  = DBCAConfig.HudWidth;
        int hudH  = DBCAConfig.HudHeight;

        // Every HUD coordinate below is in the 256×256 texture space. Example: HudWidth 128 gives
        // scaleX 0.5, so texture x 249 lands at hudX + 124.
        float scaleX = (float) hudW / TEX_SIZE;
        float scaleY = (float) hudH / TEX_SIZE;

        GL11.glPushMatrix();
        GL11.glTranslatef(hudX, hudY, 0);
        GL11.glScalef(scaleX, scaleY, 1);

        GL11.glColor4f(1, 1, 1, 1);

        // Alpha blending — needed for transparent PNG pixels
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GL11.glAlphaFunc(GL11.GL_GREATER, 0.1f);

        // ── 4. Background frame 
        mc.func_110434_K().func_110577_a(HUD_TEXTURE);
        // The full 256×256 frame is drawn at the origin. The glScalef above stretches it to
        // HudWidth × HudHeight.
        INSTANCE.func_73729_b(0, 0, 0, 0, 256, 256); // draw the whole texture at (0,0)

        // ── 5. Fill the three stat bars ──────────────────────────────────

        // HEALTH BAR — filled based on curBody/maxBody
        float healthPct = pct(curBody, maxBody);
        drawBarFill(HEALTH_TEXTURE,  HEALTH_HUD_X,  HEALTH_HUD_Y,
                    HEALTH_UV_X,     HEALTH_UV_Y,
                    HEALTH_BAR_W,    HEALTH_BAR_H,   healthPct);

        // STAMINA BAR — filled based on curSta/maxSta
        float staminaPct = pct(curSta, maxSta);
        drawBarFill(STAMINA_TEXTURE, STAMINA_HUD_X, STAMINA_HUD_Y,
                    STAMINA_UV_X,    STAMINA_UV_Y,
                    STAMINA_BAR_W,   STAMINA_BAR_H,  staminaPct);

        // ENERGY BAR — filled based on curKi/maxKi
        float energyPct = pct(curKiBd, maxKiBd);
        drawBarFill(ENERGY_TEXTURE,  ENERGY_HUD_X,  ENERGY_HUD_Y,
                    ENERGY_UV_X,     ENERGY_UV_Y,
                    ENERGY_BAR_W,    ENERGY_BAR_H,   energyPct);

        // ── 6. Restore OpenGL and undo the scale/translate ───────────────
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glPopMatrix();

        // ── 6.5 Player head ───────────────────────────────────────────────
        // Rendered as a 3D model, not a flat texture, so it needs its own call outside the matrix stack.
        drawPlayerHead(mc, hudX + (int)(HEAD_HUD_X * scaleX), hudY + (int)(HEAD_HUD_Y * scaleY));
        // Reset the color after the model render
        GL11.glColor4f(1, 1, 1, 1);

        // ── 7. Draw the stat text ─────────────────────────────────────────
        String hpText  = fmtStat(curBody,   maxBody);
        String staText = fmtStat(curSta,    maxSta);
        String kiText  = fmtStat(curKiBd,   maxKiBd);

        // Each stat has its own low threshold: health below 25%, stamina below 20%, Ki below 15%.
        int hpColor  = healthPct   < 0.25f ? TEXT_COLOR_LOW : TEXT_COLOR;
        int staColor = staminaPct  < 0.20f ? TEXT_COLOR_LOW : TEXT_COLOR;
        int kiColor  = energyPct   < 0.15f ? TEXT_COLOR_LOW : TEXT_COLOR;

        int colRStatus = hudX + (int)(249 * scaleX);
        // Half of fr.field_78288_b is subtracted so the text is vertically centred on texture row
        // 79 rather than hanging below it.
        int hpY  = hudY + (int)(79 * scaleY) - (fr.field_78288_b / 2);
        int staX = hudX + (int)(250 * scaleX);
        int staY = hudY + (int)(91.5F * scaleY) - (fr.field_78288_b / 2);

        // Ki/Energy text is centered under the energy bar
        int kiX  = hudX + (int)(37.5F * scaleX);
        int kiY  = hudY + (int)(120 * scaleY);

        drawText(fr,         hpText,  colRStatus,  hpY,  hpColor);
        drawText(fr,         staText, staX,        staY, staColor);
        drawCenteredText(fr, kiText,  kiX,         kiY, kiColor);
    }

    // ══════════════════════════════════════════════════════════════════════
    //  BAR DRAWING
    // ══════════════════════════════════════════════════════════════════════

    private static void drawBarFill(ResourceLocation tex,
                                    int screenX, int screenY,
                                    int uvX, int uvY,
                                    int barW, int barH,
                                    float pct) {
        if (pct <= 0.0f) return; // nothing to fill at 0%

        Minecraft.func_71410_x().func_110434_K().func_110577_a(tex);

        // How many "pixels" of bar to actually show (at least 1)
        int drawWidth = Math.max(1, (int)(barW * pct));

        // Draw from the RIGHT side of the window backward
        int uvOffsetX = barW - drawWidth;

        INSTANCE.func_73729_b(
            screenX,
            screenY,
            uvX + uvOffsetX,
            uvY,
            drawWidth,
            barH
        );
    }

    // ══════════════════════════════════════════════════════════════════════
    //  PLAYER HEAD RENDERER
    // ══════════════════════════════════════════════════════════════════════

    private static void drawPlayerHead(Minecraft mc, int x, int y) {
        EntityLivingBase player = mc.field_71439_g;
        if (player == null) return;

        // a) Save pose
        float oldRenderYaw   = player.field_70761_aq;
        float oldRotationYaw = player.field_70177_z;
        float oldRotationPitch = player.field_70125_A;
        float oldPrevYawHead = player.field_70758_at;
        float oldYawHead     = player.field_70759_as;
        
        boolean wasSneaking  = player.func_70093_af();

        // Render the model standing, even while sneaking
        if (wasSneaking) player.func_70095_a(false);

        boolean attribPushed = false;
        boolean matrixPushed = false;

        // attribPushed and matrixPushed make the finally block pop only what was actually pushed,
        // so an exception between the pushes cannot leave the GL stacks unbalanced.
        try {
            // b) Full attribute backup: texture, blend, everything
            GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
            attribPushed = true;

            // c) Matrix backup
            GL11.glPushMatrix();
            matrixPushed = true;

            // d) GL state clean
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(true);
            GL11.glEnable(GL11.GL_COLOR_MATERIAL);
            GL11.glEnable(GL11.GL_TEXTURE_2D);      // ← CRITICAL: re-enables model textures
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glColor4f(1, 1, 1, 1);

            // e) Position + scale
            float sens = (float)(Math.sin((System.currentTimeMillis()) / 1500.0D) * 20.0D);
            GL11.glTranslatef(x, y, 50.0F);
            // The negative X scale mirrors the model, and the 180° turn about Z turns the model's
            // Y-up space right side up in the Y-down GUI.
            GL11.glScalef(-HEAD_SCALE, HEAD_SCALE, HEAD_SCALE);
            GL11.glRotatef(180.0F, 0.0F, 0.0F, 1.0F);

            // Standard item lighting, rotated toward the model
            GL11.glPushMatrix();
            GL11.glRotatef(135.0F, 0.0F, 1.0F, 0.0F);
            RenderHelper.func_74519_b();
            GL11.glPopMatrix();

            // f) Override pose
            player.field_70761_aq   = sens;
            player.field_70177_z    = sens;
            player.field_70125_A    = 0.0f;
            player.field_70758_at   = sens;
            player.field_70759_as   = sens;

            // Fixed camera yaw for the model render
            RenderManager.field_78727_a.field_78735_i = 180.0F;

            // g) Scissor clip so only the area around the head is drawn
            enableHeadClip(mc, x, y);

            // h) Render
            RenderManager.field_78727_a.
            func_147940_a(player, 0.0D, 0.0D, 0.0D, 0.0F, 1.0F);

        } catch (Exception e) {
            // renderer not ready yet, skip this frame
            return;
        } finally {
            // h) Restore pose
            player.field_70761_aq   = oldRenderYaw;
            player.field_70177_z    = oldRotationYaw;
            player.field_70125_A    = oldRotationPitch;
            player.field_70758_at   = oldPrevYawHead;
            player.field_70759_as   = oldYawHead;

            // Restore sneaking state if it was active
            if (wasSneaking) player.func_70095_a(true);

            // i) Restore matrix
            if (matrixPushed) GL11.glPopMatrix();

            // j) Restore texture + all GL states (undoes glBindTexture, blend, etc.)
            if (attribPushed) GL11.glPopAttrib();

            // k) Belt-and-suspenders cleanup of things Minecraft's GUI renderer
            // re-checks at the start of every overlay
            resetGuiGlState();
        }
    }

    /**
     * Limits drawing to a box around the head using a GL scissor.
     */
    private static void enableHeadClip(Minecraft mc, int centerX, int headAnchorY) {
        final ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        final int sf   = sr.func_78325_e();
        final int clipWidth  = 50;   // scaled px → horizontal catch area
        final int clipHeight = 45;  // scaled px → vertical catch area

        // Scissor uses GL lower-left origin; left/bottom calc from center of the block render
        final int glX = (centerX - clipWidth  / 2) * sf;
        final int glY = (mc.field_71440_d - (headAnchorY + clipHeight / 2) * sf);
        final int glW = clipWidth  * sf;
        final int glH = clipHeight * sf;

        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor(glX, glY, glW, glH);
    }

    // Extra belt-and-suspenders cleanup. glPopAttrib normally already does this.
    private static void resetGuiGlState() {
        // Each call has its own try so one failing call does not skip the remaining resets.
        try { GL11.glDisable(GL11.GL_SCISSOR_TEST); }                                                   catch (Throwable ignored) {}
        // Switches to OpenGlHelper.field_77476_b to disable texturing on that unit, then returns
        // to field_77478_a so later texture binds hit the expected unit.
        try { OpenGlHelper.func_77473_a(OpenGlHelper.field_77476_b);
              GL11.glDisable(GL11.GL_TEXTURE_2D); }                                                     catch (Throwable ignored) {}
        try { OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a); }                                  catch (Throwable ignored) {}
        try { GL11.glColor4f(1, 1, 1, 1); }                                                             catch (Throwable ignored) {}
        try { GL11.glDisable(GL11.GL_LIGHTING); }                                                       catch (Throwable ignored) {}
        try { GL11.glDisable(GL11.GL_COLOR_MATERIAL); }                                                 catch (Throwable ignored) {}
        try { GL11.glDepthMask(true); }                                                                 catch (Throwable ignored) {}
        try { GL11.glEnable(GL11.GL_TEXTURE_2D); }                                                      catch (Throwable ignored) {}
        try { GL11.glEnable(GL11.GL_BLEND);
              GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA); }                       catch (Throwable ignored) {}
        try { GL11.glAlphaFunc(GL11.GL_GREATER, 0.1f);
              GL11.glEnable(GL11.GL_ALPHA_TEST); }                                                      catch (Throwable ignored) {}
    }

    // ══════════════════════════════════════════════════════════════════════
    //  TEXT HELPERS
    // ══════════════════════════════════════════════════════════════════════

    private static void drawCenteredText(FontRenderer fr, String text, int x, int y, int color) {
        if (text == null || text.isEmpty()) return;
        int width = fr.func_78256_a(text);
        // Integer division makes odd widths lean one pixel left. Example: width 41 shifts by 20.
        fr.func_78261_a(text, x - width / 2, y, color);
    }

    private static void drawText(FontRenderer fr, String text, int x, int y, int color) {
        if (text == null || text.isEmpty()) return;
        fr.func_78261_a(text, x, y, color);
    }

    private static String fmtStat(BigInteger cur, BigInteger max) {
        // A null, zero or negative current value is shown as 0. A null or non-positive max is
        // shown as "0".
        if (cur == null || cur.signum() <= 0) cur = BigInteger.ZERO;
        String c = DBCANumberFormat.formatCompact(cur);
        String m = (max != null && max.signum() > 0)
            ? DBCANumberFormat.formatCompact(max) : "0";
        return c + " / " + m;
    }

    private static float pct(BigInteger cur, BigInteger max) {
        // A null, zero or negative value on either side gives an empty bar.
        if (cur == null || cur.signum() <= 0) return 0.0f;
        if (max == null || max.signum() <= 0) return 0.0f;
        try {
            // Multiply by 10000 before dividing so we keep 4 decimal places without floating point errors
            BigInteger scaled = cur.multiply(BigInteger.valueOf(10000L)).divide(max);
            return clamp(scaled.intValue() / 10000.0f);
        } catch (ArithmeticException e) {
            return 0.0f;
        }
    }

    /**
     * Keeps the bar share within 0..1.
     */
    private static float clamp(float v) { return v < 0 ? 0 : (v > 1 ? 1 : v); }

    // ══════════════════════════════════════════════════════════════════════
    //  FORGE EVENT REGISTRATION
    // ══════════════════════════════════════════════════════════════════════

    public static void register() {
        // The instance is registered because onRenderOverlay is a non-static @SubscribeEvent
        // method.
        MinecraftForge.EVENT_BUS.register(INSTANCE);
    }

    @SubscribeEvent
    public void onRenderOverlay(RenderGameOverlayEvent.Post event) {
        // Only run for the overall overlay — not per-element subtypes
        if (event.type != RenderGameOverlayEvent.ElementType.ALL) return;
        resetFrame();
        render();
    }
}
