/*
 * Redirects each JRMCoreH.stat call in EntityMajinAbsorption's tick method. Players without
 * StatManager data, and any stat index other than 0, get the original JRMCoreH.stat result. Index
 * 0 for players with data is answered from StatManager melee damage, converted to an int.
 */
package com.zendarel.dbcadditions.mixin.late;

import RalveNor.DragonBC.common.Entitys.EntityMajinAbsorption;
import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.stats.StatManager;
import com.zendarel.dbcadditions.stats.StatType;

import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * For players with StatManager data, Majin absorption reads stat index 0
 * from the StatManager melee damage, clamped to the int range.
 */
@Mixin(value = EntityMajinAbsorption.class, remap = false)
public class MixinEntityMajinAbsorption {

    @Redirect(
        method = "func_70071_h_",
        at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;stat(ILnet/minecraft/entity/player/EntityPlayer;IIF)I")
    )
    private int redirectStatForMeleeAbsorption(int attributeID, EntityPlayer player, int statIdx, int attribute, float skillBonus) {
        if (!StatManager.hasData(player)) {
            return JRMCoreH.stat(attributeID, player, statIdx, attribute, skillBonus);
        }

        if (statIdx == 0) {
            BigInteger meleeDmg = StatManager.getStat(player, StatType.MELEE_DAMAGE);
            // Zero or negative melee damage yields 0.
            if (meleeDmg.signum() <= 0) return 0;
            // Values above Integer.MAX_VALUE are clamped rather than passed to intValue, which
            // keeps only the low 32 bits; for example, 3,000,000,000 returns 2147483647.
            return meleeDmg.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0
                ? Integer.MAX_VALUE
                : meleeDmg.intValue();
        }

        return JRMCoreH.stat(attributeID, player, statIdx, attribute, skillBonus);
    }
}
