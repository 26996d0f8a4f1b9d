/*
 * Draws a camera-facing animated aura sprite around an entity, along with spinning ground decals
 * and occasional lightning flashes, all driven by the fields of an EntityAura. render picks
 * textures, frame counts, colour, alpha and scale from the aura type and aura data, then draws
 * inside one saved matrix and attribute block. Ordinary world rendering places the aura at the
 * interpolated entity position relative to RenderManager and shifts the plume. GUI previews sit at
 * the origin and skip the glow. Animation frames and decal rotation come from the wall clock in
 * milliseconds, not from game ticks.
 */
package com.zendarel.dbcadditions.integration.npcdbc;

import kamkeel.npcdbc.client.ClientConstants;
import kamkeel.npcdbc.config.ConfigDBCClient;
import kamkeel.npcdbc.constants.enums.EnumAuraTypes3D;
import kamkeel.npcdbc.entity.EntityAura;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

public final class NpcdbcLegacyAuraRenderer {
    /**
     * Aura and cross textures come in matching pairs per type family (UI, blue, god, base), so
     * auraTexture and crossTexture pick from the same branches.
     */
    private static final ResourceLocation BASE_AURA = texture("aura/base_aura.png");
    private static final ResourceLocation GOD_AURA = texture("aura/god_aura.png");
    private static final ResourceLocation BLUE_AURA = texture("aura/blue_aura.png");
    private static final ResourceLocation UI_AURA = texture("aura/migatte_aura.png");

    private static final ResourceLocation BASE_CROSS = texture("aura/base_cross.png");
    private static final ResourceLocation GOD_CROSS = texture("aura/god_cross.png");
    private static final ResourceLocation BLUE_CROSS = texture("aura/blue_cross.png");
    private static final ResourceLocation UI_CROSS = texture("aura/migatte_cross.png");

    /**
     * Lightning sprites are whole images, and renderLightning steps through them in turn every 100
     * ms.
     */
    private static final ResourceLocation[] LIGHTNING = {
        texture("vfx/lightning_1.png"),
        texture("vfx/lightning_2.png"),
        texture("vfx/lightning_3.png")
    };

    private NpcdbcLegacyAuraRenderer() {
    }

    /**
     * Does nothing when the aura, its entity or the world is absent, when the entity flag is set,
     * or when the computed alpha is near zero.
     */
    public static void render(EntityAura aura, float partialTicks) {
        if (aura == null || aura.entity == null || aura.entity.field_70128_L) {
            return;
        }

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71441_e == null) {
            return;
        }

        Entity entity = aura.entity;
        // GUI previews are drawn at the origin, without the glow pass or the plume offset.
        boolean guiPreviewSettings = aura.isGUIAura || ClientConstants.renderingGUI;

        // A null type3D is treated as Base, which also selects the 4-frame base textures.
        EnumAuraTypes3D type = aura.type3D == null ? EnumAuraTypes3D.Base : aura.type3D;
        ResourceLocation auraTexture = auraTexture(type);
        ResourceLocation crossTexture = crossTexture(type);

        int auraFrames = auraFrames(type);
        int crossFrames = type == EnumAuraTypes3D.Base ? 4 : 5;
        long time = System.currentTimeMillis();
        // Both strips advance one frame per 100 ms of wall time; for example, time 12345 ms gives
        // step 123, which is frame 3 of 4 or frame 3 of 5.
        int auraFrame = frame(time, auraFrames, 100L);
        int crossFrame = frame(time, crossFrames, 100L);

        float[] color = color(aura, type);
        float globalAlpha = alpha(aura, type, mc);
        // Returns before touching GL state, so a fully faded aura costs no draw calls.
        if (globalAlpha <= 0.005F) {
            return;
        }

        float entityHeight = Math.max(0.5F, entity.field_70131_O);
        // Negative states count as 0, and states above 15 stop growing the aura, so powerScale
        // ranges from 1.0 to 1.675; state 10 gives 1.45.
        float powerState = aura.auraData == null ? 0.0F : Math.max(0, aura.auraData.getState());
        float powerScale = 1.0F + Math.min(15.0F, powerState) * 0.045F;
        // effectiveSize wins when it is set above 0.01, otherwise size is used, and a non-positive
        // size falls back to 1.
        float auraSize = aura.effectiveSize > 0.01F ? aura.effectiveSize : aura.size;
        if (auraSize <= 0.01F) {
            auraSize = 1.0F;
        }

        // Entities up to 1.8 tall keep a factor of 1, taller ones scale linearly up to 4; for
        // example, a height of 3.6 gives 2.
        float heightScale = Math.max(1.0F, Math.min(4.0F, entityHeight / 1.8F));
        // Per-type size factor: smaller for migatte, larger for the god auras.
        float typeScale = type == EnumAuraTypes3D.UI ? 0.893750F
                : type == EnumAuraTypes3D.SaiyanGod || type == EnumAuraTypes3D.GoD ? 1.15F : 1.0F;
        // A 1.8-tall Base entity at state 0 and size 1 gives 2.20 × 1 × 1 × 1 × 1 = 2.2, and the
        // same Blue entity gets 2.2 + 0.5625 = 2.7625; the sprite is square, so scaleY equals
        // scaleX.
        float scaleX = 2.20F * heightScale * powerScale * Math.max(0.45F, auraSize) * typeScale;
        // Blue auras get an extra flat size boost.
        if (EnumAuraTypes3D.isBlue(type)) {
            scaleX += 0.5625F;
        }
        float scaleY = scaleX;

        // Each axis is interpolated between the two position fields by partialTicks, clamped to
        // 0..1, which keeps motion smooth between ticks.
        double x = entity.field_70169_q + (entity.field_70165_t - entity.field_70169_q) * clamp(partialTicks);
        double y = entity.field_70167_r + (entity.field_70163_u - entity.field_70167_r) * clamp(partialTicks);
        double z = entity.field_70166_s + (entity.field_70161_v - entity.field_70166_s) * clamp(partialTicks);

        // Vertical shift that places the visible part of the plume around the entity.
        double auraCenterOffset = guiPreviewSettings ? 0.0D : plumeCenterOffset(type, scaleY, entityHeight);
        double renderX = x;
        double renderY = y;
        double renderZ = z;
        // World rendering works in coordinates relative to the RenderManager offsets, while GUI
        // previews are drawn at the current matrix origin.
        if (!guiPreviewSettings) {
            renderX -= RenderManager.field_78725_b;
            renderY -= RenderManager.field_78726_c;
            renderZ -= RenderManager.field_78723_d;
        } else {
            renderX = 0.0D;
            renderY = 0.0D;
            renderZ = 0.0D;
        }

        // The enable, texture, colour-buffer and depth-buffer attributes are saved, so the blend,
        // alpha-test, cull and depth-mask changes below are undone in the finally block even if
        // drawing throws.
        GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT
                | GL11.GL_DEPTH_BUFFER_BIT);
        GL11.glPushMatrix();
        try {
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            // Depth writes are off so the overlapping translucent quads do not hide each other,
            // while the depth test still lets world geometry hide them.
            GL11.glDepthMask(false);
            GL11.glAlphaFunc(GL11.GL_GREATER, 0.01F);

            GL11.glTranslated(renderX, renderY, renderZ);

            // Billboards turn to match the yaw of mc.field_71439_g when it exists, and otherwise
            // the entity's own yaw.
            float yaw = mc.field_71439_g == null ? entity.field_70177_z : mc.field_71439_g.field_70177_z;

            GL11.glPushMatrix();
            try {
                // Only the plume is lifted by the centre offset; the inner push and pop keep the
                // ground decals and lightning at the entity's feet.
                GL11.glTranslated(0.0D, auraCenterOffset, 0.0D);
                // Larger additive glow pass behind the main plume.
                if (!guiPreviewSettings) {
                    renderGlowBillboard(auraTexture, auraFrame, auraFrames, yaw, scaleX * 1.60F, scaleY * 1.60F,
                            color, globalAlpha * 0.35F);
                }
                renderBillboard(auraTexture, auraFrame, auraFrames, yaw, scaleX, scaleY, color, globalAlpha, guiPreviewSettings);
            } finally {
                GL11.glPopMatrix();
            }

            // Ground decals are brighter while charging or transforming; with a globalAlpha of 0.5
            // that means 0.17 instead of 0.06.
            float groundAlpha = globalAlpha * (aura.isCharging || aura.isTransforming ? 0.34F : 0.12F);
            // The base cross spins at 12 degrees per second of wall time, making a full turn every
            // 30 s.
            renderGround(crossTexture, crossFrame, crossFrames, 0.0D, 0.05D, 0.0D,
                    scaleX * 0.92F, color, groundAlpha, (float) ((time * 0.012D) % 360.0D));

            if (aura.isCharging || aura.isTransforming) {
                // pulsePhase climbs from 0 to 1 every 900 ms, so the ring widens from 0.70 to 2.50
                // times scaleX while sin fades it in and out; at phase 0.5 its scale is 1.6 and
                // its alpha is 0.45 × globalAlpha.
                float pulsePhase = (float) ((time % 900L) / 900.0D);
                float pulseAlpha = (float) Math.sin(pulsePhase * Math.PI) * globalAlpha * 0.45F;
                renderGround(crossTexture, crossFrame, crossFrames, 0.0D, 0.06D, 0.0D,
                        scaleX * (0.70F + pulsePhase * 1.8F), color, pulseAlpha, (float) ((-time * 0.008D) % 360.0D));
            }

            // Kaioken adds a red cross that spins at 20 degrees per second and ignores the aura
            // colour.
            if (aura.isKaioken || aura.isInKaioken) {
                renderGround(crossTexture, crossFrame, crossFrames, 0.0D, 0.07D, 0.0D,
                        scaleX * 0.74F, new float[]{1.0F, 0.12F, 0.08F}, globalAlpha * 0.28F, (float) ((time * 0.020D) % 360.0D));
            }

            // The lightning pass decides for itself, from hasLightning and the clock, whether
            // anything is drawn this frame.
            renderLightning(aura, entity, time, 0.0D, -entityHeight * 0.04F + 0.45D, 0.0D, scaleX, scaleY);
        } finally {
            GL11.glPopMatrix();
            GL11.glPopAttrib();
        }
    }

    /**
     * Turns the unit quad to face along the given yaw, scales it to ±scale, and draws with normal
     * alpha blending; the 180° turn flips which side faces the viewer.
     */
    private static void renderBillboard(ResourceLocation texture, int frame, int totalFrames, float yaw,
                                        float scaleX, float scaleY, float[] color, float alpha, boolean guiPreviewSettings) {
        if (alpha <= 0.005F) {
            return;
        }
        GL11.glPushMatrix();
        try {
            GL11.glRotatef(-yaw, 0.0F, 1.0F, 0.0F);
            GL11.glRotatef(180.0F, 0.0F, 1.0F, 0.0F);
            GL11.glScalef(scaleX, scaleY, scaleX);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            drawAuraFrame(texture, frame, totalFrames, color, alpha);
        } finally {
            GL11.glPopMatrix();
        }
    }

    /**
     * Same placement as renderBillboard, but additive blending brightens whatever lies behind the
     * glow instead of covering it.
     */
    private static void renderGlowBillboard(ResourceLocation texture, int frame, int totalFrames, float yaw,
                                            float scaleX, float scaleY, float[] color, float alpha) {
        if (alpha <= 0.005F) {
            return;
        }
        GL11.glPushMatrix();
        try {
            GL11.glRotatef(-yaw, 0.0F, 1.0F, 0.0F);
            GL11.glRotatef(180.0F, 0.0F, 1.0F, 0.0F);
            GL11.glScalef(scaleX, scaleY, scaleX);
            // Additive blending: src=GL_SRC_ALPHA, dst=GL_ONE.
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            drawAuraFrame(texture, frame, totalFrames, color, alpha);
        } finally {
            GL11.glPopMatrix();
        }
    }

    /**
     * Draws a flat decal on the XZ plane: it is scaled on X and Z only, turned by yaw and blended
     * additively.
     */
    private static void renderGround(ResourceLocation texture, int frame, int totalFrames, double x, double y, double z,
                                     float scale, float[] color, float alpha, float yaw) {
        if (alpha <= 0.005F) {
            return;
        }
        GL11.glPushMatrix();
        try {
            GL11.glTranslated(x, y, z);
            GL11.glRotatef(yaw, 0.0F, 1.0F, 0.0F);
            GL11.glScalef(scale, 1.0F, scale);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            drawGroundFrame(texture, frame, totalFrames, color, alpha);
        } finally {
            GL11.glPopMatrix();
        }
    }

    private static void renderLightning(EntityAura self, Entity entity, long time, double x, double y, double z,
                                        float scaleX, float scaleY) {
        // Lightning shows in 3 of every 36 steps of 100 ms (300 ms out of 3.6 s), and the entity
        // id shifts the window so nearby entities flash at different times.
        if (!self.hasLightning || ((time / 100L + entity.func_145782_y() * 7L) % 36L) > 2L) {
            return;
        }

        // Adding the entity id also staggers which of the three lightning sprites each entity
        // shows.
        int lightningFrame = (int) ((time / 100L + entity.func_145782_y()) % LIGHTNING.length);
        int lightningColor = self.lightningColor;
        // A colour of -1 means white; the alpha byte is not used, because only the RGB channels
        // are unpacked below.
        if (lightningColor == -1) {
            lightningColor = 0xFFFFFFFF;
        }
        float[] color = {
            ((lightningColor >> 16) & 255) / 255.0F,
            ((lightningColor >> 8) & 255) / 255.0F,
            (lightningColor & 255) / 255.0F
        };
        // lightningAlpha is read on a 0–255 scale, and a value of about 2 or less falls back to
        // 0.65 so enabled lightning never comes out invisible.
        float alpha = Math.max(0.0F, Math.min(1.0F, self.lightningAlpha / 255.0F));
        if (alpha <= 0.01F) {
            alpha = 0.65F;
        }

        // The bolt's yaw starts at the entity's yaw and shifts by 1 degree per 100 ms, wrapping
        // after 180 degrees.
        float yaw = entity.field_70177_z + ((time / 100L) % 180L);
        GL11.glPushMatrix();
        try {
            GL11.glTranslated(x, y + entity.field_70131_O * 0.42F, z);
            GL11.glRotatef(yaw, 0.0F, 1.0F, 0.0F);
            GL11.glScalef(scaleX * 0.55F, scaleY * 0.78F, scaleX * 0.55F);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            drawFrame(LIGHTNING[lightningFrame], 0, 1, color, alpha);
        } finally {
            GL11.glPopMatrix();
        }
    }

    /**
     * The texture is treated as a horizontal strip; frame 2 of 5 samples u 0.4 to 0.6, and v runs
     * from 1 at the quad's bottom edge to 0 at its top.
     */
    private static void drawFrame(ResourceLocation texture, int frame, int totalFrames, float[] color, float alpha) {
        Minecraft.func_71410_x().field_71446_o.func_110577_a(texture);
        float minU = frame / (float) totalFrames;
        float maxU = (frame + 1) / (float) totalFrames;

        Tessellator tessellator = Tessellator.field_78398_a;
        tessellator.func_78382_b();
        tessellator.func_78369_a(color[0], color[1], color[2], clamp(alpha));
        tessellator.func_78374_a(-1.0D, -1.0D, 0.0D, minU, 1.0D);
        tessellator.func_78374_a(1.0D, -1.0D, 0.0D, maxU, 1.0D);
        tessellator.func_78374_a(1.0D, 1.0D, 0.0D, maxU, 0.0D);
        tessellator.func_78374_a(-1.0D, 1.0D, 0.0D, minU, 0.0D);
        tessellator.func_78381_a();
    }

    private static void drawAuraFrame(ResourceLocation texture, int frame, int totalFrames, float[] color, float alpha) {
        Minecraft.func_71410_x().field_71446_o.func_110577_a(texture);
        float minU = frame / (float) totalFrames;
        float maxU = (frame + 1) / (float) totalFrames;

        Tessellator tessellator = Tessellator.field_78398_a;
        tessellator.func_78382_b();
        tessellator.func_78369_a(color[0], color[1], color[2], clamp(alpha));
        tessellator.func_78374_a(-1.0D, -1.0D, 0.0D, minU, 1.0D);
        tessellator.func_78374_a(1.0D, -1.0D, 0.0D, maxU, 1.0D);
        tessellator.func_78374_a(1.0D, 1.0D, 0.0D, maxU, 0.0D);
        tessellator.func_78374_a(-1.0D, 1.0D, 0.0D, minU, 0.0D);
        tessellator.func_78381_a();
    }

    /**
     * Same UV scheme as drawFrame, but the quad lies flat at y = 0, spanning −1 to 1 on X and Z.
     */
    private static void drawGroundFrame(ResourceLocation texture, int frame, int totalFrames, float[] color, float alpha) {
        Minecraft.func_71410_x().field_71446_o.func_110577_a(texture);
        float minU = frame / (float) totalFrames;
        float maxU = (frame + 1) / (float) totalFrames;

        Tessellator tessellator = Tessellator.field_78398_a;
        tessellator.func_78382_b();
        tessellator.func_78369_a(color[0], color[1], color[2], clamp(alpha));
        tessellator.func_78374_a(-1.0D, 0.0D, -1.0D, minU, 1.0D);
        tessellator.func_78374_a(-1.0D, 0.0D, 1.0D, minU, 0.0D);
        tessellator.func_78374_a(1.0D, 0.0D, 1.0D, maxU, 0.0D);
        tessellator.func_78374_a(1.0D, 0.0D, -1.0D, maxU, 1.0D);
        tessellator.func_78381_a();
    }

    /**
     * A color1 of -1 falls back in turn to the active aura colour, the aura colour and then the
     * DBC colour, each tried only while the result is still ≤ 0.
     */
    private static float[] color(EntityAura aura, EnumAuraTypes3D type) {
        int colorInt = aura.color1;
        if (colorInt == -1 && aura.auraData != null) {
            colorInt = aura.auraData.getActiveAuraColor();
            if (colorInt <= 0) {
                colorInt = aura.auraData.getAuraColor();
            }
            if (colorInt <= 0) {
                colorInt = aura.auraData.getDBCColor();
            }
        }
        // Anything still unset uses the type's manual colour, and white as the last resort.
        if (colorInt <= 0 || colorInt == -1) {
            colorInt = EnumAuraTypes3D.getManualAuraColor(type, false);
        }
        if (colorInt <= 0 || colorInt == -1) {
            colorInt = 0xFFFFFF;
        }

        float red = ((colorInt >> 16) & 255) / 255.0F;
        float green = ((colorInt >> 8) & 255) / 255.0F;
        float blue = (colorInt & 255) / 255.0F;

        // Brighten blue auras toward full intensity while preserving the hue.
        if (EnumAuraTypes3D.isBlue(type)) {
            float maxChannel = Math.max(red, Math.max(green, blue));
            if (maxChannel > 0.001F) {
                // The brightest channel is moved 65% of the way toward 1, and all channels share
                // one multiplier; for example, (0.2, 0.3, 0.4) gives a target of 0.79 and a boost
                // of 1.975, producing (0.395, 0.5925, 0.79).
                float targetMaxChannel = 1.00F - (1.0F - maxChannel) * 0.35F;
                float boost = targetMaxChannel / maxChannel;
                red = Math.min(1.0F, red * boost);
                green = Math.min(1.0F, green * boost);
                blue = Math.min(1.0F, blue * boost);
            }
        }

        return new float[]{red, green, blue};
    }

    /**
     * The per-type boost multiplies the stored alpha, and the result is held between 0.03 and
     * 0.85; for example, a Base alpha of 0.2 becomes 0.44.
     */
    private static float alpha(EntityAura aura, EnumAuraTypes3D type, Minecraft mc) {
        float mobBoost;
        if (type == EnumAuraTypes3D.UI) {
            mobBoost = 5.33F;
        } else if (type == EnumAuraTypes3D.SaiyanGod || type == EnumAuraTypes3D.GoD) {
            mobBoost = 3.30F;
        } else {
            mobBoost = 2.20F;
        }
        if (aura.alpha <= 0.005F) {
            return 0.0F;
        }
        float result = clamp(aura.alpha * mobBoost, 0.03F, 0.85F);
        // This applies only when the aura belongs to mc.field_71439_g and field_74320_O is 0. At
        // an opacity setting of 50, 0.44 drops to 0.0132, which still draws, but its glow (×0.35 =
        // 0.0046) falls under the 0.005 cut-off.
        if (mc.field_71439_g == aura.entity && mc.field_71474_y.field_74320_O == 0) {
            // The local player's own aura in first person is heavily faded.
            int localOpacity = Math.max(0, Math.min(100, ConfigDBCClient.FirstPerson3DAuraOpacity));
            result *= localOpacity / 100.0F * 0.06F;
        }
        return clamp(result);
    }

    private static ResourceLocation auraTexture(EnumAuraTypes3D type) {
        if (type == EnumAuraTypes3D.UI) {
            return UI_AURA;
        }
        if (EnumAuraTypes3D.isBlue(type)) {
            return BLUE_AURA;
        }
        if (type == EnumAuraTypes3D.SaiyanGod || type == EnumAuraTypes3D.GoD) {
            return GOD_AURA;
        }
        return BASE_AURA;
    }

    private static ResourceLocation crossTexture(EnumAuraTypes3D type) {
        if (type == EnumAuraTypes3D.UI) {
            return UI_CROSS;
        }
        if (EnumAuraTypes3D.isBlue(type)) {
            return BLUE_CROSS;
        }
        if (type == EnumAuraTypes3D.SaiyanGod || type == EnumAuraTypes3D.GoD) {
            return GOD_CROSS;
        }
        return BASE_CROSS;
    }

    /**
     * The UI strip has 12 frames, Base has 4, and every other type has 5; render uses the same
     * 4-or-5 rule for cross strips, with UI getting 5.
     */
    private static int auraFrames(EnumAuraTypes3D type) {
        if (type == EnumAuraTypes3D.UI) {
            return 12;
        }
        return type == EnumAuraTypes3D.Base ? 4 : 5;
    }

    /**
     * frameTime must be non-zero; the modulo wraps the step count into 0 to totalFrames − 1.
     */
    private static int frame(long time, int totalFrames, long frameTime) {
        return (int) ((time / frameTime) % totalFrames);
    }

    private static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The quad spans ±scaleY around its centre, so lifting it by scaleY × (1 − 2 × visualCentre)
     * puts the first visible row at the entity's origin; the result is then lowered by 1.25 ×
     * entityHeight.
     */
    private static double plumeCenterOffset(EnumAuraTypes3D type, float scaleY, float entityHeight) {
        // Fraction of the sprite height that is transparent at the bottom, per aura type.
        float visualCentre;
        if (type == EnumAuraTypes3D.UI) {
            visualCentre = 0.158F;
        } else if (EnumAuraTypes3D.isBlue(type)) {
            visualCentre = 0.12F;
        } else if (type == EnumAuraTypes3D.SaiyanGod || type == EnumAuraTypes3D.GoD) {
            visualCentre = 0.094F;
        } else {
            visualCentre = 0.034F;
        }
        // For Base with a scaleY of 2.2 and a height of 1.8, the offset is 2.2 × 0.932 − 2.25 ≈
        // −0.20.
        return scaleY * (1.0F - 2.0F * visualCentre) - entityHeight * 1.25F;
    }

    /**
     * Every texture lives in the dbcadditions namespace, under textures/legacy/.
     */
    private static ResourceLocation texture(String path) {
        return new ResourceLocation("dbcadditions", "textures/legacy/" + path);
    }
}
