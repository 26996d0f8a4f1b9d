/*
 * Exposes the private dynamicLabels map of the JRMCore GUI base class, returned as a raw HashMap,
 * through a generated getter.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.gui;

import java.util.HashMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "kamkeel.npcdbc.client.gui.dbc.AbstractJRMCGui", remap = false)
public interface AccessorAbstractJRMCGui {
    @Accessor("dynamicLabels")
    HashMap dbca_getDynamicLabels();
}
