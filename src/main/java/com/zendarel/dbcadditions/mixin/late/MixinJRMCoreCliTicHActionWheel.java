/*
 * Replaces how the client action wheel fires its chosen action, with DBCAClientData.selectedAction
 * as the hand-off. Each render tick clears the stock actionSelectID and, when the menu is closed,
 * dispatches any pending selection. The same dispatch also runs after each key input event that
 * leaves the menu closed. Dispatch consumes the selection by resetting it to -1, so one pick
 * triggers at most one action even when both hooks see it. Slot 1 opens the form wheel GUI; other
 * slots are looked up in the DBC action table and sent to JRMCoreHDBC.action.
 */
package com.zendarel.dbcadditions.mixin.late;

import RalveNor.JRMCore.JRMCoreA;
import RalveNor.JRMCore.JRMCoreCliTicH;
import RalveNor.JRMCore.JRMCoreClient;
import RalveNor.JRMCore.JRMCoreHDBC;

import com.zendarel.dbcadditions.client.gui.DBAGuiFormWheel;
import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.integration.dbc.DbcActionIds;

import cpw.mods.fml.common.gameevent.InputEvent;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = JRMCoreCliTicH.class, remap = false)
public abstract class MixinJRMCoreCliTicHActionWheel {

    /**
     * Stock selected slot; both hooks read it and the render hook overwrites it.
     */
    @Shadow static int actionSelectID;
    /**
     * Stock flag for whether the action menu is open; dispatch only happens while it is false.
     */
    @Shadow private boolean actionMenuOpen;

    @Inject(
        method = "onRenderTick(Lcpw/mods/fml/common/gameevent/TickEvent$RenderTickEvent;)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void dbca_fixActions(final CallbackInfo ci) {
        try {
            // Forcing the stock selection to -1 every frame means the stock handler never sees a
            // chosen slot.
            actionSelectID = -1;
            final int selected = DBCAClientData.selectedAction;
            if (selected != -1 && !this.actionMenuOpen) {
                dbca_dispatchSelectedAction();
            }
            // While the menu is open, holding attack on a slot with index % 9 == 4 toggles
            // actionPage between 0 and 1. actionPageToggleHeld blocks further toggles while it stays set.
            if (!DBCAClientData.actionPageToggleHeld
                && this.actionMenuOpen
                && JRMCoreClient.mc.field_71474_y.field_74312_F.func_151470_d()
                && selected % 9 == 4) {
                actionSelectID = -1;
                DBCAClientData.actionPageToggleHeld = true;
                DBCAClientData.actionPage = DBCAClientData.actionPage == 0 ? 1 : 0;
            }
        } catch (final Throwable ignored) {
        }
    }

    /**
     * Runs after the stock key handling; require = 0 lets the mod load if this hook does not
     * match.
     */
    @Inject(
        method = "onInputEvent(Lcpw/mods/fml/common/gameevent/InputEvent$KeyInputEvent;)V",
        at = @At("TAIL"),
        require = 0
    )
    private void dbca_dispatchSelectedActionAfterClose(
        final InputEvent.KeyInputEvent event,
        final CallbackInfo ci
    ) {
        if (!this.actionMenuOpen) {
            dbca_dispatchSelectedAction();
        }
    }

    private static void dbca_dispatchSelectedAction() {
        final int selected = DBCAClientData.selectedAction;
        // The absorb flag is read and cleared on every call, even when nothing is selected, so it
        // only affects the dispatch happening now.
        final boolean absorbClickAlreadyDispatched = DBCAClientData.absorbMouseClickConsumed;
        DBCAClientData.absorbMouseClickConsumed = false;
        if (selected == -1) {
            return;
        }
        // Cleared before dispatching, so an exception below still drops the selection instead of
        // retrying it each frame.
        DBCAClientData.selectedAction = -1;
        try {
            if (selected == 1) {
                Minecraft.func_71410_x().func_147108_a(new DBAGuiFormWheel());
                return;
            }
            // The DBC action table is installed into JRMCoreA.actions before the lookup; entries
            // that are not Integer are ignored.
            JRMCoreA.actions = JRMCoreA.actionsDBC;
            final Object mapped = JRMCoreA.actions.get(selected);
            if (mapped instanceof Integer) {
                final int actionId = (Integer) mapped;
                // If the absorb click was already sent, a selected absorb action is not sent
                // again; every other action goes through.
                if (!absorbClickAlreadyDispatched || actionId != DbcActionIds.BIOANDROID_ABSORB) {
                    JRMCoreHDBC.action(actionId, true, false);
                }
            }
        } catch (final Throwable ignored) {
        }
    }
}
