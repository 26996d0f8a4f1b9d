/*
 * Draws the form-management preview for Bio-Android and Greysian custom races in place of the
 * entity NPCDBC would normally render. Around the screen's draw method, the HEAD and RETURN
 * injections push and then restore an overlay preview context, sharing their saved state through
 * two instance fields. The render redirect picks one path per call: forms for race -1 go to the
 * shared renderer, a profile with formRaceId 7 goes to the Greysian helper, 6 goes to the inline
 * Bio-Android path, and everything else renders unchanged. Both custom paths pose the local player
 * like the preview entity, set static preview flags, render the player, then restore it all in a
 * finally block.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.gui;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.client.BioAndroidPreviewContext;
import com.zendarel.dbcadditions.client.GreysianPreviewContext;
import com.zendarel.dbcadditions.data.races.DBCACustomRaceProfile;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcCustomRacePreviewRenderer;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcOverlayPreviewContext;

import kamkeel.npcdbc.client.gui.global.form.GuiNPCManageForms;
import kamkeel.npcdbc.data.form.Form;
import kamkeel.npcdbc.data.form.FormDisplay;
import kamkeel.npcdbc.data.npc.DBCDisplay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders the NPCDBC form-management preview for DBCA custom races by drawing
 * the local player through the Bio-Android or Greysian preview contexts.
 *
 * DBCAConfig.CustomRaces and DBCAConfig.CustomForms are enabled temporarily
 * while rendering, and the previous values are restored before returning to
 * NPCDBC.
 */
@Mixin(value = GuiNPCManageForms.class, remap = false)
public abstract class MixinGuiNPCManageForms_BioAndroidPreviewRender {
	@Shadow public Form form;
	@Shadow public FormDisplay display;
	@Shadow public DBCDisplay visualDisplay;
	/**
	 * Holds the overlay state that push returned at HEAD, so the RETURN injection can put the
	 * previous context back.
	 */
	@Unique private NpcdbcOverlayPreviewContext.State dbca_previousOverlayPreview;
	/**
	 * Set only when the HEAD injection actually pushed, so draws of non-custom-race displays skip
	 * the restore at RETURN.
	 */
	@Unique private boolean dbca_overlayPreviewPushed;

	/**
	 * With require = 0, Mixin skips this injection instead of failing when the method is not
	 * found.
	 */
	@Inject(method = "func_73863_a(IIF)V", at = @At("HEAD"), remap = false, require = 0)
	private void dbca_pushManageFormsOverlayPreview(int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
		// Push an overlay preview context for custom-race displays while the
		// screen is drawn; it is popped again at RETURN.
		if (display == null || NpcdbcCustomRacePreviewRenderer.profileFor(display) == null) return;
		// This three-argument push also passes the display itself, unlike the two-argument pushes
		// used around the per-entity renders below.
		dbca_previousOverlayPreview = NpcdbcOverlayPreviewContext.push(
			visualDisplay,
			NpcdbcOverlayPreviewContext.formFor(display),
			display);
		dbca_overlayPreviewPushed = true;
	}

	@Inject(method = "func_73863_a(IIF)V", at = @At("RETURN"), remap = false, require = 0)
	private void dbca_popManageFormsOverlayPreview(int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
		// Nothing was pushed for this draw, so there is nothing to restore.
		if (!dbca_overlayPreviewPushed) return;
		NpcdbcOverlayPreviewContext.restore(dbca_previousOverlayPreview);
		// Clearing both fields keeps a later draw from restoring a stale state.
		dbca_previousOverlayPreview = null;
		dbca_overlayPreviewPushed = false;
	}

	@Redirect(
		method = {"func_73863_a(IIF)V", "drawScreen(IIF)V"},
		at = @At(value = "INVOKE",
				 target = "Lnet/minecraft/client/renderer/entity/RenderManager;func_147940_a(Lnet/minecraft/entity/Entity;DDDFF)Z"),
		remap = false,
		require = 0
	)
	private boolean dbca_renderBioAndroidPreviewInManageForms(RenderManager renderManager, Entity original, double x, double y, double z, float yaw, float partialTicks) {
		// Forms for all races (race -1) go through the shared custom-race
		// renderer, falling back to the normal render when it does not handle them.
		if (form != null && form.getRace() == -1) {
			// A true result means the shared renderer drew the preview itself, and the original
			// render is skipped.
			if (NpcdbcCustomRacePreviewRenderer.renderAllRace(renderManager, original, x, y, z, yaw, partialTicks, visualDisplay, form)) return true;
			return renderManager.func_147940_a(original, x, y, z, yaw, partialTicks);
		}

		// When the screen has no selected form, the form is taken from the display.
		Form selectedForm = form != null ? form : NpcdbcOverlayPreviewContext.formFor(display);
		DBCACustomRaceProfile profile = NpcdbcCustomRacePreviewRenderer.profileFor(display, selectedForm);
		// The Greysian check comes first, so only formRaceId 6 reaches the Bio-Android path below.
		if (profile != null && profile.formRaceId == 7) {
			return dbca_renderGreysianPreview(renderManager, original, x, y, z, yaw, partialTicks, profile);
		}

		// Anything that is not a Bio-Android display renders normally.
		if (display == null || profile == null || profile.formRaceId != 6) {
			return renderManager.func_147940_a(original, x, y, z, yaw, partialTicks);
		}

		Minecraft mc = Minecraft.func_71410_x();
		// With no client or no local player, there is no model to substitute, so the original
		// entity is rendered.
		AbstractClientPlayer toRender = mc != null ? mc.field_71439_g : null;
		if (toRender == null) return renderManager.func_147940_a(original, x, y, z, yaw, partialTicks);

		// The live client player is used as the model; save its orientation
		// fields so they can be restored after rendering.
		final float prevRenderYawOffset = toRender.field_70761_aq;
		final float prevPrevRenderYawOffset = toRender.field_70760_ar;
		final float prevRotationYaw = toRender.field_70177_z;
		final float prevPrevRotationYaw = toRender.field_70126_B;
		final float prevRotationPitch = toRender.field_70125_A;
		final float prevRotationYawHead = toRender.field_70759_as;
		final float prevPrevRotationYawHead = toRender.field_70758_at;
		final float prevYOffset = toRender.field_70129_M;

		// The pose is copied only from a living entity other than the player; when the original
		// already is the player, its own pose is kept.
		if (original instanceof EntityLivingBase && original != toRender) {
			EntityLivingBase src = (EntityLivingBase) original;
			toRender.field_70761_aq = src.field_70761_aq;
			toRender.field_70760_ar = src.field_70760_ar;
			toRender.field_70177_z = src.field_70177_z;
			toRender.field_70126_B = src.field_70126_B;
			toRender.field_70125_A = src.field_70125_A;
			toRender.field_70759_as = src.field_70759_as;
			toRender.field_70758_at = src.field_70758_at;
			toRender.field_70129_M = src.field_70129_M;
		}

		// Every static value overwritten below is saved first so the finally block can put it
		// back, even if rendering throws.
		final boolean prevCustomRaces = DBCAConfig.CustomRaces;
		final boolean prevCustomForms = DBCAConfig.CustomForms;
		final boolean prevActive = BioAndroidPreviewContext.active;
		final int prevStage = BioAndroidPreviewContext.stageId;
		final int prevRawStage = BioAndroidPreviewContext.rawStageId;
		final int prevEye = BioAndroidPreviewContext.eyeColor;
		final int prevCM = BioAndroidPreviewContext.bodyCM;
		final int prevC1 = BioAndroidPreviewContext.bodyC1;
		final int prevC2 = BioAndroidPreviewContext.bodyC2;
		final int prevC3 = BioAndroidPreviewContext.bodyC3;
		final int prevOutline = BioAndroidPreviewContext.outlineID;
		final boolean prevGreysianActive = GreysianPreviewContext.active;

		// Custom races and forms are forced on for this render only, and the Greysian context is
		// switched off so the two race contexts are never active together.
		DBCAConfig.CustomRaces = true;
		DBCAConfig.CustomForms = true;
		GreysianPreviewContext.active = false;
		BioAndroidPreviewContext.active = true;
		int rawStage = NpcdbcCustomRacePreviewRenderer.stageFor(display, profile, selectedForm);
		BioAndroidPreviewContext.rawStageId = rawStage;
		// A raw stage of 0 is stored as 0 in rawStageId but becomes 22 in stageId; for example,
		// stageFor returning 0 gives rawStageId 0, stageId 22 and outlineID -1, while returning 3
		// gives 3 for both and the display's outline.
		BioAndroidPreviewContext.stageId = rawStage == 0 ? 22 : rawStage;
		if (display.bodyColors != null) {
			BioAndroidPreviewContext.eyeColor = display.bodyColors.eyeColor;
			BioAndroidPreviewContext.bodyCM = display.bodyColors.bodyCM;
			BioAndroidPreviewContext.bodyC1 = display.bodyColors.bodyC1;
			BioAndroidPreviewContext.bodyC2 = display.bodyColors.bodyC2;
			BioAndroidPreviewContext.bodyC3 = display.bodyColors.bodyC3;
		} else {
			// Without body colours, every colour slot is set to -1.
			BioAndroidPreviewContext.eyeColor = -1;
			BioAndroidPreviewContext.bodyCM = -1;
			BioAndroidPreviewContext.bodyC1 = -1;
			BioAndroidPreviewContext.bodyC2 = -1;
			BioAndroidPreviewContext.bodyC3 = -1;
		}
		BioAndroidPreviewContext.outlineID = rawStage == 0 ? -1 : display.outlineID;
		// Pushed after the statics are set and restored first in the finally block, in reverse
		// order of setup.
		NpcdbcOverlayPreviewContext.State previousOverlayPreview = NpcdbcOverlayPreviewContext.push(
			visualDisplay,
			selectedForm);
		try {
			// The local player is rendered in place of the original entity, using the original's
			// position and yaw.
			return renderManager.func_147940_a(toRender, x, y, z, yaw, partialTicks);
		} finally {
			NpcdbcOverlayPreviewContext.restore(previousOverlayPreview);
			DBCAConfig.CustomRaces = prevCustomRaces;
			DBCAConfig.CustomForms = prevCustomForms;
			BioAndroidPreviewContext.active = prevActive;
			BioAndroidPreviewContext.stageId = prevStage;
			BioAndroidPreviewContext.rawStageId = prevRawStage;
			BioAndroidPreviewContext.eyeColor = prevEye;
			BioAndroidPreviewContext.bodyCM = prevCM;
			BioAndroidPreviewContext.bodyC1 = prevC1;
			BioAndroidPreviewContext.bodyC2 = prevC2;
			BioAndroidPreviewContext.bodyC3 = prevC3;
			BioAndroidPreviewContext.outlineID = prevOutline;
			GreysianPreviewContext.active = prevGreysianActive;
			// Orientation is written back only when the player stood in for another entity; if
			// nothing was copied, these are the values it already had.
			if (original != toRender) {
				toRender.field_70761_aq = prevRenderYawOffset;
				toRender.field_70760_ar = prevPrevRenderYawOffset;
				toRender.field_70177_z = prevRotationYaw;
				toRender.field_70126_B = prevPrevRotationYaw;
				toRender.field_70125_A = prevRotationPitch;
				toRender.field_70759_as = prevRotationYawHead;
				toRender.field_70758_at = prevPrevRotationYawHead;
				toRender.field_70129_M = prevYOffset;
			}
		}
	}

	/**
	 * Greysian path, reached when the profile's formRaceId is 7. Unlike the Bio-Android path, its
	 * stage and overlay form always come from formFor(display), even when the screen has a
	 * selected form.
	 */
	@Unique
	private boolean dbca_renderGreysianPreview(RenderManager renderManager, Entity original, double x, double y, double z,
		float yaw, float partialTicks, DBCACustomRaceProfile profile) {
		Minecraft mc = Minecraft.func_71410_x();
		AbstractClientPlayer player = mc == null ? null : mc.field_71439_g;
		// Without a local player, the original entity is rendered unchanged.
		if (player == null) return renderManager.func_147940_a(original, x, y, z, yaw, partialTicks);

		// The Greysian preview renders the live client player; save every
		// orientation field that may be copied so it can be restored afterwards.
		final float oldYaw = player.field_70177_z;
		final float oldPrevYaw = player.field_70126_B;
		final float oldPitch = player.field_70125_A;
		final float oldHeadYaw = player.field_70759_as;
		final float oldPrevHeadYaw = player.field_70758_at;
		final float oldRenderYaw = player.field_70761_aq;
		final float oldPrevRenderYaw = player.field_70760_ar;
		final float oldYOffset = player.field_70129_M;
		// Same pose copy as the Bio-Android path: only a living entity other than the player is
		// copied.
		if (original instanceof EntityLivingBase && original != player) {
			EntityLivingBase source = (EntityLivingBase) original;
			player.field_70177_z = source.field_70177_z;
			player.field_70126_B = source.field_70126_B;
			player.field_70125_A = source.field_70125_A;
			player.field_70759_as = source.field_70759_as;
			player.field_70758_at = source.field_70758_at;
			player.field_70761_aq = source.field_70761_aq;
			player.field_70760_ar = source.field_70760_ar;
			player.field_70129_M = source.field_70129_M;
		}

		final boolean oldCustomRaces = DBCAConfig.CustomRaces;
		final boolean oldCustomForms = DBCAConfig.CustomForms;
		final boolean oldActive = GreysianPreviewContext.active;
		final boolean oldBioAndroidActive = BioAndroidPreviewContext.active;
		final int oldStage = GreysianPreviewContext.stageId;
		final int oldBodyColor = GreysianPreviewContext.bodyColor;
		final int oldEyeColor = GreysianPreviewContext.eyeColor;
		// Bio-Android preview is switched off while the Greysian one is on, and both flags are
		// restored afterwards.
		BioAndroidPreviewContext.active = false;
		GreysianPreviewContext.active = true;
		GreysianPreviewContext.stageId = NpcdbcCustomRacePreviewRenderer.stageFor(display, profile,
			NpcdbcOverlayPreviewContext.formFor(display));
		// The Greysian body colour is taken from bodyCM; both colours fall back to -1 when the
		// display has no body colours.
		GreysianPreviewContext.bodyColor = display.bodyColors == null ? -1 : display.bodyColors.bodyCM;
		GreysianPreviewContext.eyeColor = display.bodyColors == null ? -1 : display.bodyColors.eyeColor;
		DBCAConfig.CustomRaces = true;
		DBCAConfig.CustomForms = true;
		// The overlay context is pushed last and restored first in the finally block below.
		NpcdbcOverlayPreviewContext.State previousOverlayPreview = NpcdbcOverlayPreviewContext.push(
			visualDisplay,
			NpcdbcOverlayPreviewContext.formFor(display));
		try {
			// As in the Bio-Android path, the player is rendered instead of the original and the
			// render result is returned.
			return renderManager.func_147940_a(player, x, y, z, yaw, partialTicks);
		} finally {
			NpcdbcOverlayPreviewContext.restore(previousOverlayPreview);
			DBCAConfig.CustomRaces = oldCustomRaces;
			DBCAConfig.CustomForms = oldCustomForms;
			GreysianPreviewContext.active = oldActive;
			GreysianPreviewContext.stageId = oldStage;
			GreysianPreviewContext.bodyColor = oldBodyColor;
			GreysianPreviewContext.eyeColor = oldEyeColor;
			BioAndroidPreviewContext.active = oldBioAndroidActive;
			// Orientation is restored here whatever the original entity was; when no pose was
			// copied, the saved values equal the current ones.
			player.field_70177_z = oldYaw;
			player.field_70126_B = oldPrevYaw;
			player.field_70125_A = oldPitch;
			player.field_70759_as = oldHeadYaw;
			player.field_70758_at = oldPrevHeadYaw;
			player.field_70761_aq = oldRenderYaw;
			player.field_70760_ar = oldPrevRenderYaw;
			player.field_70129_M = oldYOffset;
		}
	}
}
