/*
 * Redirects the form directory's item-preview render so that forms of custom races draw through
 * this mod's preview paths rather than the stock entity render. Forms with race -1 go to the
 * all-race renderer. A profile with form race 7 (Greysian) or 6 (Bio-Android) makes the preview
 * draw the local client player in place of the preview entity. Before that draw, the preview
 * entity's pose is copied onto the player, and the static preview contexts and config flags are
 * set. In the 6 and 7 paths every global that is changed is saved first and put back in a finally
 * block, so the player and the shared state come out unchanged even if the render throws. Any
 * other case falls back to the original render call.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.gui;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.client.BioAndroidPreviewContext;
import com.zendarel.dbcadditions.client.GreysianPreviewContext;
import com.zendarel.dbcadditions.data.races.DBCACustomRaceProfile;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcCustomRacePreviewRenderer;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcOverlayPreviewContext;

import kamkeel.npcdbc.client.gui.global.form.GuiFormDirectory;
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
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = GuiFormDirectory.class, remap = false)
public abstract class MixinGuiFormDirectory_BioAndroidPreviewRender {

    /**
     * Read for body colours, outline id and stage lookup; it is dereferenced in both custom-race
     * paths.
     */
    @Shadow
    public FormDisplay display;

    /**
     * Form being previewed; when null, the form is resolved from display through the overlay
     * preview context.
     */
    @Shadow
    public Form form;

    /**
     * Passed to the all-race renderer and pushed into the overlay preview context for the duration
     * of a custom render.
     */
    @Shadow
    public DBCDisplay visualDisplay;

    /**
     * Replaces the entity-render call in drawItemPreview and returns that render's boolean result.
     * With require = 0, no error is raised if the call is not found.
     */
    @Redirect(
        method = "drawItemPreview",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/entity/RenderManager;func_147940_a(Lnet/minecraft/entity/Entity;DDDFF)Z"
        ),
        remap = false,
        require = 0
    )
    private boolean dbca_renderBioAndroidPreviewInFormDirectory(
        RenderManager renderManager,
        Entity original,
        double x,
        double y,
        double z,
        float yaw,
        float partialTicks
    ) {
        // Race -1 forms: the all-race renderer gets the first try, and if it declines, the
        // original entity renders unchanged, with no context or config touched.
        if (form != null && form.getRace() == -1) {
            if (NpcdbcCustomRacePreviewRenderer.renderAllRace(renderManager, original, x, y, z, yaw, partialTicks, visualDisplay, form)) {
                return true;
            }
            return renderManager.func_147940_a(original, x, y, z, yaw, partialTicks);
        }

        // A null profile falls through to the plain render below.
        Form selectedForm = form != null ? form : NpcdbcOverlayPreviewContext.formFor(display);
        DBCACustomRaceProfile profile = NpcdbcCustomRacePreviewRenderer.profileFor(display, selectedForm);

        // Greysian is handed off before the display check below and takes its own stage and form
        // lookup.
        if (profile != null && profile.formRaceId == 7) {
            return dbca_renderGreysianPreview(renderManager, original, x, y, z, yaw, partialTicks, profile);
        }

        // Only a Bio-Android profile with a display goes past here, because display fields are
        // read directly from here on.
        if (display == null || profile == null || profile.formRaceId != 6) {
            return renderManager.func_147940_a(original, x, y, z, yaw, partialTicks);
        }

        Minecraft mc = Minecraft.func_71410_x();
        // The local player is the entity actually drawn, so without one the original entity is
        // rendered.
        AbstractClientPlayer renderPlayer = mc != null ? mc.field_71439_g : null;
        if (renderPlayer == null) {
            return renderManager.func_147940_a(original, x, y, z, yaw, partialTicks);
        }

        // Snapshot of the player's rotation, head yaw, render yaw and y-offset, restored in the
        // finally block.
        float oldRenderYaw = renderPlayer.field_70761_aq;
        float oldPrevRenderYaw = renderPlayer.field_70760_ar;
        float oldYaw = renderPlayer.field_70177_z;
        float oldPrevYaw = renderPlayer.field_70126_B;
        float oldPitch = renderPlayer.field_70125_A;
        float oldHeadYaw = renderPlayer.field_70759_as;
        float oldPrevHeadYaw = renderPlayer.field_70758_at;
        float oldYOffset = renderPlayer.field_70129_M;

        // Gives the player the preview entity's pose so the preview faces the same way. This is
        // skipped for non-living entities and when the preview entity already is the player.
        if (original instanceof EntityLivingBase && original != renderPlayer) {
            EntityLivingBase src = (EntityLivingBase) original;
            renderPlayer.field_70761_aq = src.field_70761_aq;
            renderPlayer.field_70760_ar = src.field_70760_ar;
            renderPlayer.field_70177_z = src.field_70177_z;
            renderPlayer.field_70126_B = src.field_70126_B;
            renderPlayer.field_70125_A = src.field_70125_A;
            renderPlayer.field_70759_as = src.field_70759_as;
            renderPlayer.field_70758_at = src.field_70758_at;
            renderPlayer.field_70129_M = src.field_70129_M;
        }

        // Every static the render may read is captured so that it can be put back exactly,
        // whatever the outcome.
        boolean prevCustomRaces = DBCAConfig.CustomRaces;
        boolean prevCustomForms = DBCAConfig.CustomForms;
        boolean prevActive = BioAndroidPreviewContext.active;
        int prevStage = BioAndroidPreviewContext.stageId;
        int prevRawStage = BioAndroidPreviewContext.rawStageId;
        int prevEye = BioAndroidPreviewContext.eyeColor;
        int prevCM = BioAndroidPreviewContext.bodyCM;
        int prevC1 = BioAndroidPreviewContext.bodyC1;
        int prevC2 = BioAndroidPreviewContext.bodyC2;
        int prevC3 = BioAndroidPreviewContext.bodyC3;
        int prevOutline = BioAndroidPreviewContext.outlineID;
        boolean prevGreysianActive = GreysianPreviewContext.active;

        // Custom races and forms are forced on for this one render whatever the user config is,
        // and the Greysian context is switched off so that only the Bio-Android path applies.
        DBCAConfig.CustomRaces = true;
        DBCAConfig.CustomForms = true;
        GreysianPreviewContext.active = false;
        BioAndroidPreviewContext.active = true;
        int rawStage = NpcdbcCustomRacePreviewRenderer.stageFor(display, profile, selectedForm);
        BioAndroidPreviewContext.rawStageId = rawStage;
        // Raw stage 0 (base) is rendered as stage 22.
        BioAndroidPreviewContext.stageId = rawStage == 0 ? 22 : rawStage;

        // Each colour falls back to -1 when the display has no body colours.
        if (display.bodyColors != null) {
            BioAndroidPreviewContext.eyeColor = display.bodyColors.eyeColor;
            BioAndroidPreviewContext.bodyCM = display.bodyColors.bodyCM;
            BioAndroidPreviewContext.bodyC1 = display.bodyColors.bodyC1;
            BioAndroidPreviewContext.bodyC2 = display.bodyColors.bodyC2;
            BioAndroidPreviewContext.bodyC3 = display.bodyColors.bodyC3;
        } else {
            BioAndroidPreviewContext.eyeColor = -1;
            BioAndroidPreviewContext.bodyCM = -1;
            BioAndroidPreviewContext.bodyC1 = -1;
            BioAndroidPreviewContext.bodyC2 = -1;
            BioAndroidPreviewContext.bodyC3 = -1;
        }
        // Raw stage 0 gets outline -1 and any other stage uses the display's outline. For example,
        // raw stage 0 gives stageId 22 and outline -1, while raw stage 3 gives stageId 3 and
        // display.outlineID.
        BioAndroidPreviewContext.outlineID = rawStage == 0 ? -1 : display.outlineID;

        // Pushes visualDisplay and the selected form. The returned prior state is restored first
        // in finally, which undoes the setup in reverse order.
        NpcdbcOverlayPreviewContext.State previousOverlayPreview = NpcdbcOverlayPreviewContext.push(visualDisplay, selectedForm);
        try {
            // The player is drawn, not the original, so that the Bio-Android context applies to
            // that render.
            return renderManager.func_147940_a(renderPlayer, x, y, z, yaw, partialTicks);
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

            // When the original was the player, its pose was never replaced, so it is left alone.
            if (original != renderPlayer) {
                renderPlayer.field_70761_aq = oldRenderYaw;
                renderPlayer.field_70760_ar = oldPrevRenderYaw;
                renderPlayer.field_70177_z = oldYaw;
                renderPlayer.field_70126_B = oldPrevYaw;
                renderPlayer.field_70125_A = oldPitch;
                renderPlayer.field_70759_as = oldHeadYaw;
                renderPlayer.field_70758_at = oldPrevHeadYaw;
                renderPlayer.field_70129_M = oldYOffset;
            }
        }
    }

    /**
     * Same pattern as the Bio-Android path, with three differences: both the stage and the overlay
     * form come from formFor(display) rather than the form field, the body colour comes from
     * bodyCM and the eye colour from eyeColor (each -1 without colours), and the Bio-Android
     * context is disabled for the duration.
     */
    @Unique
    private boolean dbca_renderGreysianPreview(RenderManager renderManager, Entity original, double x, double y, double z, float yaw, float partialTicks, DBCACustomRaceProfile profile) {
        Minecraft mc = Minecraft.func_71410_x();
        AbstractClientPlayer player = mc == null ? null : mc.field_71439_g;
        // Without a client player, the original entity renders and no state changes.
        if (player == null) {
            return renderManager.func_147940_a(original, x, y, z, yaw, partialTicks);
        }

        float oldYaw = player.field_70177_z;
        float oldPrevYaw = player.field_70126_B;
        float oldPitch = player.field_70125_A;
        float oldHeadYaw = player.field_70759_as;
        float oldPrevHeadYaw = player.field_70758_at;
        float oldRenderYaw = player.field_70761_aq;
        float oldPrevRenderYaw = player.field_70760_ar;
        float oldYOffset = player.field_70129_M;

        // The pose is copied only from a living entity that is not already the player.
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

        // Only the Greysian fields this method writes are saved, plus the Bio-Android active flag
        // it clears.
        boolean oldCustomRaces = DBCAConfig.CustomRaces;
        boolean oldCustomForms = DBCAConfig.CustomForms;
        boolean oldActive = GreysianPreviewContext.active;
        boolean oldBioAndroidActive = BioAndroidPreviewContext.active;
        int oldStage = GreysianPreviewContext.stageId;
        int oldBodyColor = GreysianPreviewContext.bodyColor;
        int oldEyeColor = GreysianPreviewContext.eyeColor;

        BioAndroidPreviewContext.active = false;
        GreysianPreviewContext.active = true;
        GreysianPreviewContext.stageId = NpcdbcCustomRacePreviewRenderer.stageFor(display, profile, NpcdbcOverlayPreviewContext.formFor(display));
        GreysianPreviewContext.bodyColor = display.bodyColors == null ? -1 : display.bodyColors.bodyCM;
        GreysianPreviewContext.eyeColor = display.bodyColors == null ? -1 : display.bodyColors.eyeColor;
        DBCAConfig.CustomRaces = true;
        DBCAConfig.CustomForms = true;

        // Overlay state for this render; it is restored before the other globals in the finally
        // block.
        NpcdbcOverlayPreviewContext.State previousOverlayPreview = NpcdbcOverlayPreviewContext.push(visualDisplay, NpcdbcOverlayPreviewContext.formFor(display));
        try {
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

            // The pose is restored unconditionally; when nothing was copied, this writes back the
            // same values.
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
