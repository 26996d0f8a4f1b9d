// Stand-in for Minecraft 1.7.10: what damaged an entity.
package net.minecraft.util;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

public class DamageSource {
    public static final DamageSource field_76377_j = new DamageSource("generic");
    public static final DamageSource field_76380_i = new DamageSource("outOfWorld");
    public static final DamageSource field_76379_h = new DamageSource("fall");
    public final String field_76373_n;

    public DamageSource(String type) { this.field_76373_n = type; }

    public static DamageSource func_76365_a(EntityPlayer player) { return new EntityDamageSource("player", player); }

    public String func_76355_l() { return field_76373_n; }
    public Entity func_76346_g() { return null; }
    public Entity func_76364_f() { return func_76346_g(); }
    /**
     * These flags are always false in this stub; Minecraft's damage sources can set them, for
     * projectiles or explosions for example.
     */
    public boolean func_76352_a() { return false; }
    public boolean func_76363_c() { return false; }
    public boolean func_82725_o() { return false; }
    public boolean func_94541_c() { return false; }
}
