/*
 * Adds a third Legacy choice to the aura display screen's render-mode button and keeps four values
 * in step: NpcdbcAuraMode's preview index, its global index, the display's own render mode, and
 * the screen's revampedAura field. The constructor seeds these from the display or the global
 * mode, the button setup swaps in the longer option list, and button events apply a selection and
 * save the aura through the parent screen. Closing the screen clears the preview index.
 * revampedAura is 0 only for mode 0 and 1 for modes 1 and 2.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.gui;

import com.zendarel.dbcadditions.integration.npcdbc.INpcdbcAuraRenderMode;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcAuraMode;

import kamkeel.npcdbc.client.gui.global.auras.GuiNPCManageAuras;
import kamkeel.npcdbc.client.gui.global.auras.IAuraManagerGui;
import kamkeel.npcdbc.client.gui.global.auras.SubGuiAuraDisplay;
import kamkeel.npcdbc.data.aura.AuraDisplay;

import net.minecraft.client.gui.GuiButton;

import noppes.npcs.client.gui.util.GuiNpcButton;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Mixin(value = SubGuiAuraDisplay.class, remap = false)
public abstract class MixinSubGuiAuraDisplay_LegacyAura {
    @Shadow private int revampedAura;
    @Shadow public AuraDisplay display;
    @Shadow @Final private IAuraManagerGui parent;

    @Inject(method = "<init>", at = @At("RETURN"), require = 1)
    private void dbca$initializeAuraPreview(CallbackInfo ci) {
        // A display that does not implement INpcdbcAuraRenderMode yields -1, which sends it to the
        // global mode below.
        int index = display instanceof INpcdbcAuraRenderMode
            ? ((INpcdbcAuraRenderMode) display).dbca$getRenderMode()
            : -1;
        // Only 0 to 2 are accepted; for example, a stored mode of 2 gives revampedAura 1 and
        // preview index 2, while 5 falls back to NpcdbcAuraMode.getIndex().
        if (index < 0 || index > 2) index = NpcdbcAuraMode.getIndex();
        this.revampedAura = index == 0 ? 0 : 1;
        NpcdbcAuraMode.setPreviewIndex(index);
    }

    @ModifyArgs(
        method = "func_73866_w_()V",
        at = @At(
            value = "INVOKE",
            target = "Lnoppes/npcs/client/gui/util/GuiNpcButton;<init>(IIIII[Ljava/lang/String;I)V"),
        require = 1)
    private void dbca$addLegacyPreviewOption(Args args) {
        String[] options = (String[]) args.get(5);
        // Argument 5 is the options array and argument 6 the initial value; only the two-option
        // aura-type button is changed, and every other button keeps its arguments.
        if (options == null || options.length != 2 || !"display.dbcAura".equals(options[0])) {
            return;
        }

        args.set(5, new String[] { "display.dbcAura", "display.revampAura", "Legacy" });
        int index = NpcdbcAuraMode.getPreviewIndex();
        // A negative preview index falls back to revampedAura, which can only select one of the
        // first two options.
        args.set(6, index >= 0 ? index : this.revampedAura);
    }

    @Inject(method = "buttonEvent", at = @At("TAIL"), require = 1)
    private void dbca$updateAuraPreviewMode(GuiButton button, CallbackInfo ci) {
        if (button == null) return;

        // Button 670 carries the aura-mode selection as its value, 0 to 2 after the three-option
        // list is installed.
        if (button.field_146127_k == 670 && button instanceof GuiNpcButton) {
            int index = ((GuiNpcButton) button).getValue();

            // Apply the selected mode to the preview, the global mode and the
            // display, then save it right away.
            NpcdbcAuraMode.setPreviewIndex(index);
            NpcdbcAuraMode.setIndex(index);
            // Modes 1 and 2 both map to 1 here, so the screen's own field still only tells
            // revamped from the original mode.
            this.revampedAura = index == 0 ? 0 : 1;
            if (display instanceof INpcdbcAuraRenderMode)
                ((INpcdbcAuraRenderMode) display).dbca$setRenderMode(index);
            dbca$saveAura();
        } else if (button.field_146127_k == 10000) {
            // Save and end the preview.
            dbca$saveAura();
            NpcdbcAuraMode.clearPreview();
        }
    }

    /**
     * Optional injection: closing saves the aura before the preview is cleared.
     */
    @Inject(method = "close", at = @At("HEAD"), require = 0)
    private void dbca$saveAuraOnClose(CallbackInfo ci) {
        dbca$saveAura();
        NpcdbcAuraMode.clearPreview();
    }

    @Inject(method = "func_146281_b()V", at = @At("HEAD"), require = 0)
    private void dbca$clearAuraPreview(CallbackInfo ci) {
        NpcdbcAuraMode.clearPreview();
    }

    /**
     * Saves only when the parent screen is GuiNPCManageAuras; with any other parent the change is
     * not saved here.
     */
    private void dbca$saveAura() {
        if (parent instanceof GuiNPCManageAuras) {
            ((GuiNPCManageAuras) parent).save();
        }
    }
}
