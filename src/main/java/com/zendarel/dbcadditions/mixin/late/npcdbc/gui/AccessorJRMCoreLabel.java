/*
 * Generates accessors on the JRMCore label class: a getter for its displayFormat string, and a
 * getter and a setter for its display text.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.gui;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "kamkeel.npcdbc.client.gui.dbc.JRMCoreLabel", remap = false)
public interface AccessorJRMCoreLabel {
    @Accessor("displayFormat")
    String dbca_getDisplayFormat();

    @Accessor("display")
    String dbca_getDisplay();

    @Accessor("display")
    void dbca_setDisplay(String text);
}
