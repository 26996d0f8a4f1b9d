// Stand-in for CustomNPCs: EntityCustomNpc, the concrete NPC entity.
package noppes.npcs.entity;

import net.minecraft.world.World;

public class EntityCustomNpc extends EntityNPCInterface {
    public EntityCustomNpc(World world) { super(world); }
}
