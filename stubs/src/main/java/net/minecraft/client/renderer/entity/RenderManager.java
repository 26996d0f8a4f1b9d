// Stand-in for Minecraft 1.7.10: finds and runs entity renderers (nothing is drawn here).
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.entity.Entity;

public class RenderManager {
    public static RenderManager field_78727_a = new RenderManager();
    public Map field_78729_o = new HashMap();
    public float field_78735_i;
    public float field_78732_j;

    public Render func_78713_a(Entity entity) {
        for (Class<?> c = entity.getClass(); c != null; c = c.getSuperclass()) {
            Render r = (Render) field_78729_o.get(c);
            if (r != null) return r;
        }
        return null;
    }

    /**
     * Nothing is drawn and true comes back for any entity, unlike Minecraft, which renders it
     * first.
     */
    public boolean func_147940_a(Entity entity, double x, double y, double z, float yaw, float partialTicks) { return true; }
    public static double field_78725_b;
    public static double field_78726_c;
    public static double field_78723_d;
    public FontRenderer func_78716_a() { return Minecraft.func_71410_x().field_71466_p; }
}
