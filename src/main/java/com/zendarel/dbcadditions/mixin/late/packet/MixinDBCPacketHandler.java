/*
 * Hooks DBC's server handler for a chosen wish. Before DBC acts, it grants the Namekian Potential
 * skill when the chosen list entry is that skill's key. The checks run in order: config and server
 * player, skill present and index in range, entry match, then the player's race and whether the
 * skill is already known. A grant is followed by a skills sync to the client and an NPCDBC form
 * unlock.
 */
package com.zendarel.dbcadditions.mixin.late.packet;

import RalveNor.DragonBC.common.DBCH;
import RalveNor.JRMCore.p.DBC.DBCPacketHandlerServer;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.data.DBCAPlayer;
import com.zendarel.dbcadditions.data.skills.DBCASkill;
import com.zendarel.dbcadditions.data.skills.DBCASkills;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcBridgeProxy;
import com.zendarel.dbcadditions.packets.DBUPacketSkillsSync;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.utils.DataUtils;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Grants the Namekian Potential skill when the wish chosen is the one DBCAWishes adds to DBC's
 * wish list. DBC's own handler still runs afterwards, so the wish is used up as any other.
 */
@Mixin(value = DBCPacketHandlerServer.class, remap = false)
public abstract class MixinDBCPacketHandler {

    @Inject(method = "handleDBCwish(ILjava/lang/String;Lnet/minecraft/entity/player/EntityPlayer;)V", at = @At("HEAD"))
    private void dbca$grantNamekianPotential(int wish, String data, EntityPlayer player, CallbackInfo ci) {
        if (!DBCAConfig.NamekianPotentialWishEnabled || !(player instanceof EntityPlayerMP)) return;
        DBCASkill skill = DBCASkills.NamekianPotential;
        // The same key DBCAWishes.registerDbcWishes put into the list.
        String key = skill != null ? skill.getName() : "namekian_potential";
        // The index is checked against DBCH.wishS before get, so a negative or out-of-range wish
        // returns quietly instead of throwing.
        if (skill == null || DBCH.wishS == null || wish < 0 || wish >= DBCH.wishS.size()
                || !key.equals(DBCH.wishS.get(wish))) {
            return;
        }
        DBCAPlayer dbcaPlayer = new DBCAPlayer(player);
        // As at a master: only a race the skill lists, and only once.
        if (dbcaPlayer.hasSkill(skill) || !skill.race(dbcaPlayer.getRace(), DataUtils.getDBCARace(player))) return;
        dbcaPlayer.learnSkill(skill);
        // Each follow-up is caught on its own, so a failed sync still lets the NPCDBC unlock run.
        // Neither failure stops DBC's own handler, and the skill is already learned by then.
        try { DBUPackets.sendToClient(new DBUPacketSkillsSync(dbcaPlayer.Skills), (EntityPlayerMP) player); } catch (Throwable ignored) {}
        try { NpcdbcBridgeProxy.unlockNpcdbcFormsForPlayer((EntityPlayerMP) player); } catch (Throwable ignored) {}
    }
}
