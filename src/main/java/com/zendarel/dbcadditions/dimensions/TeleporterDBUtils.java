/*
 * A Teleporter for dimension transfers that only places the entity. It moves the entity to the
 * given point, keeps its own yaw and pitch (the yaw argument is ignored) and clears its velocity.
 * Every portal search, portal build and portal cleanup step is a no-op.
 */
package com.zendarel.dbcadditions.dimensions;

import net.minecraft.entity.Entity;
import net.minecraft.world.Teleporter;
import net.minecraft.world.WorldServer;

/**
 * Moves an entity between dimensions without looking for or building a portal: it lands at the
 * position the transfer hands over, with its own facing and no leftover motion.
 */
public class TeleporterDBUtils extends Teleporter
{
	public TeleporterDBUtils(WorldServer world)
	{
		super(world);
	}

	@Override
	public void func_77185_a(Entity entity, double x, double y, double z, float yaw)
	{
		entity.func_70012_b(x, y, z, entity.field_70177_z, entity.field_70125_A);
		// Velocity is cleared on all three axes so the entity lands at rest.
		entity.field_70159_w = 0.0D;
		entity.field_70181_x = 0.0D;
		entity.field_70179_y = 0.0D;
	}

	@Override
	public boolean func_77184_b(Entity entity, double x, double y, double z, float yaw)
	{
		// Always reports that no portal was found.
		return false;
	}

	@Override
	public boolean func_85188_a(Entity entity)
	{
		// Always reports that nothing was built.
		return false;
	}

	@Override
	public void func_85189_a(long worldTime)
	{
	}
}
