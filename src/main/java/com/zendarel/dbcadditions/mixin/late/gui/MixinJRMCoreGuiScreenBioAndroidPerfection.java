/*
 * Adds a Bio-Android perfection-mode row to JRMCore's skill screen and handles its two buttons.
 * The draw hook checks the CustomForms config, JRMCore race 6, DBCA's custom Bio-Android race and
 * a racial skill level of at least 1, then draws the current mode and adds a cycle button and, at
 * a configured level, a colour button. The click hook answers those button ids, either switching
 * guiID to 19 or sending the next mode for settings slot 8 through JRMCoreH.Skll. Mode order and
 * unlock rules live in the shared helper methods, so the drawn row and the click handler always
 * agree on the next mode.
 */
package com.zendarel.dbcadditions.mixin.late.gui;

import RalveNor.JRMCore.JRMCoreGuiButtonsA3;
import RalveNor.JRMCore.JRMCoreGuiScreen;
import RalveNor.JRMCore.JRMCoreH;

import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.ref.LocalIntRef;
import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.data.races.DBCARaces;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.util.StatCollector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the Bio-Android perfection-mode row to the JRMCore skill panel,
 * with a button cycling the mode and a button opening the color editor
 * (GUI 19).
 */
@Mixin(value = JRMCoreGuiScreen.class, remap = false, priority = 500)
public class MixinJRMCoreGuiScreenBioAndroidPerfection extends GuiScreen {

    /** Control id for the Bio-Android perfection button. */
    @Unique private static final int DBCA_BIO_PERFECTION_BUTTON_ID = 393;
    /** Control id for the Uncontrolled Color button. */
    @Unique private static final int DBCA_BIO_COLOR_BUTTON_ID = 394;
    /** JRMCore settings slot holding the Bio-Android perfection mode. */
    @Unique private static final int DBCA_PERFECTION_MODE_SLOT = 8;

    /**
     * Runs just before the first read of PlyrSkillY in the draw method, where the skillID local
     * counts skill rows.
     */
    @Inject(
            method = {"drawScreen", "func_73863_a"},
            at = @At(
                    value = "FIELD",
                    target = "LRalveNor/JRMCore/JRMCoreH;PlyrSkillY:Ljava/lang/String;",
                    ordinal = 0,
                    shift = At.Shift.BEFORE
            ))
    private void dbca_drawBioAndroidPerfectionRow(int x, int y, float f, CallbackInfo ci,
                                                  @Local(name = "skillID") LocalIntRef skillID) {
        if (!DBCAConfig.CustomForms) return;
        if (JRMCoreH.Race != 6) return;
        if (!DBCARaces.isCustomRace(Minecraft.func_71410_x().field_71439_g)) return;
        if (!DBCARaces.isRace(Minecraft.func_71410_x().field_71439_g, DBCARaces.BIO_ANDROID)) return;
        int racialSkill = JRMCoreH.SklLvlX(1, JRMCoreH.PlyrSkillX);
        if (racialSkill < 1) return;

        // Centres a 256 by 159 panel in the screen's width and height.
        int guiLeft = (field_146294_l - 256) / 2;
        int guiTop = (field_146295_m - 159) / 2;
        FontRenderer fr = Minecraft.func_71410_x().field_71466_p;
        int currentMode = JRMCoreH.PlyrSettings(DBCA_PERFECTION_MODE_SLOT);
        int nextMode = dbca_perfectionNextMode(currentMode, racialSkill);
        String label = StatCollector.func_74838_a("display.bioandroid.perfection") + ": "
                + dbca_perfectionModeLabel(currentMode);

        // Take the next skill row so the following rows shift down.
        skillID.set(skillID.get() + 1);
        // Rows are 10 pixels apart, starting 15 pixels below the panel top.
        int row = skillID.get();

        // The §0 prefix draws the label in black.
        fr.func_78276_b("\u00a70" + label,
                guiLeft + 5, guiTop + 15 + row * 10, 0x000000);

        // Left arrow button cycles to the next mode the racial skill level unlocks.
        if (nextMode != currentMode) {
            // The arrow button sits 10 pixels left of the panel and is only added when some other
            // mode is reachable.
            field_146292_n.add(new JRMCoreGuiButtonsA3(DBCA_BIO_PERFECTION_BUTTON_ID,
                    guiLeft - 10, guiTop + 13 + row * 10, 10, 2, true));
        }

        // Once the racial skill reaches the configured unlock level, show a
        // button beside the label that opens the color editor (GUI 19).
        if (racialSkill >= DBCAConfig.UncontrolledMaxUnlockRacialLevel
                && !JRMCoreH.data(JRMCoreGuiScreen.field_146297_k.field_71439_g.func_70005_c_(), 16, "").contains(";")) {
            // The colour button is placed 8 pixels right of the panel edge plus the label width,
            // so it follows the label text.
            int colorWidth = fr.func_78256_a(label);
            field_146292_n.add(new JRMCoreGuiButtonsA3(DBCA_BIO_COLOR_BUTTON_ID,
                    guiLeft + 8 + colorWidth, guiTop + 13 + row * 10, 20, 1));
        }
    }

    @Inject(
            method = {"func_146284_a", "actionPerformed"},
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void dbca_handlePerfectionButton(GuiButton button, CallbackInfo ci) {
        // These gates do not repeat the draw hook's DBCA race checks.
        if (button == null) return;
        if (!DBCAConfig.CustomForms) return;
        if (JRMCoreH.Race != 6) return;
        int racialSkill = JRMCoreH.SklLvlX(1, JRMCoreH.PlyrSkillX);
        if (racialSkill < 1) return;

        // Color button: switch this GUI to JRMCore's color editor (GUI 19).
        if (button.field_146127_k == DBCA_BIO_COLOR_BUTTON_ID) {
            ((JRMCoreGuiScreen) (Object) this).guiID = 19;
            // Cancelling stops JRMCore's own action handling for this button id.
            ci.cancel();
            return;
        }

        if (button.field_146127_k != DBCA_BIO_PERFECTION_BUTTON_ID) return;

        int currentMode = JRMCoreH.PlyrSettings(DBCA_PERFECTION_MODE_SLOT);
        int nextMode = dbca_perfectionNextMode(currentMode, racialSkill);
        if (nextMode != currentMode) {
            // The mode is sent as a byte, which holds every mode from -1 to 4.
            JRMCoreH.Skll((byte) 7, (byte) DBCA_PERFECTION_MODE_SLOT, (byte) nextMode);
        }
        // Cancelled even when the mode did not change, so JRMCore never handles this id.
        ci.cancel();
    }

    @Unique
    private static int dbca_perfectionNextMode(int currentMode, int racialSkill) {
        // Modes cycle from -1 up to 4 and wrap; an unknown current mode is treated as -1.
        int[] order = { -1, 0, 1, 2, 3, 4 };
        int idx = 0;
        for (int i = 0; i < order.length; i++) {
            if (order[i] == currentMode) { idx = i; break; }
        }
        for (int step = 1; step <= order.length; step++) {
            // Example: mode 1 with racial level 2 tries 2, 3 and 4, which need levels 3 to 5, then
            // wraps to -1.
            int candidate = order[(idx + step) % order.length];
            if (dbca_perfectionModeUnlocked(candidate, racialSkill)) return candidate;
        }
        return currentMode;
    }

    @Unique
    private static boolean dbca_perfectionModeUnlocked(int mode, int racialSkill) {
        if (mode == -1) return true; // imperfect form is always available
        // Mode m needs racial level m + 1, so semi-perfect (0) needs 1 and perfect max (4) needs
        // 5.
        return racialSkill >= mode + 1;
    }

    @Unique
    private static String dbca_perfectionModeLabel(int mode) {
        String key;
        switch (mode) {
            case 0: key = "display.bioandroid.semi_perfect"; break;
            case 1: key = "display.bioandroid.perfect"; break;
            case 2: key = "display.bioandroid.perfect_god"; break;
            case 3: key = "display.bioandroid.uncontrolled_max"; break;
            case 4: key = "display.bioandroid.perfect_max"; break;
            // Any mode not listed, -1 included, shows the imperfect label.
            default: key = "display.bioandroid.imperfect"; break;
        }
        return StatCollector.func_74838_a(key);
    }
}
