// Stand-in for Minecraft 1.7.10: what damaged an entity.
package net.minecraft.util;

import net.minecraft.entity.Entity;

public class DamageSource {
    public static final DamageSource field_76377_j = new DamageSource("generic");
    public static final DamageSource field_76380_i = new DamageSource("outOfWorld");
    public static final DamageSource field_76379_h = new DamageSource("fall");
    public final String field_76373_n;

    public DamageSource(String type) { this.field_76373_n = type; }

    public String func_76355_l() { return field_76373_n; }
    public Entity func_76346_g() { return null; }
    public Entity func_76364_f() { return func_76346_g(); }
}
