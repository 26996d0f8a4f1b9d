/*
 * Adds two race pages to NPCDBC's form display screen: Bio-Android at page 6 and Greysian at page
 * 7, each with a stage selector and its own preview render. A constructor hook widens the race
 * name list. An initGui head hook picks the page and a default bodyType, and the raceButtons hooks
 * add the selector widgets and skip or keep the body color block. The actionPerformed hooks turn
 * selector and button-1 clicks into bodyType strings. The drawScreen render call is redirected so
 * the preview is drawn while static preview contexts and both DBCAConfig toggles are set from the
 * display, then restored afterwards.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.gui;

import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.ref.LocalIntRef;
import com.mojang.authlib.GameProfile;
import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.client.BioAndroidPreviewContext;
import com.zendarel.dbcadditions.client.GreysianPreviewContext;
import com.zendarel.dbcadditions.data.races.DBCACustomRaceProfile;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcOverlayPreviewContext;

import java.lang.reflect.Method;
import java.util.UUID;

import kamkeel.npcdbc.client.gui.global.form.SubGuiFormDisplay;
import kamkeel.npcdbc.data.form.Form;
import kamkeel.npcdbc.data.form.FormDisplay;
import kamkeel.npcdbc.data.npc.DBCDisplay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.entity.EntityOtherPlayerMP;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;

import noppes.npcs.client.gui.util.GuiButtonBiDirectional;
import noppes.npcs.client.gui.util.GuiNpcButton;
import noppes.npcs.client.gui.util.GuiNpcLabel;
import noppes.npcs.client.gui.util.GuiScrollWindow;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.Slice;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds Bio-Android and Greysian tabs to NPCDBC's form display race menu
 * and renders the preview through the matching custom race stages.
 */
@Mixin(value = SubGuiFormDisplay.class, remap = false)
public abstract class MixinSubGuiFormDisplay_BioAndroidMenu {

    // Bio-Android "Race" entry id inside the Form/Display race menu.
    @Unique
    private static final int BIO_ANDROID_RACE_ID = 6;

    /**
     * Bio-Android bodyType strings take the form of this prefix followed by a numeric form id, for
     * example "bioandroid:22"; both parsers below strip it before reading the number.
     */
    @Unique
    private static final String BIOANDROID_BODYTYPE_PREFIX = "bioandroid:";

    // Bio-Android form ids, in ascending order.
    @Unique
    private static final int[] BIO_ANDROID_FORM_IDS = new int[]{21, 22, 23, 24, 25, 26, 27, 28};

    // Translation keys for the selector labels.
    @Unique
    private static final String[] BIO_ANDROID_FORM_KEYS = new String[]{
        "display.bioandroid.imperfect",           // 21 Imperfect Bio-Android
        "display.bioandroid.semi_perfect",        // 22 Semi-Perfect Bio-Android
        "display.bioandroid.perfect",             // 23 Perfect Bio-Android
        "display.bioandroid.super_perfect",       // 24 Super-Perfect Bio-Android
        "display.bioandroid.perfect_god",         // 25 Perfect Bio-Android (God of Perfection)
        "display.bioandroid.cell_max_larva",      // 26 Cell Max Larva Form
        "display.bioandroid.uncontrolled_max",    // 27 Uncontrolled Cell Max Form
        "display.bioandroid.perfect_max"          // 28 Perfect Cell Max Form
    };
    /**
     * Widget id of the "display.form" label added on the Bio-Android page.
     */
    @Unique
    private static final int BIO_ANDROID_LABEL_ID = 8113;
    /**
     * Widget id of the Bio-Android stage button; dbca_handleBioAndroidSelector matches clicks by
     * this id, so it must not collide with NPCDBC's own button ids on this screen.
     */
    @Unique
    private static final int BIO_ANDROID_SELECTOR_ID = 8114;
    // Guard so the lazy injectors below only add their label/selector once per GUI build.
    @Unique
    private boolean dbca_bioAndroidControlsAdded = false;
    /**
     * Same role as the Bio-Android flag, but for the Greysian selector; both flags are cleared
     * together at the head of initGui.
     */
    @Unique
    private boolean dbca_greysianControlsAdded = false;

    /**
     * Fixed profile id for the stand-alone preview entity, so each rebuilt preview player carries
     * the same GameProfile identity.
     */
    @Unique
    private static final UUID DBCA_PREVIEW_UUID = UUID.fromString("1f08d2b7-2d33-4f9f-9b7e-7e6f08e5c3b1");

    /**
     * Name given to the GameProfile of the preview entity built by dbca_getOrCreatePreviewPlayer.
     */
    @Unique
    private static final String DBCA_PREVIEW_NAME = "dbca_bio_preview";

    /**
     * Cached preview entity, used only when Minecraft has no client player to render; it is
     * rebuilt whenever its world no longer matches.
     */
    @Unique
    private EntityOtherPlayerMP dbca_previewPlayer;

    /**
     * Target of setRace when button 1 switches pages; the Bio-Android render path also pushes it
     * to the overlay preview context.
     */
    @Shadow
    public Form form;

    /**
     * Currently selected race page; 6 and 7 are the custom pages. Nearly every hook here branches
     * on it.
     */
    @Shadow
    private byte racePage;

    /**
     * Scroll window that receives the extra label and selector widgets; when it is null, no
     * controls are added.
     */
    @Shadow
    private GuiScrollWindow window;

    /**
     * Saved display being edited; its bodyType string selects both the custom race and its stage.
     */
    @Shadow
    public FormDisplay display;

    /**
     * Preview display model; initGui copies saved colors into it, and the render paths push it to
     * the overlay preview context.
     */
    @Shadow
    private DBCDisplay visualDisplay;

    /**
     * Marked mutable so the constructor hook can swap in a longer array even though the field is
     * final.
     */
    @Shadow
    @Mutable
    @Final
    private String[] arrRace;

    /**
     * Inject into the constructor to ensure arrRace contains the Bio-Android and Greysian entries.
     * The list is widened to 8 elements and the two custom entries are placed at 6 and 7.
     */
    @Inject(method = "<init>", at = @At("RETURN"), require = 0)
    private void dbca_extendRaceList(CallbackInfo ci) {
        // Only lists of 6 to 8 entries are extended; any other length is left as is, so the two
        // extra tabs simply do not appear.
        if (this.arrRace == null || this.arrRace.length < 6 || this.arrRace.length > 8) return;

        // With a 6-entry list, indices 0-5 are copied and 6 and 7 are filled below. An 8-entry
        // list is copied whole, and its last two entries are overwritten.
        String[] extended = new String[8];
        System.arraycopy(this.arrRace, 0, extended, 0, this.arrRace.length);
        extended[BIO_ANDROID_RACE_ID] = "display.bioandroid";
        extended[7] = "display.greysian";
        this.arrRace = extended;
    }

    /**
     * Force the Form GUI into the corresponding custom race page whenever the loaded display is a Bio-Android/Greysian overlay.
     */
    @Inject(method = {"initGui", "func_73866_w_"}, at = @At("HEAD"), remap = false, require = 0)
    private void dbca_forceBioAndroidRacePageForDbcaPlayers(CallbackInfo ci) {
        // Starting a new widget build, so both selector injectors may add their controls again.
        this.dbca_bioAndroidControlsAdded = false;
        this.dbca_greysianControlsAdded = false;

        // A null display gives no profile, which leaves the page choice below untouched.
        DBCACustomRaceProfile currentProfile = this.display == null
            ? null
            : DBCACustomRaceProfile.byBodyType(this.display.bodyType);

        // Only page 0 is overridden. A saved custom bodyType then opens its own page, and a page
        // picked earlier is kept.
        if (this.racePage == 0 && currentProfile != null) {
            this.racePage = (byte) currentProfile.formRaceId;
        }

        // On the Bio-Android tab, make sure the form has a valid bodyType (defaulting to Semi-Perfect).
        if (this.racePage == BIO_ANDROID_RACE_ID && this.display != null) {
            String bt = this.display.bodyType;
            // Only a missing or blank bodyType is replaced; an existing value, even a non-Bio one,
            // is left alone here.
            if (bt == null || bt.trim().isEmpty()) {
                this.display.bodyType = BIOANDROID_BODYTYPE_PREFIX + "22";
            }
        } else if (this.racePage == 7 && this.display != null) {
            // Greysian keeps a stricter rule than Bio-Android: any bodyType the profile does not
            // accept is reset to stage 0.
            DBCACustomRaceProfile greysian = DBCACustomRaceProfile.byFormRace(7);
            if (greysian != null && !greysian.matchesBodyType(this.display.bodyType)) {
                this.display.bodyType = greysian.bodyTypePrefix + "0";
            }
        }
    }

    /**
     * Sync bodyType to the chosen race page ONLY when button 1 is clicked.
     * This avoids modifying bodyType when a player returns to the form GUI or switches tab.
     */
    @Inject(method = {"actionPerformed(Lnet/minecraft/client/gui/GuiButton;)V", "func_146284_a(Lnet/minecraft/client/gui/GuiButton;)V"}, at = @At("TAIL"), remap = false, require = 0)
    private void dbca_handleRacePageSwitch(GuiButton button, CallbackInfo ci) {
        // Runs at TAIL, after the original handler, so racePage already holds whatever that
        // handler set. A cancelled HEAD selector hook skips this entirely.
        if (!(button instanceof GuiNpcButton)) return;
        if (this.display == null || this.form == null) return;

        GuiNpcButton b = (GuiNpcButton) button;
        if (b.field_146127_k != 1) return; // only button 1 should sync bodyType
        // No profile for the current page means it is a built-in race page.
        DBCACustomRaceProfile profile = DBCACustomRaceProfile.byFormRace(this.racePage);
        if (profile == null) {
            // Vanilla pages should not inherit a custom race bodyType from a previous page.
            if (DBCACustomRaceProfile.byBodyType(this.display.bodyType) != null) {
                this.display.bodyType = "";
            }
            // Keep the form's race in sync with the selected page
            try {
                // Errors from setRace are swallowed; the bodyType handling still completes.
                this.form.setRace(this.racePage);
            } catch (Throwable ignored) {
            }
            return;
        } else {
            try {
                this.form.setRace(profile.formRaceId);
            } catch (Throwable ignored) {
            }
        }
        // Reset a missing or foreign bodyType to the profile's default stage
        if (this.display.bodyType == null || this.display.bodyType.trim().isEmpty() || !profile.matchesBodyType(this.display.bodyType)) {
            this.display.bodyType = profile.formRaceId == BIO_ANDROID_RACE_ID ? BIOANDROID_BODYTYPE_PREFIX + "22" : profile.bodyTypePrefix + "0";
        }
    }

    /**
     * Replaces the first read of DBCDisplay.race inside the body section of raceButtons, so the
     * check that decides whether body colors are shown sees a built-in race id instead of a custom
     * one.
     */
    @Redirect(method = "raceButtons(I)V", at = @At(value = "FIELD", target = "Lkamkeel/npcdbc/data/npc/DBCDisplay;race:B", ordinal = 0), slice = @Slice(from = @At(value = "CONSTANT", args = "stringValue=model.body"), to = @At(value = "INVOKE", target = "Lkamkeel/npcdbc/client/gui/global/form/SubGuiFormDisplay;addBodyColors(II)I")), remap = false, require = 0)
    private byte dbca_includeBioAndroidInBodyColorsCheck(DBCDisplay display) {
        // Returning 0 for a null display avoids dereferencing it.
        if (display == null) return 0;
        byte r = display.race;

        // Resolve the custom profile from the race first, then from the bodyType.
        DBCACustomRaceProfile profile = DBCACustomRaceProfile.byFormRace(r);
        // Falls back to the bodyType when the race byte alone does not name a custom profile.
        if (profile == null && this.display != null) {
            profile = DBCACustomRaceProfile.byBodyType(this.display.bodyType);
        }
        // Built-in races pass through with their own race value.
        if (profile == null) return r;

        // Report Greysian profiles as race 7 and other custom profiles as race 3 for the body color check
        return (byte) (profile.jrmcRaceId == 7 ? 7 : 3);
    }

    /**
     * Calls NPCDBC's addBodyColors directly; this is needed because the redirect below replaces
     * the original call site.
     */
    @Invoker("addBodyColors")
    protected abstract int dbca_invokeAddBodyColors(int x, int y);

    /**
     * Hide NPCDBC's generic "Body Color" widget on the Greysian page.
     *
     * We return the current Y unchanged for Greysian rather than deleting more of the layout logic:
     * - Other forms still go through vanilla `addBodyColors(...)`.
     * - That keeps the patch narrow and avoids reimplementing the whole GUI layout flow in this mixin.
     */
    @Redirect(method = "raceButtons(I)V", at = @At(value = "INVOKE", target = "Lkamkeel/npcdbc/client/gui/global/form/SubGuiFormDisplay;addBodyColors(II)I"), slice = @Slice(from = @At(value = "CONSTANT", args = "stringValue=model.body")), remap = false, require = 0)
    private int dbca_showOnlyGreysianBodyColor(SubGuiFormDisplay screen, int x, int y) {
        if (this.dbca_isGreysianDisplay()) {
            // Skip only this helper.
            return y;
        }
        return this.dbca_invokeAddBodyColors(x, y);
    }

    /**
     * True either when the Greysian page is open or when the saved bodyType resolves to a profile
     * whose jrmcRaceId is 7, so a Greysian body also hides the widget on other pages.
     */
    @Unique
    private boolean dbca_isGreysianDisplay() {
        if (this.racePage == 7) {
            return true;
        }
        DBCACustomRaceProfile profile = this.display == null ? null : DBCACustomRaceProfile.byBodyType(this.display.bodyType);
        return profile != null && profile.jrmcRaceId == 7;
    }

    /**
     * Add Bio-Android stage selector between 'Eye Color' and 'Body Color' labels.
     * This targets the 'model.body' label inside raceButtons so we can position the selector.
     */
    @Inject(method = "raceButtons(I)V", at = @At(value = "CONSTANT", args = "stringValue=model.body", shift = At.Shift.BEFORE), remap = false, require = 0)
    private void dbca_addBioAndroidStageSelectorBetweenEyeAndBody(int _ignored, CallbackInfo ci,
                                                                  @Local(index = 1) LocalIntRef y,
                                                                  @Local(index = 2) int width,
                                                                  @Local(index = 5) int x) {
        // Bails out on any other page or once the controls exist. The flag lets the fallback
        // injector after addBodyColors skip once this one has run.
        if (this.racePage != BIO_ANDROID_RACE_ID) return;
        if (this.dbca_bioAndroidControlsAdded) return;
        if (this.window == null || this.display == null) return;

        this.dbca_bioAndroidControlsAdded = true;

        // The current bodyType picks the button's starting entry, for example "bioandroid:24"
        // gives index 3, so the button opens on the saved stage.
        int idx = dbca_getBioAndroidFormIndex(this.display.bodyType);

        // Place the selector between eye and body color
        int selectorY = y.get() + 6; // small offset below eye label
        this.window.addLabel(new GuiNpcLabel(BIO_ANDROID_LABEL_ID, "display.form", x, selectorY, 0xFFFFFF));

        // The button is right-aligned: with width 300 and x 10, buttonX = 300 - 10 - 75 - 12 =
        // 203.
        int buttonX = width - x - 75 - 12;
        // Starting 5 px above the label lines the 20 px tall button up with the label text.
        int buttonY = selectorY - 5;
        this.window.addButton(new GuiButtonBiDirectional(BIO_ANDROID_SELECTOR_ID, buttonX, buttonY, 73, 20, BIO_ANDROID_FORM_KEYS, idx));
        // adjust y so subsequent body color lines follow
        y.set(selectorY + 28);
    }

    /**
     * Fallback placement after the body color block. It does nothing when the earlier injector
     * already added the controls during this build.
     */
    @Inject(method = "raceButtons(I)V", at = @At(value = "INVOKE", target = "Lkamkeel/npcdbc/client/gui/global/form/SubGuiFormDisplay;addBodyColors(II)I", shift = At.Shift.AFTER), slice = @Slice(from = @At(value = "CONSTANT", args = "stringValue=model.body")), remap = false, require = 0)
    private void dbca_addBioAndroidStageSelectorBelowBody(int _ignored, CallbackInfo ci,
                                                          @Local(index = 1) LocalIntRef y,
                                                          @Local(index = 2) int width,
                                                          @Local(index = 5) int x) {
        if (this.racePage != BIO_ANDROID_RACE_ID) return;
        if (this.dbca_bioAndroidControlsAdded) return;
        if (this.window == null || this.display == null) return;

        this.dbca_bioAndroidControlsAdded = true;

        int idx = dbca_getBioAndroidFormIndex(this.display.bodyType);

        // Place the selector below the body color controls.
        int selectorY = y.get() + 25; // offset below the body color controls
        this.window.addLabel(new GuiNpcLabel(BIO_ANDROID_LABEL_ID, "display.form", x, selectorY, 0xFFFFFF));

        int buttonX = width - x - 75 - 12;
        int buttonY = selectorY - 5;
        this.window.addButton(new GuiButtonBiDirectional(BIO_ANDROID_SELECTOR_ID, buttonX, buttonY, 73, 20, BIO_ANDROID_FORM_KEYS, idx));
        // adjust y so subsequent lines follow
        y.set(selectorY + 30);
    }

    /**
     * Greysian counterpart of the before-body injector; it shares one helper with the after-body
     * variant.
     */
    @Inject(method = "raceButtons(I)V", at = @At(value = "CONSTANT", args = "stringValue=model.body", shift = At.Shift.BEFORE), remap = false, require = 0)
    private void dbca_addGreysianStageSelectorBeforeBody(int _ignored, CallbackInfo ci,
                                                         @Local(index = 1) LocalIntRef y,
                                                         @Local(index = 2) int width,
                                                         @Local(index = 5) int x) {
        dbca_addGreysianStageSelector(y, width, x, false);
    }

    /**
     * Greysian fallback after addBodyColors; on the Greysian page that call is redirected and
     * returns y unchanged.
     */
    @Inject(method = "raceButtons(I)V", at = @At(value = "INVOKE", target = "Lkamkeel/npcdbc/client/gui/global/form/SubGuiFormDisplay;addBodyColors(II)I", shift = At.Shift.AFTER), slice = @Slice(from = @At(value = "CONSTANT", args = "stringValue=model.body")), remap = false, require = 0)
    private void dbca_addGreysianStageSelectorAfterBody(int _ignored, CallbackInfo ci,
                                                        @Local(index = 1) LocalIntRef y,
                                                        @Local(index = 2) int width,
                                                        @Local(index = 5) int x) {
        this.dbca_addGreysianStageSelector(y, width, x, true);
    }

    /**
     * Shared Greysian placement: afterBody picks offsets of 25 then 30, otherwise 6 then 28,
     * matching the Bio-Android pair above.
     */
    @Unique
    private void dbca_addGreysianStageSelector(LocalIntRef y, int width, int x, boolean afterBody) {
        if (this.racePage != 7 || this.dbca_greysianControlsAdded || this.window == null || this.display == null) {
            return;
        }
        // Widget ids, labels and stage bounds all come from the profile, so nothing is added when
        // no Greysian profile exists.
        DBCACustomRaceProfile profile = DBCACustomRaceProfile.byFormRace(7);
        if (profile == null) {
            return;
        }
        this.dbca_greysianControlsAdded = true;

        int stage = dbca_getGreysianStage(this.display.bodyType, profile);
        // Converts the parsed stage into the selector's entry index through the profile.
        int index = profile.stageIndex(stage);

        int selectorY = y.get() + (afterBody ? 25 : 6);
        // The label and button use the profile's widget ids, which the Greysian click handler
        // matches on.
        this.window.addLabel(new GuiNpcLabel(profile.labelWidgetId, "display.form", x, selectorY, 0xFFFFFF));

        int buttonX = width - x - 75 - 12;
        this.window.addButton(new GuiButtonBiDirectional(profile.selectorWidgetId, buttonX, selectorY - 5, 73, 20, profile.formLangKeys, index));

        y.set(selectorY + (afterBody ? 30 : 28));
    }

    /**
     * Reads the stage from a Greysian bodyType: the text after the profile prefix is tried first
     * as a named stage, then as a number. Anything unmatched or unparseable gives stage 0.
     */
    @Unique
    private static int dbca_getGreysianStage(String bodyType, DBCACustomRaceProfile profile) {
        if (profile == null || bodyType == null || !profile.matchesBodyType(bodyType)) {
            return 0;
        }
        // Trimming before cutting the prefix length keeps surrounding spaces from shifting the
        // cut.
        String token = bodyType.trim().substring(profile.bodyTypePrefix.length());
        int named = profile.mapNamedStage(token);
        // Integer.MIN_VALUE is the profile's marker for "no named stage", which sends the token on
        // to numeric parsing.
        if (named != Integer.MIN_VALUE) {
            return named;
        }
        try {
            int value = Integer.parseInt(token.trim());
            // The operators group as value == 0 || (value in range). With a range of 1 to 5, for
            // example, "3" gives 3, while "9" and "-2" give 0.
            return value == 0 || value >= profile.stageMin && value <= profile.stageMax ? value : 0;
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Synchronize the color picks from the base display to the preview display model ONLY if needed.
     * We ensure visualDisplay colors are initialized from `display` when entering the GUI so the preview reflects saved colors.
     */
    @Inject(method = {"initGui", "func_73866_w_"}, at = @At("TAIL"), remap = false, require = 0)
    private void dbca_syncBioAndroidPreviewColors(CallbackInfo ci) {
        // Only the Bio-Android page copies colors. Fields equal to -1 are treated as unset, so the
        // preview keeps its own value for those.
        if (this.racePage != BIO_ANDROID_RACE_ID) return;
        if (this.display == null || this.display.bodyColors == null) return;
        if (this.visualDisplay == null) return;
        int eye = this.display.bodyColors.eyeColor;
        if (eye != -1) this.visualDisplay.eyeColor = eye;
        int cm = this.display.bodyColors.bodyCM;
        if (cm != -1) this.visualDisplay.bodyCM = cm;
        int c1 = this.display.bodyColors.bodyC1;
        if (c1 != -1) this.visualDisplay.bodyC1 = c1;
        int c2 = this.display.bodyColors.bodyC2;
        if (c2 != -1) this.visualDisplay.bodyC2 = c2;
        int c3 = this.display.bodyColors.bodyC3;
        if (c3 != -1) this.visualDisplay.bodyC3 = c3;
    }

    /**
     * Runs at HEAD and cancels, so the original handler and the TAIL page-switch hook never see
     * selector clicks.
     */
    @Inject(method = {"actionPerformed(Lnet/minecraft/client/gui/GuiButton;)V", "func_146284_a(Lnet/minecraft/client/gui/GuiButton;)V"}, at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void dbca_handleBioAndroidSelector(GuiButton button, CallbackInfo ci) {
        if (this.racePage != BIO_ANDROID_RACE_ID) return;
        if (this.display == null) return;
        if (!(button instanceof GuiNpcButton)) return;
        GuiNpcButton b = (GuiNpcButton) button;
        if (b.field_146127_k != BIO_ANDROID_SELECTOR_ID) return;

        // getValue is the selector's entry index. Out-of-range values fall back to index 0, so for
        // example index 5 gives "bioandroid:26" and index 9 gives "bioandroid:21".
        int idx = b.getValue();
        if (idx < 0 || idx >= BIO_ANDROID_FORM_IDS.length) idx = 0;
        this.display.bodyType = BIOANDROID_BODYTYPE_PREFIX + BIO_ANDROID_FORM_IDS[idx];

        // Rebuild the buttons so the selector label/value stays correct
        try {
            // updateButtons is reached by reflection; any failure is ignored, and the old widgets
            // then stay in place until the next rebuild.
            Method m = SubGuiFormDisplay.class.getDeclaredMethod("updateButtons");
            m.setAccessible(true);
            m.invoke(this);
        } catch (Exception ignored) {
        }

        // prevent other handling
        ci.cancel();
    }

    /**
     * Both HEAD handlers run on every click; each one returns early unless its own page and widget
     * id match, so they never cancel each other's clicks.
     */
    @Inject(method = {"actionPerformed(Lnet/minecraft/client/gui/GuiButton;)V", "func_146284_a(Lnet/minecraft/client/gui/GuiButton;)V"}, at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void dbca_handleGreysianSelector(GuiButton button, CallbackInfo ci) {
        if (this.racePage != 7 || this.display == null || !(button instanceof GuiNpcButton)) {
            return;
        }
        DBCACustomRaceProfile profile = DBCACustomRaceProfile.byFormRace(7);
        if (profile == null) {
            return;
        }
        GuiNpcButton selected = (GuiNpcButton) button;
        if (selected.field_146127_k != profile.selectorWidgetId) {
            return;
        }

        // The index is clamped to the formIds bounds.
        int index = Math.max(0, Math.min(profile.formIds.length - 1, selected.getValue()));
        // Index 0 means stage 0, and later entries count up from stageMin: with stageMin 1, index
        // 3 gives stage 1 + 3 - 1 = 3.
        int stage = index == 0 ? 0 : profile.stageMin + index - 1;
        this.display.bodyType = profile.bodyTypePrefix + stage;
        try {
            Method method = SubGuiFormDisplay.class.getDeclaredMethod("updateButtons");
            method.setAccessible(true);
            method.invoke(this);
        } catch (Exception ignored) {
        }
        ci.cancel();
    }

    /**
     * Redirect the actual render call inside drawScreen for the player preview so we can normalize the entity.
     */
    @Redirect(method = "func_73863_a(IIF)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/entity/RenderManager;func_147940_a(Lnet/minecraft/entity/Entity;DDDFF)Z"), remap = false, require = 0)
    private boolean dbca_renderBioAndroidPreview(RenderManager renderManager, Entity entity, double x, double y, double z, float yaw, float partialTicks) {
        if (this.racePage == 7 && this.display != null) {
            DBCACustomRaceProfile profile = DBCACustomRaceProfile.byFormRace(7);
            if (profile != null && profile.matchesBodyType(this.display.bodyType)) {
                return dbca_renderGreysianPreview(renderManager, entity, x, y, z, yaw, partialTicks, profile);
            }
        }

        if (this.racePage != BIO_ANDROID_RACE_ID) {
            return renderManager.func_147940_a(entity, x, y, z, yaw, partialTicks);
        }
        if (this.display == null) {
            return renderManager.func_147940_a(entity, x, y, z, yaw, partialTicks);
        }

        Minecraft mc = Minecraft.func_71410_x();
        // Prefers the AbstractClientPlayer held by Minecraft; the cached dummy entity is used only
        // when that is null.
        AbstractClientPlayer toRender = (mc != null) ? mc.field_71439_g : null;

        if (toRender == null) {
            EntityOtherPlayerMP dummy = dbca_getOrCreatePreviewPlayer(entity);
            if (dummy == null) {
                // With no world to build a dummy in, the original entity is drawn unchanged.
                return renderManager.func_147940_a(entity, x, y, z, yaw, partialTicks);
            }
            return dbca_renderBioAndroidPreview_impl(renderManager, dummy, entity, x, y, z, yaw, partialTicks);
        }

        return dbca_renderBioAndroidPreview_impl(renderManager, toRender, entity, x, y, z, yaw, partialTicks);
    }

    /**
     * Draws Minecraft's client player in place of the GUI entity, with GreysianPreviewContext and
     * both DBCAConfig toggles set. If there is no such player, the original entity is drawn
     * unchanged.
     */
    @Unique
    private boolean dbca_renderGreysianPreview(RenderManager renderManager, Entity original,
                                               double x, double y, double z, float yaw, float partialTicks,
                                               DBCACustomRaceProfile profile) {
        Minecraft mc = Minecraft.func_71410_x();
        AbstractClientPlayer player = mc == null ? null : mc.field_71439_g;
        if (player == null) {
            return renderManager.func_147940_a(original, x, y, z, yaw, partialTicks);
        }

        // The player's pose fields are saved before they are overwritten, because the same entity
        // is also rendered in the world.
        float rotationYaw = player.field_70177_z;
        float prevRotationYaw = player.field_70126_B;
        float rotationPitch = player.field_70125_A;
        float renderYawOffset = player.field_70761_aq;
        float prevRenderYawOffset = player.field_70760_ar;
        float rotationYawHead = player.field_70759_as;
        float prevRotationYawHead = player.field_70758_at;
        float yOffset = player.field_70129_M;

        // Match the selected GUI model orientation without interpolating through previous preview values.
        if (original instanceof EntityLivingBase && original != player) {
            EntityLivingBase source = (EntityLivingBase) original;
            player.field_70177_z = source.field_70177_z;
            player.field_70126_B = source.field_70126_B;
            player.field_70125_A = source.field_70125_A;
            player.field_70761_aq = source.field_70761_aq;
            player.field_70760_ar = source.field_70760_ar;
            player.field_70759_as = source.field_70759_as;
            player.field_70758_at = source.field_70758_at;
            player.field_70129_M = source.field_70129_M;
        }

        // Every global touched below is saved first, so nested or later renders see the values
        // they had before.
        boolean oldCustomRaces = DBCAConfig.CustomRaces;
        boolean oldCustomForms = DBCAConfig.CustomForms;
        boolean oldContext = GreysianPreviewContext.active;
        int oldStage = GreysianPreviewContext.stageId;
        int oldBodyColor = GreysianPreviewContext.bodyColor;
        int oldEyeColor = GreysianPreviewContext.eyeColor;

        GreysianPreviewContext.active = true;
        // The stage comes from the same parser as the selector, so an unmatched bodyType previews
        // stage 0.
        GreysianPreviewContext.stageId = dbca_getGreysianStage(this.display.bodyType, profile);
        GreysianPreviewContext.bodyColor = this.display.bodyColors == null ? -1 : this.display.bodyColors.bodyCM;
        GreysianPreviewContext.eyeColor = this.display.bodyColors == null ? -1 : this.display.bodyColors.eyeColor;
        DBCAConfig.CustomRaces = true;
        DBCAConfig.CustomForms = true;
        // Returns the prior overlay state, which the finally block hands back to restore.
        NpcdbcOverlayPreviewContext.State previousOverlayPreview =
            NpcdbcOverlayPreviewContext.push(this.visualDisplay,
                NpcdbcOverlayPreviewContext.formFor(this.display));

        try {
            return renderManager.func_147940_a(player, x, y, z, yaw, partialTicks);
        } finally {
            NpcdbcOverlayPreviewContext.restore(previousOverlayPreview);
            DBCAConfig.CustomRaces = oldCustomRaces;
            DBCAConfig.CustomForms = oldCustomForms;
            GreysianPreviewContext.active = oldContext;
            GreysianPreviewContext.stageId = oldStage;
            GreysianPreviewContext.bodyColor = oldBodyColor;
            GreysianPreviewContext.eyeColor = oldEyeColor;

            player.field_70177_z = rotationYaw;
            player.field_70126_B = prevRotationYaw;
            player.field_70125_A = rotationPitch;
            player.field_70761_aq = renderYawOffset;
            player.field_70760_ar = prevRenderYawOffset;
            player.field_70759_as = rotationYawHead;
            player.field_70758_at = prevRotationYawHead;
            player.field_70129_M = yOffset;
        }
    }

    // Implementation shared by both render-call redirects.
    // Normalizes entity poses, sets BioAndroidPreviewContext, enables the custom race/form toggles, renders, then restores everything.
    @Unique
    private boolean dbca_renderBioAndroidPreview_impl(RenderManager renderManager, Entity toRender, Entity poseSource,
                                                      double x, double y, double z, float yaw, float partialTicks) {
        // Non-living entities record 0 for the living-only pose fields; those fields are neither
        // changed nor restored for them.
        float prevRenderYawOffset = (toRender instanceof EntityLivingBase) ? ((EntityLivingBase) toRender).field_70761_aq : 0f;
        float prevPrevRenderYawOffset = (toRender instanceof EntityLivingBase) ? ((EntityLivingBase) toRender).field_70760_ar : 0f;
        float prevRotationYaw = toRender.field_70177_z;
        float prevPrevRotationYaw = toRender.field_70126_B;
        float prevRotationPitch = toRender.field_70125_A;
        float prevRotationYawHead = (toRender instanceof EntityLivingBase) ? ((EntityLivingBase) toRender).field_70759_as : 0f;
        float prevPrevRotationYawHead = (toRender instanceof EntityLivingBase) ? ((EntityLivingBase) toRender).field_70758_at : 0f;
        float prevYOffset = (toRender instanceof EntityLivingBase) ? ((EntityLivingBase) toRender).field_70129_M : 0f;

        // The pose is copied only when the entity being drawn differs from the GUI entity, so the
        // preview faces the way the screen's model does.
        if (poseSource instanceof EntityLivingBase && toRender instanceof EntityLivingBase && poseSource != toRender) {
            EntityLivingBase src = (EntityLivingBase) poseSource;
            EntityLivingBase dst = (EntityLivingBase) toRender;

            dst.field_70761_aq = src.field_70761_aq;
            dst.field_70760_ar = src.field_70760_ar;

            dst.field_70177_z = src.field_70177_z;
            dst.field_70126_B = src.field_70126_B;
            dst.field_70125_A = src.field_70125_A;
            dst.field_70759_as = src.field_70759_as;
            dst.field_70758_at = src.field_70758_at;
            dst.field_70129_M = src.field_70129_M;
        }

        // Unparseable or empty bodyTypes give 22, and "bioandroid:0" gives 0, which the next lines
        // treat as a special stage.
        int stage = dbca_parseBioAndroidStageId(this.display.bodyType);

        int prevStage = BioAndroidPreviewContext.stageId;
        int prevRawStage = BioAndroidPreviewContext.rawStageId;
        int prevEye = BioAndroidPreviewContext.eyeColor;
        int prevCM = BioAndroidPreviewContext.bodyCM;
        int prevC1 = BioAndroidPreviewContext.bodyC1;
        int prevC2 = BioAndroidPreviewContext.bodyC2;
        int prevC3 = BioAndroidPreviewContext.bodyC3;
        int prevOutline = BioAndroidPreviewContext.outlineID;
        boolean prevActive = BioAndroidPreviewContext.active;

        BioAndroidPreviewContext.active = true;
        // rawStageId keeps the parsed value, including 0, while stageId gets the model actually
        // drawn.
        BioAndroidPreviewContext.rawStageId = stage;
        // Stage 0 previews on the Semi-Perfect (22) model.
        BioAndroidPreviewContext.stageId = (stage == 0 ? 22 : stage);

        // Use the display's colors, or -1 when none are set.
        if (this.display.bodyColors != null) {
            BioAndroidPreviewContext.eyeColor = this.display.bodyColors.eyeColor;
            BioAndroidPreviewContext.bodyCM = this.display.bodyColors.bodyCM;
            BioAndroidPreviewContext.bodyC1 = this.display.bodyColors.bodyC1;
            BioAndroidPreviewContext.bodyC2 = this.display.bodyColors.bodyC2;
            BioAndroidPreviewContext.bodyC3 = this.display.bodyColors.bodyC3;
        } else {
            BioAndroidPreviewContext.eyeColor = -1;
            BioAndroidPreviewContext.bodyCM = -1;
            BioAndroidPreviewContext.bodyC1 = -1;
            BioAndroidPreviewContext.bodyC2 = -1;
            BioAndroidPreviewContext.bodyC3 = -1;
        }
        // Stage 0 gets no outline.
        BioAndroidPreviewContext.outlineID = (stage == 0 ? -1 : this.display.outlineID);

        boolean prevCustomRaces = DBCAConfig.CustomRaces;
        boolean prevCustomForms = DBCAConfig.CustomForms;

        DBCAConfig.CustomRaces = true;
        DBCAConfig.CustomForms = true;
        // Same overlay push as the Greysian path, but it passes the form directly instead of
        // resolving one from the display.
        NpcdbcOverlayPreviewContext.State previousOverlayPreview =
            NpcdbcOverlayPreviewContext.push(this.visualDisplay, this.form);

        try {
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

            // When no pose was copied, only the three base rotation fields are written back; they
            // were not changed, so this leaves them as they were.
            if (toRender instanceof EntityLivingBase && poseSource != toRender) {
                EntityLivingBase dst = (EntityLivingBase) toRender;
                dst.field_70761_aq = prevRenderYawOffset;
                dst.field_70760_ar = prevPrevRenderYawOffset;

                dst.field_70177_z = prevRotationYaw;
                dst.field_70126_B = prevPrevRotationYaw;
                dst.field_70125_A = prevRotationPitch;
                dst.field_70759_as = prevRotationYawHead;
                dst.field_70758_at = prevPrevRotationYawHead;
                dst.field_70129_M = prevYOffset;
            } else {
                toRender.field_70177_z = prevRotationYaw;
                toRender.field_70126_B = prevPrevRotationYaw;
                toRender.field_70125_A = prevRotationPitch;
            }
        }
    }

    /**
     * Same redirect against the call's mapped name; both routes go through
     * dbca_renderBioAndroidPreview, and require = 0 lets a missing target be skipped.
     */
    @Redirect(method = "func_73863_a(IIF)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/entity/RenderManager;renderEntityWithPosYaw(Lnet/minecraft/entity/Entity;DDDFF)Z"), remap = true, require = 0)
    private boolean dbca_renderBioAndroidPreview_deobf(RenderManager renderManager, Entity entity, double x, double y, double z, float yaw, float partialTicks) {
        return dbca_renderBioAndroidPreview(renderManager, entity, x, y, z, yaw, partialTicks);
    }

    @Unique
    private EntityOtherPlayerMP dbca_getOrCreatePreviewPlayer(Entity original) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71441_e == null) {
            return null;
        }

        // A new entity is built when none exists or when the cached one's world is no longer the
        // current one, so a stale world reference is never rendered.
        if (this.dbca_previewPlayer == null || this.dbca_previewPlayer.field_70170_p != mc.field_71441_e) {
            GameProfile profile = new GameProfile(DBCA_PREVIEW_UUID, DBCA_PREVIEW_NAME);
            this.dbca_previewPlayer = new EntityOtherPlayerMP(mc.field_71441_e, profile);
        }

        if (original != null) {
            this.dbca_previewPlayer.field_70173_aa = original.field_70173_aa;
        }

        if (original instanceof EntityLivingBase) {
            EntityLivingBase src = (EntityLivingBase) original;
            this.dbca_previewPlayer.field_70761_aq = src.field_70761_aq;
            this.dbca_previewPlayer.field_70760_ar = src.field_70760_ar;
            this.dbca_previewPlayer.field_70177_z = src.field_70177_z;
            this.dbca_previewPlayer.field_70126_B = src.field_70126_B;
            this.dbca_previewPlayer.field_70125_A = src.field_70125_A;
            this.dbca_previewPlayer.field_70759_as = src.field_70759_as;
            this.dbca_previewPlayer.field_70758_at = src.field_70758_at;
            this.dbca_previewPlayer.field_70129_M = src.field_70129_M;
        }

        return this.dbca_previewPlayer;
    }

    /**
     * Maps a bodyType to a selector index. The text after "bioandroid:" (or after the last colon)
     * is parsed as an id, so "bioandroid:23" gives 2, "x:27" gives 6, and null, blank, unparseable
     * or unknown ids give 1.
     */
    @Unique
    private static int dbca_getBioAndroidFormIndex(String bodyType) {
        if (bodyType == null || bodyType.isEmpty()) return 1;
        String trimmed = bodyType.trim();
        if (trimmed.startsWith(BIOANDROID_BODYTYPE_PREFIX)) {
            trimmed = trimmed.substring(BIOANDROID_BODYTYPE_PREFIX.length());
        } else if (trimmed.contains(":")) {
            trimmed = trimmed.substring(trimmed.lastIndexOf(':') + 1);
        }
        try {
            int id = Integer.parseInt(trimmed);
            for (int i = 0; i < BIO_ANDROID_FORM_IDS.length; i++) {
                if (BIO_ANDROID_FORM_IDS[i] == id) return i;
            }
        } catch (NumberFormatException ignored) {
        }
        return 1; // default to Semi-Perfect form
    }

    /**
     * Returns the numeric id after the prefix or after the last colon, for example "bioandroid:26"
     * gives 26. It does not check the id against BIO_ANDROID_FORM_IDS, and null, empty or
     * unparseable input gives 22.
     */
    @Unique
    private static int dbca_parseBioAndroidStageId(String bodyType) {
        if (bodyType == null || bodyType.isEmpty()) return 22;
        String trimmed = bodyType.trim();
        if (trimmed.startsWith(BIOANDROID_BODYTYPE_PREFIX)) {
            trimmed = trimmed.substring(BIOANDROID_BODYTYPE_PREFIX.length());
        } else if (trimmed.contains(":")) {
            trimmed = trimmed.substring(trimmed.lastIndexOf(':') + 1);
        }
        try {
            return Integer.parseInt(trimmed);
        } catch (NumberFormatException ignored) {
            return 22;
        }
    }

    /**
     * Lowercases before testing, so a prefix written in any letter case is accepted.
     */
    @Unique
    private static boolean dbca_isBioAndroidBodyType(String bodyType) {
        if (bodyType == null) return false;
        String trimmed = bodyType.trim().toLowerCase();
        return trimmed.startsWith(BIOANDROID_BODYTYPE_PREFIX);
    }
}
