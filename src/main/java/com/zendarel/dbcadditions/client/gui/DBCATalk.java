/*
 * Shows one master's skills six to a page. The constructor maps the GUI id to a master once. Each
 * init rebuilds the skill list for that master, clamps the page and creates one button per visible
 * row, using the skill's list index as the button id. refreshButtons runs at the end of init and
 * then every tick, setting each button's text and enabled state from the player's synced skill
 * string and race. Only an enabled button sends the learn packet. Drawing reads the same page
 * slice and shows the hovered row's description below the panel.
 */
package com.zendarel.dbcadditions.client.gui;

import com.zendarel.dbcadditions.data.skills.DBCASkill;
import com.zendarel.dbcadditions.data.skills.DBCASkills;
import com.zendarel.dbcadditions.packets.DBUPacketLearnSkill;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.utils.DBCAI18n;
import com.zendarel.dbcadditions.utils.DBCANumberFormat;
import com.zendarel.dbcadditions.utils.DataUtils;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.StatCollector;
import net.minecraft.world.World;

/**
 * A master's talk screen (GUI ids 12-25 and 200): the custom skills this master teaches, each with
 * its TP cost and a Learn button that sends DBUPacketLearnSkill. The server checks race and TP,
 * spends the TP and syncs the skill list back, which the buttons follow.
 */
@SideOnly(Side.CLIENT)
public class DBCATalk extends GuiScreen {

    private static final int ROWS_PER_PAGE = 6;
    private static final int ROW_HEIGHT = 24;
    private static final int PANEL_WIDTH = 260;
    /** Learn buttons use the skill's index in the list as id, so these sit above any index. */
    private static final int BUTTON_PREVIOUS = 100000;
    private static final int BUTTON_NEXT = 100001;

    /**
     * Fixed for the screen's life. It is NONE when the id has no master, and the list then stays
     * empty.
     */
    private final DBCASkill.Master master;
    /**
     * Rebuilt on every init. A Learn button's id is an index into this list.
     */
    private final List<DBCASkill> skills = new ArrayList<DBCASkill>();
    /**
     * Kept across re-init and clamped there, so it stays valid when the list shrinks.
     */
    private int page = 0;

    /** The world and the master's position are not needed: the GUI id names the master. */
    public DBCATalk(int id, World world, int x, int y, int z) {
        this.master = masterFor(id);
    }

    /** The master behind each GUI id the masters open; any other id teaches nothing. */
    private static DBCASkill.Master masterFor(int id) {
        // Ids not listed here, 13 and 14 among them, fall through to NONE.
        switch (id) {
            case 12: return DBCASkill.Master.KAIO;
            case 15: return DBCASkill.Master.ROSHI;
            case 16: return DBCASkill.Master.CELL;
            case 17: return DBCASkill.Master.GOKU;
            case 18: return DBCASkill.Master.FREEZA;
            case 19: return DBCASkill.Master.WHIS;
            case 20: return DBCASkill.Master.PICCOLO;
            case 21: return DBCASkill.Master.VEGETA;
            case 22: return DBCASkill.Master.GOHAN;
            case 23: return DBCASkill.Master.TRUNKS;
            case 24: return DBCASkill.Master.BABIDI;
            case 25: return DBCASkill.Master.BEERUS;
            case 200: return DBCASkill.Master.KIBITO;
            case 201: return DBCASkill.Master.OLD_KAI;
            default: return DBCASkill.Master.NONE;
        }
    }

    @Override
    public void func_73866_w_() {
        this.skills.clear();
        if (this.master != DBCASkill.Master.NONE) {
            for (DBCASkill skill : DBCASkills.getAllSkills()) {
                // Null entries from getAllSkills are skipped.
                if (skill != null && skill.getMaster() == this.master) this.skills.add(skill);
            }
        }
        int pages = pageCount();
        if (this.page >= pages) this.page = pages - 1;

        this.field_146292_n.clear();
        // Right edge of the 260-wide panel centred on the screen. The 80-wide buttons end at it.
        int right = (this.field_146294_l + PANEL_WIDTH) / 2;
        int first = this.page * ROWS_PER_PAGE;
        int count = Math.min(ROWS_PER_PAGE, this.skills.size() - first);
        for (int i = 0; i < count; i++) {
            // The label starts empty and refreshButtons fills it in at the end of this init.
            this.field_146292_n.add(new GuiButton(first + i, right - 80, rowTop(i), 80, 20, ""));
        }
        if (pages > 1) {
            // rowTop(6) is one row past the last row, so the arrows sit just under a full page.
            int bottom = rowTop(ROWS_PER_PAGE);
            this.field_146292_n.add(new GuiButton(BUTTON_PREVIOUS, this.field_146294_l / 2 - 42, bottom, 40, 20, "<"));
            this.field_146292_n.add(new GuiButton(BUTTON_NEXT, this.field_146294_l / 2 + 2, bottom, 40, 20, ">"));
        }
        refreshButtons();
    }

    /** Follows the synced skill list, so a learned skill turns its button off. */
    @Override
    public void func_73876_c() {
        refreshButtons();
    }

    private void refreshButtons() {
        EntityPlayer player = this.field_146297_k.field_71439_g;
        // All of the player's skills come back as one string, which getPlayerSkillLevel reads for
        // each skill.
        String known = DataUtils.getDBCASkills(player);
        for (Object entry : this.field_146292_n) {
            GuiButton button = (GuiButton) entry;
            // Skips the arrows, whose ids lie beyond the list.
            if (button.field_146127_k < 0 || button.field_146127_k >= this.skills.size()) continue;
            DBCASkill skill = this.skills.get(button.field_146127_k);
            // Checked before race, so a learned skill reads Learned even when the race no longer
            // fits.
            if (DBCASkills.getPlayerSkillLevel(known, skill.getID()) > 0) {
                button.field_146126_j = DBCAI18n.localize("Learned");
                button.field_146124_l = false;
            } else if (!raceAllowed(player, skill)) {
                button.field_146126_j = DBCAI18n.localize("Wrong race");
                button.field_146124_l = false;
            } else {
                button.field_146126_j = DBCAI18n.localize("Learn");
                button.field_146124_l = true;
            }
        }
    }

    /** The same race test the server makes before teaching. */
    private static boolean raceAllowed(EntityPlayer player, DBCASkill skill) {
        // A null player fails the test, so its buttons read Wrong race.
        return player != null && skill.race((byte) DataUtils.getJrmcRaceByte(player), DataUtils.getDBCARace(player));
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        int buttonId = button.field_146127_k;
        if (buttonId == BUTTON_PREVIOUS || buttonId == BUTTON_NEXT) {
            int pages = pageCount();
            this.page = (this.page + (buttonId == BUTTON_NEXT ? 1 : pages - 1)) % pages;
            func_73866_w_();
            return;
        }
        // A disabled button sends nothing, even if the click reaches here.
        if (buttonId < 0 || buttonId >= this.skills.size() || !button.field_146124_l) return;
        // Only the skill id is sent. The button changes once the server syncs the skill list back
        // and the next tick refreshes it.
        DBUPackets.sendToServer(new DBUPacketLearnSkill(this.skills.get(buttonId).getID()));
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_146276_q_();
        int left = (this.field_146294_l - PANEL_WIDTH) / 2;
        int center = this.field_146294_l / 2;
        // The master's name is drawn 24 pixels above the first row.
        func_73732_a(this.field_146289_q, masterName(), center, rowTop(0) - 24, 0xFFFFFF);
        if (this.skills.isEmpty()) {
            func_73732_a(this.field_146289_q, DBCAI18n.localize("I have nothing to teach you."), center, rowTop(0) + 6, 0xAAAAAA);
        }

        int first = this.page * ROWS_PER_PAGE;
        int count = Math.min(ROWS_PER_PAGE, this.skills.size() - first);
        String hoveredDescription = null;
        for (int i = 0; i < count; i++) {
            DBCASkill skill = this.skills.get(first + i);
            int top = rowTop(i);
            this.field_146289_q.func_78261_a(skill.getDisplayName(), left, top + 1, 0xFFFFFF);
            // The cost line is drawn 10 pixels under the name, formatted compactly from
            // getTPCostBig.
            this.field_146289_q.func_78261_a(DBCAI18n.format("%s TP", DBCANumberFormat.compact(skill.getTPCostBig())), left, top + 11, 0xFFD700);
            // The hover area is the whole row, 260 wide by 24 high, not just the text.
            if (mouseY >= top && mouseY < top + ROW_HEIGHT && mouseX >= left && mouseX < left + PANEL_WIDTH) {
                hoveredDescription = skill.getDescription();
            }
        }
        if (hoveredDescription != null && !hoveredDescription.isEmpty()) {
            // The description is used as a translation key and drawn 6 pixels below the 20-high
            // arrows at rowTop(6).
            func_73732_a(this.field_146289_q, StatCollector.func_74838_a(hoveredDescription), center, rowTop(ROWS_PER_PAGE) + 26, 0xCCCCCC);
        }
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }

    private int rowTop(int row) {
        // Centres six rows vertically. With height 240, row 0 starts at 120 - 72 = 48 and each row
        // adds 24, so row 6 starts at 192.
        return this.field_146295_m / 2 - ROWS_PER_PAGE * ROW_HEIGHT / 2 + row * ROW_HEIGHT;
    }

    private int pageCount() {
        // Ceiling division, and an empty list still counts as one page.
        return Math.max(1, (this.skills.size() + ROWS_PER_PAGE - 1) / ROWS_PER_PAGE);
    }

    /** "KAIO" shows as "Kaio". */
    private String masterName() {
        if (this.master == DBCASkill.Master.NONE) return DBCAI18n.localize("Master");
        String name = this.master.name();
        // The first letter is kept and the rest is lowercased in the root locale, so KAIO becomes
        // Kaio and OLD_KAI becomes Old_kai.
        return name.charAt(0) + name.substring(1).toLowerCase(Locale.ROOT);
    }
}
