/*
 * Draws the Bio-Android player with one of seven per-form Bedrock geometries, and also handles its
 * armor, head attachments, NPCDBC overlays, first-person arm and held-item transforms. Every entry
 * point picks a model index from 0 to 6 through resolveModelIndex. An NPCDBC override wins, then
 * status effects 19 or 20 force index 3, then the form's own index applies. get then loads that
 * geometry lazily and caches it. prepareAnimation must run for a player before drawing: it builds
 * a BioAndroidMotion from movement, flight, charge and absorption and stores it per player, and
 * the draw methods read it back through motionFor. A successful render records the player and
 * index so that later head-attachment and overlay calls reuse the same geometry, and
 * captureContext and restoreContext save and put back this shared state.
 */
package com.zendarel.dbcadditions.client.render;

import RalveNor.DragonBC.common.DBCKiTech;
import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.server.config.dbc.JGConfigUltraInstinct;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.client.BioAndroidPreviewContext;
import com.zendarel.dbcadditions.data.ability.AbilityData;
import com.zendarel.dbcadditions.data.ability.DBCAAbilities;
import com.zendarel.dbcadditions.data.forms.DBCAForm;
import com.zendarel.dbcadditions.data.forms.DBCAForms;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcCompat;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.util.WeakHashMap;

import kamkeel.npcdbc.api.client.overlay.IOverlay;
import kamkeel.npcdbc.data.dbcdata.DBCData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.renderer.entity.RenderBiped;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

public final class BioAndroidNewModelRenderer {
    /**
     * Geometry cache keyed by model index. get reads these arrays directly, so every index passed
     * to it must be from 0 to 6.
     */
    private static final BioAndroidBedrockModel[] MODELS = new BioAndroidBedrockModel[7];
    /**
     * Set on the first load try, even a failed one, so a missing or broken geometry is tried only
     * once rather than on every frame.
     */
    private static final boolean[] LOAD_ATTEMPTED = new boolean[7];
    /**
     * Per-index flag so that logFailure records a failure at most once per model.
     */
    private static final boolean[] FAILURE_LOGGED = new boolean[7];
    /**
     * Fallback armor models for items that supply none: renderArmor uses the 1.0 expansion for
     * slots 3 and 2 and the 0.5 expansion for slots 1 and 0.
     */
    private static final ModelBiped DEFAULT_ARMOR_CHESTPLATE = new ModelBiped(1.0F);
    private static final ModelBiped DEFAULT_ARMOR_LEGGINGS = new ModelBiped(0.5F);
    /**
     * The most recently computed motion. It serves as the shared fallback for motionFor and as the
     * pose used by renderGeometryForStage, and clearAnimation resets it.
     */
    private static BioAndroidMotion motion = new BioAndroidMotion(0, false, 0, 0);
    /**
     * Player and model index of the last successful render. renderedModelFor compares against
     * these so that head attachments and overlays draw on the same geometry.
     */
    private static EntityPlayer renderedPlayer;
    private static int renderedIndex = -1;
    /**
     * Finished motions per player, written at the end of prepareAnimation.
     */
    private static final BioAndroidMotionRegistry PLAYER_MOTIONS = new BioAndroidMotionRegistry();
    /**
     * Transition state per player that carries over between frames. The weak keys let an entry go
     * once nothing else holds the player object.
     */
    private static final WeakHashMap<EntityPlayer, BioAndroidMotion.Transition> MOTIONS = new WeakHashMap<EntityPlayer, BioAndroidMotion.Transition>();

    private BioAndroidNewModelRenderer() {
    }

    /**
     * Passes a null player through, so the status-effect checks are skipped and the palette comes
     * from BioAndroidPalette.resolve(null).
     */
    public static boolean render(ModelBiped bipedModel, DBCAForm form) {
        return render(bipedModel, form, null);
    }

    /**
     * Returns false without touching GL when the geometry for the chosen index is missing, which
     * tells the caller that nothing was drawn.
     */
    public static boolean render(ModelBiped bipedModel, DBCAForm form, EntityPlayer player) {
        BioAndroidNpcdbcOverride override = NpcdbcCompat.isLoaded() ? BioAndroidNpcdbcOverride.resolve(player) : null;
        int index = resolveModelIndex(player, form, override);
        BioAndroidBedrockModel model = get(index);
        if (model == null) {
            return false;
        }
        // Saves GL attributes before the texture, alpha, cull and colour state is changed. The
        // finally block resets the colour and pops them, so the state is put back even when
        // drawing throws.
        GL11.glPushAttrib(286721);
        try {
            GL11.glEnable(3553);
            GL11.glEnable(3008);
            GL11.glDisable(2884);
            GL11.glAlphaFunc(516, 0.003921569F);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            // Binds the texture that BioAndroidPalette.texture builds from the form texture, the
            // index and the palette chosen for the player's current effects.
            Minecraft.func_71410_x().func_110434_K().func_110577_a(
                    BioAndroidPalette.texture(textureForForm(index, form), index, appearancePalette(player, form)));
            model.render(bipedModel, motionFor(player));
            // Recorded only after model.render returns, so a failed draw leaves the previous
            // player and index in place.
            renderedPlayer = player;
            renderedIndex = index;
            return true;
        } catch (Throwable failure) {
            logFailure(index, "render", failure);
            return false;
        } finally {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopAttrib();
        }
    }

    /**
     * Requires the CustomRaces setting, race byte 6 and a loadable geometry for the player's
     * current index. When that geometry fails to load, this returns false, and so does
     * shouldDisableVanillaArmorPass.
     */
    public static boolean ownsArmor(EntityPlayer player) {
        if (player == null || !DBCAConfig.CustomRaces) {
            return false;
        }
        if (DataUtils.getJrmcRaceByte(player) != 6) {
            return false;
        }
        return get(activeModelIndex(player, null)) != null;
    }

    public static boolean shouldDisableVanillaArmorPass(EntityPlayer player) {
        return ownsArmor(player);
    }

    /**
     * True only when the last successful render was for this same player object and its geometry
     * is cached; a null player never matches.
     */
    public static boolean renderedModelFor(EntityPlayer player) {
        return player != null && renderedPlayer == player
                && renderedIndex >= 0 && renderedIndex < MODELS.length && MODELS[renderedIndex] != null;
    }

    /**
     * Uses the geometry of the last render, so render must have succeeded for this player earlier.
     * Otherwise this returns false and does not run attachmentRenderer.
     */
    public static boolean renderHeadAttachment(EntityPlayer player, ModelBiped bipedModel, Runnable attachmentRenderer) {
        if (bipedModel == null || attachmentRenderer == null || !renderedModelFor(player)) {
            return false;
        }
        BioAndroidBedrockModel model = MODELS[renderedIndex];
        return model != null && model.renderHeadAttachment(bipedModel, motionFor(player), attachmentRenderer);
    }

    public static void renderNpcdbcOverlay(ModelBiped bipedModel, EntityPlayer player, IOverlay.Type type) {
        if (bipedModel == null || player == null) {
            return;
        }
        // Prefers the index of the last render so the overlay matches the geometry that was drawn,
        // and falls back to recomputing it from the player's current state.
        int index = renderedModelFor(player) ? renderedIndex : activeModelIndex(player, null);
        BioAndroidBedrockModel model = get(index);
        if (model != null) {
            model.renderNpcdbcOverlay(bipedModel, motionFor(player), type);
        }
    }

    public static void renderArmor(ModelBiped bipedModel, EntityPlayer player) {
        renderArmor(bipedModel, player, null);
    }

    /**
     * A null currentForm means the form is read from the player's DBCA state.
     */
    public static void renderArmor(ModelBiped bipedModel, EntityPlayer player, DBCAForm currentForm) {
        if (bipedModel == null || player == null || !ownsArmor(player)) {
            return;
        }
        BioAndroidNpcdbcOverride override = NpcdbcCompat.isLoaded() ? BioAndroidNpcdbcOverride.resolve(player) : null;
        DBCAForm form = currentForm != null ? currentForm : DBCAForms.getForm(DataUtils.getDBCAState(player));
        int index = resolveModelIndex(player, form, override);
        // The base index is what the override or form selects without the status-effect swap to 3,
        // and shouldRenderArmor needs both. For example, with no override, an Imperfect form and
        // effect 19 active, index is 3 but the base index is 1.
        int baseModelIndex = override != null ? override.modelIndex : formIndex(form);
        BioAndroidBedrockModel model = get(index);
        if (model == null || !shouldRenderArmor(index, baseModelIndex)) {
            return;
        }
        BioAndroidMotion playerMotion = motionFor(player);
        // Items take the armor type, 0 helmet to 3 boots; leggings (2) use the second texture layer.
        for (int slot = 3; slot >= 0; --slot) {
            ItemStack stack = player.field_71071_by.func_70440_f(slot);
            if (stack == null || !(stack.func_77973_b() instanceof ItemArmor)) {
                continue;
            }
            ItemArmor armor = (ItemArmor) stack.func_77973_b();
            int armorSlot = 3 - slot;
            String texturePath = armor.getArmorTexture(stack, player, armorSlot, null);
            // Falls back to RenderBiped.getArmorResource when the item returns no texture path.
            ResourceLocation texture = texturePath == null
                    ? RenderBiped.getArmorResource(player, stack, armorSlot, null)
                    : new ResourceLocation(texturePath);
            ModelBiped armorModel = armor.getArmorModel(player, stack, armorSlot);
            if (armorModel == null) {
                armorModel = slot == 1 || slot == 0 ? DEFAULT_ARMOR_LEGGINGS : DEFAULT_ARMOR_CHESTPLATE;
            }
            // Copies four fields from the player's biped model so that the armor model shares its
            // current state before any of its parts are drawn.
            armorModel.field_78117_n = bipedModel.field_78117_n;
            armorModel.field_78120_m = bipedModel.field_78120_m;
            armorModel.field_78119_l = bipedModel.field_78119_l;
            armorModel.field_78118_o = bipedModel.field_78118_o;
            Minecraft.func_71410_x().func_110434_K().func_110577_a(texture);
            // The slot decides which parts of the armor model are drawn and onto which named part
            // of the geometry; slots 2 and 1 both cover "body".
            if (slot == 3) {
                model.renderArmorPart(bipedModel, armorModel.field_78116_c, "head", playerMotion);
                model.renderArmorPart(bipedModel, armorModel.field_78114_d, "head", playerMotion);
            } else if (slot == 2) {
                model.renderArmorPart(bipedModel, armorModel.field_78115_e, "body", playerMotion);
                model.renderArmorPart(bipedModel, armorModel.field_78112_f, "right_arm", playerMotion);
                model.renderArmorPart(bipedModel, armorModel.field_78113_g, "left_arm", playerMotion);
            } else if (slot == 1) {
                model.renderArmorPart(bipedModel, armorModel.field_78115_e, "body", playerMotion);
                model.renderArmorPart(bipedModel, armorModel.field_78123_h, "right_leg", playerMotion);
                model.renderArmorPart(bipedModel, armorModel.field_78124_i, "left_leg", playerMotion);
            } else {
                model.renderArmorPart(bipedModel, armorModel.field_78123_h, "right_leg", playerMotion);
                model.renderArmorPart(bipedModel, armorModel.field_78124_i, "left_leg", playerMotion);
            }
        }
    }

    /**
     * Makes the same choice as render, but takes the form from the DBCA state when none is given.
     * Callers that have no form use it.
     */
    private static int activeModelIndex(EntityPlayer player, DBCAForm renderedForm) {
        BioAndroidNpcdbcOverride override = NpcdbcCompat.isLoaded() ? BioAndroidNpcdbcOverride.resolve(player) : null;
        DBCAForm form = renderedForm != null ? renderedForm : DBCAForms.getForm(DataUtils.getDBCAState(player));
        return resolveModelIndex(player, form, override);
    }

    /**
     * The order matters: the override index comes first, then index 3 while either status effect
     * is on, and only then the form. For example, a SemiPerfect form (2) with effect 19 active
     * gives 3.
     */
    private static int resolveModelIndex(EntityPlayer player, DBCAForm renderedForm, BioAndroidNpcdbcOverride override) {
        if (override != null) {
            return override.modelIndex;
        }
        if (isGodKiOrUltraInstinctActive(player)) {
            return 3;
        }
        return formIndex(renderedForm);
    }

    /**
     * Only checked for Bio-Android players, and any exception from JRMCore counts as inactive.
     */
    private static boolean isGodKiOrUltraInstinctActive(EntityPlayer player) {
        if (player == null || !DataUtils.isBioAndroidRace(player)) {
            return false;
        }
        try {
            return JRMCoreH.StusEfctsClient(19, player) || JRMCoreH.StusEfctsClient(20, player);
        }
        catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Picks the palette in priority order: effect 20, then the GoldenPerfect form, then effect 19,
     * then the player's normal palette. If reading the effects throws, both flags stay false and
     * only the form check can change the palette.
     */
    private static int[] appearancePalette(EntityPlayer player, DBCAForm form) {
        if (player == null) {
            return BioAndroidPalette.resolve(null);
        }
        boolean godOfDestruction = false;
        boolean ultraInstinct = false;
        try {
            godOfDestruction = JRMCoreH.StusEfctsClient(20, player);
            ultraInstinct = JRMCoreH.StusEfctsClient(19, player);
        }
        catch (Throwable ignored) {
        }

        if (godOfDestruction) {
            return withPerfectGreenTint(player, 13214975);
        }

        if (form != null && form.getID() == DBCAForms.GoldenPerfect.getID()) {
            return withPerfectGreenTint(player, 10249932);
        }

        if (ultraInstinct) {
            // For effect 19, the silver shade follows the player's level among the configured
            // levels, with progress = level / (levels - 1). For example, 5 levels and level 2 give
            // 0.5, halfway between the two end colours; with a single level, progress stays 0.
            int levels = Math.max(1, JGConfigUltraInstinct.CONFIG_UI_LEVELS);
            // The local player's state comes from JRMCoreH.State2, and other players' state comes
            // through PlyrState2.
            int state = player == Minecraft.func_71410_x().field_71439_g
                    ? (int) JRMCoreH.State2 : JRMCoreH.PlyrState2(player);
            boolean kaioken = JRMCoreH.StusEfctsClient(5, player);
            int level = Math.max(0, JRMCoreH.state2UltraInstinct(kaioken, (byte) state));
            // Clamped to 0..levels-1 so that progress stays within 0..1.
            level = Math.min(level, levels - 1);
            float progress = levels <= 1 ? 0.0F : (float) level / (float) (levels - 1);
            int silver = interpolateColor(0x68717C, 0xF2F5F8, progress);
            return withPerfectGreenTint(player, silver);
        }

        return BioAndroidPalette.resolve(player);
    }

    /**
     * Keeps the player's resolved palette but overwrites entries 0 and 1 with the given colour.
     */
    private static int[] withPerfectGreenTint(EntityPlayer player, int greenColor) {
        int[] palette = BioAndroidPalette.resolve(player);
        palette[0] = greenColor;
        palette[1] = greenColor;
        return palette;
    }

    /**
     * Blends each 8-bit channel linearly, with progress clamped to 0..1. For example, going from
     * 0x000000 to 0x0000FF at 0.5 gives blue round(127.5) = 128, which is 0x000080.
     */
    private static int interpolateColor(int from, int to, float progress) {
        float t = Math.max(0.0F, Math.min(1.0F, progress));
        int red = Math.round(((from >> 16) & 255) * (1.0F - t) + ((to >> 16) & 255) * t);
        int green = Math.round(((from >> 8) & 255) * (1.0F - t) + ((to >> 8) & 255) * t);
        int blue = Math.round((from & 255) * (1.0F - t) + (to & 255) * t);
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * Uses the local client player.
     */
    public static boolean renderFirstPersonRightArm(ModelBiped bipedModel, DBCAForm form) {
        return renderFirstPersonRightArm(bipedModel, form, Minecraft.func_71410_x().field_71439_g);
    }

    /**
     * Uses the same GL setup and texture as render but draws only the right arm, and returns the
     * model's own result. It does not update renderedPlayer or renderedIndex.
     */
    public static boolean renderFirstPersonRightArm(ModelBiped bipedModel, DBCAForm form, EntityPlayer player) {
        BioAndroidNpcdbcOverride override = NpcdbcCompat.isLoaded() ? BioAndroidNpcdbcOverride.resolve(player) : null;
        int index = resolveModelIndex(player, form, override);
        BioAndroidBedrockModel model = get(index);
        if (model == null || bipedModel == null) {
            return false;
        }
        GL11.glPushAttrib(286721);
        try {
            GL11.glEnable(3553);
            GL11.glEnable(3008);
            GL11.glDisable(2884);
            GL11.glAlphaFunc(516, 0.003921569F);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            Minecraft.func_71410_x().func_110434_K().func_110577_a(
                    BioAndroidPalette.texture(textureForForm(index, form), index, appearancePalette(player, form)));
            return model.renderRightArm(bipedModel, motionFor(player));
        } catch (Throwable failure) {
            logFailure(index, "first-person arm render", failure);
            return false;
        } finally {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopAttrib();
        }
    }

    /**
     * Uses the player's current index and motion. Returns false when no geometry loaded or when
     * the model reports false.
     */
    public static boolean applyHeldItemTransform(ModelBiped bipedModel, EntityPlayer player) {
        if (bipedModel == null || player == null) {
            return false;
        }
        int index = activeModelIndex(player, null);
        BioAndroidBedrockModel model = get(index);
        return model != null && model.applyRightHandTransform(bipedModel, motionFor(player));
    }


    /**
     * Works like applyHeldItemTransform, but applies the model's ki weapon transform instead.
     */
    public static boolean applyKiWeaponTransform(ModelBiped bipedModel, EntityPlayer player) {
        if (bipedModel == null || player == null) {
            return false;
        }
        int index = activeModelIndex(player, null);
        BioAndroidBedrockModel model = get(index);
        return model != null && model.applyKiWeaponTransform(bipedModel, motionFor(player));
    }

    /**
     * Maps a form to a geometry index. Perfect, SuperPerfect and GoldenPerfect share 3, and null
     * or any unlisted form gives 0, so results stay from 0 to 6 and within the cache arrays.
     */
    public static int formIndex(DBCAForm form) {
        if (form == null) {
            return 0;
        }
        int id = form.getID();
        if (id == DBCAForms.Imperfect.getID()) {
            return 1;
        }
        if (id == DBCAForms.SemiPerfect.getID()) {
            return 2;
        }
        if (id == DBCAForms.Perfect.getID()) {
            return 3;
        }
        if (id == DBCAForms.SuperPerfect.getID()) {
            return 3;
        }
        if (id == DBCAForms.GoldenPerfect.getID()) {
            return 3;
        }
        if (id == DBCAForms.CellMaxLarva.getID()) {
            return 4;
        }
        if (id == DBCAForms.UncontrolledMax.getID()) {
            return 5;
        }
        if (id == DBCAForms.PerfectMax.getID()) {
            return 6;
        }
        return 0;
    }

    /**
     * Draws with the shared motion rather than a per-player one.
     */
    public static boolean renderGeometryForStage(ModelBiped bipedModel, int stage) {
        return renderGeometryAtIndex(bipedModel, modelIndexForStage(stage), motion);
    }

    /**
     * Outside the preview context, an NPCDBC override replaces the stage index, and only without
     * an override do the status effects force index 3. In preview, the effect check still runs for
     * the given player.
     */
    public static boolean renderNpcdbcOutlineGeometry(ModelBiped bipedModel, EntityPlayer player, int stage) {
        int index = modelIndexForStage(stage);
        boolean fixedPreviewForm = false;
        if (!BioAndroidPreviewContext.active && player != null && NpcdbcCompat.isLoaded()) {
            BioAndroidNpcdbcOverride override = BioAndroidNpcdbcOverride.resolve(player);
            if (override != null) {
                index = override.modelIndex;
                fixedPreviewForm = true;
            }
        }
        if (!fixedPreviewForm && isGodKiOrUltraInstinctActive(player)) {
            index = 3;
        }
        return renderGeometryAtIndex(bipedModel, index, motionFor(player));
    }

    /**
     * Maps stage numbers to indices: 21 gives 1, 22 gives 2, 23 to 25 give 3, and 26 to 28 give
     * stage - 22 (26 gives 4, 28 gives 6). Anything else gives 0.
     */
    private static int modelIndexForStage(int stage) {
        return stage == 21 ? 1
                : stage == 22 ? 2
                : stage >= 23 && stage <= 25 ? 3
                : stage >= 26 && stage <= 28 ? stage - 22
                : 0;
    }

    /**
     * Draws without binding a texture or changing GL state. An exception becomes false and is not
     * recorded by logFailure.
     */
    private static boolean renderGeometryAtIndex(ModelBiped bipedModel, int index, BioAndroidMotion playerMotion) {
        if (bipedModel == null) {
            return false;
        }
        BioAndroidBedrockModel model = get(index);
        if (model == null) {
            return false;
        }
        try {
            model.render(bipedModel, playerMotion);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * These overloads fill walkDistance and attackProgress with 0 where they are not given.
     */
    public static void prepareAnimation(EntityPlayer player, float ticks, float limbSwingAmount) {
        prepareAnimation(player, ticks, 0.0F, limbSwingAmount, 0.0F);
    }

    public static void prepareAnimation(EntityPlayer player, float ticks, float limbSwingAmount, float attackProgress) {
        prepareAnimation(player, ticks, 0.0F, limbSwingAmount, attackProgress);
    }

    /**
     * Must run for this player before the draw methods. The player must be non-null, because its
     * fields are read directly.
     */
    public static void prepareAnimation(EntityPlayer player, float ticks, float walkDistance, float limbSwingAmount, float attackProgress) {
        boolean charging = JRMCoreH.StusEfctsClient(4, player);
        // Flight counts when it comes from capabilities, from NPCDBC data, or, for the local
        // player only, from the floating flag.
        boolean flying = player.field_71075_bZ.field_75100_b;
        if (NpcdbcCompat.isLoaded()) {
            DBCData data = DBCData.get(player);
            flying = flying || data.isFlying;
        }

        if (player == Minecraft.func_71410_x().field_71439_g) {
            flying = flying || DBCKiTech.floating;
        }

        BioAndroidMotion.Transition current = MOTIONS.get(player);
        if (current == null) {
            current = new BioAndroidMotion.Transition();
            MOTIONS.put(player, current);
        }
        // Also counts as on ground when the bounding box, moved 0.12 down, meets any collision
        // box, so a player just above a block is not treated as airborne. Flying is then cleared.
        boolean onGround = player.field_70122_E || (player.field_70170_p != null && !player.field_70170_p
                .func_72945_a(player, player.field_70121_D.func_72329_c().func_72317_d(0.0D, -0.12D, 0.0D)).isEmpty());
        flying = flying && !onGround;
        // Only players in the world's player list have their position deltas measured; the others
        // are judged by the model's limb swing alone.
        boolean worldPlayer = player.field_70170_p != null && player.field_70170_p.field_73010_i.contains(player);
        double measuredDeltaX = player.field_70165_t - player.field_70169_q;
        double measuredDeltaZ = player.field_70161_v - player.field_70166_s;
        float measuredMotion = observedMovementAmount(limbSwingAmount, measuredDeltaX, measuredDeltaZ, worldPlayer);
        // grounded is false whenever func_70093_af is true.
        boolean grounded = onGround && !flying && !player.func_70093_af();
        // The form key lets the transition notice a change of form. Movement animates only while
        // grounded and above the 0.02 threshold.
        motion = current.update(ticks, grounded && shouldAnimateMovement(measuredMotion, true), flying, charging,
                currentFormKey(player), grounded);
        // The walk phase is walkDistance scaled by 0.6662; for example, 3 blocks give about 2.0.
        motion = motion.withWalkPhase(walkDistance * 0.6662F).withAttackProgress(attackProgress);
        // Applies only to the local player with race 6. TransSaiCurRg is clamped to 0..100 and
        // divided by 100, so 150 gives 1.0 and 40 gives 0.4.
        if (player == Minecraft.func_71410_x().field_71439_g && JRMCoreH.Race == 6) {
            float charge = Math.max(0.0F, Math.min(100.0F,
                    (float) JRMCoreH.TransSaiCurRg)) / 100.0F;
            motion = motion.withTransformationCharge(charge);
        }
        AbilityData absorb = DBCAAbilities.AbsorbingMap.get(player.func_70005_c_());
        if (absorb != null) {
            // Counts ticks since absorption started, floored at 0. Progress is age / 8, capped at
            // 1 after 8 ticks; for example, 4 ticks give 0.5.
            float age = Math.max(0, player.field_70173_aa - absorb.clientStartTick);
            float yaw = 0.0F;
            Entity target = player.field_70170_p == null ? null : player.field_70170_p.func_73045_a(absorb.target);
            if (target != null) {
                // Finds the angle to the target relative to the player's yaw: atan2 of the z and x
                // offsets in degrees, minus the yaw and 90, wrapped into -180..180 and then
                // clamped to ±35. A target due +x with yaw 0 gives -90, which clamps to -35.
                yaw = (float) Math.toDegrees(Math.atan2(target.field_70161_v - player.field_70161_v,
                        target.field_70165_t - player.field_70165_t)) - player.field_70177_z - 90.0F;
                while (yaw > 180.0F) {
                    yaw -= 360.0F;
                }
                while (yaw < -180.0F) {
                    yaw += 360.0F;
                }
            }
            motion = motion.withAbsorption(Math.min(1.0F, age / 8.0F), Math.max(-35.0F, Math.min(35.0F, yaw)));
        }
        // A stack in any of the four armor slots switches the motion to the biped pose.
        if (hasArmor(player)) {
            motion = motion.withBipedPose();
        }
        // Stored per player and also kept in motion as the shared fallback.
        PLAYER_MOTIONS.put(player, motion);
    }

    /**
     * Looks up the player's stored motion and hands the shared motion to the registry as the
     * default.
     */
    private static BioAndroidMotion motionFor(EntityPlayer player) {
        return PLAYER_MOTIONS.get(player, motion);
    }

    /**
     * Any non-null stack in slots 0 to 3 counts, whatever its item.
     */
    private static boolean hasArmor(EntityPlayer player) {
        if (player == null || player.field_71071_by == null) {
            return false;
        }
        for (int slot = 0; slot < 4; ++slot) {
            if (player.field_71071_by.func_70440_f(slot) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies a threshold of 0.02 to the absolute amount, and never animates off the ground.
     */
    static boolean shouldAnimateMovement(float moveDistanceAmount, boolean onGround) {
        return onGround && Math.abs(moveDistanceAmount) > 0.02F;
    }

    /**
     * Limb swing is made absolute and capped at 1, and non-finite values become 0. For players in
     * the world, the real horizontal move is combined with it.
     */
    static float observedMovementAmount(float modelLimbSwingAmount, double deltaX, double deltaZ,
                                        boolean authoritativeWorldPlayer) {
        float modelMotion = Float.isFinite(modelLimbSwingAmount)
                ? Math.min(1.0F, Math.abs(modelLimbSwingAmount)) : 0.0F;
        if (!authoritativeWorldPlayer) {
            return modelMotion;
        }

        double distanceSquared = deltaX * deltaX + deltaZ * deltaZ;
        if (!Double.isFinite(distanceSquared)) {
            return 0.0F;
        }

        // Jumps of more than three blocks between ticks count as no movement.
        if (distanceSquared > 9.0D) {
            return 0.0F;
        }

        // Uses four times the distance moved, capped at 1, so 0.1 blocks give 0.4 and 0.25 or more
        // give 1. The larger of this value and the limb-swing amount wins.
        float positionMotion = (float) Math.min(1.0D, Math.sqrt(distanceSquared) * 4.0D);
        return Math.max(positionMotion, modelMotion);
    }

    /**
     * Shows no armor when the selected index is 0, 4 or 5, or when the drawn index is 0, 4, 5 or
     * outside the array. For example, Imperfect (1) drawn at 3 under an effect still shows armor,
     * but a null form (0) never does.
     */
    private static boolean shouldRenderArmor(int renderedIndex, int selectedStageIndex) {
        if (selectedStageIndex == 0 || selectedStageIndex == 4 || selectedStageIndex == 5) {
            return false;
        }
        return renderedIndex > 0 && renderedIndex < MODELS.length
                && renderedIndex != 4 && renderedIndex != 5;
    }

    /**
     * An override decides alone and returns true only for model index 5. Otherwise the player must
     * have race byte 6, or be the local player with JRMCoreH.Race 6.
     */
    public static boolean shouldRaiseEyeHeight(EntityPlayer player) {
        if (player == null || !DBCAConfig.CustomRaces) {
            return false;
        }
        BioAndroidNpcdbcOverride override = NpcdbcCompat.isLoaded() ? BioAndroidNpcdbcOverride.resolve(player) : null;
        if (override != null) {
            return override.modelIndex == 5;
        }
        boolean bioAndroid = DataUtils.getJrmcRaceByte(player) == 6;
        if (!bioAndroid) {
            try {
                Minecraft minecraft = Minecraft.func_71410_x();
                bioAndroid = minecraft != null && minecraft.field_71439_g == player
                        && JRMCoreH.Race == 6;
            } catch (Throwable ignored) {
            }
        }
        if (!bioAndroid) {
            return false;
        }
        // Checks the DBCA form first: UncontrolledMax, or any form that maps to index 5, raises
        // the eye.
        int formId = DataUtils.getDBCAStateId(player);
        if (formId == DBCAForms.UncontrolledMax.getID()) {
            return true;
        }
        if (formIndex(DBCAForms.getForm(formId)) == 5) {
            return true;
        }
        // Otherwise the native state is taken from the first source that works: the local static
        // for the local player, then the client-synced value, then the player's "jrmcState" byte.
        // -1 means no source worked, and only a state of 7 returns true.
        int nativeState = -1;
        try {
            Minecraft minecraft = Minecraft.func_71410_x();
            if (minecraft != null && minecraft.field_71439_g == player) {
                nativeState = JRMCoreH.State;
            }
        }
        catch (Throwable ignored) {
        }
        if (nativeState < 0) {
            try {
                Integer syncedState = DataUtils.getClientSyncedJrmcState(player);
                if (syncedState != null) {
                    nativeState = syncedState;
                }
            }
            catch (Throwable ignored) {
            }
        }
        if (nativeState < 0) {
            try {
                nativeState = JRMCoreH.getByte(player, "jrmcState");
            }
            catch (Throwable ignored) {
            }
        }
        return nativeState == 7;
    }

    /**
     * Builds an int that changes whenever the form or model index changes, with the index in the
     * low 3 bits. Override keys set bit 30 to keep them apart from plain keys; for example, formId
     * 2 with index 5 gives 0x40000015. A negative DBCA state gives Integer.MIN_VALUE.
     */
    private static int currentFormKey(EntityPlayer player) {
        BioAndroidNpcdbcOverride override = NpcdbcCompat.isLoaded() ? BioAndroidNpcdbcOverride.resolve(player) : null;
        if (override != null) {
            return 0x40000000 | (override.formId << 3) | (override.modelIndex & 7);
        }
        byte state = DataUtils.getDBCAState(player);
        if (state < 0) {
            return Integer.MIN_VALUE;
        }
        DBCAForm form = DBCAForms.getForm(state);
        // A form that is not found falls back to the raw state byte. For example, a form with ID 4
        // at index 3 gives (4 << 3) | 3 = 35.
        int identity = form == null ? state : form.getID();
        return (identity << 3) | (formIndex(form) & 7);
    }

    /**
     * Resets the shared fallback motion and forgets the last render, so renderedModelFor stays
     * false for every player until the next successful render. The per-player maps are left as
     * they are.
     */
    public static void clearAnimation() {
        motion = new BioAndroidMotion(0, false, 0, 0);
        renderedPlayer = null;
        renderedIndex = -1;
    }

    /**
     * Also drops the player's stored motion, but its transition in MOTIONS stays.
     */
    public static void clearAnimation(EntityPlayer player) {
        PLAYER_MOTIONS.remove(player);
        clearAnimation();
    }

    /**
     * Takes a snapshot of the shared motion and last-render fields. restoreContext accepts only
     * the array this returns, and any other value fails its casts.
     */
    public static Object captureContext() {
        return new Object[]{motion, renderedPlayer, renderedIndex};
    }

    public static void restoreContext(Object value) {
        Object[] values = (Object[]) value;
        motion = (BioAndroidMotion) values[0];
        renderedPlayer = (EntityPlayer) values[1];
        renderedIndex = ((Integer) values[2]).intValue();
    }

    /**
     * Loads a geometry on the first request and caches the result, a null result included; later
     * calls return the cached value.
     */
    private static BioAndroidBedrockModel get(int index) {
        if (!LOAD_ATTEMPTED[index]) {
            LOAD_ATTEMPTED[index] = true;
            try {
                MODELS[index] = BioAndroidBedrockModel.load(geometry(index));
            } catch (Throwable failure) {
                logFailure(index, "geometry load", failure);
                MODELS[index] = null;
            }
        }
        return MODELS[index];
    }

    private static ResourceLocation geometry(int index) {
        return new ResourceLocation("dbcadditions",
                "models/bio_android/player_bio_androide_form" + index + ".geo.json");
    }

    /**
     * Index 3 with the GoldenPerfect form uses the form3god variant, and every other combination
     * uses "form" plus the index.
     */
    public static ResourceLocation textureForForm(int index, DBCAForm form) {
        String variant = "form" + index;
        if (index == 3 && form != null && form.getID() == DBCAForms.GoldenPerfect.getID()) {
            variant = "form3god";
        }
        return new ResourceLocation("dbcadditions",
                "textures/models/bio_android/player_bio_androide_" + variant + ".png");
    }

    /**
     * Ignores indices outside the array. Otherwise it sets the flag for the index the first time
     * and does nothing on later calls.
     */
    private static void logFailure(int index, String operation, Throwable failure) {
        if (index < 0 || index >= FAILURE_LOGGED.length || FAILURE_LOGGED[index]) {
            return;
        }
        FAILURE_LOGGED[index] = true;
    }
}
