/*
 * Renders a player-model preview of an NPCDBC form display using this mod's custom race visuals.
 * render picks the path: a form whose race is -1 goes to renderAllRace, which draws the source
 * entity with a temporarily reset DBCDisplay. Otherwise profileFor resolves a
 * DBCACustomRaceProfile, and formRaceId 6 or 7 sends the local player through renderBioAndroid or
 * renderGreysian. Those set the static BioAndroidPreviewContext or GreysianPreviewContext fields
 * from stageFor and the display colours, then call the render manager. They restore every field
 * they changed in finally blocks, so config and context state come back even when rendering
 * throws.
 */
package com.zendarel.dbcadditions.integration.npcdbc;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.client.BioAndroidPreviewContext;
import com.zendarel.dbcadditions.client.GreysianPreviewContext;
import com.zendarel.dbcadditions.data.races.DBCACustomRaceProfile;

import kamkeel.npcdbc.data.form.Form;
import kamkeel.npcdbc.data.form.FormDisplay;
import kamkeel.npcdbc.data.npc.DBCDisplay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;

public final class NpcdbcCustomRacePreviewRenderer {
    private NpcdbcCustomRacePreviewRenderer() {
    }

    /**
     * Returns true only when a preview was drawn; false means nothing was rendered here, for
     * example when no profile matches or the profile's formRaceId is neither 6 nor 7.
     */
    public static boolean render(RenderManager renderManager, Entity source, double x, double y, double z, float yaw, float partialTicks, NpcdbcOverlayPreviewContext.State preview) {
        if (renderManager == null || preview == null || preview.formDisplay == null) {
            return false;
        }

        if (preview.form != null && preview.form.getRace() == -1) {
            return renderAllRace(renderManager, source, x, y, z, yaw, partialTicks, preview.display, preview.form);
        }
        FormDisplay display = preview.formDisplay;
        DBCACustomRaceProfile profile = profileFor(display, preview.form);
        if (profile == null || (profile.formRaceId != 6 && profile.formRaceId != 7))
            return false;

        // The custom race paths draw the local client player rather than source, so without a
        // player there is nothing to draw.
        Minecraft mc = Minecraft.func_71410_x();
        AbstractClientPlayer player = mc == null ? null : mc.field_71439_g;
        if (player == null)
            return false;

        // The player's rotation and y-offset fields are saved before being overwritten with the
        // source's pose, and written back in the finally block so the real player is not left
        // posed like the previewed entity.
        float oldYaw = player.field_70177_z;
        float oldPrevYaw = player.field_70126_B;
        float oldPitch = player.field_70125_A;
        float oldHeadYaw = player.field_70759_as;
        float oldPrevHeadYaw = player.field_70758_at;
        float oldRenderYaw = player.field_70761_aq;
        float oldPrevRenderYaw = player.field_70760_ar;
        float oldYOffset = player.field_70129_M;

        // When source is the player itself or is not a living entity, the player keeps its own
        // pose.
        if (source instanceof EntityLivingBase && source != player) {
            EntityLivingBase pose = (EntityLivingBase) source;
            player.field_70177_z = pose.field_70177_z;
            player.field_70126_B = pose.field_70126_B;
            player.field_70125_A = pose.field_70125_A;
            player.field_70759_as = pose.field_70759_as;
            player.field_70758_at = pose.field_70758_at;
            player.field_70761_aq = pose.field_70761_aq;
            player.field_70760_ar = pose.field_70760_ar;
            player.field_70129_M = pose.field_70129_M;
        }

        // Both config flags are forced on only while drawing and are restored in finally, even if
        // rendering throws.
        boolean oldCustomRaces = DBCAConfig.CustomRaces;
        boolean oldCustomForms = DBCAConfig.CustomForms;
        DBCAConfig.CustomRaces = true;
        DBCAConfig.CustomForms = true;
        try {
            if (profile.formRaceId == 6)
                renderBioAndroid(renderManager, player, x, y, z, yaw, partialTicks, display, profile, preview.form);
            else
                renderGreysian(renderManager, player, x, y, z, yaw, partialTicks, display, profile, preview.form);
            return true;
        } finally {
            DBCAConfig.CustomRaces = oldCustomRaces;
            DBCAConfig.CustomForms = oldCustomForms;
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

    public static DBCACustomRaceProfile profileFor(FormDisplay display) {
        return profileFor(display, NpcdbcOverlayPreviewContext.formFor(display));
    }

    /**
     * Draws source with display set to race 1, body type 0 and default hair, with both custom
     * preview contexts switched off so neither custom race look applies. Returns false without
     * drawing unless every argument is present and the form's race is -1.
     */
    public static boolean renderAllRace(RenderManager renderManager, Entity source, double x, double y, double z, float yaw, float partialTicks, DBCDisplay display, Form form) {
        if (renderManager == null || source == null || display == null || form == null || form.getRace() != -1) {
            return false;
        }

        byte oldRace = display.race;
        int oldBodyType = display.bodyType;
        String oldHairCode = display.hairCode;
        String oldHairType = display.hairType;
        int oldHairColor = display.hairColor;
        boolean oldBioAndroidActive = BioAndroidPreviewContext.active;
        boolean oldGreysianActive = GreysianPreviewContext.active;
        try {
            display.race = 1;
            display.bodyType = 0;
            // setDefaultHair rewrites hair fields, so the hair code, type and color saved above
            // are put back in finally.
            display.setDefaultHair();
            BioAndroidPreviewContext.active = false;
            GreysianPreviewContext.active = false;
            renderManager.func_147940_a(source, x, y, z, yaw, partialTicks);
            return true;
        } finally {
            display.race = oldRace;
            display.bodyType = oldBodyType;
            display.hairCode = oldHairCode;
            display.hairType = oldHairType;
            display.hairColor = oldHairColor;
            BioAndroidPreviewContext.active = oldBioAndroidActive;
            GreysianPreviewContext.active = oldGreysianActive;
        }
    }

    /**
     * The form's race takes priority: a profile found by form.race() wins. Only when there is no
     * form or no match does the display's body type decide, and a null display then gives null.
     */
    public static DBCACustomRaceProfile profileFor(FormDisplay display, Form form) {
        if (form != null) {
            DBCACustomRaceProfile profile = DBCACustomRaceProfile.byFormRace(form.race());
            if (profile != null)
                return profile;
        }
        return display == null ? null : DBCACustomRaceProfile.byBodyType(display.bodyType);
    }

    public static int stageFor(FormDisplay display, DBCACustomRaceProfile profile) {
        return stageFor(display, profile, NpcdbcOverlayPreviewContext.formFor(display));
    }

    /**
     * Resolves a stage from the text after the profile's body-type prefix, then from the form
     * name, defaulting to 0. Example: the prefix followed by " 3 " gives token "3"; if no name key
     * or named stage matches it, Integer.parseInt returns 3. A token that neither matches nor
     * parses falls through to the form-name check.
     */
    public static int stageFor(FormDisplay display, DBCACustomRaceProfile profile, Form form) {
        if (display == null || profile == null)
            return 0;

        String bodyType = display.bodyType;
        if (profile.matchesBodyType(bodyType)) {
            String token = bodyType.trim().substring(profile.bodyTypePrefix.length()).trim();
            int named = stageForName(token, profile);
            if (named != Integer.MIN_VALUE)
                return named;
            try {
                return Integer.parseInt(token);
            } catch (NumberFormatException ignored) {
            }
        }

        if (form != null && form.getName() != null) {
            int named = stageForName(form.getName(), profile);
            if (named != Integer.MIN_VALUE)
                return named;
        }

        return 0;
    }

    /**
     * Integer.MIN_VALUE is the no-match sentinel, because 0 is itself a valid stage.
     */
    private static int stageForName(String raw, DBCACustomRaceProfile profile) {
        String name = normalize(raw);
        if (name.isEmpty())
            return Integer.MIN_VALUE;

        // Keys are tried in array order and the first prefix match wins, so a shorter key listed
        // earlier shadows a longer one. Index 0 gives 0. For formRaceId 6, index i gives 20 + i (i
        // = 2 gives 22); otherwise it gives stageMin + i - 1 (stageMin 4, i = 2 gives 5).
        for (int i = 0; i < profile.formNameKeys.length; i++) {
            String key = normalize(profile.formNameKeys[i]);
            if (!key.isEmpty() && name.startsWith(key))
                return profile.formRaceId == 6 ? (i == 0 ? 0 : 20 + i) : (i == 0 ? 0 : profile.stageMin + i - 1);
        }

        // When no key matches, the profile's own mapping of the raw, unnormalized name decides,
        // and its result is returned unchanged.
        return profile.mapNamedStage(raw);
    }

    /**
     * Lower-cases the value and keeps only ASCII letters and digits, so "Super Form-2" becomes
     * "superform2". Null gives an empty string, which stageForName treats as no name.
     */
    private static String normalize(String value) {
        String lower = value == null ? "" : value.toLowerCase();
        StringBuilder normalized = new StringBuilder(lower.length());
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))
                normalized.append(c);
        }
        return normalized.toString();
    }

    private static void renderBioAndroid(RenderManager renderManager, AbstractClientPlayer player, double x, double y, double z, float yaw, float partialTicks, FormDisplay display, DBCACustomRaceProfile profile, Form form) {
        boolean oldActive = BioAndroidPreviewContext.active;
        int oldStage = BioAndroidPreviewContext.stageId;
        int oldRawStage = BioAndroidPreviewContext.rawStageId;
        int oldEye = BioAndroidPreviewContext.eyeColor;
        int oldCM = BioAndroidPreviewContext.bodyCM;
        int oldC1 = BioAndroidPreviewContext.bodyC1;
        int oldC2 = BioAndroidPreviewContext.bodyC2;
        int oldC3 = BioAndroidPreviewContext.bodyC3;
        int oldOutline = BioAndroidPreviewContext.outlineID;

        int stage = stageFor(display, profile, form);
        boolean oldGreysianActive = GreysianPreviewContext.active;
        // The Greysian context is switched off while this one is on, and its old flag is restored
        // afterwards.
        GreysianPreviewContext.active = false;
        BioAndroidPreviewContext.active = true;
        BioAndroidPreviewContext.rawStageId = stage;
        // Stage 0 is drawn as stage 22, while rawStageId keeps the unmapped 0.
        BioAndroidPreviewContext.stageId = stage == 0 ? 22 : stage;
        if (display.bodyColors == null) {
            BioAndroidPreviewContext.eyeColor = -1;
            BioAndroidPreviewContext.bodyCM = -1;
            BioAndroidPreviewContext.bodyC1 = -1;
            BioAndroidPreviewContext.bodyC2 = -1;
            BioAndroidPreviewContext.bodyC3 = -1;
        } else {
            BioAndroidPreviewContext.eyeColor = display.bodyColors.eyeColor;
            BioAndroidPreviewContext.bodyCM = display.bodyColors.bodyCM;
            BioAndroidPreviewContext.bodyC1 = display.bodyColors.bodyC1;
            BioAndroidPreviewContext.bodyC2 = display.bodyColors.bodyC2;
            BioAndroidPreviewContext.bodyC3 = display.bodyColors.bodyC3;
        }
        // Stage 0 gets outline -1 whatever the display's outline is; missing body colors likewise
        // became -1 above.
        BioAndroidPreviewContext.outlineID = stage == 0 ? -1 : display.outlineID;

        try {
            renderManager.func_147940_a(player, x, y, z, yaw, partialTicks);
        } finally {
            BioAndroidPreviewContext.active = oldActive;
            BioAndroidPreviewContext.stageId = oldStage;
            BioAndroidPreviewContext.rawStageId = oldRawStage;
            BioAndroidPreviewContext.eyeColor = oldEye;
            BioAndroidPreviewContext.bodyCM = oldCM;
            BioAndroidPreviewContext.bodyC1 = oldC1;
            BioAndroidPreviewContext.bodyC2 = oldC2;
            BioAndroidPreviewContext.bodyC3 = oldC3;
            BioAndroidPreviewContext.outlineID = oldOutline;
            GreysianPreviewContext.active = oldGreysianActive;
        }
    }

    private static void renderGreysian(RenderManager renderManager, AbstractClientPlayer player, double x, double y, double z, float yaw, float partialTicks, FormDisplay display, DBCACustomRaceProfile profile, Form form) {
        boolean oldActive = GreysianPreviewContext.active;
        boolean oldBioAndroidActive = BioAndroidPreviewContext.active;
        int oldStage = GreysianPreviewContext.stageId;
        int oldBodyColor = GreysianPreviewContext.bodyColor;
        int oldEyeColor = GreysianPreviewContext.eyeColor;
        BioAndroidPreviewContext.active = false;
        GreysianPreviewContext.active = true;
        // Unlike the Bio-Android path, the stage is used unmapped, and missing body colors give -1
        // for both body and eye color.
        GreysianPreviewContext.stageId = stageFor(display, profile, form);
        GreysianPreviewContext.bodyColor = display.bodyColors == null ? -1 : display.bodyColors.bodyCM;
        GreysianPreviewContext.eyeColor = display.bodyColors == null ? -1 : display.bodyColors.eyeColor;
        try {
            renderManager.func_147940_a(player, x, y, z, yaw, partialTicks);
        } finally {
            GreysianPreviewContext.active = oldActive;
            GreysianPreviewContext.stageId = oldStage;
            GreysianPreviewContext.bodyColor = oldBodyColor;
            GreysianPreviewContext.eyeColor = oldEyeColor;
            BioAndroidPreviewContext.active = oldBioAndroidActive;
        }
    }
}
