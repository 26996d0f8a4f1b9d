/*
 * Tests the exact BigInteger story life the mod keeps for CustomNPCs NPCs beside their float
 * health. A fake ModContainer under "customnpcs" is put in the mod list before the game starts,
 * and the player is made ready to fight with release plus large ki and stamina. npc() writes the
 * life into the entity's NBT data under DBCAStoryLife's keys and spawns it, so the join handler
 * reads it back. punch() repeats by hand the order of calls around a hit, so damage counts only
 * after capture, script approval and an exact lookup. Scripts reach the same values through the
 * DBCAApi global object.
 */
package com.zendarel.dbcadditions.integration.customnpcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendarel.dbcadditions.client.DBCAClientStoryLifeCache;
import com.zendarel.dbcadditions.combat.DBCACombatAttackService;
import com.zendarel.dbcadditions.script.DBCAApi;
import com.zendarel.dbcadditions.utils.DBCAKi;
import com.zendarel.dbcadditions.utils.DBCAStamina;

import RalveNor.DragonBC.common.Npcs.EntityDBCEvil;
import RalveNor.JRMCore.JRMCoreH;
import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.ModContainer;
import cpw.mods.fml.common.launcher.SinglePlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.scripted.NpcAPI;

public class DBCAStoryLifeTest {
    private static final BigInteger MAX = new BigInteger("123456789012345678901234");
    private static SinglePlayer game;

    @BeforeClass
    public static void start() throws Exception {
        // Put in the indexed mod list before SinglePlayer.start, so that a lookup of "customnpcs"
        // by mod id during startup finds it.
        Loader.instance().getIndexedModList().put("customnpcs", new ModContainer() {
            public String getModId() { return "customnpcs"; }
            public String getVersion() { return "1.7.10"; }
            public File getSource() { return null; }
        });
        game = SinglePlayer.start(new File("story-life"));
        // a ready fighter: released, with ki and stamina to punch
        JRMCoreH.setByte(100, game.player, "jrmcRelease");
        DBCAKi.setCurKi(game.player, BigInteger.valueOf(1000000), true);
        DBCAStamina.setCurStamina(game.player, BigInteger.valueOf(1000000), true);
    }

    /** A CustomNPCs NPC whose saved data holds a story life joins the world (EntityJoinWorldEvent). */
    private static EntityCustomNpc npc(String current, String maximum, boolean deathHandled) {
        EntityCustomNpc npc = new EntityCustomNpc(game.server.func_71218_a(0));
        NBTTagCompound data = npc.getEntityData();
        data.func_74757_a(DBCAStoryLife.MANAGED_KEY, true);
        data.func_74778_a(DBCAStoryLife.CURRENT_KEY, current);
        data.func_74778_a(DBCAStoryLife.MAXIMUM_KEY, maximum);
        data.func_74757_a(DBCAStoryLife.DEATH_HANDLED_KEY, deathHandled);
        game.server.func_71218_a(0).func_72838_d(npc);
        // Running the game once lets the join event read the NBT keys before the test checks the
        // NPC.
        game.run("");
        return npc;
    }

    /**
     * The player's punch, with what MixinEntityNPCInterfaceStoryLife adds around CustomNPCs'
     * attackEntityFrom: capture at the resistance call, the exact value handed to the script event
     * and approved for the native hit, exact story damage at its return.
     */
    private static void punch(EntityCustomNpc npc, float amount) {
        DamageSource source = DamageSource.func_76365_a(game.player);
        float result = npc.stats.resistances.applyResistance(source, amount);
        // The captured fraction is 2 minus playermelee, floored at 0. With playermelee 1.25 that
        // gives 0.75, which is the 75 % the second test expects.
        DBCACustomNpcDamageValidation.capture(npc, source, game.player, Math.max(0F, 2F - npc.stats.resistances.playermelee));
        DBCACustomNpcDamageValidation.approveCurrent(DBCACustomNpcDamageValidation.prepareForScripts(npc, source, result));
        boolean hit = npc.func_70097_a(source, amount);
        BigInteger exact = DBCACustomNpcDamageValidation.exactApproved(npc, source, result);
        DBCACustomNpcDamageValidation.clearCurrent();
        // Story damage applies only when the native hit landed, the resisted amount is positive
        // and an approved exact value exists. If the native hit already killed the NPC, the exact
        // life is set to zero instead.
        if (hit && result > 0F && exact != null && exact.signum() > 0) {
            if (!npc.func_70089_S() || npc.func_110143_aJ() <= 0F) DBCAStoryLife.setCurrent(npc, BigInteger.ZERO);
            else DBCAStoryLife.damage(npc, source, exact);
        }
        game.run("");
    }

    @Test
    public void joiningTheWorldRestoresTheExactLifeAndShowsIt() {
        EntityCustomNpc npc = npc("23456789012345678901234", MAX.toString(), false);
        assertEquals(new BigInteger("23456789012345678901234"), DBCAStoryLife.getCurrent(npc));
        assertEquals(MAX, DBCAStoryLife.getMaximum(npc));
        // The displayed float health is the BigInteger turned into a float, so
        // 123456789012345678901234 shows as 1.2345679E23F.
        assertEquals(1.2345679E23F, npc.func_110138_aP(), 0F);
        assertEquals(2.3456789E22F, npc.func_110143_aJ(), 0F);
        assertEquals(MAX, DBCAClientStoryLifeCache.get(npc.func_110124_au()).maximum);

        // Life 0 with the death already handled: joining drops the NPC from management instead of
        // restoring it.
        EntityCustomNpc revived = npc("0", "500", true);
        assertFalse("a stale death is forgotten", DBCAStoryLife.isManaged(revived));
    }

    @Test
    public void aPlayersPunchTakesExactLifeThroughTheNpcsResistance() {
        EntityCustomNpc npc = npc(MAX.toString(), MAX.toString(), false);
        npc.stats.resistances.playermelee = 1.25F; // takes 75 %
        BigInteger attack = DBCACombatAttackService.attackFor(game.player, npc, DamageSource.func_76365_a(game.player)).damage;
        assertTrue(attack.signum() > 0);
        // The expected loss is 75 % of the attack rounded up, computed as (attack x 3 + 3) / 4.
        // For an attack of 10 that is 33 / 4 = 8.
        BigInteger taken = attack.multiply(BigInteger.valueOf(3)).add(BigInteger.valueOf(3)).divide(BigInteger.valueOf(4));
        punch(npc, 5F);
        assertEquals(MAX.subtract(taken), DBCAStoryLife.getCurrent(npc));
        assertEquals(MAX.subtract(taken), DBCAClientStoryLifeCache.get(npc.func_110124_au()).current);

        // With damage disabled the hit does not go through, so punch skips story damage and the
        // life stays where it was.
        npc.stats.resistances.disableDamage = true;
        punch(npc, 5F);
        assertEquals(MAX.subtract(taken), DBCAStoryLife.getCurrent(npc));

        EntityCustomNpc weak = npc("1", "1000", false);
        punch(weak, 5F); // the native hit kills it: its exact life is set to zero
        assertEquals(BigInteger.ZERO, DBCAStoryLife.getCurrent(weak));
        assertFalse("the NPC dies", weak.func_70089_S());
    }

    @Test
    public void scriptsRegenerateTheExactLife() {
        EntityCustomNpc npc = npc("7", MAX.toString(), false);
        DBCAApi api = (DBCAApi) NpcAPI.Instance().getGlobalObjects().get("DBCA");
        assertTrue(api.RegenerateNewHealthPercent(npc.wrappedNPC, 50.0));
        // 50 % of MAX is MAX shifted right by one, which is exact here because MAX is even.
        assertEquals(MAX.shiftRight(1), DBCAStoryLife.getCurrent(npc));
        assertTrue(api.RegenerateNewHealth(npc.wrappedNPC));
        assertEquals(MAX, DBCAStoryLife.getCurrent(npc));
        // The client cache catches up only after a game run, while the server value above changes
        // at once.
        game.run("");
        assertEquals(MAX, DBCAClientStoryLifeCache.get(npc.func_110124_au()).current);

        // A mob with a story life that is no CustomNPC takes its new maximum the same way.
        EntityDBCEvil mob = new EntityDBCEvil(game.server.func_71218_a(0));
        // NewMaxHealth takes the maximum as a decimal string, and GetNewMaxHealth returns it in
        // the same form.
        DBCAStoryLife.setMaximum(mob, BigInteger.valueOf(1000), true);
        assertTrue(api.NewMaxHealth(mob, "5000"));
        assertEquals("5000", api.GetNewMaxHealth(mob));
    }
}
