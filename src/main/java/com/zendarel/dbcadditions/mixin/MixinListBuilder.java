/*
 * Builds the list of late mixin class names to apply, based on the side (client or server) and on
 * which optional mods are present. A fixed common set is always added first. Groups gated on
 * customnpcs and npcdbc follow, then a client-only block with its own nested checks on npcdbc,
 * customnpcs and ninjinentities. Mod presence comes from the caller's set when one is given,
 * otherwise from Forge's Loader. Names come back in the order the add calls run.
 */
package com.zendarel.dbcadditions.mixin;

import com.zendarel.dbcadditions.util.NinjinCompat;

import cpw.mods.fml.common.Loader;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Static-only utility; the private constructor below prevents instances.
 */
public final class MixinListBuilder {
    private MixinListBuilder() {
    }

    /**
     * Builds a fresh list on every call. With no optional mods loaded and isClient false, it holds
     * only the common entries.
     */
    public static List<String> build(boolean isClient, Set<String> loadedMods) {
        // The three mod flags are resolved once, up front, so every later branch sees the same
        // answer for a given mod. loadedMods may be null, in which case each lookup goes through
        // Loader instead.
        final boolean npcdbc = isModLoaded(loadedMods, "npcdbc");
        final boolean customnpcs = isModLoaded(loadedMods, "customnpcs");
        final boolean ninjinentities = isModLoaded(loadedMods, "ninjinentities");
        // Plain ArrayList with no duplicate check, so the result lists entries exactly as appended
        // below.
        final List<String> mixins = new ArrayList<String>();

        // Common late mixins
        mixins.add("late.attributes.MixinJRMCoreHAttributeAccess");
        // None of these depend on isClient or any mod flag, so even a dedicated server with no
        // optional mods receives them all.
        mixins.add("late.attributes.MixinJRMCoreHCombat");
        mixins.add("late.attributes.MixinJRMCorePacHanSAttributeWrites");
        mixins.add("late.MixinJRMCoreHResetCustomSkills");
        mixins.add("late.jrmcore.MixinJRMCoreH_LiftStatCap");
        mixins.add("late.jrmcore.MixinJRMCorePacHanS_LiftStatCap");
        mixins.add("late.jrmcore.MixinEntityNPCshadowBigHealth");
        mixins.add("late.MixinJRMCorePacHanS_BioAndroidEnergyUpgrade");
        mixins.add("late.jrmcore.MixinJRMCorePacHanC_LiftStatCap");
        mixins.add("late.jrmcore.MixinJRMCoreComTickH_LiftStatCap");
        mixins.add("late.jrmcore.MixinComJrmca_LiftStatCap");
        mixins.add("late.jrmcore.MixinComJrmctpDbcaTp");
        mixins.add("late.jrmcore.MixinComJrmcHealBig");
        mixins.add("late.npcs.MixinEntityMasterKaio");
        mixins.add("late.server.MixinJRMCoreMOptimizedOm");
        mixins.add("late.npcs.MixinEntityMasterWhis");
        mixins.add("late.npcs.MixinEntityMasterGoku");
        mixins.add("late.npcs.MixinEntityMasterGohan");
        mixins.add("late.npcs.MixinEntityMasterVegeta");
        mixins.add("late.npcs.MixinEntityMasterTrunks");
        mixins.add("late.npcs.MixinEntityMasterCell");
        mixins.add("late.npcs.MixinEntityMasterBabidi");
        mixins.add("late.npcs.MixinEntityMasterRoshi");
        mixins.add("late.npcs.MixinEntityMasterPiccolo");
        mixins.add("late.npcs.MixinEntityMasterFreeza");
        mixins.add("late.MixinJGRaceHelper");
        mixins.add("late.MixinModJRMCore_PreLoad");
        mixins.add("late.MixinJGConfigSkillsDBC");
        mixins.add("late.MixinJRMCoreConfig");
        mixins.add("late.MixinJRMCoreMm");
        mixins.add("late.MixinJRMCoreMoveInput");
        mixins.add("late.MixinItemSenzu");
        mixins.add("late.MixinItemDinoMeat");
        mixins.add("late.MixinExtendedPlayerMedicalPodBig");
        mixins.add("late.MixinJRMCoreHSafeRound");
        mixins.add("late.MixinEntityEnergyAttSafeFormula");
        mixins.add("late.MixinJRMCoreEH");
        mixins.add("late.packet.MixinDBCPacketHandlerBigKiTech");
        mixins.add("late.packet.MixinDBCPacketHandler");
        mixins.add("late.gravity.MixinArtGravDevTileEntity");
        mixins.add("late.weight.MixinDBCPacketHandlerTrainingWeight");
        mixins.add("late.MixinTileEntityHealingPods");
        mixins.add("late.MixinEntityMajinAbsorption");
        mixins.add("late.CustomSkillMixin");

        // Added only when customnpcs is present, and on both client and server, since this check
        // sits outside the isClient block.
        if (customnpcs) {
            mixins.add("late.customnpcs.MixinExplosionJRMCCustomNpcRadius");
            mixins.add("late.customnpcs.MixinEntityNPCInterfaceStoryLife");
            mixins.add("late.customnpcs.MixinDataStatsBigMelee");
            mixins.add("late.customnpcs.MixinEntityNPCInterfaceBigMelee");
        }

        // Added only when npcdbc is present, on both sides. Its client-only entries are added
        // separately, inside the isClient block further down.
        if (npcdbc) {
            mixins.add("late.npcdbc.MixinAuraDisplay_LegacyMode");
            mixins.add("late.npcdbc.MixinDBCDataStatsAttributes");
            mixins.add("late.npcdbc.MixinScriptDBCAddonAttributes");
            mixins.add("late.npcdbc.MixinDBCLockOnSenseKi");
            mixins.add("late.npcdbc.MixinPlayerDBCInfo");
            mixins.add("late.npcdbc.MixinDBCData");
            mixins.add("late.npcdbc.MixinDBCData_CustomSkillsMindUsed");
            mixins.add("late.npcdbc.MixinConfigDBCEffects");
            mixins.add("late.npcdbc.MixinJRMCoreH_ConfigSyncPadding");
            mixins.add("late.npcdbc.MixinJRMCoreH_NpcdbcBioMultiplier");
            mixins.add("late.npcdbc.MixinFormController");
            mixins.add("late.npcdbc.MixinTransformController_DbcaSkillRequirements");
            mixins.add("late.npcdbc.packet.MixinDBCSelectForm");
            mixins.add("late.npcdbc.packet.MixinDBCSaveFormWheelPersistence");
            mixins.add("late.npcdbc.MixinForm_AllowBioAndroidRaceSave");
            mixins.add("late.npcdbc.MixinForm_BioAndroidRaceEligible");
            mixins.add("late.npcdbc.MixinForm_DBCA_RaceNbtSupport");
            mixins.add("late.npcdbc.MixinFormDisplayBodyColor_BioAndroidBodyStages");
        }

        // A dedicated server (isClient false) gets nothing from this block, including the nested
        // npcdbc and customnpcs client entries.
        if (isClient) {
            mixins.add("late.client.MixinDBCClientTickHandlerKiCharge");
            mixins.add("late.MixinJRMCoreHClientCustomSkills");
            // Needs two conditions: ninjinentities loaded and NinjinCompat.isModern() false. If
            // isModern() reports true, MixinModelCellmax is left out even though the mod is
            // present.
            if (ninjinentities && !NinjinCompat.isModern()) {
                mixins.add("late.ninjinentities.MixinModelCellmax");
            }
            // From here on, the jbra, gui and client entries go to every client whatever mods are
            // loaded, except the entries in the guarded branches.
            mixins.add("late.jbra.MixinModelBipedDBC");
            mixins.add("late.jbra.MixinModelBipedBody");
            mixins.add("late.jbra.MixinModelRendererJBRA");
            mixins.add("late.jbra.MixinRenderPlayerJBRA");
            mixins.add("late.jbra.MixinRenderPlayerArmorBioAndroid");
            mixins.add("late.jbra.MixinJBRAEHKiWeapon");
            // Inverse gating: this entry is added only when npcdbc is absent. For example,
            // isClient true with npcdbc true skips it, while isClient true with npcdbc false adds
            // it.
            if (!npcdbc) {
                mixins.add("late.jbra.MixinRenderPlayerJBRAKiBladeColor");
            }
            mixins.add("late.gui.MixinDBCWishGui");
            mixins.add("late.gui.MixinDBCGuiArtGravDev");
            mixins.add("late.gui.MixinDBCTalkGuiTrainingWeight");
            mixins.add("late.gui.MixinDBCTalkGuiTpLong");
            mixins.add("late.gui.MixinJRMCoreGuiSCMTpLong");
            mixins.add("late.client.MixinItemWeightLargeTooltip");
            mixins.add("late.gui.MixinJRMCoreGuiScreenBioAndroidRacialSkill");
            mixins.add("late.gui.MixinJRMCoreGuiScreenBioAndroidPerfection");
            mixins.add("late.gui.MixinJRMCoreGuiScreenHair");
            mixins.add("late.gui.MixinJRMCoreGuiScreenGreysianFace");
            mixins.add("late.gui.MixinJRMCoreGuiActionWheel");
            mixins.add("late.client.MixinJRMCoreCliTicHSenseKi");
            mixins.add("late.client.MixinJRMCoreEHRenderGuard");
            mixins.add("late.MixinJRMCoreCliTicHActionWheel");
            mixins.add("late.client.MixinDBCEH_RenderSenseSafe");
            mixins.add("late.client.MixinJRMCoreDamInd");
            mixins.add("late.gui.MixinJRMCoreGuiBarsSenseKi");
            mixins.add("late.gui.MixinJRMCoreGuiBarsDBCAValues");
            mixins.add("late.gui.MixinStatSheetGuiDBCAValues");
            mixins.add("late.gui.MixinScouterGuiBigBp");
            mixins.add("late.jrmcore.client.MixinJRMCoreGuiScreen_LiftStatCap");
            mixins.add("late.gui.MixinJRMCoreGuiScreen_CustomSkills");
            mixins.add("late.gui.MixinJRMCoreGuiScreen_BigStatSheet");
            mixins.add("late.gui.MixinJRMCoreGuiScreen_AttributePanelBig");
            mixins.add("late.gui.MixinJRMCoreGuiScreenBigTechniqueValues");
            mixins.add("late.gui.MixinJRMCoreGuiBars");
            mixins.add("late.MixinJRMCoreHDBC");
            mixins.add("late.MixinDBCKiTech");
            mixins.add("late.client.MixinRenderAura2NativeBlue3D");
            mixins.add("late.MixinDBCEHKiSense");

            // Still unconditional within the client block, unlike the npcdbc and customnpcs
            // entries that follow.
            mixins.add("late.client.MixinJRMCorePacHanC_CustomSkillsToPlyrSkills");

            // Requires both isClient and npcdbc. Besides the mixins, this group also carries the
            // two Accessor entries and MixinDBCMoveHelperSpeedCap, so none of those are listed on
            // a server or without npcdbc.
            if (npcdbc) {
                mixins.add("late.npcdbc.client.MixinModelDBC_OverlayPreviewContext");
                mixins.add("late.npcdbc.gui.MixinGuiNPCInterface_NpcdbcCustomRacePreview");
                mixins.add("late.npcdbc.MixinFormDisplayHairProfile");
                mixins.add("late.npcdbc.client.MixinDBCHairPreviewColors");
                mixins.add("late.npcdbc.client.MixinModelHairRendererDbcaColors");
                mixins.add("late.npcdbc.gui.MixinSubGuiSelectForm");
                mixins.add("late.npcdbc.gui.MixinGuiNPCManageForms_BioAndroidRaceName");
                mixins.add("late.npcdbc.gui.MixinGuiNPCManageForms_BioAndroidPreviewRender");
                mixins.add("late.npcdbc.gui.MixinSubGuiOverlays_PreviewContext");
                mixins.add("late.npcdbc.gui.MixinSubGuiFormGeneral_BioAndroidRaceOption");
                mixins.add("late.npcdbc.gui.MixinSubGuiFormDisplay_BioAndroidMenu");
                mixins.add("late.npcdbc.gui.MixinSubGuiSetParents_BioAndroidRaceFix");
                mixins.add("late.npcdbc.gui.AccessorAbstractJRMCGui");
                mixins.add("late.npcdbc.gui.AccessorJRMCoreLabel");
                mixins.add("late.npcdbc.gui.MixinSubGuiFormDisplay_HairShiftClick");
                mixins.add("late.npcdbc.gui.MixinGuiModelDBC_HairShiftClick");
                mixins.add("late.npcdbc.gui.MixinGuiFormDirectory_BioAndroidRaceNameSafe");
                mixins.add("late.npcdbc.gui.MixinGuiFormDirectory_BioAndroidPreviewRender");
                mixins.add("late.npcdbc.gui.MixinSubGuiFormAdvanced_BigMulti");
                mixins.add("late.npcdbc.gui.MixinSubGuiFormMastery_BigMulti");
                mixins.add("late.npcdbc.MixinPlayerDataUtil_BioAndroidStencil");
                mixins.add("late.npcdbc.client.MixinOutlineRenderer_BioAndroid");
                mixins.add("late.npcdbc.client.MixinRenderEventHandler_BioAndroidStencil");
                mixins.add("late.npcdbc.client.MixinAuraRenderer_EnhancedAuraTexture");
                mixins.add("late.npcdbc.client.MixinAuraRenderer_LegacyAura");
                mixins.add("late.npcdbc.client.MixinClientEventHandler_AuraMode");
                mixins.add("late.npcdbc.client.MixinGuiDBC_AuraMode");
                mixins.add("late.npcdbc.gui.MixinSubGuiAuraDisplay_LegacyAura");
                mixins.add("late.npcdbc.client.MixinCNPCAnimationHelper_NullSafeFirstPerson");
                mixins.add("late.npcdbc.client.MixinJRMCorePacHanC_UIConfigBounds");
                mixins.add("late.npcdbc.MixinJRMCorePacHanC_NpcdbcUiGuard");
                mixins.add("late.npcdbc.MixinJRMCorePacHanC_NpcdbcUiFix");
                mixins.add("late.MixinDBCMoveHelperSpeedCap");
            }
            // Client-side customnpcs entry, added on top of the common customnpcs group above. A
            // client with customnpcs therefore gets five customnpcs entries, while a server gets
            // four.
            if (customnpcs) {
                mixins.add("late.customnpcs.client.MixinSubGuiNpcMeleePropertiesBigMelee");
            }
        }

        // Result order is common entries, then customnpcs, then npcdbc, then the client block with
        // its nested groups last.
        return mixins;
    }

    /**
     * A non-null set is authoritative: the answer is just set membership and Loader is never
     * consulted. An empty set therefore makes every optional mod count as absent.
     */
    private static boolean isModLoaded(Set<String> loadedMods, String modId) {
        if (loadedMods != null) return loadedMods.contains(modId);
        try {
            // Reached only when no set was passed. Any Throwable from this call yields false, so a
            // failed lookup leaves that mod's gated entries out instead of aborting the whole
            // build.
            return Loader.isModLoaded(modId);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
