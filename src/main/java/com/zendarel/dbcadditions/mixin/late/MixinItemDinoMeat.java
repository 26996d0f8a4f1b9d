/*
 * Makes dino meat stack to 64 and makes its healing read max body, energy and stamina from the
 * mod's BigInteger stats. The constructor's stack-size call is rewritten to use 64. Each
 * JRMCoreH.stat call inside func_77849_c goes through redirectStatForHealing. For players with
 * stat data, that method maps stat index 2 to MAX_BODY, 5 to MAX_ENERGY and 3 to MAX_STAMINA.
 * Other entities, players without data, and other indexes fall back to the stock stat.
 */
package com.zendarel.dbcadditions.mixin.late;

import RalveNor.DragonBC.common.Items.ItemDinoMeat;
import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.stats.StatManager;
import com.zendarel.dbcadditions.stats.StatType;

import java.math.BigInteger;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = ItemDinoMeat.class, remap = false)
public class MixinItemDinoMeat {
    @Redirect(
        method = "<init>",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/item/Item;func_77625_d(I)Lnet/minecraft/item/Item;"
        )
    )
    private Item redirectSetMaxStackSize(Item instance, int maxStackSize) {
        // The stack size passed by the stock constructor is ignored, and 64 is always used.
        return instance.func_77625_d(64);
    }
    @Redirect(
        method = "func_77849_c",
        at = @At(
            value = "INVOKE",
            target = "LRalveNor/JRMCore/JRMCoreH;stat(Lnet/minecraft/entity/Entity;IIIIIIF)I"
        )
    )
    private int redirectStatForHealing(Entity entity, int attributeID, int powerType, int statIdx, int attribute,
            int race, int classID, float skillBonus) {
        // Non-player entities get the stock stat computation unchanged.
        if (!(entity instanceof EntityPlayer)) {
            return JRMCoreH.stat(entity, attributeID, powerType, statIdx, attribute, race, classID, skillBonus);
        }
        EntityPlayer player = (EntityPlayer) entity;
        // A player with no stat data also falls back, so StatManager.getStat is only read for
        // players who have data.
        if (!StatManager.hasData(player)) {
            return JRMCoreH.stat(entity, attributeID, powerType, statIdx, attribute, race, classID, skillBonus);
        }
        // Each large stat is clamped into an int: zero or negative gives 0, and anything above
        // Integer.MAX_VALUE gives Integer.MAX_VALUE. A max body of 3000000000 therefore returns
        // 2147483647 instead of wrapping to -1294967296 through intValue.
        if (statIdx == 2) {
            BigInteger bi = StatManager.getStat(player, StatType.MAX_BODY);
            if (bi.signum() <= 0) {
                return 0;
            }
            if (bi.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0) {
                return Integer.MAX_VALUE;
            }
            return bi.intValue();
        }
        if (statIdx == 5) {
            BigInteger bi = StatManager.getStat(player, StatType.MAX_ENERGY);
            if (bi.signum() <= 0) {
                return 0;
            }
            if (bi.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0) {
                return Integer.MAX_VALUE;
            }
            return bi.intValue();
        }
        if (statIdx == 3) {
            BigInteger bi = StatManager.getStat(player, StatType.MAX_STAMINA);
            if (bi.signum() <= 0) {
                return 0;
            }
            if (bi.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0) {
                return Integer.MAX_VALUE;
            }
            return bi.intValue();
        }
        // Any other stat index keeps the stock computation.
        return JRMCoreH.stat(entity, attributeID, powerType, statIdx, attribute, race, classID, skillBonus);
    }
}
