package com.zendarel.dbcadditions.mixin.late;

import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.JRMCoreHDBC;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.ref.LocalFloatRef;
import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.client.ClientProxy;
import com.zendarel.dbcadditions.client.gui.DBAGuiFormWheel;
import com.zendarel.dbcadditions.common.CommonProxy;
import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.data.ability.DBCAAbilities;
import com.zendarel.dbcadditions.data.ability.DBCAMindUnleashed;
import com.zendarel.dbcadditions.data.forms.DBCAForm;
import com.zendarel.dbcadditions.data.forms.DBCAForms;
import com.zendarel.dbcadditions.data.races.DBCARaces;
import com.zendarel.dbcadditions.integration.dbc.DbcCustomFormCycle;
import com.zendarel.dbcadditions.integration.dbc.DbcFormMenuState;
import com.zendarel.dbcadditions.integration.dbc.DbcFormMenuUtils;
import com.zendarel.dbcadditions.packets.DBUPacketAbsorbRequest;
import com.zendarel.dbcadditions.packets.DBUPacketEnergyOverdriveToggle;
import com.zendarel.dbcadditions.packets.DBUPacketMindUnleashedToggle;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.utils.DBCAI18n;
import com.zendarel.dbcadditions.utils.DBCAUtils;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.StatCollector;

import org.lwjgl.input.Mouse;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The target is a JRMCore class, not a Minecraft one, so its member names are used exactly as
 * written in the descriptors below.
 */
@Mixin(value = JRMCoreHDBC.class, remap = false)
public class MixinJRMCoreHDBC {

    /**
     * Bio Android skill action ids: {@code 100 + skill index} for the six Bio Android
     * skill toggles.
     */
    private static final int ACT_BIO_BASE = 100;
    /**
     * Bio skill ids cover 100..105. The count also bounds the bits used in
     * DBCAClientData.bioSkillFlags and the cases in bioAndroidSkillNameKey, so all three must grow
     * together.
     */
    private static final int BIO_COUNT = 6;

    /**
     * Form-list action ids: {@code 920000 + menu index} for up to 64 menu entries.
     */
    private static final int ACT_FORMS_BASE = 920000;
    /**
     * Form-list ids cover 920000..920063. Any menu entry at index 64 or beyond has no action id.
     */
    private static final int FORMS_COUNT = 64;

    /**
     * Display action ids for the Absorption toggle, the cellular-overdrive toggle and the
     * Mind Unleashed toggle.
     */
    private static final int ACT_ABSORB_TOGGLE = 915002;
    /**
     * These single ids sit in 915001..915008, between the Bio range and the forms range. A new id
     * must not land inside either range, because the range checks run first.
     */
    private static final int ACT_ENERGY_OVERDRIVE = 915007;
    private static final int ACT_MIND_UNLEASHED_TOGGLE = 915008;

    /** Display action that cycles through the two-level forms menu. */
    private static final int ACT_FORM_SELECTOR = 915001;
    /** Display action that opens the form wheel GUI. */
    private static final int ACT_FORM_ALLOCATION_GUI = 915005;
    /** Display action that opens the form wheel GUI. */
    private static final int ACT_FORM_GRID_GUI = 915006;
    /** Display action that cycles through DBC custom forms. */
    private static final int ACT_DBC_CUSTOM_CYCLE = 915004;
    /** Display action for the Bio Android perfection-mode picker. */
    private static final int ACT_PERFECTION = 915003;

    /**
     * Lets the custom races 6 (Bio Android) and 7 (Greysian) reach their god forms: the
     * racial skill level must reach the race's {@code MaxRacial}, clamped to 1..6.
     * Other races fall through to the original JRMCore logic.
     */
    @Inject(method = "godKiAble(II)Z", at = @At("HEAD"), cancellable = true)
    private static void dbca$allowCustomRaceGodForm(int type, int Ki, CallbackInfoReturnable<Boolean> cir) {
        // Any other race leaves cir untouched, so JRMCore's own godKiAble result applies.
        if (type == 6 || type == 7) {
            int racialCap = (type == 6)
                    ? DBCARaces.BIO_ANDROID.MaxRacial
                    : DBCARaces.GREYSIAN.MaxRacial;
            // For example, MaxRacial 10 gives threshold 6, and MaxRacial 0 gives threshold 1.
            int threshold = Math.max(1, Math.min(6, racialCap));
            cir.setReturnValue(Ki >= threshold);
        }
    }

    /** Client overload: same threshold, read from the client's race and racial skill level. */
    @Inject(method = "godKiAble()Z", at = @At("HEAD"), cancellable = true)
    private static void dbca$allowCustomRaceGodFormForClient(CallbackInfoReturnable<Boolean> cir) {
        // This reads the client's static race and skill tables, not a player argument.
        int race = JRMCoreH.Race;
        if (race == 6 || race == 7) {
            int racialSkill = JRMCoreH.SklLvlX(1, JRMCoreH.PlyrSkillX);
            int racialCap = (race == 6)
                    ? DBCARaces.BIO_ANDROID.MaxRacial
                    : DBCARaces.GREYSIAN.MaxRacial;
            // This clamp must stay identical to the one in the (II) overload, or client and server
            // checks disagree.
            int threshold = Math.max(1, Math.min(6, racialCap));
            cir.setReturnValue(racialSkill >= threshold);
        }
    }

    /** Greysian (race 7) in state 4 and Bio Android (race 6) in state 5 count as god Ki users. */
    @Inject(method = "godKiUser(II)Z", at = @At("HEAD"), cancellable = true)
    private static void dbca$recognizeGreysianGodForm(int race, int state, CallbackInfoReturnable<Boolean> cir) {
        // Only a true result is forced here. Every other race and state pair keeps the original
        // result.
        if ((race == 7 && state == 4) || (race == 6 && state == 5)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Same rule as godKiUser. Keep the race and state pairs in both hooks in step.
     */
    @Inject(method = "godKiUserBase(II)Z", at = @At("HEAD"), cancellable = true)
    private static void dbca$recognizeGreysianGodBase(int race, int state, CallbackInfoReturnable<Boolean> cir) {
        if ((race == 7 && state == 4) || (race == 6 && state == 5)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * An early return leaves JRMCore's colour unchanged. Only the ki bar of a player in a DBCA
     * form with a bar colour other than -1 is recoloured.
     */
    @Inject(method = "getPlayerColor", at = @At("HEAD"), cancellable = true)
    private static void onGetPlayerColor(
            int type, int def, int Ki, int wKi, int GiYr, boolean notGod, boolean isSSj, boolean isSSj2, boolean isSSj3, boolean isSSj4, CallbackInfoReturnable<Integer> ci) {
        // 1) honour the config toggle
        if (!DBCAConfig.CustomForms) return;
        // 2) only intercept while the ki bar is being rendered
        if (!ClientProxy.isRenderingKiBar) return;

        // 3) only hijack the ki fill when a DBCA custom form is active
        EntityClientPlayerMP pl = Minecraft.func_71410_x().field_71439_g;
        DBCAForm form = DBCAForms.getForm(DataUtils.getDBCAStateId(pl));
        if (form != null) {
            int barColor = form.getBarColor(DataUtils.legendary(pl), DataUtils.divine(pl));
            if (barColor != -1) ci.setReturnValue(barColor);
        }
    }

    /**
     * Dispatches the DBCA display action ids. {@code action} is true for a click and false
     * when only the label is requested.
     */
    @Inject(method = "action", at = @At("HEAD"), cancellable = true)
    private static void applyCustomActions(int actionId, boolean action, boolean darkTheme, CallbackInfoReturnable<String> ci) {
        // The ranges are tested before the single ids. Ids matching nothing fall through to
        // JRMCore's own action.
        if (actionId >= ACT_BIO_BASE && actionId < ACT_BIO_BASE + BIO_COUNT) {
            dbca_handleBioAndroidSkillAction(actionId, action, darkTheme, ci);
            return;
        }
        if (actionId >= ACT_FORMS_BASE && actionId < ACT_FORMS_BASE + FORMS_COUNT) {
            dbca_handleFormAction(actionId - ACT_FORMS_BASE, action, ci);
            return;
        }
        if (actionId == ACT_FORM_SELECTOR) {
            dbca_handleFormSelectorAction(action, ci);
            return;
        }
        if (actionId == ACT_FORM_ALLOCATION_GUI) {
            dbca_handleFormAllocationGuiAction(action, ci);
            return;
        }
        if (actionId == ACT_FORM_GRID_GUI) {
            dbca_handleFormGridGuiAction(action, ci);
            return;
        }
        if (actionId == ACT_DBC_CUSTOM_CYCLE) {
            dbca_handleCustomFormCycleAction(action, ci);
            return;
        }
        if (actionId == ACT_PERFECTION) {
            dbca_handlePerfectionAction(action, ci);
            return;
        }
        if (actionId == ACT_ABSORB_TOGGLE) {
            EntityClientPlayerMP player = Minecraft.func_71410_x().field_71439_g;
            boolean isBio = player != null && DataUtils.isBioAndroidRace(player);
            if (!isBio) return;
            if (action) {
                // The client flag flips at once, before any server reply. The label below reports
                // only this flag.
                boolean enable = !DBCAClientData.absorbMode;
                DBCAClientData.absorbMode = enable;
                if (!enable) {
                    // Switching off always notifies the server, whether or not an absorb is
                    // running.
                    DBUPackets.sendToServer(new DBUPacketAbsorbRequest(player.func_70005_c_(), -1, false));
                    ci.setReturnValue("");
                    ci.cancel();
                    return;
                }
                // Enabling only reaches the server when no absorb is running and the client
                // cooldown has run out.
                if (!DBCAAbilities.isAbsorbing(player) && DBCAClientData.absorbCooldown <= 0) {
                    DBUPackets.sendToServer(new DBUPacketAbsorbRequest(player.func_70005_c_(), -1, true));
                    player.func_145747_a(DBCAI18n.chat("\u00a7eAbsorption ready: get near a living NPC or mob and press G."));
                    ci.setReturnValue("");
                    ci.cancel();
                    return;
                }
                // already absorbing or on cooldown: switch the mode back off
                DBCAClientData.absorbMode = false;
                ci.setReturnValue("");
                ci.cancel();
                return;
            }
            ci.setReturnValue("Absorption: " + (DBCAClientData.absorbMode ? "ON" : "OFF"));
            ci.cancel();
            return;
        }
        if (actionId == ACT_ENERGY_OVERDRIVE) {
            EntityClientPlayerMP player = Minecraft.func_71410_x().field_71439_g;
            boolean isBio = player != null && DataUtils.isBioAndroidRace(player);
            if (!isBio) {
                ci.setReturnValue("");
                ci.cancel();
                return;
            }
            if (action) {
                // No local flag changes here. The label reads
                // DBCAClientData.energyOverdriveActive, so it reflects the state only after that
                // field is updated.
                DBUPackets.sendToServer(new DBUPacketEnergyOverdriveToggle());
                ci.setReturnValue("");
                ci.cancel();
                return;
            }
            String state;
            // Active takes precedence over any remaining cooldown. The cooldown shows whole
            // seconds rounded up: 21 ticks gives (21+19)/20 = 2 s, 20 gives 1 s, and 1 gives 1 s.
            if (DBCAClientData.energyOverdriveActive) {
                state = "\u00a72" + DBCAI18n.localize("Active");
            } else if (DBCAClientData.energyOverdriveCooldownTicks > 0) {
                // ticks rounded up to whole seconds
                state = "\u00a7c" + DBCAI18n.format("Cooldown: %d s",
                        (DBCAClientData.energyOverdriveCooldownTicks + 19) / 20);
            } else {
                state = "\u00a74" + DBCAI18n.localize("Inactive");
            }
            ci.setReturnValue(DBCAI18n.format("Cellular Overdrive: %s", state));
            ci.cancel();
            return;
        }
        if (actionId == ACT_MIND_UNLEASHED_TOGGLE) {
            EntityClientPlayerMP player = Minecraft.func_71410_x().field_71439_g;
            // Returning a blank label with cancel keeps JRMCore's own action from running for this
            // id.
            if (player == null || !DBCAMindUnleashed.isGreysian(player)) {
                ci.setReturnValue("");
                ci.cancel();
                return;
            }
            if (action) {
                DBUPackets.sendToServer(new DBUPacketMindUnleashedToggle());
                ci.setReturnValue("");
                ci.cancel();
                return;
            }
            if (!DBCAMindUnleashed.hasSkill(player)) {
                ci.setReturnValue(DBCAUtils.translate("mind_unleashed"));
                ci.cancel();
                return;
            }
            ci.setReturnValue(DBCAUtils.translate("mind_unleashed"));
            ci.cancel();
        }
    }

    // --- SIZE HOOKS ---

    @Unique
    private static EntityPlayer dbca_sizeSubject() {
        // The player stored in CommonProxy.CurrentPlayerDBC takes precedence, with the client
        // player as the fallback. When both are null the size hooks change nothing.
        return CommonProxy.CurrentPlayerDBC != null
                ? CommonProxy.CurrentPlayerDBC
                : Minecraft.func_71410_x().field_71439_g;
    }

    /**
     * MaxConSizeBonus cap for {@link JRMCoreHDBC#DBCsizeBasedOnCns}: clamps the Constitution
     * size bonus to the configured maximum; a negative maximum disables the cap.
     */
    @ModifyReturnValue(method = "DBCsizeBasedOnCns([I)F", at = @At("RETURN"))
    private static float capConSizeBonus(float original) {
        float max = (float) DBCAConfig.MaxConSizeBonus;
        // A negative maximum disables the cap. For example, a maximum of 0.5 against a bonus of
        // 0.8 returns 0.5.
        return max >= 0 ? Math.min(original, max) : original;
    }

    // 1. Hook for Bulk
    @Inject(method = "DBCsizeBasedOnRace(IIZ)F", at = @At("TAIL"), cancellable = true)
    private static void applyFormBulk(int Ug, int SSjn, boolean SSG, CallbackInfoReturnable<Float> cir, @Local(name = "f2") LocalFloatRef f2) {
        EntityPlayer subject = dbca_sizeSubject();
        if (subject == null) return;

        DBCAForm form = DBCAForms.getForm(DataUtils.getDBCAStateId(subject));
        if (form == null) return;

        // The result is built from the local f2, not from the value the method was about to
        // return. With f2 1.2 and a multiplier of 1.5 it returns 1.8.
        cir.setReturnValue(f2.get() * form.getBulkMultiplier());
    }

    // 2. Hook for Size Scale
    @Inject(method = "DBCsizeBasedOnRace2(IIZ)F", at = @At("TAIL"), cancellable = true)
    private static void applyFormSize(int Ug, int SSjn, boolean SSG, CallbackInfoReturnable<Float> cir, @Local(name = "f3") LocalFloatRef f3) {
        EntityPlayer subject = dbca_sizeSubject();
        if (subject == null) return;

        DBCAForm form = DBCAForms.getForm(DataUtils.getDBCAStateId(subject));
        if (form == null) return;

        // As with bulk, the result is computed from the local f3 times the form's size multiplier.
        cir.setReturnValue(f3.get() * form.getSizeMultiplier());
    }

    /** MaxConSizeBonus cap for {@link JRMCoreHDBC#DBCsizeBasedOnCns2}, see {@link #capConSizeBonus}. */
    @ModifyReturnValue(method = "DBCsizeBasedOnCns2([I)F", at = @At("RETURN"))
    private static float capConSizeBonus2(float original) {
        float max = (float) DBCAConfig.MaxConSizeBonus;
        return max >= 0 ? Math.min(original, max) : original;
    }

    /** Index of the forms-menu entry currently shown by the form selector; -1 when unset. */
    private static int dbca_formCycleIndex = -1;

    /** Last frame's hover state — used to detect a fresh hover transition for the forms button. */
    private static boolean dbca_formsHoveredLastFrame = false;

    /**
     * Form-list action. Selects the form whose menu position is {@code index}. Both the label
     * read and the click use {@link DbcFormMenuState#get()} so that {@code index i} always means
     * the {@code i}-th menu entry (the one shown at action {@code 920000 + i}).
     */
    private static void dbca_handleFormAction(int index, boolean action, CallbackInfoReturnable<String> ci) {
        // The label read and the click use the same list, so a given id refers to the same entry
        // in both calls.
        List<DbcFormMenuUtils.Selectable> menu = DbcFormMenuState.get();
        if (menu != null && index >= 0 && index < menu.size()) {
            DbcFormMenuUtils.Selectable s = menu.get(index);
            if (action) {
                if (s != null) {
                    s.select(Minecraft.func_71410_x().field_71439_g);
                    dbca_sendFormSelectedMessage(s);
                }
                // Clicks outside the menu, or on a null entry, are still cancelled so JRMCore does
                // not handle the id.
                ci.setReturnValue("");
                ci.cancel();
                return;
            }
            ci.setReturnValue(s != null ? s.menuLabel() : "");
            ci.cancel();
            return;
        }
        ci.setReturnValue("");
        ci.cancel();
    }

    // Two-level form flow. At the top level the menu shows one entry per form type. Clicking a type
    // opens its inner list; clicking an inner entry selects it and returns to the top. See DbcFormMenuState.

    /**
     * Shared two-level forms menu. The label request shows the entry at {@link #dbca_formCycleIndex},
     * which advances by one each time the cursor newly enters the button; a click while hovered applies
     * that same entry.
     *
     * <p>At the top level a form-type entry opens that type, except the base type (id 0), which
     * applies the base form directly. A concrete form entry is selected and the menu drops back to the
     * top level.
     */
    private static void dbca_handleFormSelectorAction(boolean action, CallbackInfoReturnable<String> ci) {
        net.minecraft.client.entity.EntityClientPlayerMP player = Minecraft.func_71410_x().field_71439_g;
        List<DbcFormMenuUtils.Selectable> menu = DbcFormMenuState.get();
        // An empty list counts as not built yet, which also sends an empty inner list back to the
        // top level.
        if (menu == null || menu.isEmpty()) {
            // No menu yet: build the top level.
            dbca_enterFormTypesLevel(player);
            menu = DbcFormMenuState.get();
        }

        // The hover flag resets so the first hover after the menu fills starts a fresh transition.
        if (menu == null || menu.isEmpty()) {
            dbca_formsHoveredLastFrame = false;
            if (player != null) dbca_diagnoseBioFormMenu(player);
            if (action) {
                ci.setReturnValue("");
                ci.cancel();
                return;
            }
            ci.setReturnValue(dbca_translate("display.bioandroid.forms", "Forms"));
            ci.cancel();
            return;
        }

        // The menu may have changed size since the last call. Normalising first keeps every
        // menu.get below in range.
        dbca_normalizeCycleIndex(menu);

        if (action) {
            // A click lands here even when the cursor is elsewhere, and it is then consumed
            // without selecting anything.
            if (dbca_isFormSelectorHovered()) {
                DbcFormMenuUtils.Selectable current = menu.get(dbca_formCycleIndex);
                if (current != null) {
                    if (current.isFormType()) {
                        // A form-type entry. Selecting it opens that type — except BASE (id 0), which is a
                        // single form with no inner selection, so it applies directly.
                        if (current.formType != null && current.formType.typeId == 0) {
                            DbcFormMenuUtils.selectBaseForm(player);
                            dbca_sendFormSelectedMessage(current);
                        } else {
                            dbca_enterFormType(player, current);
                        }
                    } else {
                        current.select(player);
                        dbca_sendFormSelectedMessage(current);
                        dbca_enterFormTypesLevel(player); // back to top level
                    }
                }
            }
            ci.setReturnValue("");
            ci.cancel();
            return;
        }

        boolean hovering = dbca_isFormSelectorHovered();
        // The entry advances only on the frame the cursor enters, not on every frame it stays.
        // With three entries, index 2 wraps to 0.
        if (hovering && !dbca_formsHoveredLastFrame) {
            dbca_formCycleIndex = (dbca_formCycleIndex + 1) % menu.size();
        }
        dbca_formsHoveredLastFrame = hovering;

        // The index is in range here because of the normalisation and the modulo above.
        DbcFormMenuUtils.Selectable current = menu.get(dbca_formCycleIndex);
        ci.setReturnValue(current != null ? current.menuLabel() : dbca_translate("display.bioandroid.forms", "Forms"));
        ci.cancel();
    }

    /**
     * DBC custom form cycle action. The label comes from {@link DbcCustomFormCycle#cycleLabel};
     * a click advances to the next custom form.
     */
    private static void dbca_handleCustomFormCycleAction(boolean action, CallbackInfoReturnable<String> ci) {
        try {
            EntityClientPlayerMP player = Minecraft.func_71410_x().field_71439_g;
            if (action) {
                DbcCustomFormCycle.cycleToNext(player);
                ci.setReturnValue("");
                ci.cancel();
                return;
            }
            ci.setReturnValue(DbcCustomFormCycle.cycleLabel(player));
            // An exception before setReturnValue leaves the callback untouched, so JRMCore's own
            // action runs.
            ci.cancel();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Opens the form wheel GUI on click; otherwise shows the "Forms" label. Does nothing without
     * a client player.
     */
    private static void dbca_handleFormAllocationGuiAction(boolean action, CallbackInfoReturnable<String> ci) {
        try {
            EntityClientPlayerMP player = Minecraft.func_71410_x().field_71439_g;
            // With no player the callback is left untouched and JRMCore handles the id.
            if (player == null) return;
            if (action) {
                Minecraft.func_71410_x().func_147108_a(new DBAGuiFormWheel());
                ci.setReturnValue("");
                ci.cancel();
                return;
            }
            ci.setReturnValue(dbca_translate("display.form.button", "Forms"));
            ci.cancel();
        } catch (Throwable ignored) {
        }
    }

    /** Opens the form wheel GUI on click; otherwise shows the "Forms" label. */
    private static void dbca_handleFormGridGuiAction(boolean action, CallbackInfoReturnable<String> ci) {
        try {
            if (action) {
                Minecraft.func_71410_x().func_147108_a(new DBAGuiFormWheel());
                ci.setReturnValue("");
                ci.cancel();
                return;
            }
            ci.setReturnValue(dbca_translate("display.form.button", "Forms"));
            ci.cancel();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Enter the top level of the forms menu (one entry per form type) and reset the cycle index.
     *
     * @param player may be {@code null}; the menu is then cleared
     */
    private static void dbca_enterFormTypesLevel(EntityPlayer player) {
        if (player == null) {
            DbcFormMenuState.set(null);
            DbcFormMenuState.setFormTypeLevel(true);
            // Index -1 makes the next normalisation seed from the selected form. A built menu
            // starts at 0 instead.
            dbca_formCycleIndex = -1;
            return;
        }
        List<DbcFormMenuUtils.Selectable> types = DbcFormMenuUtils.buildFormTypeMenu(player);
        DbcFormMenuState.set(types);
        DbcFormMenuState.setFormTypeLevel(true);
        dbca_formCycleIndex = 0;
    }

    /** Enter the inner form list for {@code type}. */
    private static void dbca_enterFormType(EntityPlayer player, DbcFormMenuUtils.Selectable type) {
        if (type == null || type.formType == null) return;
        List<DbcFormMenuUtils.Selectable> inner = DbcFormMenuUtils.formsFor(player, type.formType.typeId);
        DbcFormMenuState.set(inner);
        DbcFormMenuState.setFormTypeLevel(false);
        // An empty inner list is replaced by the top level on the next selector call, because the
        // selector rebuilds whenever the menu is empty.
        if (inner.isEmpty()) {
            dbca_formCycleIndex = 0;
        } else {
            dbca_normalizeCycleIndex(inner);
        }
        // the cursor is still on the button, so the next label request must not advance
        dbca_formsHoveredLastFrame = true;
    }

    /** Translation helper. Returns the translated text when present, else {@code fallback}. */
    private static String dbca_translate(String key, String fallback) {
        try {
            String txt = StatCollector.func_74838_a(key);
            // StatCollector returns the key itself when no translation exists, so equality with
            // the key means the translation is missing.
            return (txt != null && !txt.equals(key)) ? txt : fallback;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static boolean dbca_bioMenuDiagnosed = false;

    /** Player settings slot that holds the selected Bio Android perfection mode. */
    private static final int DBCA_PERFECTION_MODE_SLOT = 8;

    /** Builds a one-shot summary of the forms menu state when the menu is empty. */
    private static void dbca_diagnoseBioFormMenu(EntityPlayer player) {
        // The static flag is never reset, so this summary is built at most once per run.
        if (dbca_bioMenuDiagnosed) return;
        dbca_bioMenuDiagnosed = true;
        try {
            StringBuilder sb = new StringBuilder("[DBCA-BIO] Forms menu empty");
            sb.append(" CustomForms=").append(DBCAConfig.CustomForms);
            try { sb.append(" jrmcRace=").append(JRMCoreH.getByte(player, "jrmcRace")); } catch (Throwable t) { sb.append(" jrmcRace=ERR"); }
            sb.append(" customRace=").append(DataUtils.getDBCARace(player));
            try { sb.append(" skill=").append(JRMCoreH.SklLvlX(1, JRMCoreH.PlyrSkillX)); } catch (Throwable t) { sb.append(" skill=ERR"); }
            try { sb.append(" formsLoaded=").append(DBCAForms.FORMS.size()); } catch (Throwable t) { sb.append(" formsLoaded=ERR"); }
            // every selectable entry with its form type
            List<DbcFormMenuUtils.Selectable> all = DbcFormMenuUtils.getSelectableForms(player);
            sb.append(" menurable=").append(all.size());
            for (DbcFormMenuUtils.Selectable s : all) {
                if (s == null || s.displayName == null) continue;
                sb.append(" [").append(s.displayName).append("::type").append(DbcFormMenuUtils.formTypeOf(s)).append("]");
            }
        } catch (Throwable ignored) {
            // diagnostics must never crash
        }
    }

    /**
     * Perfection-mode picker display action, Bio Android only. The label shows the next mode
     * unlocked at the player's racial skill level; a click stores that mode via
     * {@link JRMCoreH#Skll}.
     */
    private static void dbca_handlePerfectionAction(boolean action, CallbackInfoReturnable<String> ci) {
        try {
            net.minecraft.client.entity.EntityClientPlayerMP player = Minecraft.func_71410_x().field_71439_g;
            if (player == null) return;
            if (!DataUtils.isBioAndroidRace(player)) return;
            int racialSkill = JRMCoreH.SklLvlX(1, JRMCoreH.PlyrSkillX);
            // The current mode comes from settings slot 8, the same slot the click writes to.
            int current = JRMCoreH.PlyrSettings(DBCA_PERFECTION_MODE_SLOT);
            int next = dbca_perfectionNextMode(current, racialSkill);
            if (action) {
                // -1 is stored through the byte cast unchanged. The write is skipped when the
                // cycle lands back on the current mode.
                if (next != current) JRMCoreH.Skll((byte) 7, (byte) DBCA_PERFECTION_MODE_SLOT, (byte) next);
                ci.setReturnValue("");
                ci.cancel();
                return;
            }
            ci.setReturnValue(dbca_perfectionModeLabel(next));
            ci.cancel();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Walks the modes {@code [-1, 0, 1, 2, 3, 4]} forward from {@code current}, returning the first
     * one unlocked at the player's racial skill. Reset (-1) is always reachable.
     */
    private static int dbca_perfectionNextMode(int current, int racialSkill) {
        int[] order = new int[] { -1, 0, 1, 2, 3, 4 };
        int idx = 0;
        // A current value not in the list leaves idx at 0, so the walk is treated as starting from
        // Reset.
        for (int i = 0; i < order.length; i++) if (order[i] == current) { idx = i; break; }
        // Stepping up to the full length reaches every other mode before the current one, and
        // Reset (-1) always qualifies. For example, current 1 at racial skill 2 skips 2, 3 and 4
        // and lands on -1.
        for (int step = 1; step <= order.length; step++) {
            int candidate = order[(idx + step) % order.length];
            if (dbca_perfectionModeUnlocked(candidate, racialSkill)) return candidate;
        }
        // unreachable — Reset is always available
        return -1;
    }

    /**
     * Whether a perfection mode is available at the player's racial skill. Reset (-1) is always on;
     * mode {@code n} needs racial skill {@code n + 1}.
     */
    private static boolean dbca_perfectionModeUnlocked(int mode, int racialSkill) {
        if (mode == -1) return true;
        // Mode n needs skill n+1. Skill 5 unlocks every mode up to 4, and skill 0 unlocks only
        // Reset.
        return racialSkill >= mode + 1;
    }

    /** Translated label for a perfection mode. */
    private static String dbca_perfectionModeLabel(int mode) {
        String key;
        switch (mode) {
            case -1: key = "display.bioandroid.imperfect";      break;
            case  0: key = "display.bioandroid.semi_perfect";   break;
            case  1: key = "display.bioandroid.perfect";        break;
            case  2: key = "display.bioandroid.perfect_god";    break;
            case  3: key = "display.bioandroid.uncontrolled_max"; break;
            case  4: key = "display.bioandroid.perfect_max";    break;
            // Unknown modes show the Reset label.
            default: key = "display.bioandroid.imperfect";      break;
        }
        return StatCollector.func_74838_a(key);
    }

    /**
     * Bio Android skill toggles (actions {@code 100..105}).
     *
     * <p><b>Label request:</b> returns the skill name plus an {@code On}/{@code Off} status; when the
     * Surge skill (index 0) is on, {@code §a(+10%)} is appended.
     *
     * <p><b>Click:</b> toggles the skill's bit in {@link DBCAClientData#bioSkillFlags}.
     *
     * <p>Only shown for race 6 in states 2..8; skill {@code i} needs state {@code i + 2} or higher.
     */
    private static void dbca_handleBioAndroidSkillAction(int actionId, boolean action, boolean darkTheme, CallbackInfoReturnable<String> ci) {
        try {
            net.minecraft.client.entity.EntityClientPlayerMP player = Minecraft.func_71410_x().field_71439_g;
            if (player == null || JRMCoreH.Race != 6) {
                ci.setReturnValue("");
                ci.cancel();
                return;
            }
            int idx = actionId - ACT_BIO_BASE;
            if (idx < 0 || idx >= BIO_COUNT) {
                ci.setReturnValue("");
                ci.cancel();
                return;
            }
            int jrmcState = JRMCoreH.State;
            // Skill idx is shown only while idx < state - 1. State 2 shows only skill 0, and
            // states 7 and 8 show all six.
            if (jrmcState < 2 || jrmcState > 8 || idx >= (jrmcState - 1)) {
                ci.setReturnValue("");
                ci.cancel();
                return;
            }
            String name = StatCollector.func_74838_a(bioAndroidSkillNameKey(idx));
            if (!action) {
                boolean enabled = (DBCAClientData.bioSkillFlags & (1 << idx)) != 0;
                // Dark-theme labels omit the colour codes.
                String on = enabled ? (darkTheme ? "" : "\u00A72") + "On" : (darkTheme ? "" : "\u00A74") + "Off";
                String mark = (idx == 0 && enabled) ? " \u00A7a(+10%)" : "";
                ci.setReturnValue(name + ": " + on + mark);
                ci.cancel();
                return;
            }
            // XOR flips only this skill's bit and leaves the others as they are.
            DBCAClientData.bioSkillFlags ^= (1 << idx);
            ci.setReturnValue("");
            ci.cancel();
        } catch (Throwable ignored) {
        }
    }

    /** Translation key for the name of Bio Android skill {@code idx}. */
    private static String bioAndroidSkillNameKey(int idx) {
        // The index order matches both the action offset from 100 and the bit position in
        // bioSkillFlags.
        switch (idx) {
            case  0: return "display.bioandroid.skill.surge";
            case  1: return "display.bioandroid.skill.guard";
            case  2: return "display.bioandroid.skill.burst";
            case  3: return "display.bioandroid.skill.divine";
            case  4: return "display.bioandroid.skill.rampage";
            case  5: return "display.bioandroid.skill.absolute";
            default: return "display.bioandroid.skill.unknown";
        }
    }

    private static void dbca_sendFormSelectedMessage(DbcFormMenuUtils.Selectable s) {
        try {
            // No chat feedback here for DBCA custom forms; only DBC-native forms get it.
            if (s != null && s.isDbca()) return;
            EntityClientPlayerMP player = Minecraft.func_71410_x().field_71439_g;
            if (player == null) return;
            String formName = (s != null && s.displayName != null) ? s.displayName : "";
            String template = DBCAUtils.translate("form_selected");
            String msg;
            // The translated template may lack or mismatch its %s. In that case the raw template
            // is sent.
            try {
                msg = String.format(template, formName);
            } catch (Throwable ignored) {
                msg = template;
            }
            player.func_145747_a(new ChatComponentText(msg));
        } catch (Throwable ignored) {
            // a chat failure must not break the click path
        }
    }

    // Keeps dbca_formCycleIndex inside the menu, seeding it from DBCAClientData.selectedForm when it is out of range.
    private static void dbca_normalizeCycleIndex(List<DbcFormMenuUtils.Selectable> menu) {
        // Valid indices are 0..size-1
        if (dbca_formCycleIndex >= 0 && dbca_formCycleIndex < menu.size()) return;
        // Seed from the currently-selected form so the first hover does not jump.
        // If no entry matches it falls back to 0.
        int cur = DBCAClientData.selectedForm;
        for (int i = 0; i < menu.size(); i++) {
            DbcFormMenuUtils.Selectable s = menu.get(i);
            // isDbca() is checked before dbcaFormItem is read. Non-DBCA entries never match the
            // selected id.
            if (s != null && s.isDbca() && s.dbcaFormItem.getID() == cur) {
                dbca_formCycleIndex = i;
                return;
            }
        }
        // With no match, the cycle starts at the first entry.
        dbca_formCycleIndex = 0;
    }

    /**
     * Hit-test the DBC "Forms" button: a 3x3 grid of 90x60 buttons around the screen center,
     * {@code X = center.x - 135 + (slot / 3 % 3) * 90}, {@code Y = center.y - 90 + (slot % 3) * 60},
     * in scaled coordinates. Wrapped so the click path can never crash.
     */
    private static boolean dbca_isFormSelectorHovered() {
        try {
            int slot = DbcFormMenuState.getFormSelectorSlot();
            // A negative slot means no Forms button is placed, so it is never hovered.
            if (slot < 0) return false;
            Minecraft mc = Minecraft.func_71410_x();
            ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
            int w = sr.func_78326_a();
            int h = sr.func_78328_b();
            float f = 1.0f;
            // mouse position as a 0..1 fraction of the window, then mapped into scaled coordinates
            float fx = Mouse.getX() * 1.0f / mc.field_71443_c * f;
            float fy = Mouse.getY() * 1.0f / mc.field_71440_d * f;
            int mx = (int) (w * fx);
            // LWJGL counts mouse Y from the bottom of the window, so it is flipped to GUI
            // coordinates measured from the top.
            int my = h - (int) (h * fy);
            int cx = w / 2;
            int cy = h / 2;
            // Column is slot / 3 % 3 and row is slot % 3, so slots 9 and above wrap onto the same
            // grid. At 480x270 scaled, slot 4 gives column 1 and row 1, a box from x 195..285 and
            // y 105..165.
            int posX = slot / 3 % 3;
            int posY = slot % 3;
            int x = cx - 135 + posX * 90;
            int y = cy - 90 + posY * 60;
            // The bounds are strict, so the button's edge pixels do not count as hovered.
            return mx > x && mx < x + 90 && my > y && my < y + 60;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
