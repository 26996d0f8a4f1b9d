// Stand-in for Forge: an event about an entity.
package net.minecraftforge.event.entity;

import net.minecraft.entity.Entity;

public class EntityEvent extends cpw.mods.fml.common.eventhandler.Event {
    public final Entity entity;

    public EntityEvent(Entity entity) { this.entity = entity; }

    public static class EntityConstructing extends EntityEvent {
        public EntityConstructing(Entity entity) { super(entity); }
    }
}
