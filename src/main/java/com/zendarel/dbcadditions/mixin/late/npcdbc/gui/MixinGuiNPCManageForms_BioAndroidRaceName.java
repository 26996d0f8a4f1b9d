package com.zendarel.dbcadditions.mixin.late.npcdbc.gui;

import RalveNor.JRMCore.JRMCoreH;

import kamkeel.npcdbc.client.gui.global.form.GuiNPCManageForms;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Gives the form-management GUI a race name array that also covers
 * Bio-Android and Greysian when JRMCoreH.Races is too short. The original
 * array itself is left unchanged.
 */
@Mixin(value = GuiNPCManageForms.class, remap = false)
public abstract class MixinGuiNPCManageForms_BioAndroidRaceName {
	/**
	 * This value is both a race ID and an array index, so a usable array needs at least
	 * GREYSIAN_RACE_ID + 1 = 8 entries.
	 */
	@Unique private static final int GREYSIAN_RACE_ID = 7;

	@Unique private static String[] dbca_extendedJrmRaces;

	@Redirect(
		method = "renderScreen()V",
		at = @At(value = "FIELD", target = "LRalveNor/JRMCore/JRMCoreH;Races:[Ljava/lang/String;"),
		remap = false,
		require = 0
	)
	private String[] dbca_extendJrmRaceNamesForGui() {
		String[] original = JRMCoreH.Races;
		// A null array is passed through unchanged.
		if (original == null) return null;
		// Arrays that already reach the Greysian index are used as they are;
		// shorter ones get a cached copy with the missing names filled in.
		if (original.length > GREYSIAN_RACE_ID) return original;
		// The cached copy is built from the first short array seen and is reused while
		// JRMCoreH.Races stays short.
		if (dbca_extendedJrmRaces != null && dbca_extendedJrmRaces.length > GREYSIAN_RACE_ID) return dbca_extendedJrmRaces;

		String[] extended = new String[GREYSIAN_RACE_ID + 1];
		System.arraycopy(original, 0, extended, 0, original.length);
		// Index 6 is filled only if the original array lacked it or held null there. For example,
		// from 6 names, indices 6 and 7 are both added.
		if (extended.length > 6 && (original.length <= 6 || extended[6] == null)) {
			extended[6] = "Bio-Android";
		}
		extended[GREYSIAN_RACE_ID] = "Greysian";
		dbca_extendedJrmRaces = extended;
		return extended;
	}
}
