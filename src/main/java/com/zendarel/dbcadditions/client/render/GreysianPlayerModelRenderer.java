package com.zendarel.dbcadditions.client.render;

import RalveNor.JRMCore.JRMCoreGuiScreen;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.client.GreysianPreviewContext;
import com.zendarel.dbcadditions.utils.DataUtils;

import kamkeel.npcdbc.api.client.overlay.IOverlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.renderer.entity.RenderBiped;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

/**
 * Renders Greysian players with the imported bedrock geometry, posed from the
 * vanilla biped, including armor, overlays and first-person arm transforms.
 */
public final class GreysianPlayerModelRenderer {
    private static final int GREYSIAN_RACE_ID = 7;
    private static final ResourceLocation GEOMETRY = new ResourceLocation("dbcadditions", "models/greysian/player_jiren_gecko.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("dbcadditions", "textures/models/greysian/jiren_body.png");
    /** Vanilla-sized armor boxes used when an item supplies no model of its own. */
    private static final ModelBiped DEFAULT_ARMOR = new ModelBiped(1.0F);
    private static final ModelBiped DEFAULT_LEGGINGS = new ModelBiped(0.5F);

    /**
     * Loaded lazily by get(). After a failed load this stays null for the rest of the session.
     */
    private static BioAndroidBedrockModel model;
    private static boolean loadAttempted;
    /**
     * Set by the first failure in any operation; later failures are skipped.
     */
    private static boolean failureLogged;

    private GreysianPlayerModelRenderer() {
    }

    public static boolean usesModel(EntityPlayer player) {
        // The config switch turns the model off entirely, including GUI previews.
        if (player == null || !DBCAConfig.CustomRaces) return false;
        // An active GUI preview always renders the Greysian model.
        if (GreysianPreviewContext.active) return true;
        // On JRMC appearance screens the local player follows the race
        // currently selected in the GUI.
        try {
            Minecraft minecraft = Minecraft.func_71410_x();
            if (minecraft != null && player == minecraft.field_71439_g
                    && minecraft.field_71462_r instanceof JRMCoreGuiScreen) {
                JRMCoreGuiScreen screen = (JRMCoreGuiScreen)minecraft.field_71462_r;
                boolean appearanceScreen = screen.guiID == 0 || screen.guiID == 19;
                if (appearanceScreen) return JRMCoreGuiScreen.RaceSlcted == GREYSIAN_RACE_ID;
            }
        } catch (Throwable ignored) { /* Fall back to saved state. */ }
        // Outside those screens, the saved race byte decides.
        return DataUtils.getJrmcRaceByte(player) == GREYSIAN_RACE_ID;
    }

    /** Equipment needs both the custom model and exact body-part placement. */
    public static boolean ownsArmor(EntityPlayer player) {
        // Also false when the geometry failed to load, leaving armor and arms to the vanilla path.
        return usesModel(player) && get() != null;
    }

    /** Draws the current vanilla helmet, chest, leggings, and boots over the complete model. */
    public static void renderArmor(ModelBiped pose, EntityPlayer player) {
        if (pose == null || player == null || !ownsArmor(player)) return;
        BioAndroidBedrockModel imported = get();
        if (imported == null) return;
        // Armor slots 3 down to 0: helmet, chest, leggings, boots.
        for (int slot = 3; slot >= 0; slot--) {
            ItemStack stack = player.field_71071_by.func_70440_f(slot);
            if (stack == null || !(stack.func_77973_b() instanceof ItemArmor)) continue;
            ItemArmor item = (ItemArmor)stack.func_77973_b();
            // Armor type as items expect it: 0 helmet to 3 boots; leggings (2) use the second texture layer.
            int armorSlot = 3 - slot;
            String texture = item.getArmorTexture(stack, player, armorSlot, null);
            ResourceLocation location = texture == null
                    ? RenderBiped.getArmorResource(player, stack, armorSlot, null)
                    : new ResourceLocation(texture);
            ModelBiped armor = item.getArmorModel(player, stack, armorSlot);
            // Armor whose getArmorModel returns null uses the vanilla armor boxes.
            if (armor == null) armor = armorSlot == 2 ? DEFAULT_LEGGINGS : DEFAULT_ARMOR;
            // Copies the sneak, held-item and bow-aim flags so the armor boxes pose like the body.
            armor.field_78117_n = pose.field_78117_n;
            armor.field_78120_m = pose.field_78120_m;
            armor.field_78119_l = pose.field_78119_l;
            armor.field_78118_o = pose.field_78118_o;
            Minecraft.func_71410_x().func_110434_K().func_110577_a(location);
            if (slot == 3) {
                // The helmet's head and headwear boxes both follow the head.
                imported.renderArmorPart(pose, armor.field_78116_c, "head");
                imported.renderArmorPart(pose, armor.field_78114_d, "head");
            } else if (slot == 2) {
                imported.renderArmorPart(pose, armor.field_78115_e, "body");
                imported.renderArmorPart(pose, armor.field_78112_f, "right_arm");
                imported.renderArmorPart(pose, armor.field_78113_g, "left_arm");
            } else if (slot == 1) {
                // Leggings also draw their body box, which covers the waist.
                imported.renderArmorPart(pose, armor.field_78115_e, "body");
                imported.renderArmorPart(pose, armor.field_78123_h, "right_leg");
                imported.renderArmorPart(pose, armor.field_78124_i, "left_leg");
            } else {
                imported.renderArmorPart(pose, armor.field_78123_h, "right_leg");
                imported.renderArmorPart(pose, armor.field_78124_i, "left_leg");
            }
        }
    }

    /** @return {@code true} after the geometry and procedural texture succeed. */
    public static boolean render(ModelBiped pose, EntityPlayer player) {
        if (pose == null) return false;
        BioAndroidBedrockModel imported = get();
        if (imported == null) return false;
        // State changed by prepareTexturedRender is restored in finally, even when rendering
        // throws.
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_TEXTURE_BIT);
        try {
            prepareTexturedRender();
            Minecraft.func_71410_x().func_110434_K().func_110577_a(GreysianPalette.texture(player));
            imported.render(pose, 0.0F, false);
            return true;
        } catch (Throwable failure) {
            logFailure("render", failure);
            return false;
        } finally {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopAttrib();
        }
    }

    /** Draws the model's parts for an NPCDBC overlay pass. */
    public static void renderNpcdbcOverlay(ModelBiped pose, EntityPlayer player, IOverlay.Type type) {
        // ownsArmor covers a null player and a failed geometry load.
        if (pose == null || !ownsArmor(player)) return;
        BioAndroidBedrockModel imported = get();
        if (imported == null) return;
        imported.renderNpcdbcOverlay(pose, new BioAndroidMotion(0.0F, false, 0.0F, 0.0F), type);
    }

    /** Draws the right arm for the first-person pass. */
    public static boolean renderFirstPersonRightArm(ModelBiped pose, EntityPlayer player) {
        // Because ownsArmor passed, get() below is non-null.
        if (pose == null || !ownsArmor(player)) return false;
        BioAndroidBedrockModel imported = get();
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_TEXTURE_BIT);
        try {
            prepareTexturedRender();
            Minecraft.func_71410_x().func_110434_K().func_110577_a(GreysianPalette.texture(player));
            return imported.renderRightArm(pose, new BioAndroidMotion(0.0F, false, 0.0F, 0.0F));
        } catch (Throwable failure) {
            logFailure("first-person arm render", failure);
            return false;
        } finally {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopAttrib();
        }
    }

    /** Moves the first-person item hand to the Gecko arm. */
    public static boolean applyHeldItemTransform(ModelBiped pose, EntityPlayer player) {
        BioAndroidBedrockModel imported = ownsArmor(player) ? get() : null;
        // False when the player doesn't use the model or the geometry failed to load.
        return imported != null && imported.applyRightHandTransform(pose, new BioAndroidMotion(0.0F, false, 0.0F, 0.0F));
    }

    /** Moves DBC weapon visuals from vanilla biped space into Gecko arm space. */
    public static boolean applyKiWeaponTransform(ModelBiped pose, EntityPlayer player) {
        BioAndroidBedrockModel imported = ownsArmor(player) ? get() : null;
        return imported != null && imported.applyKiWeaponTransform(pose, new BioAndroidMotion(0.0F, false, 0.0F, 0.0F));
    }

    private static void prepareTexturedRender() {
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        // Culling is off so faces of the imported geometry show from both sides.
        GL11.glDisable(GL11.GL_CULL_FACE);
        // The alpha test drops only texels with alpha 0.
        GL11.glAlphaFunc(GL11.GL_GREATER, 1.0F / 255.0F);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static BioAndroidBedrockModel get() {
        if (!loadAttempted) {
            // Set before loading, so a throwing load isn't retried every frame.
            loadAttempted = true;
            try {
                model = BioAndroidBedrockModel.load(GEOMETRY);
            } catch (Throwable failure) {
                logFailure("geometry load", failure);
                model = null;
            }
        }
        return model;
    }

    private static void logFailure(String operation, Throwable failure) {
        if (failureLogged) return;
        failureLogged = true;
    }
}
