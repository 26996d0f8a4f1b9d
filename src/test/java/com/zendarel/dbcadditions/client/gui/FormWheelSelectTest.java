/*
 * Starts a game with one custom form, Crimson, whose skill costs 0 TP, and learns that skill by
 * sending DBUPacketLearnSkill directly. It then opens DBAGuiFormWheel as the current screen and
 * presses buttons with DBCATalkLearnTest's helpers. The server-side DBCAPlayer is checked first
 * for the selected form item and the entered custom form, then for the cleared selection after the
 * base button. Both steps share one test because the second depends on the selection made by the
 * first.
 */
package com.zendarel.dbcadditions.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zendarel.dbcadditions.data.DBCAPlayer;
import com.zendarel.dbcadditions.data.forms.FormItem;
import com.zendarel.dbcadditions.data.forms.FormItemsDBA;
import com.zendarel.dbcadditions.data.skills.DBCASkill;
import com.zendarel.dbcadditions.data.skills.DBCASkills;
import com.zendarel.dbcadditions.packets.DBUPacketLearnSkill;
import com.zendarel.dbcadditions.packets.DBUPackets;

import cpw.mods.fml.common.launcher.SinglePlayer;

import java.io.File;
import java.util.List;

import net.minecraft.client.gui.GuiButton;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/** The form wheel, opened as the action wheel opens it: a choice reaches the server and is applied. */
public class FormWheelSelectTest {
    private static SinglePlayer game;

    @BeforeClass
    public static void start() throws Exception {
        File dir = new File("form-wheel-select");
        FileUtils.writeStringToFile(new File(dir, "config/dbcadditions_custom_forms.json"),
                "[{\"name\":\"crimson\",\"displayName\":\"Crimson\",\"skillName\":\"crimson_skill\",\"tpCostBig\":\"0\"}]",
                "UTF-8");
        game = SinglePlayer.start(dir);
    }

    private static DBAGuiFormWheel openWheel() {
        // The wheel is set as the current screen and then read back, so the test works on the
        // instance the game actually shows.
        game.mc.func_147108_a(new DBAGuiFormWheel());
        return (DBAGuiFormWheel) game.mc.field_71462_r;
    }

    private static GuiButton button(DBAGuiFormWheel wheel, int id) throws Exception {
        // Buttons are matched by id rather than by position, and a missing id fails the test with
        // that id in the message.
        for (Object b : DBCATalkLearnTest.buttons(wheel)) if (((GuiButton) b).field_146127_k == id) return (GuiButton) b;
        throw new AssertionError("no button " + id);
    }

    @Test
    public void choosingAFormSelectsAndEntersItOnTheServerAndBaseClearsTheSelection() throws Exception {
        DBCASkill skill = null;
        // If no skill is named crimson_skill, skill stays null and the next line throws.
        for (DBCASkill s : DBCASkills.getAllSkills()) if (s.getName().equals("crimson_skill")) skill = s;
        DBUPackets.sendToServer(new DBUPacketLearnSkill(skill.getID()));
        game.run("");

        DBAGuiFormWheel wheel = openWheel();
        GuiButton crimson = button(wheel, 0);
        // The custom form's label is its display name followed by an Additions tag after a
        // formatting code.
        assertEquals("Crimson \u00a77[Additions]", crimson.field_146126_j);
        DBCATalkLearnTest.click(wheel, crimson);
        // Choosing a form closes the wheel, leaving no current screen.
        assertNull(game.mc.field_71462_r);
        game.run("");
        FormItem item = null;
        // The matching FormItem is the custom one displayed as Crimson. selectedForm holds the
        // item's ID, while DBAForm holds the ID of the custom form itself.
        for (FormItem i : FormItemsDBA.FormItems) if (i.isCustomForm() && "Crimson".equals(i.getDisplayName())) item = i;
        DBCAPlayer server = DBCAPlayer.get(game.player);
        assertEquals(item.getID(), server.selectedForm);
        assertEquals(item.getCustomForm().getID(), server.DBAForm);

        wheel = openWheel();
        // After selection, the chosen form's label starts with a formatting prefix that marks it.
        assertTrue(button(wheel, 0).field_146126_j.startsWith("\u00a7a"));
        // Pressing button 100000, the base choice, resets selectedForm on the server to -1.
        DBCATalkLearnTest.click(wheel, button(wheel, 100000));
        game.run("");
        assertEquals(-1, DBCAPlayer.get(game.player).selectedForm);
    }
}
