/*
 * Rebuilds its buttons on every init. It reloads the selectable forms, clamps the page and places
 * up to ten form buttons evenly on an ellipse around the centre. It then adds the Base form
 * button, plus page arrows when there is more than one page. Each form button's id is its index in
 * forms, so a click maps straight back to an entry. The arrows change the page and re-run init;
 * every other handled button selects and then closes the wheel.
 */
package com.zendarel.dbcadditions.client.gui;

import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.integration.dbc.DbcFormMenuUtils;
import com.zendarel.dbcadditions.packets.DBUPacketSelectForm;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.utils.DBCAI18n;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayer;

/**
 * The form wheel opened from the action wheel: every form the player may pick
 * (DbcFormMenuUtils.getSelectableForms) on a ring around a "Base form" button, ten a page. A
 * choice goes out through the entry's own select path (DBUPacketSelectForm for DBCA forms, the
 * NPCDBC packet for NPCDBC forms) and closes the wheel.
 */
@SideOnly(Side.CLIENT)
public class DBAGuiFormWheel extends GuiScreen {

    private static final int PER_PAGE = 10;
    private static final int BUTTON_WIDTH = 110;
    private static final int BUTTON_HEIGHT = 20;
    private static final int RADIUS_X = 130;
    private static final int RADIUS_Y = 80;
    /** Form buttons use their index in the list as id, so these sit above any list index. */
    private static final int BUTTON_BASE = 100000;
    private static final int BUTTON_PREVIOUS = 100001;
    private static final int BUTTON_NEXT = 100002;

    /**
     * Replaced on every init, so a button id is only valid against the list from the latest init.
     */
    private List<DbcFormMenuUtils.Selectable> forms = new ArrayList<DbcFormMenuUtils.Selectable>();
    /**
     * Not reset by init, so a page change survives the rebuild.
     */
    private int page = 0;

    public DBAGuiFormWheel() {
    }

    @Override
    public void func_73866_w_() {
        this.field_146292_n.clear();
        this.forms = DbcFormMenuUtils.getSelectableForms(this.field_146297_k.field_71439_g);
        int pages = pageCount();
        // pageCount is at least 1, so when forms shrinks the page drops to the last one and never
        // goes below 0.
        if (this.page >= pages) this.page = pages - 1;

        int centerX = this.field_146294_l / 2;
        int centerY = this.field_146295_m / 2;
        int first = this.page * PER_PAGE;
        // Example: 23 forms on page 2 gives first = 20 and count = 3. With no forms, count is 0
        // and only the middle buttons are made.
        int count = Math.min(PER_PAGE, this.forms.size() - first);
        for (int i = 0; i < count; i++) {
            // Evenly spaced on an ellipse, clockwise from the top.
            double angle = -Math.PI / 2 + 2 * Math.PI * i / count;
            // Half the button size is subtracted so the button's middle, not its corner, lands on
            // the ellipse point.
            int x = centerX + (int) Math.round(Math.cos(angle) * RADIUS_X) - BUTTON_WIDTH / 2;
            int y = centerY + (int) Math.round(Math.sin(angle) * RADIUS_Y) - BUTTON_HEIGHT / 2;
            this.field_146292_n.add(new GuiButton(first + i, x, y, BUTTON_WIDTH, BUTTON_HEIGHT, label(this.forms.get(first + i))));
        }

        this.field_146292_n.add(new GuiButton(BUTTON_BASE, centerX - 40, centerY - 10, 80, BUTTON_HEIGHT, DBCAI18n.localize("Base form")));
        if (pages > 1) {
            // The two 38-wide arrows sit side by side 24 pixels below the base button's top, with
            // a 4-pixel gap around centerX.
            this.field_146292_n.add(new GuiButton(BUTTON_PREVIOUS, centerX - 40, centerY + 14, 38, BUTTON_HEIGHT, "<"));
            this.field_146292_n.add(new GuiButton(BUTTON_NEXT, centerX + 2, centerY + 14, 38, BUTTON_HEIGHT, ">"));
        }
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        int id = button.field_146127_k;
        if (id == BUTTON_PREVIOUS || id == BUTTON_NEXT) {
            int pages = pageCount();
            // Previous adds pages - 1 instead of subtracting 1, so the modulo wraps without going
            // negative: page 0 of 3 goes to 2.
            this.page = (this.page + (id == BUTTON_NEXT ? 1 : pages - 1)) % pages;
            func_73866_w_();
            return;
        }

        EntityPlayer player = this.field_146297_k.field_71439_g;
        if (id == BUTTON_BASE) {
            // Back to base, and the server's selection is cleared too.
            DbcFormMenuUtils.selectBaseForm(player);
            DBUPackets.sendToServer(new DBUPacketSelectForm(-1));
        } else if (id >= 0 && id < this.forms.size()) {
            // A locked entry explains itself in chat and sends nothing.
            this.forms.get(id).select(player);
        } else {
            // Any other id does nothing and leaves the wheel open.
            return;
        }
        this.field_146297_k.func_147108_a(null);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_146276_q_();
        String title = DBCAI18n.localize("Forms");
        if (pageCount() > 1) title = title + " " + (this.page + 1) + "/" + pageCount();
        // The title sits 30 pixels above the top of the ellipse.
        func_73732_a(this.field_146289_q, title, this.field_146294_l / 2, this.field_146295_m / 2 - RADIUS_Y - 30, 0xFFFFFF);
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }

    private int pageCount() {
        // Ceiling division: 10 forms give 1 page, 11 give 2, and 0 still give 1.
        return Math.max(1, (this.forms.size() + PER_PAGE - 1) / PER_PAGE);
    }

    /** The menu label, green for the form selected now. */
    private static String label(DbcFormMenuUtils.Selectable s) {
        // Only DBCA entries are compared with selectedForm, so NPCDBC entries are never shown
        // green.
        boolean selected = s.isDbca() && s.dbcaFormItem.getID() == DBCAClientData.selectedForm;
        return selected ? "\u00a7a" + s.menuLabel() : s.menuLabel();
    }
}
