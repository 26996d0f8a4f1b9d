/*
 * Renders AuraEntity instances. For each frame it computes how far the aura is through its life,
 * then draws two or three tapered square shells with additive blending, fading and growing as the
 * aura ages. Every third tick it also adds a lightning line strip. The GL state is pushed first
 * and restored in a finally block, so the shells' settings do not leak into later rendering.
 */
package com.zendarel.dbcadditions.entities.render;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.entities.AuraEntity;

import java.util.Random;

import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

/**
 * Draws an aura as additive, tapered shells in its layer colors, each with its layer's DBC aura
 * texture, growing and fading over its light living time, with an optional lightning flicker.
 */
public class AuraEntityRender extends Render {
    /**
     * Base shell height; the second and third layers use 90% and 80% of it.
     */
    private static final float HEIGHT = 2.2F;

    public void func_76986_a(Entity entity, double x, double y, double z, float yaw, float partialTicks) {
        if (entity instanceof AuraEntity) {
            // Entities other than auras are ignored and draw nothing.
            renderAura((AuraEntity) entity, x, y, z, partialTicks);
        }
    }

    protected ResourceLocation func_110775_a(Entity entity) {
        return entity instanceof AuraEntity ? texture(((AuraEntity) entity).getTex()) : null;
    }

    /** A layer's texture in DBC's assets, named as the mod names DBC's other textures; null for none. */
    private static ResourceLocation texture(String name) {
        // A null or empty name makes shell() draw that layer untextured.
        return name == null || name.isEmpty() ? null : new ResourceLocation(JRMCoreH.tjdbcAssts + ":" + name + ".png");
    }

    /**
     * Same drawing as the world path, but callable with any aura object.
     */
    public void renderPreviewAura(AuraEntity aura, double x, double y, double z, float partialTicks) {
        renderAura(aura, x, y, z, partialTicks);
    }

    private void renderAura(AuraEntity aura, double x, double y, double z, float partialTicks) {
        // Guards the division, even though getLightLivingTime is already at least 5.
        int life = Math.max(1, aura.getLightLivingTime());
        // Example: life 15, age 6, partial tick 0.5 gives progress 0.433, so alpha is 0.567 × alp
        // and growth is 0.773.
        float progress = Math.min(1.0F, (aura.getAge() + partialTicks) / life);
        float alpha = aura.getAlp() * (1.0F - progress);
        float grow = 0.6F + 0.4F * progress;
        // Everything changed below is covered by these bits, so the pop restores it even if
        // drawing throws.
        GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT
                | GL11.GL_CURRENT_BIT | GL11.GL_LINE_BIT);
        GL11.glPushMatrix();
        try {
            GL11.glTranslated(x, y + aura.getRenderYOffset(), z);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glEnable(GL11.GL_BLEND);
            // Additive blending adds the shells to what is behind them. Depth writes are off so
            // shells neither hide each other nor block what lies behind them.
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            GL11.glDepthMask(false);
            shell(aura.getCol(), aura.getTex(), 0.75F * grow, HEIGHT * grow, alpha);
            shell(aura.getColL2(), aura.getTexL2(), 0.6F * grow, HEIGHT * 0.9F * grow, alpha);
            // The third, innermost shell is drawn only for inner auras.
            if (aura.isInner()) {
                shell(aura.getColL3(), aura.getTexL3(), 0.45F * grow, HEIGHT * 0.8F * grow, alpha);
            }
            // Decided by the whole-tick age, so the bolt shows for every frame of that tick.
            // Texturing is turned off so the lines come out in plain colour.
            if (aura.hasLightning && aura.getAge() % 3 == 0) {
                GL11.glDisable(GL11.GL_TEXTURE_2D);
                lightning(aura);
            }
        } finally {
            GL11.glPopMatrix();
            GL11.glPopAttrib();
        }
    }

    /** A square shell, wide at the feet and narrowing to 40% at the top, its texture wrapped once around. */
    private void shell(int color, String texture, float radius, float height, float alpha) {
        ResourceLocation location = texture(texture);
        if (location != null) {
            func_110776_a(location);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
        } else {
            GL11.glDisable(GL11.GL_TEXTURE_2D);
        }
        // Unpacks 0xRRGGBB; for example, 0xC84757 gives 200, 71 and 87 out of 255.
        GL11.glColor4f(((color >> 16) & 255) / 255.0F, ((color >> 8) & 255) / 255.0F, (color & 255) / 255.0F, alpha);
        float top = radius * 0.4F;
        float[][] corners = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        for (int i = 0; i < 4; i++) {
            float[] a = corners[i];
            // Wraps to corner 0 after corner 3, closing the fourth side.
            float[] b = corners[(i + 1) % 4];
            // Side i spans u from i/4 to (i+1)/4, so the texture goes once around the four sides,
            // with v at 1 on the feet and 0 at the top.
            t.func_78374_a(a[0] * radius, 0.0D, a[1] * radius, i / 4.0D, 1.0D);
            t.func_78374_a(b[0] * radius, 0.0D, b[1] * radius, (i + 1) / 4.0D, 1.0D);
            t.func_78374_a(b[0] * top, height, b[1] * top, (i + 1) / 4.0D, 0.0D);
            t.func_78374_a(a[0] * top, height, a[1] * top, i / 4.0D, 0.0D);
        }
        t.func_78381_a();
    }

    /** A jagged bolt through the aura, the same shape for the whole tick it shows. */
    private static void lightning(AuraEntity aura) {
        // Seeded from the entity id and age, so every frame within one tick draws the same shape.
        Random random = new Random(aura.func_145782_y() * 31L + aura.getAge());
        GL11.glColor4f(aura.lightningColorR, aura.lightningColorG, aura.lightningColorB, aura.lightningColorA);
        GL11.glLineWidth(2.0F);
        GL11.glBegin(GL11.GL_LINE_STRIP);
        for (int i = 0; i <= 6; i++) {
            // Seven points climb evenly from the feet to HEIGHT, each moved up to 0.4 sideways on
            // x and z.
            GL11.glVertex3f((random.nextFloat() - 0.5F) * 0.8F, HEIGHT * i / 6.0F, (random.nextFloat() - 0.5F) * 0.8F);
        }
        GL11.glEnd();
    }
}
