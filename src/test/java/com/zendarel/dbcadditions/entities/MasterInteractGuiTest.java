/*
 * Writes a custom forms file naming three masters, starts a single-player game from that directory
 * and makes the client player interact with each master spawned in the client world. The talk
 * screen each one opens is checked through its buttons. A last interaction on the server side must
 * open neither a screen nor a container.
 */
package com.zendarel.dbcadditions.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zendarel.dbcadditions.client.gui.DBCATalk;

import cpw.mods.fml.common.launcher.SinglePlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.Entity;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/** A master's interaction opens its talk GUI id: a screen on the client, no container on the server. */
public class MasterInteractGuiTest {
    private static SinglePlayer game;

    @BeforeClass
    public static void start() throws Exception {
        File dir = new File("master-interact");
        // Written before the game starts so the forms are read at load; kai_fusion is limited to
        // SAI, which is why Kibito's button differs for this player.
        FileUtils.writeStringToFile(new File(dir, "config/dbcadditions_custom_forms.json"),
                "[{\"name\":\"destroyer\",\"master\":\"BEERUS\",\"skillName\":\"destroyer_skill\"},"
                        + "{\"name\":\"kai_fusion\",\"races\":\"SAI\",\"master\":\"KIBITO\",\"skillName\":\"kai_skill\"},"
                        + "{\"name\":\"elder_unlock\",\"master\":\"OLD_KAI\",\"skillName\":\"elder_skill\"}]",
                "UTF-8");
        game = SinglePlayer.start(dir);
    }

    private static <T extends Entity> T inClientWorld(T master) {
        // Closes any open screen first, so talkButtons sees only the screen this interaction
        // opened.
        game.mc.func_147108_a(null);
        game.mc.field_71441_e.func_72838_d(master);
        return master;
    }

    /** The Learn buttons of the talk screen that the interaction opened. */
    private static List<?> talkButtons() throws Exception {
        GuiScreen screen = game.mc.field_71462_r;
        assertTrue(String.valueOf(screen), screen instanceof DBCATalk);
        // field_146292_n is read by reflection, with access forced.
        Field f = GuiScreen.class.getDeclaredField("field_146292_n");
        f.setAccessible(true);
        return (List<?>) f.get(screen);
    }

    @Test
    public void eachMasterOpensItsOwnTalkScreen() throws Exception {
        // Beerus (25) and Old Kai (201) teach their skills; Kibito (200) shows his Saiyan skill as
        // closed to a Human.
        assertTrue(inClientWorld(new MasterBeerus(game.mc.field_71441_e)).func_70085_c(game.mc.field_71439_g));
        List<?> beerus = talkButtons();
        assertEquals(1, beerus.size());
        assertEquals("Learn", ((GuiButton) beerus.get(0)).field_146126_j);
        assertTrue(inClientWorld(new MasterKibito(game.mc.field_71441_e)).func_70085_c(game.mc.field_71439_g));
        List<?> kibito = talkButtons();
        assertEquals(1, kibito.size());
        assertEquals("Wrong race", ((GuiButton) kibito.get(0)).field_146126_j);
        // The closed skill's button also has field_146124_l set to false.
        assertFalse(((GuiButton) kibito.get(0)).field_146124_l);
        assertTrue(inClientWorld(new MasterOldKai(game.mc.field_71441_e)).func_70085_c(game.mc.field_71439_g));
        assertEquals("Learn", ((GuiButton) talkButtons().get(0)).field_146126_j);

        // The server's copy of the interaction opens nothing: talk GUIs have no container.
        game.mc.func_147108_a(null);
        MasterKibito onServer = new MasterKibito(game.player.field_70170_p);
        game.player.field_70170_p.func_72838_d(onServer);
        assertTrue(onServer.func_70085_c(game.player));
        // The two container fields still hold the same object, so no new container was opened.
        assertSame(game.player.field_71069_bz, game.player.field_71070_bA);
        assertNull(game.mc.field_71462_r);
    }
}
