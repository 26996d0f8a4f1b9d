/*
 * Makes senzu beans stack to 64 and refill body, ki and stamina to the mod's BigInteger maximums
 * instead of stock int values. Inside func_77615_a, the setInt calls for jrmcBdy, jrmcEnrgy and
 * jrmcStamina are replaced by refill helpers. The later func_70606_j call on the player runs all
 * three refills again and updates cosmetic health before the original call proceeds. Refills only
 * happen on the server side, so on the client those three setInt calls do nothing. Exceptions
 * inside a refill are swallowed, so eating still completes.
 */
package com.zendarel.dbcadditions.mixin.late;

import RalveNor.DragonBC.common.Items.ItemSenzu;
import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.combat.DBCACombatService;
import com.zendarel.dbcadditions.utils.DBCAHealth;
import com.zendarel.dbcadditions.utils.DBCAKi;
import com.zendarel.dbcadditions.utils.DBCAStamina;

import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = ItemSenzu.class, remap = false)
public class MixinItemSenzu {

    @Redirect(
        method = "<init>",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/item/Item;func_77625_d(I)Lnet/minecraft/item/Item;"
        )
    )
    private Item redirectSetMaxStackSize(Item instance, int maxStackSize) {
        return instance.func_77625_d(64);
    }

    /**
     * require = 4 demands at least four matching setInt calls in func_77615_a, or the mixin fails
     * to apply.
     */
    @Redirect(
        method = "func_77615_a",
        at = @At(
            value = "INVOKE",
            target = "LRalveNor/JRMCore/JRMCoreH;setInt(ILnet/minecraft/entity/player/EntityPlayer;Ljava/lang/String;)V"
        ),
        require = 4
    )
    private void dbca$senzuSetInt(final int value, final EntityPlayer player, final String key) {
        // The stock value for these three keys is dropped entirely; any other key is passed
        // through to setInt unchanged.
        if ("jrmcBdy".equals(key)) {
            this.dbca$refillBody(player);
            return;
        }
        if ("jrmcEnrgy".equals(key)) {
            this.dbca$refillKi(player);
            return;
        }
        if ("jrmcStamina".equals(key)) {
            this.dbca$refillStamina(player);
            return;
        }
        JRMCoreH.setInt(value, player, key);
    }

    /**
     * Reads the BigInteger max body and writes it as current body; a null or non-positive max
     * leaves body untouched. The ki and stamina helpers below follow the same pattern with their
     * own getters and setters.
     */
    private void dbca$refillBody(final EntityPlayer player) {
        if (!this.dbca$serverSide(player)) {
            return;
        }
        try {
            final BigInteger max = DBCAHealth.getMaxBody(player);
            if (max != null && max.signum() > 0) {
                DBCAHealth.setCurBody(player, max, true);
            }
        } catch (final Throwable ignored) { }
    }

    private void dbca$refillKi(final EntityPlayer player) {
        if (!this.dbca$serverSide(player)) {
            return;
        }
        try {
            final BigInteger max = DBCAKi.getMaxKi(player);
            if (max != null && max.signum() > 0) {
                DBCAKi.setCurKi(player, max, true);
            }
        } catch (final Throwable ignored) { }
    }

    private void dbca$refillStamina(final EntityPlayer player) {
        if (!this.dbca$serverSide(player)) {
            return;
        }
        try {
            final BigInteger max = DBCAStamina.getMaxStamina(player);
            if (max != null && max.signum() > 0) {
                DBCAStamina.setCurStamina(player, max, true);
            }
        } catch (final Throwable ignored) { }
    }

    @Redirect(
        method = "func_77615_a",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/entity/player/EntityPlayer;func_70606_j(F)V"
        ),
        require = 1
    )
    private void dbca$finishExactSenzuHeal(final EntityPlayer player, final float vanillaHealth) {
        // Refilling again here leaves all three pools at their maximums right before the player
        // call, whatever the setInt redirects did earlier.
        if (this.dbca$serverSide(player)) {
            this.dbca$refillBody(player);
            this.dbca$refillKi(player);
            this.dbca$refillStamina(player);
            try {
                // Cosmetic health gets max body as both its current and its max value; a failure
                // here is ignored, so the call below still runs.
                final BigInteger max = DBCAHealth.getMaxBody(player);
                DBCACombatService.updateCosmeticHealth(player, max, max);
            } catch (final Throwable ignored) { }
        }
        // The original call always runs afterwards with the stock value, on both client and
        // server.
        player.func_70606_j(vanillaHealth);
    }

    /**
     * Server side means a non-null player with a non-null world whose field_72995_K flag is false.
     */
    private boolean dbca$serverSide(final EntityPlayer player) {
        return player != null && player.field_70170_p != null && !player.field_70170_p.field_72995_K;
    }
}
