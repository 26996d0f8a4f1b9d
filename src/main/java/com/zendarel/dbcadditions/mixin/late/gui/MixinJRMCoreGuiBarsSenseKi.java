/*
 * Draws sense-ki and life readouts at the top centre of the screen for the entity JRMCore is
 * locked onto, after renderFace returns. The target's UUID is looked up in the client sense and
 * story-life caches. A sense entry draws a ki line at y 8, and a life entry draws current over
 * maximum at y 19. Nothing is drawn without a target or when both entries are missing.
 */
package com.zendarel.dbcadditions.mixin.late.gui;

import RalveNor.JRMCore.JRMCoreCliTicH;
import RalveNor.JRMCore.JRMCoreGuiBars;

import com.zendarel.dbcadditions.client.DBCAClientSenseCache;
import com.zendarel.dbcadditions.client.DBCAClientStoryLifeCache;
import com.zendarel.dbcadditions.utils.DBCABigNumberFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.entity.EntityLivingBase;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = JRMCoreGuiBars.class, remap = false, priority = 9000)
public abstract class MixinJRMCoreGuiBarsSenseKi {

    @Inject(method = "renderFace", at = @At("RETURN"), require = 1)
    private void dbca$drawSenseKiPower(CallbackInfo ci) {
        // Errors are swallowed so a failed readout never breaks the HUD frame.
        try {
            Minecraft minecraft = Minecraft.func_71410_x();
            if (minecraft == null || minecraft.field_71439_g == null) return;

            EntityLivingBase target = JRMCoreCliTicH.lockOn;
            if (target == null) return;

            DBCAClientSenseCache.Entry entry = DBCAClientSenseCache.get(target.func_110124_au());
            DBCAClientStoryLifeCache.Entry life = DBCAClientStoryLifeCache.get(target.func_110124_au());
            if (entry == null && life == null) return;

            FontRenderer font = minecraft.field_71466_p;
            ScaledResolution resolution = new ScaledResolution(minecraft, minecraft.field_71443_c, minecraft.field_71440_d);
            if (entry != null) {
                String text;
                int color;
                // When sensing is allowed, detectable power and release percent are drawn in cyan;
                // otherwise a red undetectable line is drawn.
                if (entry.allowed) {
                    text = "Ki: " + DBCABigNumberFormat.format(entry.detectablePower) + "  [" + entry.release + "%]";
                    color = 0x66FFFF;
                } else {
                    text = "Ki: Undetectable";
                    color = 0xFF6666;
                }

                // Half the scaled width minus half the text width centres the line, e.g. width 480
                // and text 100 gives x 190.
                int x = resolution.func_78326_a() / 2 - font.func_78256_a(text) / 2;
                font.func_78261_a(text, x, 8, color);
            }
            // The life line is drawn independently of the ki line, so it can appear without a
            // sense entry.
            if (life != null) {
                String text = "Life: " + DBCABigNumberFormat.format(life.current) + " / " + DBCABigNumberFormat.format(life.maximum);
                int x = resolution.func_78326_a() / 2 - font.func_78256_a(text) / 2;
                font.func_78261_a(text, x, 19, 0xFF7777);
            }
        } catch (Throwable ignored) {
        }
    }
}
