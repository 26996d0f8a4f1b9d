/*
 * An Old Kai master NPC built on DBC's Kami master. It sets its name and hitbox, raises one base
 * attribute, opens GUI 201 when a player interacts with it while it is alive, and returns its
 * texture on the client.
 */
package com.zendarel.dbcadditions.entities;

import RalveNor.DragonBC.common.Npcs.EntityMasterKami;

import com.zendarel.dbcadditions.DBCAdditions;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

/**
 * The Old Kai master, built like Kibito.
 */
public class MasterOldKai extends EntityMasterKami {
	public MasterOldKai(World world) {
		super(world);
		name = "Old Kai";
		this.func_70105_a(0.57f, 1.9f);
	}

	@Override
	protected void func_110147_ax() {
		super.func_110147_ax();
		// Called while the entity is being built. It sets max health to 30000 after the parent
		// registers its attributes.
		func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(30000.0D);
	}

	@Override
	public boolean func_70085_c(EntityPlayer player) {
		// While the entity is alive, the interaction is consumed here and the parent's handler is
		// skipped.
		if (func_70089_S())
		{
			// Next id after Kibito's 200, outside the ids DBC's own masters use.
			player.openGui(DBCAdditions.instance, 201, player.field_70170_p,
					(int)field_70165_t, (int)field_70163_u, (int)field_70161_v);
			return true;
		}
		return super.func_70085_c(player);
	}

	@SideOnly(Side.CLIENT)
	public String getTexture() {
		return "ninjinentities:textures/entity/oldkaioshin.png";
	}
}
