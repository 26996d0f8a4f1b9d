/*
 * Tests /dbcahair copy, paste and reset against the pres NBT compound that JRMCoreH.nbt returns
 * for the operator player. Its HairColorA, B, C and N keys hold the four colour groups. A second
 * player, Steve, is added at startup only to show that copies are kept per target. The tests share
 * one game, so each one writes the groups it needs with hair before running a command.
 */
package com.zendarel.dbcadditions.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

import com.mojang.authlib.GameProfile;

import RalveNor.JRMCore.JRMCoreH;
import cpw.mods.fml.common.launcher.SinglePlayer;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.WorldServer;

public class DBCAHairCommandTest {
    /**
     * The key order matches the order of hair's arguments and the A, B, C, N order in every reply.
     */
    private static final String[] GROUPS = {"HairColorA", "HairColorB", "HairColorC", "HairColorN"};
    private static SinglePlayer game;

    @BeforeClass
    public static void start() throws Exception {
        game = SinglePlayer.start(new File("hair-command"));
        WorldServer world = game.server.func_71218_a(0);
        EntityPlayerMP steve = new EntityPlayerMP(game.server, world, new GameProfile(UUID.randomUUID(), "Steve"));
        game.server.func_71203_ab().field_72404_b.add(steve);
        world.func_72838_d(steve);
    }

    /** Writes the player's JRMCore hair colour groups; -1 leaves a group unset (default). */
    private static NBTTagCompound hair(int a, int b, int c, int n) {
        NBTTagCompound pres = JRMCoreH.nbt(game.player, "pres");
        int[] colors = {a, b, c, n};
        for (int i = 0; i < 4; i++) {
            // A negative colour removes the key, and the commands report a missing key as default.
            if (colors[i] < 0) pres.func_82580_o(GROUPS[i]);
            else pres.func_74768_a(GROUPS[i], colors[i]);
        }
        return pres;
    }

    @Test
    public void copyReportsTheColoursAndLeavesThemAlone() {
        NBTTagCompound pres = hair(0xFF8800, -1, 0x00FF00, -1);
        // Each set group is shown in hex twice, around a #, and a missing key is shown as default.
        assertEquals(Arrays.asList("Copied hair colors from Player: A=FF8800#FF8800, B=default, C=00FF00#00FF00, N=default"),
                game.run("/dbcahair copy"));
        assertEquals(0xFF8800, pres.func_74762_e("HairColorA"));
        assertFalse(pres.func_74764_b("HairColorB"));
    }

    @Test
    public void pasteRestoresTheCopiedColoursOntoTheSamePlayer() {
        hair(0x112233, -1, 0x445566, 0x778899);
        game.run("/dbcahair copy Player");
        NBTTagCompound pres = hair(0xABCDEF, 0x010203, -1, 0x778899);
        // Paste restores A and C, removes B because it was default when copied, and leaves N at
        // 778899.
        assertEquals(Arrays.asList("Pasted hair colors to Player: A=112233#112233, B=default, C=445566#445566, N=778899#778899"),
                game.run("/dbcahair paste"));
        assertEquals(0x112233, pres.func_74762_e("HairColorA"));
        assertFalse("a group copied as default is removed", pres.func_74764_b("HairColorB"));
        assertEquals(0x445566, pres.func_74762_e("HairColorC"));
    }

    @Test
    public void resetRemovesEveryGroup() {
        NBTTagCompound pres = hair(1, 2, 3, 4);
        // Reset removes all four keys rather than writing any value.
        assertEquals(Arrays.asList("Reset all hair color groups for Player"), game.run("/dbcahair reset"));
        for (String g : GROUPS) assertFalse(g, pres.func_74764_b(g));
    }

    @Test
    public void errorsAnswer() {
        // Player has a copy at this point, so the paste failure below comes from Steve having
        // none.
        game.run("/dbcahair copy");
        String usage = "/dbcahair <copy|paste|reset> [player]";
        assertEquals(Arrays.asList(usage), game.run("/dbcahair"));
        assertEquals(Arrays.asList(usage), game.run("/dbcahair dye"));
        assertEquals(Arrays.asList("That player cannot be found"), game.run("/dbcahair copy Nobody"));
        assertEquals("the clipboard is kept per target",
                Arrays.asList("No hair colors copied for Steve. Use /dbcahair copy first."), game.run("/dbcahair paste Steve"));
        final List<String> console = new ArrayList<String>();
        // A non-player sender whose permission check always answers true and which collects its
        // messages acts as the console.
        ICommandSender server = new ICommandSender() {
            public String func_70005_c_() { return "Server"; }
            public void func_145747_a(IChatComponent message) { console.add(message.func_150260_c()); }
            public boolean func_70003_b(int level, String command) { return true; }
        };
        // The command is sent through the server's command manager directly, so this sender runs
        // it rather than the player.
        game.server.func_71187_D().func_71556_a(server, "/dbcahair reset");
        assertEquals(Arrays.asList("\u00a7cYou must specify a player when running from console."), console);
    }
}
