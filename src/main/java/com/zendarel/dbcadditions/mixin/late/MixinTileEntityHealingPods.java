/*
 * Replaces the JRMCoreH.stat calls made inside TileEntityHealingPods' func_145845_h so that, for
 * players with StatManager data, stat index 2 reads MAX_BODY, 5 reads MAX_ENERGY and 3 reads
 * MAX_STAMINA from StatManager. Each BigInteger is clamped into int range. Non-players, players
 * without data and every other index fall back to the original JRMCoreH.stat call with the same
 * arguments.
 */
package com.zendarel.dbcadditions.mixin.late;

import RalveNor.DragonBC.common.Blocks.TileEntityHealingPods;
import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.stats.StatManager;
import com.zendarel.dbcadditions.stats.StatType;

import java.math.BigInteger;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = TileEntityHealingPods.class, remap = false)
public class MixinTileEntityHealingPods {
	@Redirect(
			method = "func_145845_h",
			at = @At(
					value = "INVOKE",
					target = "LRalveNor/JRMCore/JRMCoreH;stat(Lnet/minecraft/entity/Entity;IIIIIIF)I"
			)
	)
	private int redirectStatForMaxBody(Entity entity, int attributeID, int powerType, int statIdx, int attribute, int race, int classID, float skillBonus) {
		if (!(entity instanceof EntityPlayer)) {
			return JRMCoreH.stat(entity, attributeID, powerType, statIdx, attribute, race, classID, skillBonus);
		}

		EntityPlayer player = (EntityPlayer) entity;
		// Without StatManager data there is nothing to read, so the original stat value is used.
		if (!StatManager.hasData(player)) {
			return JRMCoreH.stat(entity, attributeID, powerType, statIdx, attribute, race, classID, skillBonus);
		}

		// Clamping for all three branches: a value of zero or less returns 0, and a value above
		// Integer.MAX_VALUE returns Integer.MAX_VALUE. For example, a MAX_BODY of 3,000,000,000
		// becomes 2,147,483,647 and a MAX_BODY of 500 stays 500.
		if (statIdx == 2) {
			BigInteger maxBody = StatManager.getStat(player, StatType.MAX_BODY);
			if (maxBody.signum() <= 0) return 0;
			if (maxBody.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0) return Integer.MAX_VALUE;
			return maxBody.intValue();
		}

		if (statIdx == 5) {
			BigInteger maxEnergy = StatManager.getStat(player, StatType.MAX_ENERGY);
			if (maxEnergy.signum() <= 0) return 0;
			if (maxEnergy.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0) return Integer.MAX_VALUE;
			return maxEnergy.intValue();
		}

		if (statIdx == 3) {
			BigInteger maxStamina = StatManager.getStat(player, StatType.MAX_STAMINA);
			if (maxStamina.signum() <= 0) return 0;
			if (maxStamina.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0) return Integer.MAX_VALUE;
			return maxStamina.intValue();
		}

		// Indices other than 2, 3 and 5 keep the original calculation.
		return JRMCoreH.stat(entity, attributeID, powerType, statIdx, attribute, race, classID, skillBonus);
	}
}
