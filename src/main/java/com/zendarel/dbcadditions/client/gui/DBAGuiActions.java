/*
 * Rebuilds the whole wheel every frame. It maps the mouse into scaled screen coordinates, lays out
 * the nine buttons of the current page, records the slot under the mouse and draws only slots that
 * have a label. Labels come from JRMCoreHDBC.action with false as its second argument; the Absorb
 * click calls the same method with true. attackWasDown carries the previous frame's attack state,
 * so holding attack counts as one click.
 */
package com.zendarel.dbcadditions.client.gui;

import RalveNor.JRMCore.JRMCoreA;
import RalveNor.JRMCore.JRMCoreHDBC;

import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.integration.dbc.DbcActionIds;
import com.zendarel.dbcadditions.utils.DBCAI18n;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;

import org.lwjgl.input.Mouse;

/**
 * The action wheel drawn in place of DBC's (see MixinJRMCoreGuiActionWheel): a 3x3 grid of
 * 90x60 buttons around the screen centre showing one page of JRMCoreA.actionsDBC (slots
 * page * 9 .. page * 9 + 8). It only tracks the hovered slot in DBCAClientData.selectedAction;
 * MixinJRMCoreCliTicHActionWheel runs it once the wheel closes, and toggles the page when attack
 * is held on the centre slot. Absorb is the one action a click runs at once.
 */
@SideOnly(Side.CLIENT)
public class DBAGuiActions extends Gui {

    private static final int SLOTS_PER_PAGE = 9;
    /**
     * Index within a page of the middle button, which also shows the page number.
     */
    private static final int PAGE_SLOT = 4;
    /**
     * Only used in the "Page x/y" text. Switching pages happens outside this class.
     */
    private static final int PAGES = 2;
    private static final int BUTTON_WIDTH = 90;
    private static final int BUTTON_HEIGHT = 60;

    /**
     * Attack state seen in the previous frame, so the Absorb click fires only on the frame the
     * button goes down.
     */
    private boolean attackWasDown = false;

    public void renderActionMenu() {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71439_g == null) return;

        // Same mapping of the mouse into scaled coordinates as the form selector's hit test in
        // MixinJRMCoreHDBC, so both agree on which button is hovered.
        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        int width = sr.func_78326_a();
        int height = sr.func_78328_b();
        // Example: a 1920-pixel-wide display scaled to 480, with the mouse at 960, gives 480 * 0.5
        // = 240.
        int mouseX = (int) (width * (Mouse.getX() * 1.0f / mc.field_71443_c));
        // LWJGL's Mouse.getY counts up from the bottom, so the value is subtracted from height to
        // count down from the top.
        int mouseY = height - (int) (height * (Mouse.getY() * 1.0f / mc.field_71440_d));
        int centerX = width / 2;
        int centerY = height / 2;

        boolean attackDown = mc.field_71474_y.field_74312_F.func_151470_d();
        // The page toggle fires once per press: releasing attack arms it again.
        if (!attackDown) DBCAClientData.actionPageToggleHeld = false;

        int page = DBCAClientData.actionPage;
        int hovered = -1;
        FontRenderer font = mc.field_71466_p;
        for (int i = 0; i < SLOTS_PER_PAGE; i++) {
            // Page 0 covers slots 0 to 8 and page 1 covers slots 9 to 17.
            int slot = page * SLOTS_PER_PAGE + i;
            // i / 3 picks the column and i % 3 the row, so each column fills top to bottom first.
            // For i = 4 that is column 1, row 1: x = centerX - 45 and y = centerY - 30, which
            // centres the button on the screen.
            int x = centerX - 135 + (i / 3) * BUTTON_WIDTH;
            int y = centerY - 90 + (i % 3) * BUTTON_HEIGHT;
            // The bounds are strict, so a mouse exactly on a button's edge hovers nothing.
            boolean over = mouseX > x && mouseX < x + BUTTON_WIDTH && mouseY > y && mouseY < y + BUTTON_HEIGHT;
            if (over) hovered = slot;

            String label = label(slot);
            if (i == PAGE_SLOT) {
                String pageText = DBCAI18n.format("Page %d/%d", page + 1, PAGES);
                label = label.isEmpty() ? pageText : label + " \u00a77(" + pageText + ")";
            }
            // Empty slots (no action, or an action that hides itself) draw nothing.
            if (label.isEmpty()) continue;
            func_73734_a(x + 1, y + 1, x + BUTTON_WIDTH - 1, y + BUTTON_HEIGHT - 1, over ? 0xA0404080 : 0x80000000);
            func_73732_a(font, label, x + BUTTON_WIDTH / 2, y + (BUTTON_HEIGHT - font.field_78288_b) / 2, over ? 0xFFFFA0 : 0xFFFFFF);
        }
        // hovered is set before the empty-label check, so an empty slot can still be recorded. It
        // is -1 only when no button area is under the mouse.
        DBCAClientData.selectedAction = hovered;

        // A click on Absorb toggles it at once; the flag keeps the close dispatch from sending it
        // a second time.
        if (attackDown && !attackWasDown && actionId(hovered) == DbcActionIds.BIOANDROID_ABSORB) {
            JRMCoreHDBC.action(DbcActionIds.BIOANDROID_ABSORB, true, false);
            DBCAClientData.absorbMouseClickConsumed = true;
        }
        attackWasDown = attackDown;
    }

    /** The action id in a slot of the DBC wheel, -1 when the slot holds none. */
    private static int actionId(int slot) {
        // The -1 for hovering nothing maps straight to no action.
        if (slot < 0) return -1;
        Object mapped = JRMCoreA.actionsDBC.get(slot);
        return mapped instanceof Integer ? ((Integer) mapped).intValue() : -1;
    }

    /** The label JRMCore (and the DBCA action hooks) give the slot's action; "" when none. */
    private static String label(int slot) {
        int id = actionId(slot);
        if (id < 0) return "";
        // renderActionMenu makes the same call with true as the second argument to run Absorb.
        String label = JRMCoreHDBC.action(id, false, false);
        return label == null ? "" : label;
    }
}
