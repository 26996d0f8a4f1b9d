package com.zendarel.dbcadditions.asm.transformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.math.BigInteger;

import org.junit.Test;
import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class JRMCoreBigIntegerTransformerTest implements Opcodes {
    @Test
    public void bodyBecomesABigIntegerInJRMCoreHAndInTheClassesThatUseIt() throws Exception {
        JRMCoreBigIntegerTransformer t = new JRMCoreBigIntegerTransformer();
        String body = "RalveNor/JRMCore/JRMCoreH.curBody:I";
        Asm h = new Asm("RalveNor/JRMCore/JRMCoreH", "java/lang/Object").field("curBody", "I", true);
        // A JRMCore caller: curBody *= x, curBody += s.length() + Boolean.TRUE.hashCode(), and curBody > x.
        Label no = new Label();
        Asm user = new Asm("RalveNor/JRMCore/JRMCoreHeal", "java/lang/Object")
                .method(true, "times", "(I)V", GETSTATIC, body, ILOAD, 0, IMUL, PUTSTATIC, body, RETURN)
                .method(true, "grow", "(Ljava/lang/String;)V", GETSTATIC, body, ALOAD, 0, INVOKEVIRTUAL, "java/lang/String.length()I", IADD,
                        GETSTATIC, "java/lang/Boolean.TRUE:Ljava/lang/Boolean;", INVOKEVIRTUAL, "java/lang/Boolean.hashCode()I", IADD, PUTSTATIC, body, RETURN)
                .method(true, "above", "(I)Z", GETSTATIC, body, ILOAD, 0, IF_ICMPLE, no, ICONST_1, IRETURN, no, ICONST_0, IRETURN);
        Class<?> heal = Asm.load(t.transform(h.dotted(), h.dotted(), h.bytes()), t.transform(user.dotted(), user.dotted(), user.bytes()));
        Class<?> jrmcoreH = Class.forName(h.dotted(), false, heal.getClassLoader());
        jrmcoreH.getField("curBody").set(null, BigInteger.valueOf(2000000000));
        Asm.named(heal, "times").invoke(null, 3);
        assertEquals(new BigInteger("6000000000"), jrmcoreH.getField("curBody").get(null));
        Asm.named(heal, "grow").invoke(null, "abc");
        assertEquals(new BigInteger("6000001234"), jrmcoreH.getField("curBody").get(null));
        assertEquals(true, Asm.named(heal, "above").invoke(null, Integer.MAX_VALUE));
        jrmcoreH.getField("curBody").set(null, BigInteger.ONE);
        assertEquals(false, Asm.named(heal, "above").invoke(null, 7));

        // A class that never touches the six stats comes back as the same array.
        byte[] other = new Asm("RalveNor/JRMCore/Other", "java/lang/Object").bytes();
        assertSame(other, t.transform("RalveNor.JRMCore.Other", "RalveNor.JRMCore.Other", other));
    }

    @Test
    public void jrmcoreScreenAndZeroTestsReadTheRetypedStat() throws Exception {
        JRMCoreBigIntegerTransformer t = new JRMCoreBigIntegerTransformer();
        String body = "RalveNor/JRMCore/JRMCoreH.curBody:I";
        Asm h = new Asm("RalveNor/JRMCore/JRMCoreH", "java/lang/Object").field("curBody", "I", true);
        Asm gui = new Asm("RalveNor/JRMCore/JRMCoreGuiScreen", "java/lang/Object").method(true, "shown", "()I", GETSTATIC, body, IRETURN);
        Label dead = new Label();
        Asm user = new Asm("RalveNor/JRMCore/JRMCoreHeal", "java/lang/Object")
                .method(true, "alive", "()Z", GETSTATIC, body, IFLE, dead, ICONST_1, IRETURN, dead, ICONST_0, IRETURN);
        Class<?> heal = Asm.load(t.transform(h.dotted(), h.dotted(), h.bytes()),
                t.transform(gui.dotted(), gui.dotted(), gui.bytes()), t.transform(user.dotted(), user.dotted(), user.bytes()));
        ClassLoader loader = heal.getClassLoader();
        // 2^32: positive, though its low 32 bits are all zero.
        Class.forName(h.dotted(), false, loader).getField("curBody").set(null, BigInteger.ONE.shiftLeft(32));
        assertEquals(true, Asm.named(heal, "alive").invoke(null));
        assertEquals(0, Asm.named(Class.forName(gui.dotted(), false, loader), "shown").invoke(null));
    }
}
