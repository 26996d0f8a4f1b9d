/*
 * Adds three behaviours to NPC-DBC's form display editor, all through the shadowed `window` and
 * `display` fields of the same screen. After the hair options are laid out, a "Custom" button is
 * appended below them. The click handler runs before the screen's own handler, and it handles
 * buttons in this order: the paste button, then the Custom button, then button 104 only while
 * shift is held. The paste button accepts hair codes from the clipboard and stores them on the
 * form. The Custom button opens the hair studio bound to the current form. A shift-click on button
 * 104 opens a standalone hair studio.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.gui;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.client.gui.DBAGuiHairStudio;
import com.zendarel.dbcadditions.client.gui.HairStudioNativeSource;
import com.zendarel.dbcadditions.hair.DBCAHairCustomization;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcHairProfileAccess;

import kamkeel.npcdbc.client.gui.global.form.SubGuiFormDisplay;
import kamkeel.npcdbc.data.form.FormDisplay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;

import noppes.npcs.client.gui.util.GuiNpcButton;
import noppes.npcs.client.gui.util.GuiScrollWindow;

import org.lwjgl.input.Keyboard;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = SubGuiFormDisplay.class, remap = false)
public abstract class MixinSubGuiFormDisplay_HairShiftClick {

    /**
     * The id of the injected Custom button, which the click handler matches; it has to differ from
     * the screen's other button ids so a click is routed to the right branch.
     */
    private static final int DBCA_HAIR_STUDIO_BUTTON = 15601;

    @Shadow private GuiScrollWindow window;
    @Shadow public FormDisplay display;

    @Shadow
    public abstract String getClipboardContents();

    /**
     * Exposes the screen's `updateButtons` method so the button row can be rebuilt after a pasted
     * code changes the form.
     */
    @org.spongepowered.asm.mixin.gen.Invoker("updateButtons")
    protected abstract void dbca$updateButtons();

    /**
     * Exposes the screen's `save` method, so the hair studio can save the form through the
     * `saveForm` callback.
     */
    @org.spongepowered.asm.mixin.gen.Invoker("save")
    protected abstract void dbca$saveForm();

    /**
     * Runs at the return of `addHairOptions`, so the return value is the y position that method
     * reached. With `require = 0`, the injection is skipped without error if the method is not
     * found.
     */
    @Inject(
            method = "addHairOptions(II)I",
            at = @At("RETURN"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private void dbca_addHairStudioButton(int x, int y, CallbackInfoReturnable<Integer> cir) {
        // Both fields are required, because the button is added to `window` and its click handler
        // later reads `display`.
        if (window == null || display == null) return;

        int nextY = cir.getReturnValue();

        // The return value is left unchanged, so rows added later are not pushed down. For
        // example, a returned y of 120 places this 50x20 button at y 115, in the same column `x`.
        window.addButton(new GuiNpcButton(
                DBCA_HAIR_STUDIO_BUTTON,
                x, nextY - 5, 50, 20,
                "Custom"
        ));
    }

    @Inject(
            method = {"func_146284_a(Lnet/minecraft/client/gui/GuiButton;)V", "actionPerformed(Lnet/minecraft/client/gui/GuiButton;)V"},
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private void dbca_shiftClickHairColorOpensBarber(GuiButton button, CallbackInfo ci) {
        if (!(button instanceof GuiNpcButton)) return;

        int buttonId = ((GuiNpcButton) button).field_146127_k;
        Minecraft mc = Minecraft.func_71410_x();

        // Paste button: accept a hair code from the clipboard before the default handling runs
        if (buttonId == 101 && display != null) {
            // A paste that was handled has already cancelled the default handling. If nothing was
            // applied, the screen's own paste logic still runs.
            if (dbca_applyPastedHairCode(ci)) return;
        }

        if (buttonId == DBCA_HAIR_STUDIO_BUTTON) {
            // When the Custom button is clicked without a player or form, the method returns
            // without cancelling.
            if (mc == null || mc.field_71439_g == null || display == null) return;

            FormDisplay formDisplay = display;
            // The profile string is only read and written when the display implements
            // `NpcdbcHairProfileAccess`. Otherwise the studio receives an empty profile, and
            // profile writes are dropped.
            NpcdbcHairProfileAccess profileAccess = formDisplay instanceof NpcdbcHairProfileAccess
                    ? (NpcdbcHairProfileAccess) formDisplay
                    : null;

            DBAGuiHairStudio studio = DBAGuiHairStudio.forNpcdbcForm(
                    mc.field_71462_r,
                    mc.field_71439_g,
                    formDisplay.getHairCode(),
                    profileAccess == null ? "" : profileAccess.dbca$getHairProfile(),
                    new DBAGuiHairStudio.HairCodeTarget() {
                        @Override public void setHairCode(String hairCode)
                        {
                            formDisplay.setHairCode(hairCode);
                        }
                        @Override public void setHairProfile(String dbcaClipCode)
                        {
                            if (profileAccess != null) profileAccess.dbca$setHairProfile(dbcaClipCode);
                        }
                        @Override public void saveForm()
                        {
                            dbca$saveForm();
                        }
                    }
            );


            // The default handling is cancelled only when the studio was created; a null studio
            // leaves the click to the original handler.
            if (studio != null) {
                mc.func_147108_a(studio);
                ci.cancel();
            }
            return;
        }

        // Past this point, only button 104 is handled, and only when shift is held; a plain click
        // keeps its normal behaviour.
        if (buttonId != 104) return;

        // Left or right shift
        boolean shiftDown = Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);
        if (!shiftDown) return;

        if (mc == null || mc.field_71439_g == null) return;

        // Opens the studio with a null first argument instead of the current screen, so it is not
        // tied to this form.
        mc.func_147108_a(new DBAGuiHairStudio(null, mc.field_71439_g));
        ci.cancel();
    }

    /**
     * Returns true only after a code was stored and the click was cancelled. Each failure path
     * returns false and leaves the click uncancelled, so the screen's default paste handling takes
     * over.
     */
    private boolean dbca_applyPastedHairCode(CallbackInfo ci) {
        try {
            String raw = getClipboardContents();
            String code = raw == null ? "" : raw.trim();
            if (code.isEmpty()) return false;

            NpcdbcHairProfileAccess profileAccess = display instanceof NpcdbcHairProfileAccess
                    ? (NpcdbcHairProfileAccess) display
                    : null;

            // "bald" in any letter case is stored as-is and clears the profile, skipping the
            // length checks below.
            if ("bald".equalsIgnoreCase(code)) {
                display.hairCode = "bald";
                if (profileAccess != null) profileAccess.dbca$setHairProfile("");
            } else {
                // A share code is tried first and gives its renderable geometry. Any other text is
                // normalized as a native hair code, and in that case the stored profile becomes
                // empty.
                DBCAHairCustomization profile = DBCAHairCustomization.fromShareCode(code);
                String geometry = profile == null ? HairStudioNativeSource.normalize(code) : profile.getRenderableHairCode();
                if (geometry.isEmpty()) return false;

                // Older-format codes are converted to the newer format
                String npcdbcCode = geometry.length() == 392
                        ? JRMCoreH.dnsHairG1toG2(geometry)
                        : geometry;
                // Only 784- or 786-character codes are accepted. A 392-character code is first
                // converted and then has to reach one of these lengths.
                if (npcdbcCode.length() != 786 && npcdbcCode.length() != 784) return false;

                display.setHairCode(npcdbcCode);
                // An empty hair code after `setHairCode` means the display did not accept the
                // value, so the paste counts as not applied.
                if (display.hairCode.isEmpty()) return false;

                if (profileAccess != null) {
                    profileAccess.dbca$setHairProfile(profile == null ? "" : profile.toShareCode());
                }
            }

            dbca$updateButtons();
            ci.cancel();
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
