package com.zendarel.dbcadditions.client;

import com.zendarel.dbcadditions.data.DBCABigProps;
import com.zendarel.dbcadditions.utils.DBCABigNumberFormat;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.math.BigInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

/**
 * Renders a BigInteger prop as a text line at a configurable screen position.
 *
 * Config fields:
 *   statName  — prop key ("trueBP", etc.)
 *   template  — format string with one %s for the number, and § color codes
 *   posX/posY — pixel position; negative = measured from right/bottom edge
 *
 * Edit the static fields directly to change the display.
 */
@SideOnly(Side.CLIENT)
public class DBCABigHUD {

    public static String statName = "trueBP";
    public static String template = "§eBP: §a§l%s";
    public static int posX = 4;
    public static int posY = 4;
    public static boolean shadow = true;

    @SubscribeEvent
    public void onRenderOverlay(RenderGameOverlayEvent.Post event) {
        // Only render on the ALL pass.
        if (event.type != RenderGameOverlayEvent.ElementType.ALL) return;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null) return;

        DBCABigProps props = DBCABigProps.get(mc.field_71439_g);
        if (props == null) return;

        // A stat that is missing draws nothing at all, not a zero.
        BigInteger value = props.get(statName);
        if (value == null) return;

        // Positions are measured in scaled GUI pixels, not raw window pixels.
        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);

        // A negative offset counts back from the scaled edge. For example, posX -50 on a 427-wide
        // screen draws at x 377.
        int x = posX >= 0 ? posX : sr.func_78326_a() + posX;
        int y = posY >= 0 ? posY : sr.func_78328_b() + posY;

        // The template must carry exactly one %s for the formatted number.
        String line = DBCABigNumberFormat.render(template, value);
        FontRenderer fr = mc.field_71466_p;
        // 0xFFFFFF is plain white. § colour codes in the template override it.
        if (shadow) fr.func_78261_a(line, x, y, 0xFFFFFF);
        else fr.func_78276_b(line, x, y, 0xFFFFFF);
    }
}
