/*
 * Sends the client the form, form-item and skill objects behind a list of custom form definitions,
 * packed into one NBT compound that holds three lists. The constructor runs on the server and
 * looks up each definition's formId, itemId and skillId among the registered forms, host form
 * items and host skills. It appends each match it finds and leaves out any id that matches
 * nothing, so the three lists need not line up by index. The client handler rebuilds the objects
 * from each list, hands them to CustomFormManager.applyClientSync, and then runs the player's
 * skill append.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.client.DBCAClientPacketExecutor;
import com.zendarel.dbcadditions.data.forms.CustomFormManager;
import com.zendarel.dbcadditions.data.forms.DBCAForm;
import com.zendarel.dbcadditions.data.forms.DBCAForms;
import com.zendarel.dbcadditions.data.forms.FormItem;
import com.zendarel.dbcadditions.data.forms.FormItemsDBA;
import com.zendarel.dbcadditions.data.skills.DBCASkill;
import com.zendarel.dbcadditions.data.skills.DBCASkills;
import com.zendarel.dbcadditions.utils.PlyrSkillsAppend;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

public final class DBUPacketCustomFormsSync implements IMessage {
	/**
	 * This stays null until the list constructor or fromBytes sets it, and the handler returns
	 * early while it is null.
	 */
	private NBTTagCompound data;

	public DBUPacketCustomFormsSync() { }

	public DBUPacketCustomFormsSync(List<CustomFormManager.Definition> definitions) {
		this.data = new NBTTagCompound();
		NBTTagList forms = new NBTTagList();
		NBTTagList items = new NBTTagList();
		NBTTagList skills = new NBTTagList();
		for (CustomFormManager.Definition definition : definitions) {
			DBCAForm form = DBCAForms.getForm(definition.formId);
			if (form != null) forms.func_74742_a(form.write());
			// This is a linear scan, and the break keeps only the first host item whose id
			// matches.
			for (FormItem item : FormItemsDBA.FormItemsHost) {
				if (item.getID() == definition.itemId) { items.func_74742_a(item.write()); break; }
			}
			DBCASkill skill = null;
			// As with items, only the first host skill with the matching id is kept.
			for (DBCASkill candidate : DBCASkills.HOST_SKILLS) {
				if (candidate.getID() == definition.skillId) { skill = candidate; break; }
			}
			if (skill != null) skills.func_74742_a(skill.write());
		}
		this.data.func_74782_a("Forms", forms);
		this.data.func_74782_a("FormItems", items);
		this.data.func_74782_a("Skills", skills);
	}

	@Override public void toBytes(ByteBuf buffer) { ByteBufUtils.writeTag(buffer, this.data); }
	@Override public void fromBytes(ByteBuf buffer) { this.data = ByteBufUtils.readTag(buffer); }

	public static final class Handler extends DBUMessageHandler<DBUPacketCustomFormsSync> {
		@Override
		public void onClientSide(DBUPacketCustomFormsSync message) {
			if (message == null || message.data == null) return;
			NBTTagList formTags = message.data.func_150295_c("Forms", 10);
			NBTTagList itemTags = message.data.func_150295_c("FormItems", 10);
			NBTTagList skillTags = message.data.func_150295_c("Skills", 10);
			ArrayList<DBCAForm> forms = new ArrayList<DBCAForm>();
			ArrayList<FormItem> items = new ArrayList<FormItem>();
			ArrayList<DBCASkill> skills = new ArrayList<DBCASkill>();
			for (int i = 0; i < formTags.func_74745_c(); i++) forms.add(DBCAForm.read(formTags.func_150305_b(i)));
			for (int i = 0; i < itemTags.func_74745_c(); i++) items.add(FormItem.read(itemTags.func_150305_b(i)));
			for (int i = 0; i < skillTags.func_74745_c(); i++) skills.add(DBCASkill.read(skillTags.func_150305_b(i)));

			// The three lists are applied before PlyrSkillsAppend runs below.
			CustomFormManager.applyClientSync(forms, items, skills);
			// Any throwable from fetching the player or appending skills is ignored, and the sync
			// applied above stays in place.
			try {
				EntityPlayer player = DBCAClientPacketExecutor.getThePlayer();
				PlyrSkillsAppend.append(player);
			} catch (Throwable ignored) { }
		}
	}
}
