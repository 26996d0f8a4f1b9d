/*
 * Builds a class shaped like StatSheetGui, whose methods each hold one call site or two that
 * StatSheetGuiTransformer rewrites. It runs the transformed code by reflection and checks the new
 * results. The upgrade-button cycle is checked on both StatSheetGui and JRMCoreGuiScreen; the
 * other methods check rounding, number formatting and the two limits.
 */
package com.zendarel.dbcadditions.core;

import static org.junit.Assert.assertEquals;

import com.zendarel.dbcadditions.asm.transformer.Asm;

import org.junit.Test;
import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class StatSheetGuiTransformerTest implements Opcodes {
    private static final String SHEET = "kamkeel/npcdbc/client/gui/dbc/StatSheetGui";
    private static final String SCREEN = "RalveNor/JRMCore/JRMCoreGuiScreen";
    private static final String H = "RalveNor/JRMCore/JRMCoreH";

    /** if (counter OP 3) counter++; else counter = 0: how the upgrade-mode button cycles. */
    private static Object[] cycle(String counter, int op) {
        // counter OP 3 jumps to the increment, otherwise the counter resets to 0; the assertions
        // below show that after transforming the counter wraps only once it passes 14.
        Label next = new Label();
        return new Object[] {ALOAD, 0, GETFIELD, counter, ICONST_3, op, next, ALOAD, 0, ICONST_0, PUTFIELD, counter, RETURN,
                next, ALOAD, 0, DUP, GETFIELD, counter, ICONST_1, IADD, PUTFIELD, counter, RETURN};
    }

    /** Runs the cycle method once with the counter at from. */
    private static int step(Object gui, String counter, String method, int from) throws Exception {
        gui.getClass().getField(counter).setInt(gui, from);
        // Passes null for every parameter, so func_146284_a gets a null button, which the cycle
        // never reads.
        Asm.named(gui.getClass(), method).invoke(gui, new Object[Asm.named(gui.getClass(), method).getParameterTypes().length]);
        return gui.getClass().getField(counter).getInt(gui);
    }

    @Test
    public void statSheetShowsBigValuesSafelyAndUpgradeModesGoTo14() throws Exception {
        Asm s = new Asm(SHEET, "java/lang/Object", "()V").field("upgradeCounter", "I", false)
                .method(false, "func_146284_a", "(Lnet/minecraft/client/gui/GuiButton;)V", cycle(SHEET + ".upgradeCounter:I", IF_ICMPLE))
                .method(true, "round", "(F)F", FLOAD, 0, ICONST_1, INVOKESTATIC, H + ".round(FI)F", FRETURN)
                .method(true, "sep", "(J)Ljava/lang/String;", LLOAD, 0, INVOKESTATIC, H + ".numSep(J)Ljava/lang/String;", ARETURN)
                .method(true, "limit", "()I", ICONST_0, INVOKESTATIC, SCREEN + ".kqGW3Z(Z)I", IRETURN)
                .method(true, "cap", "(J)J", LLOAD, 0, LDC, 2147483647L, INVOKESTATIC, "java/lang/Math.min(JJ)J", LRETURN)
                // A second site in the same method is patched too.
                .method(true, "sep2", "(J)Ljava/lang/String;", LLOAD, 0, INVOKESTATIC, H + ".numSep(J)Ljava/lang/String;", POP,
                        LLOAD, 0, INVOKESTATIC, H + ".numSep(J)Ljava/lang/String;", ARETURN)
                .method(true, "limit2", "()I", ICONST_0, INVOKESTATIC, SCREEN + ".kqGW3Z(Z)I", POP, ICONST_0, INVOKESTATIC, SCREEN + ".kqGW3Z(Z)I", IRETURN)
                .method(true, "cap2", "(J)J", LLOAD, 0, LDC, 2147483647L, INVOKESTATIC, "java/lang/Math.min(JJ)J",
                        LDC, 2147483647L, INVOKESTATIC, "java/lang/Math.min(JJ)J", LRETURN);
        Class<?> c = Asm.load(new StatSheetGuiTransformer().transform(s.dotted(), s.dotted(), s.bytes()));
        Object gui = c.newInstance();
        // With the bound at 14, 5 becomes 6; 14 is still allowed and becomes 15; 15 wraps to 0.
        assertEquals(6, step(gui, "upgradeCounter", "func_146284_a", 5));
        assertEquals(15, step(gui, "upgradeCounter", "func_146284_a", 14));
        assertEquals(0, step(gui, "upgradeCounter", "func_146284_a", 15));
        // Through the patched round call, NaN comes back as 0 and 1.26 is rounded to one decimal,
        // 1.3.
        assertEquals(0f, Asm.named(c, "round").invoke(null, Float.NaN));
        assertEquals(1.3f, Asm.named(c, "round").invoke(null, 1.26f));
        // 5000000000 does not fit in an int: the patched numSep shows it as 5B, and cap returns it
        // whole instead of clamping at Integer.MAX_VALUE.
        assertEquals("5B", Asm.named(c, "sep").invoke(null, 5000000000L));
        assertEquals(Integer.MAX_VALUE, Asm.named(c, "limit").invoke(null));
        assertEquals(5000000000L, Asm.named(c, "cap").invoke(null, 5000000000L));
        assertEquals("5B", Asm.named(c, "sep2").invoke(null, 5000000000L));
        assertEquals(Integer.MAX_VALUE, Asm.named(c, "limit2").invoke(null));
        assertEquals(5000000000L, Asm.named(c, "cap2").invoke(null, 5000000000L));

        // JRMCoreGuiScreen's own upgrade mode (mcu) gets the same limit.
        Asm g = new Asm(SCREEN, "java/lang/Object", "()V").field("mcu", "I", false).method(false, "step", "()V", cycle(SCREEN + ".mcu:I", IF_ICMPLT));
        // mcu's cycle uses IF_ICMPLT, yet 5 still steps to 6 through the same transformer.
        assertEquals(6, step(Asm.load(new StatSheetGuiTransformer().transform(g.dotted(), g.dotted(), g.bytes())).newInstance(), "mcu", "step", 5));
    }
}
