package com.zendarel.dbcadditions.mixin.late.gui;

import com.zendarel.dbcadditions.core.StatSheetGuiTransformBridge;

import kamkeel.npcdbc.client.gui.dbc.StatSheetGui;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = StatSheetGui.class, remap = false)
public abstract class MixinStatSheetGuiDBCAValues {

    /**
     * Both names are listed so either method name matches. begin and end bracket each draw as a
     * pair. require = 0 tolerates a missing target.
     */
    @Inject(
            method = {"func_73863_a", "drawScreen"},
            at = @At("HEAD"),
            require = 0
    )
    private void dbca$darkenSheetCyan(int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
        StatSheetGuiTransformBridge.beginStatSheetRender();
    }

    @Inject(
            method = {"func_73863_a", "drawScreen"},
            at = @At("RETURN"),
            require = 0
    )
    private void dbca$restoreSheetCyan(int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
        StatSheetGuiTransformBridge.endStatSheetRender();
    }

    /**
     * Refreshes the mirror before the native update reads it.
     */
    @Inject(
            method = {"func_73876_c", "updateScreen"},
            at = @At("HEAD"),
            require = 1
    )
    private void dbca$prepareNativeAttributeRows(CallbackInfo ci) {
        StatSheetGuiTransformBridge.refreshNativeAttributeMirror();
    }

    @Inject(
            method = {"func_73876_c", "updateScreen"},
            at = @At("RETURN"),
            require = 1
    )
    private void dbca$refreshDbcValues(CallbackInfo ci) {
        // Runs after the native update so its values are not overwritten. The order is tick,
        // apply, then upgrade state.
        StatSheetGuiTransformBridge.onStatSheetTick(this);
        StatSheetGuiTransformBridge.applyToStatSheet(this);
        StatSheetGuiTransformBridge.refreshUpgradeState(this);
    }

    @Inject(
            method = {"func_73866_w_", "initGui"},
            at = @At("RETURN"),
            require = 1
    )
    private void dbca$initDbcValues(CallbackInfo ci) {
        // Same apply sequence as each tick, after the native init has built the screen.
        StatSheetGuiTransformBridge.onStatSheetInit(this);
        StatSheetGuiTransformBridge.applyToStatSheet(this);
        StatSheetGuiTransformBridge.refreshUpgradeState(this);
    }
}
