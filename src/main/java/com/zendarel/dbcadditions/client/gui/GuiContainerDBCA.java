/*
 * Shows the extra inventory screen for a ContainerDBCAPlayer built over the given inventory and
 * player. Titles are written in the foreground pass and slot frames in the background pass. Both
 * passes place things with the slot origin constants that ContainerDBCAPlayer exposes, so the
 * frames sit under the slots that container lays out. The constructor's inventory must be the one
 * the container wraps, because the number of Potara frames is read from it.
 */
package com.zendarel.dbcadditions.client.gui;

import com.zendarel.dbcadditions.inventory.ContainerDBCAPlayer;
import com.zendarel.dbcadditions.utils.DBCAI18n;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.util.StatCollector;

/**
 * The screen of the extra inventory (GUI 2): the Potara slots above the player's inventory, drawn
 * as plain panels.
 */
@SideOnly(Side.CLIENT)
public class GuiContainerDBCA extends GuiContainer {

    private final IInventory inventory;
    private final InventoryPlayer playerInventory;

    public GuiContainerDBCA(EntityPlayer player, InventoryPlayer playerInventory, IInventory inventory) {
        super(new ContainerDBCAPlayer(inventory, player));
        this.inventory = inventory;
        this.playerInventory = playerInventory;
    }

    @Override
    protected void func_146979_b(int mouseX, int mouseY) {
        // The title goes at (8, 6). The player inventory label sits 11 pixels above the top row of
        // the player grid, so it moves whenever PLAYER_Y changes.
        this.field_146289_q.func_78276_b(DBCAI18n.localize("Potara"), 8, 6, 0x404040);
        this.field_146289_q.func_78276_b(StatCollector.func_74838_a(this.playerInventory.func_145825_b()), 8, ContainerDBCAPlayer.PLAYER_Y - 11, 0x404040);
    }

    @Override
    protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
        int left = this.field_147003_i;
        int top = this.field_147009_r;
        // The panel is drawn first so the frames drawn after it land on top. Its extent runs from
        // the left and top origin by field_146999_f and field_147000_g.
        func_73734_a(left, top, left + this.field_146999_f, top + this.field_147000_g, 0xFFC6C6C6);
        // One frame for each slot of the wrapped inventory, in a single row 18 pixels apart. An
        // empty inventory draws no frames.
        for (int i = 0; i < this.inventory.func_70302_i_(); i++) {
            slotFrame(left + ContainerDBCAPlayer.POTARA_X + i * 18, top + ContainerDBCAPlayer.POTARA_Y);
        }
        // Three rows of nine at an 18 pixel pitch. For example, row 1, column 2 sits at (PLAYER_X
        // + 36, PLAYER_Y + 18).
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                slotFrame(left + ContainerDBCAPlayer.PLAYER_X + column * 18, top + ContainerDBCAPlayer.PLAYER_Y + row * 18);
            }
        }
        for (int column = 0; column < 9; column++) {
            slotFrame(left + ContainerDBCAPlayer.PLAYER_X + column * 18, top + ContainerDBCAPlayer.HOTBAR_Y);
        }
    }

    /** An 18x18 sunken frame around the 16x16 item area at (x, y). */
    private static void slotFrame(int x, int y) {
        // The three layers are drawn in order, each covering part of the one before. The first
        // leaves only a one pixel strip on the top and left edges, the second a strip on the right
        // and bottom, and the last fills the 16x16 item area.
        func_73734_a(x - 1, y - 1, x + 17, y + 17, 0xFF373737);
        func_73734_a(x, y, x + 17, y + 17, 0xFFFFFFFF);
        func_73734_a(x, y, x + 16, y + 16, 0xFF8B8B8B);
    }
}
