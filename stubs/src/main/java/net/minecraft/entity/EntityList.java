// Stand-in for Minecraft 1.7.10: the entity name registry; creates an entity by name.
package net.minecraft.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.World;

public class EntityList {
    public static Map field_75625_b = new HashMap();
    public static Map field_75626_c = new HashMap();

    public static Entity func_75620_a(String name, World world) {
        Class<?> type = (Class<?>) field_75625_b.get(name);
        if (type == null) return null;
        try {
            return (Entity) type.getConstructor(World.class).newInstance(world);
        } catch (Exception e) {
            return null;
        }
    }
}
