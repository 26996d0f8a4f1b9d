/*
 * Client request to raise one skill by a single level, paid in training points on the server. The
 * handler checks the id, that the skill exists, that the player has it and that the next level is
 * within the maximum. It then spends the cost and raises the level. Afterwards it syncs the skill
 * list to the client and runs the NPC DBC form unlock, ignoring errors from either step.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.data.DBCAPlayer;
import com.zendarel.dbcadditions.data.skills.DBCASkill;
import com.zendarel.dbcadditions.data.skills.DBCASkills;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcBridgeProxy;
import com.zendarel.dbcadditions.utils.DBCATp;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayerMP;

public class DBUPacketUpgradeSkill implements IMessage {

    int skillID;

    public DBUPacketUpgradeSkill() {
    }

    public DBUPacketUpgradeSkill(int skillID) {
        this.skillID = skillID;
    }

    @Override
    public void toBytes(ByteBuf buffer) {
        buffer.writeInt(this.skillID);
    }

    @Override
    public void fromBytes(ByteBuf buffer) {
        this.skillID = buffer.readInt();
    }

    public static class Handler extends DBUMessageHandler<DBUPacketUpgradeSkill> {

        @Override
        public void onServerSide(EntityPlayerMP p, DBUPacketUpgradeSkill m) {
            if (p == null || m == null) {
                return;
            }

            int selected = m.skillID;
            // Negative ids are dropped before any lookup.
            if (selected < 0) {
            	return;
            	}

            DBCAPlayer player = DBCAPlayer.get(p);
            DBCASkill skill = DBCASkills.getSkill(selected);
            if (skill == null) {
                return;
            }

            if (!player.hasSkill(skill)) {
                return;
            }

            int cur = DBCASkills.getPlayerSkillLevel(player.Skills, selected);
            int next = cur + 1;
            // next below one can only come from int overflow of cur, and next above the maximum
            // means the skill is already at its top level.
            if (next < 1 || next > skill.getMaxLevel()) {
                return;
            }

            // The cost scales with the target level, so a per-level cost of 50 raising a skill to
            // level 3 costs 150.
            BigInteger tpCost = skill.getTPCostBig().multiply(BigInteger.valueOf(next));
            // Free levels skip spending; otherwise a failed spend ends the request before any
            // level changes.
            if (tpCost.signum() > 0 && !DBCATp.spendBig(p, tpCost, true)) {
                return;
            }

            player.increaseSkillLevel(skill);
            // Sync and unlock failures are ignored, and the level increase above stands either
            // way.
            try { DBUPackets.sendToClient(new DBUPacketSkillsSync(player.Skills), p); } catch (Throwable t) {}
            try { NpcdbcBridgeProxy.unlockNpcdbcFormsForPlayer(p); } catch (Throwable t) {}
        }
    }
}
