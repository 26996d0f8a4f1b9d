/*
 * Extends JRMCore's server-side character reset to the mod's own data. When keepSkills is false
 * the mod's skill list is cleared and resent to a connected player. When nothing is kept and
 * percent is zero or below, cached stats are invalidated and ki and TP are rebuilt.
 */
package com.zendarel.dbcadditions.mixin.late;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.data.DBCAPlayer;
import com.zendarel.dbcadditions.jrmcore.mirror.ComJrmctpMirror;
import com.zendarel.dbcadditions.packets.DBUPacketSkillsSync;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.stats.DBCADerivedStats;
import com.zendarel.dbcadditions.stats.StatManager;
import com.zendarel.dbcadditions.utils.DBCAKi;

import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = JRMCoreH.class, remap = false)
public abstract class MixinJRMCoreHResetCustomSkills {
    @Inject(method = "resetChar(Lnet/minecraft/entity/player/EntityPlayer;ZZZF)V", at = @At("TAIL"), remap = false)
    private static void dbca_clearCustomSkillsOnReset(EntityPlayer player, boolean keepSkills, boolean keepTechs, boolean keepMasteries, float percent, CallbackInfo ci) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return; /* Server reset only */
        if (!keepSkills) {
            DBCAPlayer dbcaPlayer = DBCAPlayer.get(player);
            dbcaPlayer.clearSkills();
            if (player instanceof EntityPlayerMP) { /* Sync the cleared skills to the client */
                DBUPackets.sendToClient(new DBUPacketSkillsSync(dbcaPlayer.Skills), (EntityPlayerMP) player);
            }
        }
        // Continues only on a full wipe; a NaN percent also returns here, because the negated
        // comparison is true for NaN.
        if (keepSkills || keepTechs || keepMasteries || !(percent <= 0.0F)) return;
        StatManager.invalidate(player);
        // Both caches are dropped before max ki is read, so the refill is not taken from values
        // cached before the reset.
        DBCADerivedStats.invalidate(player);
        BigInteger initialKi = DBCAKi.getMaxKi(player);
        // A null or negative max ki becomes zero, so current ki is never set below zero.
        if (initialKi == null || initialKi.signum() < 0) initialKi = BigInteger.ZERO;
        DBCAKi.setCurKi(player, initialKi, true);
        DBCAKi.syncMaxKiFromStats(player, true);
        // TP is reset to zero on a full wipe.
        ComJrmctpMirror.setCurrentTP(player, BigInteger.ZERO);
    }
}
