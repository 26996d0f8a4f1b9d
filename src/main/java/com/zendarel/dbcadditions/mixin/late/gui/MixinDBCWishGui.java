/*
 * Adds ten buttons to DBC's wish screen and routes their clicks to the server. When the screen
 * initialises, the buttons are appended after DBC's own. When any button is pressed, the click
 * hook checks the id first. For ids in the mod's range it sends the wish index and closes the
 * screen; every other id is left to DBC.
 */
package com.zendarel.dbcadditions.mixin.late.gui;

import RalveNor.DragonBC.common.Gui.DBCWishGui;

import com.zendarel.dbcadditions.packets.DBUPacketWish;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.utils.DBCAI18n;
import com.zendarel.dbcadditions.utils.DBCAUtils;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the mod's wishes to the dragon's wish screen, one button each in a column on the right.
 * A click sends DBUPacketWish with the wish index (0-3 travel, 4-9 Potara earrings by colour) and
 * closes the screen; DBC's own buttons keep their handler.
 */
@Mixin(value = DBCWishGui.class, remap = false)
public abstract class MixinDBCWishGui extends GuiScreen {

    /** Button id of wish 0; wish n has id BUTTON_BASE + n, above the ids of DBC's own buttons. */
    @Unique
    private static final int DBCA_BUTTON_BASE = 9100;

    /**
     * The labels follow this order through wish - 4, so wish 4 reads as yellow and wish 9 as
     * white.
     */
    @Unique
    private static final String[] DBCA_POTARA_COLORS = {"yellow", "green", "blue", "red", "pink", "white"};

    @Inject(method = "func_73866_w_()V", at = @At("RETURN"))
    private void dbca$addWishButtons(CallbackInfo ci) {
        // Buttons are 120 wide, so starting 130 from the screen's right edge leaves a 10-pixel
        // margin. Rows are 22 apart, which puts wish 0 at y = 10 and wish 9 at y = 208.
        int x = this.field_146294_l - 130;
        for (int wish = 0; wish <= 9; wish++) {
            this.field_146292_n.add(new GuiButton(DBCA_BUTTON_BASE + wish, x, 10 + wish * 22, 120, 20, dbca$label(wish)));
        }
    }

    @Inject(method = "func_146284_a(Lnet/minecraft/client/gui/GuiButton;)V", at = @At("HEAD"), cancellable = true)
    private void dbca$sendWish(GuiButton button, CallbackInfo ci) {
        int wish = button.field_146127_k - DBCA_BUTTON_BASE;
        // Ids outside 9100 to 9109 return here without cancelling, so DBC's own handler still runs
        // for its buttons.
        if (wish < 0 || wish > 9) return;
        DBUPackets.sendToServer(new DBUPacketWish((byte) wish));
        // The screen closes and the call is cancelled, so the wish is sent once and DBC's handler
        // never sees the click.
        this.field_146297_k.func_147108_a(null);
        ci.cancel();
    }

    /** The destinations DBUPacketWish sends the player to, then the six earring colours. */
    @Unique
    private static String dbca$label(int wish) {
        switch (wish) {
            case 0: return DBCAI18n.localize("Sacred World of the Kais");
            case 1: return DBCAI18n.localize("Dimension 99");
            case 2: return DBCAI18n.localize("Overworld sky (80, 220, 60)");
            case 3: return DBCAI18n.localize("Universal Arena");
            default: return DBCAUtils.translate("item.potara_" + DBCA_POTARA_COLORS[wish - 4] + ".name");
        }
    }
}
