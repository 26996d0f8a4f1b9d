/*
 * Defines a Kibito NPC on EntityMasterKami, sized 0.57 by 1.9. While func_70089_S holds,
 * interaction opens GUI 200 through the mod instance; otherwise the parent handles it.
 */
package com.zendarel.dbcadditions.entities;

import RalveNor.DragonBC.common.Npcs.EntityMasterKami;

import com.zendarel.dbcadditions.DBCAdditions;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class MasterKibito extends EntityMasterKami {
	public MasterKibito(World world) {
		super(world);
		name = "Kibito";
		this.func_70105_a(0.57f, 1.9f);
	}

	@Override
	protected void func_110147_ax() {
		super.func_110147_ax();
		// Set after the parent setup, so 20000 replaces any base value the parent assigned.
		func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(20000.0D);
	}

	@Override
	public boolean func_70085_c(EntityPlayer player) {
		if (func_70089_S())
		{
			// Coordinates are cast to int, truncating toward zero, so -3.7 becomes -3.
			player.openGui(DBCAdditions.instance, 200, player.field_70170_p,
					(int)field_70165_t, (int)field_70163_u, (int)field_70161_v);
			return true;
		}
		return super.func_70085_c(player);
	}

	@SideOnly(Side.CLIENT)
	public String getTexture() {
		return "ninjinentities:textures/entity/kibito.png";
	}
}
