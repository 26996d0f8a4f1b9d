// Stand-in for Forge/FML: registers mod entities into the entity name registry as modid.name.
package cpw.mods.fml.common.registry;

import cpw.mods.fml.common.Mod;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityList;

public class EntityRegistry {
    /**
     * The id, tracking range, update frequency and velocity flag are ignored here, unlike Forge.
     */
    public static void registerModEntity(Class<? extends Entity> entityClass, String entityName, int id, Object mod,
            int trackingRange, int updateFrequency, boolean sendsVelocityUpdates) {
        Mod info = mod.getClass().getAnnotation(Mod.class);
        String name = (info == null ? mod.getClass().getSimpleName() : info.modid()) + "." + entityName;
        EntityList.field_75625_b.put(name, entityClass);
        EntityList.field_75626_c.put(entityClass, name);
    }
}
