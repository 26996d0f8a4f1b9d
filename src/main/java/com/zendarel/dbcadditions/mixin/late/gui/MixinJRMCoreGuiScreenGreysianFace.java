/*
 * Keeps the JRMCore character creator fixed for the Greysian race while custom races are on and a
 * creator view (guiID 0 or 19) is open. A static hook on setdns overwrites the colour and face
 * selections with fixed values, the initGui and drawScreen hooks centre the body colour swatch and
 * hide and disable face controls, and a hook on actionPerformed cancels clicks on those same ids.
 * All four hooks share one gate, dbca$isGreysianAppearance, so they switch on and off together as
 * soon as RaceSlcted changes.
 */
package com.zendarel.dbcadditions.mixin.late.gui;

import RalveNor.JRMCore.JRMCoreGuiScreen;

import com.zendarel.dbcadditions.DBCAConfig;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lock the creator face controls while the Greysian race is selected in the creator.
 */
@Mixin(value = JRMCoreGuiScreen.class, remap = false)
public abstract class MixinJRMCoreGuiScreenGreysianFace extends GuiScreen {
    private static final int GREYSIAN_RACE_ID = 7;

    /**
     * Static creator selections shared with JRMCoreGuiScreen; writes here change the values the
     * creator itself reads.
     */
    @Shadow public static int RaceSlcted;
    @Shadow public static int FaceNoseSlcted;
    @Shadow public static int FaceMouthSlcted;
    @Shadow public static int EyesSlcted;
    @Shadow public static int EyeColPresetSlcted;
    @Shadow public static int EyeCol1Slcted;
    @Shadow public static int EyeCol2Slcted;
    @Shadow public static int BodyColMainSlcted;
    @Shadow public static int BodyColSub1Slcted;
    @Shadow public static int BodyColSub2Slcted;
    @Shadow public static int BodyColSub3Slcted;

    /**
     * Runs before setdns does anything, so setdns only ever sees the locked values; require = 0
     * lets the game load even if setdns is not found.
     */
    @Inject(method = "setdns()V", at = @At("HEAD"), remap = false, require = 0)
    private static void dbca$lockGreysianFaceValues(CallbackInfo ci) {
        if (!dbca$isGreysianAppearance()) return;

        // Copies the main body colour into all three sub colours so the body ends up with a single
        // colour.
        BodyColSub1Slcted = BodyColMainSlcted;
        BodyColSub2Slcted = BodyColMainSlcted;
        BodyColSub3Slcted = BodyColMainSlcted;
        // Nose and mouth are pinned to 1, while eye shape and both eye colours are reset to 0.
        FaceNoseSlcted = 1;
        FaceMouthSlcted = 1;
        EyesSlcted = 0;
        EyeColPresetSlcted = 0;
        EyeCol1Slcted = 0;
        EyeCol2Slcted = 0;
    }

    /**
     * Runs at the end of initGui, once the button list has been rebuilt with its default
     * positions.
     */
    @Inject(method = "func_73866_w_()V", at = @At("TAIL"), remap = false, require = 0)
    private void dbca$centerGreysianBodyColorSwatch(CallbackInfo ci) {
        if (!dbca$isGreysianAppearance()) return;
        dbca$centerGreysianBodyColorSwatchNow();
    }

    /**
     * Centre the body colour button between the two body type arrows.
     */
    private void dbca$centerGreysianBodyColorSwatchNow() {
        // The button list can be null before initGui has run.
        if (this.field_146292_n == null) return;

        GuiButton leftBodyType = null;
        GuiButton rightBodyType = null;
        GuiButton bodyColor = null;
        for (Object entry : this.field_146292_n) {
            if (!(entry instanceof GuiButton)) continue;
            GuiButton button = (GuiButton) entry;
            // Ids -5 and 5 are the body type arrows and 5003 is the colour swatch; if an id
            // appears twice, the last match wins.
            if (button.field_146127_k == -5) {
                leftBodyType = button;
            } else if (button.field_146127_k == 5) {
                rightBodyType = button;
            } else if (button.field_146127_k == 5003) {
                bodyColor = button;
            }
        }

        if (leftBodyType == null || rightBodyType == null || bodyColor == null) return;

        // Example: left at x 100 and right at x 200, both 20 wide, give centres 110 and 210, a
        // midpoint of 160, and a 40-wide swatch placed at x 140.
        int leftCenter = leftBodyType.field_146128_h + leftBodyType.field_146120_f / 2;
        int rightCenter = rightBodyType.field_146128_h + rightBodyType.field_146120_f / 2;
        int bodyTypeCenter = (leftCenter + rightCenter) / 2;
        bodyColor.field_146128_h = bodyTypeCenter - bodyColor.field_146120_f / 2;
    }

    /**
     * Cancels the click before the creator's own handler runs, so a locked control can't change a
     * value even when its button is still active.
     */
    @Inject(method = "func_146284_a(Lnet/minecraft/client/gui/GuiButton;)V", at = @At("HEAD"), remap = false, require = 0, cancellable = true)
    private void dbca$blockGreysianFaceEdits(GuiButton button, CallbackInfo ci) {
        if (button == null || !dbca$isGreysianAppearance()) return;

        int id = button.field_146127_k;
        if (id == 5006 || id == -5006
                || id == 5007 || id == -5007
                || id == 5004 || id == 5005
                || id == 5014
                || dbca$isEyeControl(id)) {
            ci.cancel();
        }
    }

    /**
     * Runs just before the call to GuiScreen.drawScreen, so buttons are drawn with the visibility
     * set here.
     */
    @Inject(method = "func_73863_a(IIF)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiScreen;func_73863_a(IIF)V", shift = At.Shift.BEFORE),
            remap = false,
            require = 0)
    private void dbca$disableGreysianFaceButtons(int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
        boolean greysian = dbca$isGreysianAppearance();
        if (this.field_146292_n == null) return;
        // The swatch is centred again each frame, so positions set after initGui are corrected as
        // well.
        if (greysian) dbca$centerGreysianBodyColorSwatchNow();

        for (Object entry : this.field_146292_n) {
            if (!(entry instanceof GuiButton)) continue;
            GuiButton button = (GuiButton) entry;
            int id = button.field_146127_k;
            if (id == 5006 || id == -5006
                    || id == 5007 || id == -5007) {
                // Visible and enabled are both set from the gate on every frame, so switching away
                // from Greysian shows and enables these buttons again.
                button.field_146125_m = !greysian;
                button.field_146124_l = !greysian;
            } else if (id == 5004 || id == 5005 || id == 5014) {
                button.field_146125_m = !greysian;
                button.field_146124_l = !greysian;
            } else if (dbca$isEyeControl(id)) {
                button.field_146125_m = !greysian;
                button.field_146124_l = !greysian;
            }
        }
    }

    private static boolean dbca$isEyeControl(int id) {
        return id == 5008
                || id == -5008
                || id == 5009
                || id == 5010
                || id == 5011
                || id == 5013
                || id == -5013;
    }

    /**
     * True only when custom races are on, Greysian is selected, and the open JRMCore screen is on
     * guiID 0 or 19.
     */
    private static boolean dbca$isGreysianAppearance() {
        if (!DBCAConfig.CustomRaces || RaceSlcted != GREYSIAN_RACE_ID) return false;
        JRMCoreGuiScreen screen = JRMCoreGuiScreen.instance;
        return screen != null && (screen.guiID == 0 || screen.guiID == 19);
    }
}
