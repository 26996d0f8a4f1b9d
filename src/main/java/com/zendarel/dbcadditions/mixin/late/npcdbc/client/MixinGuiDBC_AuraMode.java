/*
 * Changes the DBC GUI's init so that the second GuiNpcButton it builds becomes a three-way aura
 * mode selector showing the saved choice. Clicks on button id 5 then store the selection through
 * NpcdbcAuraMode instead of reaching the stock handler.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.client;

import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcAuraMode;

import kamkeel.npcdbc.client.gui.inventory.GuiDBC;

import net.minecraft.client.gui.GuiButton;

import noppes.npcs.client.gui.util.GuiNpcButton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Mixin(value = GuiDBC.class, remap = false)
public abstract class MixinGuiDBC_AuraMode {

    @ModifyArgs(
        method = "func_73866_w_()V",
        at = @At(value = "INVOKE", target = "Lnoppes/npcs/client/gui/util/GuiNpcButton;<init>(IIIII[Ljava/lang/String;I)V", ordinal = 1),
        require = 1
    )
    private void dbca$addLegacyAuraOption(Args args) {
        // Rewrites the constructor arguments of that button. The second int is lowered by 10 and
        // the fourth set to 64, the label array becomes three entries, and the starting index is
        // the saved mode.
        args.set(1, args.<Integer>get(1) - 10);
        args.set(3, 64);
        args.set(5, (Object)new String[]{"DBC", "Revamped", "Legacy"});
        // Taking the index from NpcdbcAuraMode makes the selector reopen on the stored choice.
        args.set(6, NpcdbcAuraMode.getIndex());
    }

    @Inject(method = "func_146284_a", at = @At("HEAD"), cancellable = true, require = 1)
    private void dbca$saveAuraMode(GuiButton button, CallbackInfo ci) {
        // Only a GuiNpcButton with id 5 is handled here, and every other button goes on to the
        // original handler.
        if (!(button instanceof GuiNpcButton) || button.field_146127_k != 5) { return; }
        NpcdbcAuraMode.setIndex(((GuiNpcButton)button).getValue());
        // Cancelling keeps the stock handler from also acting on the aura button click.
        ci.cancel();
    }
}
