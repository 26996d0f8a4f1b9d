/*
 * Raises the training weight limit in the DBC talk screen by replacing both 5000.0F constants in
 * its button handler with 1e18. It also makes the draw method use a dbcadditions description key
 * in place of the original one.
 */
package com.zendarel.dbcadditions.mixin.late.gui;

import RalveNor.DragonBC.common.Gui.DBCTalkGui;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = DBCTalkGui.class, remap = false)
public class MixinDBCTalkGuiTrainingWeight {

    @ModifyConstant(
            method = "func_146284_a(Lnet/minecraft/client/gui/GuiButton;)V",
            constant = @Constant(floatValue = 5000.0F),
            require = 2)
    private float dbca$raiseTrainingWeightCap(float original) {
        // As a float, this value is held only approximately; at least two 5000.0F constants must
        // be found or the mixin fails.
        return 1_000_000_000_000_000.0F;
    }

    @ModifyConstant(
            method = "func_73863_a(IIF)V",
            constant = @Constant(stringValue = "dbc.talkgui.giveweightsdesc"),
            require = 1)
    private String dbca$useExpandedWeightDescription(String original) {
        // Only the key string changes, so the description text comes from whatever the
        // dbcadditions entry resolves to.
        return "dbcadditions.talkgui.giveweightsdesc";
    }
}
