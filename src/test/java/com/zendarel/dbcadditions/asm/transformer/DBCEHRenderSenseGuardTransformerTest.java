package com.zendarel.dbcadditions.asm.transformer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class DBCEHRenderSenseGuardTransformerTest implements Opcodes {
    private static final String GL = "org/lwjgl/opengl/GL11";

    @Test
    public void aFailingSenseRenderRestoresGlStateAndReturns() throws Exception {
        // A GL11 of its own in the throwaway loader: each call appends its name to GL11.log.
        Asm gl = new Asm(GL, "java/lang/Object").field("log", "Ljava/lang/StringBuilder;", true);
        for (String call : new String[] {"glPushMatrix()V", "glPopMatrix()V", "glEnable(I)V", "glDisable(I)V", "glDepthMask(Z)V", "glColor4f(FFFF)V"}) {
            int paren = call.indexOf('(');
            gl.method(true, call.substring(0, paren), call.substring(paren), GETSTATIC, GL + ".log:Ljava/lang/StringBuilder;",
                    LDC, call.substring(0, paren) + " ", INVOKEVIRTUAL, "java/lang/StringBuilder.append(Ljava/lang/String;)Ljava/lang/StringBuilder;", POP, RETURN);
        }
        // renderSense(o): glPushMatrix; if (o != null) throw; glEnable(GL_DEPTH_TEST); glPopMatrix. renderSense(): throw.
        Label draw = new Label();
        Asm eh = new Asm("RalveNor/DragonBC/common/DBCEH", "java/lang/Object")
                .method(true, "renderSense", "(Ljava/lang/Object;)V", INVOKESTATIC, GL + ".glPushMatrix()V", ALOAD, 0, IFNULL, draw,
                        NEW, "java/lang/IllegalStateException", DUP, INVOKESPECIAL, "java/lang/IllegalStateException.<init>()V", ATHROW,
                        draw, SIPUSH, 2929, INVOKESTATIC, GL + ".glEnable(I)V", INVOKESTATIC, GL + ".glPopMatrix()V", RETURN)
                .method(true, "renderSense", "()Z", ACONST_NULL, ATHROW);

        Class<?> c = Asm.load(gl.bytes(), new DBCEHRenderSenseGuardTransformer().transform(eh.dotted(), eh.dotted(), eh.bytes()));
        Class<?> log = Class.forName(GL.replace('/', '.'), false, c.getClassLoader());
        log.getField("log").set(null, new StringBuilder());
        c.getMethod("renderSense", Object.class).invoke(null, (Object) null);
        assertEquals("glPushMatrix glEnable glPopMatrix ", log.getField("log").get(null).toString());
        log.getField("log").set(null, new StringBuilder());
        c.getMethod("renderSense", Object.class).invoke(null, "fails");
        assertEquals("glPushMatrix glEnable glDepthMask glEnable glDisable glColor4f glPopMatrix ", log.getField("log").get(null).toString());
        assertEquals(false, c.getMethod("renderSense").invoke(null));
    }
}
