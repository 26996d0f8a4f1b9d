/*
 * Starts one single-player game whose config defines a destroyer form mastered by BEERUS with a TP
 * cost of 3000. The test spawns a MasterBeerus and interacts with it to open DBCATalk, then
 * presses the screen's only button through the screen's own click handler. Each click is followed
 * by game.run("") before the learned skill, the TP balance and the button are read. The two
 * helpers here are reused by FormWheelSelectTest.
 */
package com.zendarel.dbcadditions.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zendarel.dbcadditions.data.skills.DBCASkills;
import com.zendarel.dbcadditions.entities.MasterBeerus;
import com.zendarel.dbcadditions.utils.DBCATp;
import com.zendarel.dbcadditions.utils.DataUtils;

import cpw.mods.fml.common.launcher.SinglePlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.List;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/** Beerus's talk screen (GUI 25): its Learn button sends DBUPacketLearnSkill and follows the sync. */
public class DBCATalkLearnTest {
    private static SinglePlayer game;

    @BeforeClass
    public static void start() throws Exception {
        // The custom form file must be written before SinglePlayer.start, so the form already
        // exists when the game loads its config.
        File dir = new File("talk-learn");
        FileUtils.writeStringToFile(new File(dir, "config/dbcadditions_custom_forms.json"),
                "[{\"name\":\"destroyer\",\"displayName\":\"Destroyer\",\"master\":\"BEERUS\","
                        + "\"skillName\":\"destroyer_skill\",\"tpCostBig\":\"3000\"}]", "UTF-8");
        game = SinglePlayer.start(dir);
    }

    static List<?> buttons(GuiScreen screen) throws Exception {
        // Reads the screen's button list reflectively by its runtime field name, because the field
        // is not public on GuiScreen.
        Field f = GuiScreen.class.getDeclaredField("field_146292_n");
        f.setAccessible(true);
        return (List<?>) f.get(screen);
    }

    /** What the game does when a button is clicked. */
    static void click(GuiScreen screen, GuiButton button) throws Exception {
        // getDeclaredMethod searches only the screen's own class, so this works only for screens
        // that declare the click handler themselves.
        Method m = screen.getClass().getDeclaredMethod("func_146284_a", GuiButton.class);
        m.setAccessible(true);
        m.invoke(screen, button);
    }

    @Test
    public void learnButtonTeachesTheMastersSkillForItsTpCost() throws Exception {
        MasterBeerus beerus = new MasterBeerus(game.mc.field_71441_e);
        game.mc.field_71441_e.func_72838_d(beerus);
        // The interaction must succeed and leave DBCATalk as the current screen, which the cast on
        // the next line relies on.
        assertTrue(beerus.func_70085_c(game.mc.field_71439_g));
        DBCATalk talk = (DBCATalk) game.mc.field_71462_r;
        List<?> rows = buttons(talk);
        assertEquals(1, rows.size());
        GuiButton learn = (GuiButton) rows.get(0);
        assertEquals("Learn", learn.field_146126_j);

        // Without the TP the server refuses and nothing changes.
        click(talk, learn);
        game.run("");
        // An empty skill code means the refused learn stored nothing.
        assertEquals("", DataUtils.getDBCASkills(game.player));

        // 5000 TP covers the cost of 3000 and leaves the 2000 checked below.
        game.run("/dbcatp add 5000");
        click(talk, learn);
        game.run("");
        int skill = DBCASkills.getSkillByCode(DataUtils.getDBCASkills(game.player)).getID();
        assertEquals("destroyer_skill", DBCASkills.getSkill(skill).getName());
        assertEquals(BigInteger.valueOf(2000), DBCATp.getBig(game.player));
        // The label and the enabled flag are checked only after one screen update, which is when
        // they pick up the synced skill.
        talk.func_73876_c();
        assertEquals("Learned", learn.field_146126_j);
        assertFalse(learn.field_146124_l);
    }
}
