/*
 * Resets client-side data the server may have replaced. The forms, skills, form items and races
 * sets become empty, and races are refilled with copies of each HOST_RACES entry. Each race's
 * racial max and its TP and mind cost arrays are restored from the H-prefixed fields in
 * DBCAConfig. The packet carries no bytes, so receiving it is the whole signal.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.data.forms.DBCAForms;
import com.zendarel.dbcadditions.data.forms.FormItemsDBA;
import com.zendarel.dbcadditions.data.races.DBCARace;
import com.zendarel.dbcadditions.data.races.DBCARaces;
import com.zendarel.dbcadditions.data.skills.DBCASkills;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.util.LinkedHashSet;

public class DBUPacketResetData implements IMessage {

	@Override
	public void toBytes(ByteBuf buf) {
	}

	@Override
	public void fromBytes(ByteBuf buf) {
	}

	public static class Handler extends DBUMessageHandler<DBUPacketResetData> {
		@Override
		public void onClientSide(DBUPacketResetData message) {
			// New sets are assigned rather than the old ones cleared, so any code still holding a
			// reference to an old set keeps its old contents.
			DBCAForms.FORMS = new LinkedHashSet<>();
			DBCASkills.SKILLS = new LinkedHashSet<>();
			FormItemsDBA.FormItems = new LinkedHashSet<>();
			DBCARaces.RACES = new LinkedHashSet<>();
			for(DBCARace race : DBCARaces.HOST_RACES) {
				DBCARaces.RACES.add(race.copy());
			}
			DBCAConfig.HumanMaxRacial = DBCAConfig.HHumanMaxRacial;
			DBCAConfig.SaiyanMaxRacial = DBCAConfig.HSaiyanMaxRacial;
			DBCAConfig.NamekianMaxRacial = DBCAConfig.HNamekianMaxRacial;
			DBCAConfig.ArcosianMaxRacial = DBCAConfig.HArcosianMaxRacial;
			DBCAConfig.MajinMaxRacial = DBCAConfig.HMajinMaxRacial;
			// Each array is cloned so the live field and its H-prefixed source never share one
			// array object, and writes to the live array leave the source untouched.
			DBCAConfig.SaiyanTPCosts = DBCAConfig.HSaiyanTPCosts.clone();
			DBCAConfig.ArcosianTPCosts = DBCAConfig.HArcosianTPCosts.clone();
			DBCAConfig.HumanTPCosts = DBCAConfig.HHumanTPCosts.clone();
			DBCAConfig.MajinTPCosts = DBCAConfig.HMajinTPCosts.clone();
			DBCAConfig.NamekianTPCosts = DBCAConfig.HNamekianTPCosts.clone();
			DBCAConfig.SaiyanMindCosts = DBCAConfig.HSaiyanMindCosts.clone();
			DBCAConfig.ArcosianMindCosts = DBCAConfig.HArcosianMindCosts.clone();
			DBCAConfig.HumanMindCosts = DBCAConfig.HHumanMindCosts.clone();
			DBCAConfig.MajinMindCosts = DBCAConfig.HMajinMindCosts.clone();
			DBCAConfig.NamekianMindCosts = DBCAConfig.HNamekianMindCosts.clone();
		}
	}

}
