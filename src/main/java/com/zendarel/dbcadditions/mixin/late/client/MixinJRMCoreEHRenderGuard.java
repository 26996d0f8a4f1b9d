/*
 * Replaces the health label that JRMCoreEH method Pd4PQj draws over living entities after they
 * render. Two HEAD injections run on that method. One cancels it when JRMCoreClient.mc or its
 * field_71441_e is null. The other looks for a positive health value in the story-life cache, the
 * sense cache and the managed story-life data; when it finds one, it draws its own label and
 * cancels the original. When no positive value is found, the original method runs unchanged.
 */
package com.zendarel.dbcadditions.mixin.late.client;

import RalveNor.JRMCore.JRMCoreClient;
import RalveNor.JRMCore.JRMCoreEH;

import com.zendarel.dbcadditions.client.DBCAClientSenseCache;
import com.zendarel.dbcadditions.client.DBCAClientStoryLifeCache;
import com.zendarel.dbcadditions.integration.customnpcs.DBCAStoryLife;
import com.zendarel.dbcadditions.utils.DBCABigNumberFormat;

import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.EntityLivingBase;
import net.minecraftforge.client.event.RenderLivingEvent;

import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = JRMCoreEH.class, remap = false)
public class MixinJRMCoreEHRenderGuard {
    /**
     * Cancels the whole render method when there is no client or no field_71441_e, so the original
     * body never runs without them.
     */
    @Inject(method = "Pd4PQj", at = @At("HEAD"), cancellable = true)
    private void dbca_guardMainMenuRender(RenderLivingEvent.Post event, CallbackInfo ci) {
        if (JRMCoreClient.mc == null || JRMCoreClient.mc.field_71441_e == null) {
            ci.cancel();
        }
    }

    /**
     * Returning without cancelling keeps the original label; cancelling happens only after this
     * label has been drawn.
     */
    @Inject(method = "Pd4PQj", at = @At("HEAD"), cancellable = true)
    private void dbca$replaceSenseKiRender(net.minecraftforge.client.event.RenderLivingEvent.Post event, CallbackInfo ci) {
        if (JRMCoreClient.mc == null || JRMCoreClient.mc.field_71441_e == null || event == null || event.entity == null) return;
        String health = dbca$resolveDisplayedHealth(event.entity);
        if (health == null) return;
        dbca$renderSenseHealth(event, health);
        ci.cancel();
    }

    /**
     * Draws the text above the entity at the render position, raised by the entity's field_70131_O
     * plus 0.9. It is turned by the render manager's two view angles and scaled by -scale, -scale,
     * scale. The pitch sign flips when field_74320_O is 2.
     */
    private static void dbca$renderSenseHealth(net.minecraftforge.client.event.RenderLivingEvent.Post event, String text) {
        net.minecraft.client.gui.FontRenderer f = JRMCoreClient.mc.field_71466_p;
        if (f == null || text == null || text.length() == 0) return;
        float scale = 0.02666667f;
        boolean thirdPersonFront = JRMCoreClient.mc.field_71474_y.field_74320_O == 2;
        // Half the string width, so drawing from x = -w centres the text; for example, a 60-pixel
        // string gives w = 30 and starts at -30.
        int w = f.func_78256_a(text) / 2;
        GL11.glPushMatrix();
        GL11.glTranslatef((float)event.x, (float)event.y + event.entity.field_70131_O + 0.9F, (float)event.z);
        GL11.glNormal3f(0.0F, 1.0F, 0.0F);
        GL11.glRotatef(-RenderManager.field_78727_a.field_78735_i, 0.0F, 1.0F, 0.0F);
        GL11.glRotatef((thirdPersonFront ? -1 : 1) * RenderManager.field_78727_a.field_78732_j, 1.0F, 0.0F, 0.0F);
        GL11.glScalef(-scale, -scale, scale);
        // Each GL state changed here is set back to a fixed value below, and the colour is reset
        // to white before the matrix is popped.
        GL11.glDisable(2896);
        GL11.glDepthMask(false);
        GL11.glDisable(2929);
        GL11.glEnable(3042);
        OpenGlHelper.func_148821_a(770, 771, 1, 0);
        // Four copies in colour 0, offset one pixel left, right, down and up, form an outline
        // behind the coloured copy drawn last at the centre.
        f.func_78276_b(text, -w + 1, 0, 0);
        f.func_78276_b(text, -w - 1, 0, 0);
        f.func_78276_b(text, -w, 1, 0);
        f.func_78276_b(text, -w, -1, 0);
        f.func_78276_b(text, -w, 0, 16720418);
        GL11.glEnable(2929);
        GL11.glDepthMask(true);
        GL11.glEnable(2896);
        GL11.glDisable(3042);
        GL11.glColor4f(1,1,1,1);
        GL11.glPopMatrix();
    }

    /**
     * Returns the first positive health found in an ordered list of sources, or null when none is
     * positive, which leaves the original label in place. Saga mission NPCs check only the
     * story-life cache and then the managed story-life values, never the sense cache.
     */
    private static String dbca$resolveDisplayedHealth(EntityLivingBase entity) {
        if (DBCAStoryLife.isSagaMissionNpc(entity)) {
            DBCAClientStoryLifeCache.Entry saga = DBCAClientStoryLifeCache.get(entity.func_110124_au());
            if (saga != null && saga.current.signum() > 0) return dbca$formatHealth(saga.current, saga.maximum);
            if (DBCAStoryLife.isManaged(entity)) {
                java.math.BigInteger current = DBCAStoryLife.getCurrent(entity);
                if (current.signum() > 0) return dbca$formatHealth(current, DBCAStoryLife.getMaximum(entity));
            }
            return null;
        }
        // For other entities the order is the story-life cache, then the sense cache (only when
        // its entry is marked allowed), then the managed story-life values.
        DBCAClientStoryLifeCache.Entry story = DBCAClientStoryLifeCache.get(entity.func_110124_au());
        if (story != null && story.current.signum() > 0) return dbca$formatHealth(story.current, story.maximum);
        DBCAClientSenseCache.Entry sense = DBCAClientSenseCache.get(entity.func_110124_au());
        if (sense != null && sense.allowed && sense.currentHealth.signum() > 0) return dbca$formatHealth(sense.currentHealth, sense.maxHealth);
        if (DBCAStoryLife.isManaged(entity)) {
            java.math.BigInteger current = DBCAStoryLife.getCurrent(entity);
            if (current.signum() > 0) return dbca$formatHealth(current, DBCAStoryLife.getMaximum(entity));
        }
        return null;
    }

    /**
     * The maximum is appended only when it is present and positive. For example, current 1500 with
     * maximum 3000 gives "HP: " + formatted 1500 + " / " + formatted 3000; a null or zero maximum
     * gives just "HP: " + formatted current.
     */
    private static String dbca$formatHealth(java.math.BigInteger current, java.math.BigInteger maximum) {
        String cur = DBCABigNumberFormat.format(current);
        if (maximum != null && maximum.signum() > 0) return "HP: " + cur + " / " + DBCABigNumberFormat.format(maximum);
        return "HP: " + cur;
    }
}
