/*
 * Runs learning, upgrading and removing a custom skill through the real packet path against one
 * shared single-player game. start() writes the custom forms file before the game starts, then
 * finds the resulting skill by code "ac". send() posts a packet to the server and runs the game
 * once. assertState then compares TP on the server player and the skills string on both the server
 * and the client player, so a sync that never reached the client shows as a mismatch. Each test
 * sets race, TP and skills first, because the game and skill outlive a single test.
 */
package com.zendarel.dbcadditions.packets;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendarel.dbcadditions.data.DBCAPlayer;
import com.zendarel.dbcadditions.data.skills.DBCASkill;
import com.zendarel.dbcadditions.data.skills.DBCASkills;
import com.zendarel.dbcadditions.utils.DBCATp;
import com.zendarel.dbcadditions.utils.DataUtils;

import RalveNor.JRMCore.JRMCoreH;
import cpw.mods.fml.common.launcher.SinglePlayer;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import net.minecraft.entity.player.EntityPlayer;

/**
 * Learning, upgrading and removing a custom skill: the client's packets, the server's TP, the
 * skills sync back to the client. The skill comes from the server's custom forms file: a Human
 * skill of three levels at 1000 TP a level.
 */
public class DBUPacketLearnSkillTest {
    private static SinglePlayer game;
    private static DBCASkill skill;

    @BeforeClass
    public static void start() throws Exception {
        // Written before SinglePlayer.start so the game starts with the custom skill already
        // defined.
        File config = new File("learn-skill/config");
        config.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(config, "dbcadditions_custom_forms.json"));
        out.write("[{\"name\":\"kaio_boost\",\"races\":\"HUM\",\"maxLevel\":3,\"tpCostBig\":\"1000\"}]".getBytes("UTF-8"));
        out.close();
        game = SinglePlayer.start(new File("learn-skill"));
        // The lookup relies on "ac" being the code the file's only entry is given; the cost check
        // fails early if it is not.
        skill = DBCASkills.getSkillByCode("ac");
        assertEquals(BigInteger.valueOf(1000), skill.getTPCostBig());
    }

    private static void send(IMessage packet) {
        DBUPackets.sendToServer(packet);
        game.run("");
    }

    private static void assertState(long tp, String skills) {
        EntityPlayer client = game.mc.field_71439_g;
        assertEquals(BigInteger.valueOf(tp), DBCATp.getBig(game.player));
        assertEquals(skills, DataUtils.getDBCASkills(game.player));
        assertEquals(skills, DataUtils.getDBCASkills(client));
    }

    @Test
    public void learnsUpgradesAndRemovesASkillForTp() {
        JRMCoreH.setByte(0, game.player, "jrmcRace");
        DBCAPlayer data = DBCAPlayer.get(game.player);
        // Skills are kept as comma-separated code-plus-level entries. "zz4" is there to show that
        // learning appends without touching unrelated entries.
        data.Skills = "ab0,zz4";
        data.saveNBTData();
        DBCATp.setBig(game.player, BigInteger.valueOf(5000), true);
        send(new DBUPacketLearnSkill(skill.getID()));
        // Learning takes 1000 TP and adds the skill at level 0 at the end: 5000 → 4000.
        assertState(4000, "ab0,zz4,ac0");
        send(new DBUPacketUpgradeSkill(skill.getID()));
        // The first upgrade costs 2000, twice the learn cost, and raises the level to 1: 4000 →
        // 2000.
        assertState(2000, "ab0,zz4,ac1");
        send(new DBUPacketUpgradeSkill(skill.getID()));
        // The second upgrade is refused with 2000 TP left; TP and level stay as they were.
        assertState(2000, "ab0,zz4,ac1");
        send(new DBUPacketRemoveSkill(skill.getID()));
        // Removing drops the entry and gives no TP back.
        assertState(2000, "ab0,zz4");
    }

    @Test
    public void refusesShortTpOtherRacesAndUnknownSkills() {
        JRMCoreH.setByte(0, game.player, "jrmcRace");
        DBCAPlayer.get(game.player).clearSkills();
        // 999 TP is one under the 1000 cost, so learning is refused. Upgrading a skill not yet
        // learned changes nothing either.
        DBCATp.setBig(game.player, BigInteger.valueOf(999), true);
        send(new DBUPacketLearnSkill(skill.getID()));
        send(new DBUPacketUpgradeSkill(skill.getID()));
        assertEquals(BigInteger.valueOf(999), DBCATp.getBig(game.player));
        assertEquals("", DataUtils.getDBCASkills(game.player));
        // Byte 1 is refused where byte 0 was accepted, since the skill's races name only HUM.
        JRMCoreH.setByte(1, game.player, "jrmcRace");
        DBCATp.setBig(game.player, BigInteger.valueOf(5000), true);
        send(new DBUPacketLearnSkill(skill.getID()));
        // An id no skill has and a negative id are both ignored without spending TP.
        send(new DBUPacketLearnSkill(99));
        send(new DBUPacketLearnSkill(-1));
        assertEquals(BigInteger.valueOf(5000), DBCATp.getBig(game.player));
        assertEquals("", DataUtils.getDBCASkills(game.player));
    }
}
