/*
 * Widens the gravity device screen's limits: both 1000.0F constants in the button handler become
 * 10,000,000, and the gravity text field's maximum length, set in name(...), becomes 10
 * characters.
 */
package com.zendarel.dbcadditions.mixin.late.gui;

import RalveNor.DragonBC.common.Gui.DBCGuiArtGravDev;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = DBCGuiArtGravDev.class, remap = false)
public class MixinDBCGuiArtGravDev {

    @ModifyConstant(
            method = "func_146284_a(Lnet/minecraft/client/gui/GuiButton;)V",
            constant = @Constant(floatValue = 1000.0F),
            require = 2)
    private float dbca$raiseGravityCap(float original) {
        // The mixin fails to apply if fewer than two of these constants are found.
        return 10_000_000.0F;
    }

    @ModifyArg(
            method = "name(Lnet/minecraft/client/gui/FontRenderer;II)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiTextField;func_146203_f(I)V"),
            index = 0,
            require = 1)
    private int dbca$expandGravityInput(int originalLength) {
        // Ten characters leaves room to type the eight-digit 10000000 cap.
        return 10;
    }
}
