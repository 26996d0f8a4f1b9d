/*
 * Runs at the start of GuiModelDBC's button handler. When the hair-colour button (id 104) is
 * pressed with either Shift key held and a client player exists, it opens the mod's hair studio
 * screen for that player and cancels the original handler. Any other button, a click without
 * Shift, or a missing player lets the original action run unchanged.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.gui;

import com.zendarel.dbcadditions.client.gui.DBAGuiHairStudio;

import kamkeel.npcdbc.client.gui.GuiModelDBC;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;

import noppes.npcs.client.gui.util.GuiNpcButton;

import org.lwjgl.input.Keyboard;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GuiModelDBC.class, remap = false)
public abstract class MixinGuiModelDBC_HairShiftClick {

    private static final int DBC_HAIR_COLOR_BUTTON_ID = 104;

    @Inject(method = "actionPerformed(Lnet/minecraft/client/gui/GuiButton;)V", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void dbca_shiftClickHairColorOpensBarber(GuiButton button, CallbackInfo ci) {
        if (!(button instanceof GuiNpcButton)) {
            return;
        }
        // Buttons other than GuiNpcButton are ignored before this id check.
        if (((GuiNpcButton) button).field_146127_k != DBC_HAIR_COLOR_BUTTON_ID) {
            return;
        }

        boolean shiftDown = Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);
        if (!shiftDown) {
            return;
        }

        Minecraft mc = Minecraft.func_71410_x();
        if (mc != null && mc.field_71439_g != null) {
            mc.func_147108_a(new DBAGuiHairStudio(null, mc.field_71439_g));
            // The original handler is cancelled only after the new screen has been set, so it does
            // not also run on this click.
            ci.cancel();
        }
    }
}
