/*
 * Runs /dbcamspawn in one game and finds what it spawned by comparing world 0's entity list before
 * and after. The success test checks the exact story life kept by DBCAStoryLife, the life and
 * attack strings in the spawn NBT, and the spawn point relative to the player. The error test
 * checks each refusal and that the entity list is unchanged, including for a console sender, which
 * is answered with player not found.
 */
package com.zendarel.dbcadditions.command;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendarel.dbcadditions.entities.MasterBeerus;
import com.zendarel.dbcadditions.integration.customnpcs.DBCAStoryLife;

import cpw.mods.fml.common.launcher.SinglePlayer;
import net.minecraft.command.ICommandSender;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.IChatComponent;

public class DBCAMobSpawnCommandTest {
    private static SinglePlayer game;

    @BeforeClass
    public static void start() throws Exception {
        game = SinglePlayer.start(new File("mob-spawn"));
    }

    private static List<Object> entities() {
        // The list is copied so that later spawns cannot change a snapshot already taken as the
        // before state.
        return new ArrayList<Object>(game.server.func_71218_a(0).field_72996_f);
    }

    @Test
    public void spawnsARegisteredEntityWithAnExactLifeAhead() {
        // This position fixes the spawn point checked below.
        game.player.func_70107_b(10, 64, 20);
        List<Object> before = entities();
        assertEquals(Arrays.asList("Spawned dbcadditions.MasterBeerus with 123Sx 456Qi max life. Sense Ki shows the exact value."),
                game.run("/dbcamspawn masterbeerus 123456789012345678901234 7T"));
        List<Object> added = entities();
        // This leaves only the entities that appeared during the command.
        added.removeAll(before);
        assertEquals(1, added.size());
        MasterBeerus beerus = (MasterBeerus) added.get(0);
        BigInteger life = new BigInteger("123456789012345678901234");
        assertEquals(life, DBCAStoryLife.getMaximum(beerus));
        assertEquals(life, DBCAStoryLife.getCurrent(beerus));
        NBTTagCompound data = beerus.getEntityData();
        // Life and attack are stored as decimal strings, so values beyond the range of a long keep
        // every digit.
        assertEquals("123456789012345678901234", data.func_74779_i("jrmcSpawnInitiatedCHPB"));
        assertEquals("7000000000000", data.func_74779_i("jrmcSpawnInitiatedCATB"));
        // three blocks along the player's look (yaw 0 looks along +z), half a block up
        assertEquals(10.0, beerus.field_70165_t, 1e-6);
        assertEquals(64.5, beerus.field_70163_u, 1e-6);
        assertEquals(23.0, beerus.field_70161_v, 1e-6);
    }

    @Test
    public void errorsAnswerAndSpawnNothing() {
        List<Object> before = entities();
        // Each pair is a command and its single reply. The cases cover a missing health, an
        // unknown name, non-numeric and non-positive values, a negative attack, and a registered
        // entity that can't be created.
        String[][] cases = {
                {"/dbcamspawn MasterBeerus", "/dbcamspawn <entity> <health> [attack]"},
                {"/dbcamspawn Frieza 5", "Unknown entity 'Frieza'. Use a registered name or tab completion."},
                {"/dbcamspawn MasterBeerus 5x", "'5x' is not a valid value."},
                {"/dbcamspawn MasterBeerus 0", "Value must be positive."},
                {"/dbcamspawn MasterBeerus 5 -1", "Value must be positive."},
                {"/dbcamspawn AuraEntity 5", "Entity 'dbcadditions.AuraEntity' could not be created."}};
        for (String[] c : cases) assertEquals(c[0], Arrays.asList(c[1]), game.run(c[0]));
        final List<String> console = new ArrayList<String>();
        ICommandSender server = new ICommandSender() {
            public String func_70005_c_() { return "Server"; }
            public void func_145747_a(IChatComponent message) { console.add(message.func_150260_c()); }
            public boolean func_70003_b(int level, String command) { return true; }
        };
        game.server.func_71187_D().func_71556_a(server, "/dbcamspawn MasterBeerus 5");
        assertEquals(Arrays.asList("\u00a7ccommands.generic.player.notFound"), console);
        // None of the refused commands added an entity.
        assertEquals(before, entities());
    }
}
