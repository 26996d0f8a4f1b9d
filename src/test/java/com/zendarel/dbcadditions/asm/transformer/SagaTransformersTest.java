package com.zendarel.dbcadditions.asm.transformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;

import com.zendarel.dbcadditions.integration.customnpcs.DBCAStoryLife;
import com.zendarel.dbcadditions.utils.DBCATp;

import cpw.mods.fml.common.launcher.SinglePlayer;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;
import RalveNor.DragonBC.common.Npcs.EntityDBC;
import RalveNor.JRMCore.JRMCoreH;

import org.junit.BeforeClass;
import org.junit.Test;
import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class SagaTransformersTest implements Opcodes {
    private static final String S = "Ljava/lang/String;";
    private static final String SB = "java/lang/StringBuilder";
    private static final String APPEND_I = SB + ".append(I)L" + SB + ";";
    private static final String HELPER = "RalveNor/JRMCore/server/JGEntityHelper";
    private static final String MOB = "Lnet/minecraft/entity/EntityLivingBase;";
    private static EntityPlayer player;

    @BeforeClass
    public static void start() throws Exception {
        player = SinglePlayer.start(new File("saga-transformers")).player;
    }

    /** A saga NPC that records the target it is given. */
    public static class SagaMob extends EntityDBC {
        EntityLivingBase target;
        public SagaMob(World world) { super(world); }
        @Override public void func_70624_b(EntityLivingBase t) { target = t; }
    }

    /** list.add(new StringBuilder()<appends>.toString()), then the rest of the code. */
    private static Object[] text(Object[] appends, Object... rest) {
        ArrayList<Object> code = new ArrayList<Object>(Arrays.<Object>asList(ALOAD, 0, NEW, SB, DUP, INVOKESPECIAL, SB + ".<init>()V"));
        code.addAll(Arrays.asList(appends));
        code.addAll(Arrays.<Object>asList(INVOKEVIRTUAL, SB + ".toString()" + S, INVOKEVIRTUAL, "java/util/ArrayList.add(Ljava/lang/Object;)Z", POP));
        code.addAll(Arrays.asList(rest));
        return code.toArray();
    }

    /**
     * JGEntityHelper.spawcha(player, world, kind, hp, attack, attack2, name, x, y, z, gm): the mob
     * (field mob) in local 14, setAttributes(mob, hp, attack, attack2, name, gm), which keeps the hp
     * it is given in the field seen, then JRMCoreHDBC.ifEvilDBCnpcs(mob, player).
     */
    private static Class<?> spawcha(IClassTransformer t, EntityLivingBase mob, String hp) throws Exception {
        String set = "(" + MOB + S + S + S + S + "I)V";
        Asm a = new Asm(HELPER, "java/lang/Object").field("mob", MOB, true).field("seen", S, true)
                .method(true, "setAttributes", set, ALOAD, 1, PUTSTATIC, HELPER + ".seen:" + S, RETURN)
                .method(true, "spawcha", "(Lnet/minecraft/entity/player/EntityPlayer;Lnet/minecraft/world/World;" + S + S + S + S + S + "DDDI)V",
                        GETSTATIC, HELPER + ".mob:" + MOB, ASTORE, 14, ALOAD, 14, ALOAD, 3, ALOAD, 4, ALOAD, 5, ALOAD, 6, ILOAD, 13,
                        INVOKESTATIC, HELPER + ".setAttributes" + set, ALOAD, 14, ALOAD, 0, INVOKESTATIC,
                        "RalveNor/JRMCore/JRMCoreHDBC.ifEvilDBCnpcs(Lnet/minecraft/entity/Entity;Lnet/minecraft/entity/player/EntityPlayer;)V", RETURN);
        Class<?> c = Asm.load(t.transform(a.dotted(), a.dotted(), a.bytes()));
        c.getField("mob").set(null, mob);
        Asm.named(c, "spawcha").invoke(null, player, null, "", hp, "123", "x", "Cell", 0d, 0d, 0d, 1);
        return c;
    }

    @Test
    public void sagaMissionTextAndFixRewardKeepAmountsBeyondInt() throws Exception {
        // JRMCoreMm.missionRewardTP2(list, a, b) adds "" + b * a three times.
        Object[] product = {ILOAD, 2, ILOAD, 1, IMUL, INVOKEVIRTUAL, APPEND_I};
        Asm mm = new Asm("RalveNor/JRMCore/JRMCoreMm", "java/lang/Object").method(true, "missionRewardTP2", "(Ljava/util/ArrayList;II)I",
                text(product, text(product, text(product, ICONST_0, IRETURN))));
        Class<?> c = Asm.load(new SagaTpFixLongTransformer().transform(mm.dotted(), mm.dotted(), mm.bytes()));
        ArrayList<String> text = new ArrayList<String>();
        Asm.named(c, "missionRewardTP2").invoke(null, text, 50000, 50000);
        assertEquals(Arrays.asList("2500000000", "2500000000", "2500000000"), text);

        // JRMCorePacHanS.handleData2(kind, data, player): for "fix", tpalgn(player, (int) parse(data[2]), 5).
        Label end = new Label();
        Asm s = new Asm("RalveNor/JRMCore/JRMCorePacHanS", "java/lang/Object", "()V")
                .method(false, "handleData2", "(" + S + S + "Lnet/minecraft/entity/player/EntityPlayer;)V", ALOAD, 1, LDC, "fix",
                        INVOKEVIRTUAL, "java/lang/String.equals(Ljava/lang/Object;)Z", IFEQ, end, ALOAD, 2, LDC, ";",
                        INVOKEVIRTUAL, "java/lang/String.split(" + S + ")[" + S, ASTORE, 36, ALOAD, 36, ICONST_2, AALOAD,
                        INVOKESTATIC, "java/lang/Double.parseDouble(" + S + ")D", DSTORE, 38, ICONST_5, ISTORE, 12, ALOAD, 3, DLOAD, 38, D2I,
                        ILOAD, 12, INVOKESTATIC, "RalveNor/JRMCore/JRMCoreH.tpalgn(Lnet/minecraft/entity/player/EntityPlayer;II)V", end, RETURN);
        Object handler = Asm.load(new SagaTpFixLongTransformer().transform(s.dotted(), s.dotted(), s.bytes())).newInstance();
        JRMCoreH.setInt(100, player, "jrmcTpint");
        Asm.named(handler.getClass(), "handleData2").invoke(handler, "fix", "saga;1;-50", player);
        assertEquals("a negative fix reward awards nothing", 100, JRMCoreH.getInt(player, "jrmcTpint"));
        Asm.named(handler.getClass(), "handleData2").invoke(handler, "fix", "saga;1;250.9", player);
        assertEquals(350, JRMCoreH.getInt(player, "jrmcTpint"));
    }

    @Test
    public void sagaNpcGetsItsExactHealthAndMissionTextKeepsFloats() throws Exception {
        // JRMCoreMm.missionKill / missionKillMoreOfSame add "" + (int) f1 + (int) f2.
        Asm mm = new Asm("RalveNor/JRMCore/JRMCoreMm", "java/lang/Object")
                .method(true, "missionKill", "(Ljava/util/ArrayList;" + S + "FF" + S + S + ")V",
                        text(new Object[] {FLOAD, 2, F2I, INVOKEVIRTUAL, APPEND_I, FLOAD, 3, F2I, INVOKEVIRTUAL, APPEND_I}, RETURN))
                .method(true, "missionKillMoreOfSame", "(Ljava/util/ArrayList;" + S + "IFF)V",
                        text(new Object[] {FLOAD, 3, F2I, INVOKEVIRTUAL, APPEND_I, FLOAD, 4, F2I, INVOKEVIRTUAL, APPEND_I}, RETURN));
        Class<?> c = Asm.load(new NpcSagaLongTransformer().transform(mm.dotted(), mm.dotted(), mm.bytes()));
        ArrayList<String> text = new ArrayList<String>();
        Asm.named(c, "missionKill").invoke(null, text, "", 3e9f, 1.5f, "", "");
        Asm.named(c, "missionKillMoreOfSame").invoke(null, text, "", 0, 2.5f, 4e9f);
        assertEquals(Arrays.asList("3.0E91.5", "2.54.0E9"), text);

        // spawcha: the original code sees no health text; the bridge gives the NPC the exact one.
        SagaMob mob = new SagaMob(player.field_70170_p);
        Class<?> helper = spawcha(new NpcSagaLongTransformer(), mob, "5000000000");
        assertEquals("", helper.getField("seen").get(null));
        assertEquals(new BigInteger("5000000000"), DBCAStoryLife.getMaximum(mob));
        assertEquals("Cell", JRMCoreH.nbt(mob).func_74779_i("jrmcSpawnInitiatedIMP"));
        assertEquals("123", JRMCoreH.nbt(mob).func_74779_i("jrmcSpawnInitiatedCATB"));
    }

    @Test
    public void legacyTpMirrorIgnoresNegativeWritesOnlyWhileTpExceedsInt() throws Exception {
        // TpLongBridgeP8.directSetInt(tag, key, value, player): tag.setInteger(key, value).
        Asm b = new Asm("RalveNor/JRMCore/TpLongBridgeP8", "java/lang/Object").method(true, "directSetInt", "(Ljava/lang/Object;" + S + "ILjava/lang/Object;)V",
                ALOAD, 0, CHECKCAST, "net/minecraft/nbt/NBTTagCompound", ALOAD, 1, ILOAD, 2,
                INVOKEVIRTUAL, "net/minecraft/nbt/NBTTagCompound.func_74768_a(" + S + "I)V", RETURN);
        Method set = Asm.named(Asm.load(new TpLegacyMirrorGuardTransformer().transform(b.dotted(), b.dotted(), b.bytes())), "directSetInt");
        NBTTagCompound tag = new NBTTagCompound();
        DBCATp.setBig(player, new BigInteger("5000000000"), false);
        set.invoke(null, tag, "jrmcTpint", -5, player);
        assertFalse(tag.func_74764_b("jrmcTpint"));
        set.invoke(null, tag, "jrmcTpint", 7, player);
        assertEquals(7, tag.func_74762_e("jrmcTpint"));
        DBCATp.setBig(player, BigInteger.TEN, false);
        set.invoke(null, tag, "jrmcTpint", -5, player);
        assertEquals(-5, tag.func_74762_e("jrmcTpint"));
    }

    @Test
    public void sagaNpcTargetsThePlayerAsSoonAsItSpawns() throws Exception {
        SagaMob mob = new SagaMob(player.field_70170_p);
        spawcha(new SagaInitialAggroTransformer(), mob, "100");
        assertSame(player, mob.target);
    }
}
