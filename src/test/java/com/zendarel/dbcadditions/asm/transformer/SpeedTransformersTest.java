/*
 * Assembles small classes with the Asm builder under the JRMCore and DBC class names the speed
 * transformers look for, then runs each through SpeedFormulaTransformer or SpeedCapTransformer.
 * The returned bytes are loaded, and the transformed methods are called reflectively so the
 * clamped values can be read. Each test sets the DBCAConfig caps first, because those static
 * fields are shared between tests and every expected value depends on them.
 */
package com.zendarel.dbcadditions.asm.transformer;

import static org.junit.Assert.assertEquals;

import com.zendarel.dbcadditions.DBCAConfig;

import org.junit.Test;
import org.objectweb.asm.Opcodes;

public class SpeedTransformersTest implements Opcodes {
    @Test
    public void jumpPercentIsClampedToTheJumpCap() throws Exception {
        // A cap of 300 turns the jump percent of 500 / 100 = 5.0 into the expected 3.0, so the cap
        // is compared as a percentage divided by 100.
        DBCAConfig.JumpSpeedCap = 300;
        // DBCKiTech.JumpKi stores gYZc2f() / 100 (here 5.0) as the jump percent it then uses.
        String ki = "RalveNor/DragonBC/common/DBCKiTech";
        Asm a = new Asm(ki, "java/lang/Object").field("prc", "F", true)
                .method(true, "gYZc2f", "()I", SIPUSH, 500, IRETURN)
                .method(true, "JumpKi", "(Lnet/minecraft/client/settings/KeyBinding;)V", INVOKESTATIC, ki + ".gYZc2f()I",
                        I2F, LDC, 100f, FDIV, FSTORE, 1, FLOAD, 1, PUTSTATIC, ki + ".prc:F", RETURN);
        // The class's dotted name is passed as both names given to transform, and Asm.load defines
        // the rewritten bytes as a new class.
        Class<?> c = Asm.load(new SpeedFormulaTransformer().transform(a.dotted(), a.dotted(), a.bytes()));
        // JumpKi is static, so the receiver is null. Its KeyBinding argument is also null and is
        // cast to Object so it goes through as one argument rather than as the varargs array.
        Asm.named(c, "JumpKi").invoke(null, (Object) null);
        assertEquals(3.0f, c.getField("prc").getFloat(null), 0f);
    }

    @Test
    public void speedFormulaReturnsTheCappedPercent() throws Exception {
        DBCAConfig.RunningSpeedCap = 150;
        DBCAConfig.FlyingSpeedCap = 200;
        // JRMCoreH.spdFrm returns its float argument here; local 4 says whether the player flies.
        Asm a = new Asm("RalveNor/JRMCore/JRMCoreH", "java/lang/Object").method(true, "spdFrm", "(IIFZZIIF)F", FLOAD, 2, FRETURN);
        Class<?> c = Asm.load(new SpeedFormulaTransformer().transform(a.dotted(), a.dotted(), a.bytes()));
        // With the flying flag false, the running cap of 150 clamps 5.0 to 1.5. With it true, the
        // flying cap of 200 gives 2.0. A value of 1.2 is already under the cap and passes through
        // unchanged.
        assertEquals(1.5f, (Float) Asm.named(c, "spdFrm").invoke(null, 0, 0, 5f, false, false, 0, 0, 0f), 0f);
        assertEquals(2.0f, (Float) Asm.named(c, "spdFrm").invoke(null, 0, 0, 5f, false, true, 0, 0, 0f), 0f);
        assertEquals(1.2f, (Float) Asm.named(c, "spdFrm").invoke(null, 0, 0, 1.2f, false, false, 0, 0, 0f), 0f);
    }

    @Test
    public void dashAndFlightSpeedWritesAreClampedToTheirCaps() throws Exception {
        DBCAConfig.RunningSpeedCap = 150;
        DBCAConfig.FlyingSpeedCap = 200;
        String h = "RalveNor/JRMCore/JRMCoreH";
        Asm a = new Asm(h, "java/lang/Object").field("DSpeed", "I", true).field("kiFly", "I", true)
                .method(true, "set", "(I)V", ILOAD, 0, PUTSTATIC, h + ".DSpeed:I", ILOAD, 0, PUTSTATIC, h + ".kiFly:I", RETURN);
        Class<?> c = Asm.load(new SpeedCapTransformer().transform(a.dotted(), a.dotted(), a.bytes()));
        // Each row holds the value written, the expected DSpeed and the expected kiFly. 500 clamps
        // to 150 and 200, -5 is raised to 0 in both fields, and 120 fits under both caps.
        for (int[] k : new int[][] {{500, 150, 200}, {-5, 0, 0}, {120, 120, 120}}) {
            Asm.named(c, "set").invoke(null, k[0]);
            assertEquals(k[1], c.getField("DSpeed").getInt(null));
            assertEquals(k[2], c.getField("kiFly").getInt(null));
        }
    }
}
