/*
 * Client request to remove one skill by numeric ID. The server handler validates the ID and looks
 * it up in DBCASkills. It removes the skill through a DBCAPlayer wrapper only if the player has
 * it, then sends the updated skill string back with DBUPacketSkillsSync so the client copy
 * matches.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.data.DBCAPlayer;
import com.zendarel.dbcadditions.data.skills.DBCASkill;
import com.zendarel.dbcadditions.data.skills.DBCASkills;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

public class DBUPacketRemoveSkill implements IMessage {
    int skillID;

    public DBUPacketRemoveSkill()
    {
    }

    public DBUPacketRemoveSkill(int ID)
    {
        skillID = ID;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(skillID);
    }

    @Override
    public void fromBytes(ByteBuf buf)
    {
        skillID = buf.readInt();
    }

    public static class Handler extends DBUMessageHandler<DBUPacketRemoveSkill> {
        @Override
        public void onServerSide(EntityPlayerMP player, DBUPacketRemoveSkill message) {
            // Remove requested skill

            if (player == null || message == null) return;

            int selected = message.skillID;
            // Negative IDs are dropped before the lookup, and unknown non-negative IDs are dropped
            // when getSkill returns null.
            if (selected < 0) return;

            DBCASkill skillInfo = DBCASkills.getSkill(selected);
            if (skillInfo == null) {
                // Skill ID is not valid
                return;
            }

            DBCAPlayer sp = new DBCAPlayer(player);
            if (!sp.hasSkill(skillInfo)) return;

            sp.removeSkill(skillInfo);
            // A failure while sending the sync is swallowed, so the removal on the server stands
            // even if the client is never told.
            try {
                DBUPackets.sendToClient(new DBUPacketSkillsSync(sp.Skills), player);
            } catch (Throwable ignored) {}
        }
    }
}
