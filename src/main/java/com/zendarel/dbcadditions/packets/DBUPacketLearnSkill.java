/*
 * Carries a skill id from client to server. The handler checks the id, current ownership, race and
 * TP cost, then learns the skill. Afterwards it sends the updated skill list back and calls
 * NpcdbcBridgeProxy to unlock forms.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.data.DBCAPlayer;
import com.zendarel.dbcadditions.data.skills.DBCASkill;
import com.zendarel.dbcadditions.data.skills.DBCASkills;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcBridgeProxy;
import com.zendarel.dbcadditions.utils.DBCATp;
import com.zendarel.dbcadditions.utils.DataUtils;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayerMP;

public class DBUPacketLearnSkill implements IMessage {

	int skillID;
	
	public DBUPacketLearnSkill() { }
	
	public DBUPacketLearnSkill(int id) {
		this.skillID = id;
	}
	
	@Override
	public void toBytes(ByteBuf buffer) {
		
		buffer.writeInt(skillID);
		
	}

	@Override
	public void fromBytes(ByteBuf buffer) {
		
		skillID = buffer.readInt();
		
	}
	
	public static class Handler extends DBUMessageHandler<DBUPacketLearnSkill> {

		@Override
		public void onServerSide(EntityPlayerMP serverPlayer, DBUPacketLearnSkill packet) {
			if (serverPlayer == null || packet == null) return;

			int selected = packet.skillID;
			if (selected < 0) return;
			DBCASkill skill = DBCASkills.getSkill(selected);
			if (skill == null) return;
			DBCAPlayer player = new DBCAPlayer(serverPlayer);
			if (player.hasSkill(skill)) return;
			// The race check receives both the player's own race and the race from DataUtils; a
			// failed check returns before any TP is taken.
			if (!skill.race(player.getRace(), DataUtils.getDBCARace(serverPlayer))) return;
			BigInteger tpCost = skill.getTPCostBig();
			// TP is spent only for a positive cost, and learning happens only after the spend
			// succeeds, so a failed spend leaves the skill unlearned.
			if (tpCost.signum() > 0 && !DBCATp.spendBig(serverPlayer, tpCost, true)) return;

			player.learnSkill(skill);
			// The skill is already learned at this point, so errors while syncing or unlocking are
			// ignored rather than undoing it.
			try { DBUPackets.sendToClient(new DBUPacketSkillsSync(player.Skills), serverPlayer); } catch (Throwable ignored) {}
			try { NpcdbcBridgeProxy.unlockNpcdbcFormsForPlayer(serverPlayer); } catch (Throwable ignored) {}
		}
		
	}
	
}
