/*
 * Starts a single-player game and presses the absorb key by its key code, then checks the chat and
 * absorption state after a tick. The player moves from not being a Bio-Android, to one with no
 * target nearby, to one with a mob close by.
 */
package com.zendarel.dbcadditions.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.DBCAKeys;
import com.zendarel.dbcadditions.data.ability.DBCAAbilities;

import cpw.mods.fml.common.launcher.SinglePlayer;

import java.io.File;
import java.util.List;

import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.monster.EntityMob;

import org.junit.BeforeClass;
import org.junit.Test;

/** The absorption key (G), read on the client player's update and answered by the server. */
public class AbsorbKeyTest {
    private static SinglePlayer game;

    @BeforeClass
    public static void start() throws Exception {
        game = SinglePlayer.start(new File("absorb-key"));
    }

    private static List<String> pressG() {
        // A press followed by a release still leaves one press counted for the next client update
        // to read.
        KeyBinding.func_74510_a(DBCAKeys.ABSORB.func_151463_i(), true);
        KeyBinding.func_74510_a(DBCAKeys.ABSORB.func_151463_i(), false);
        return game.run("");
    }

    @Test
    public void absorbKeyStartsAbsorptionOnTheNearestMobForABioAndroid() {
        List<String> chat = pressG();
        assertTrue(chat.toString(), chat.contains("Absorption is only available to Bio-Androids."));

        JRMCoreH.setByte(6, game.player, "jrmcRace");
        chat = pressG();
        assertTrue(chat.toString(), chat.get(0).startsWith("Could not absorb"));

        EntityMob mob = new EntityMob(game.player.field_70170_p) {};
        // Placed 3 blocks along x from the player, near enough to become the target.
        mob.func_70107_b(game.player.field_70165_t + 3, game.player.field_70163_u, game.player.field_70161_v);
        game.player.field_70170_p.func_72838_d(mob);
        chat = pressG();
        assertTrue(chat.toString(), DBCAAbilities.isAbsorbing(game.player));
        // AbsorbingMap is keyed by player name and stores the target's entity id.
        assertEquals(mob.func_145782_y(), DBCAAbilities.AbsorbingMap.get("Player").target);
    }
}
