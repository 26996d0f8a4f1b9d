// Stand-in for Minecraft 1.7.10: places an entity that arrives in a world; here it keeps the entity where it is.
package net.minecraft.world;

import net.minecraft.entity.Entity;

public class Teleporter {
    public Teleporter(WorldServer world) {}

    public void func_77185_a(Entity entity, double x, double y, double z, float yaw) {
        if (!func_77184_b(entity, x, y, z, yaw)) {
            func_85188_a(entity);
            func_77184_b(entity, x, y, z, yaw);
        }
    }

    /**
     * Always succeeds without moving the entity here; Minecraft searches for a nearby portal and
     * places the entity at it.
     */
    public boolean func_77184_b(Entity entity, double x, double y, double z, float yaw) { return true; }
    public boolean func_85188_a(Entity entity) { return true; }
    public void func_85189_a(long worldTime) {}
}
