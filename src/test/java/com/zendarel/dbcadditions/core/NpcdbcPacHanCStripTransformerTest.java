/*
 * Builds a mixin class with three abstract methods, each carrying an @Inject annotation and a
 * @Local annotation on its second parameter. It runs the class through
 * NpcdbcPacHanCStripTransformer and reads the result back as a ClassNode. UI_CONFIG and UI_CONFIG2
 * must lose both annotations, while other keeps one of each.
 */
package com.zendarel.dbcadditions.core;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class NpcdbcPacHanCStripTransformerTest implements Opcodes {
    @Test
    public void npcdbcUiConfigInjectsAreStrippedAndOtherHandlersKept() {
        // NPCDBC's mixin: UI_CONFIG, UI_CONFIG2 and another handler, each an @Inject with a @Local parameter.
        ClassWriter cw = new ClassWriter(0);
        String name = "kamkeel/npcdbc/mixins/late/impl/dbc/MixinJRMCorePacHanC";
        cw.visit(V1_6, ACC_PUBLIC, name, null, "java/lang/Object", null);
        for (String method : new String[] {"UI_CONFIG", "UI_CONFIG2", "other"}) {
            // Abstract methods have no code, so a ClassWriter with no frame or size computation is
            // enough.
            MethodVisitor mv = cw.visitMethod(ACC_PUBLIC | ACC_ABSTRACT, method, "(Ljava/lang/Object;I)V", null, null);
            mv.visitAnnotation("Lorg/spongepowered/asm/mixin/injection/Inject;", true).visitEnd();
            // Recorded as invisible, so it is read back from invisibleParameterAnnotations; a null
            // array there means no parameter annotation is left.
            mv.visitParameterAnnotation(1, "Lcom/llamalad7/mixinextras/sugar/Local;", false).visitEnd();
            mv.visitEnd();
        }
        ClassNode patched = new ClassNode();
        String dotted = name.replace('/', '.');
        new ClassReader(new NpcdbcPacHanCStripTransformer().transform(dotted, dotted, cw.toByteArray())).accept(patched, 0);
        for (MethodNode mn : patched.methods) {
            int kept = mn.name.equals("other") ? 1 : 0;
            assertEquals(mn.name, kept, count(mn.visibleAnnotations));
            assertEquals(mn.name, kept, mn.invisibleParameterAnnotations == null ? 0 : count(mn.invisibleParameterAnnotations[1]));
        }
    }

    private static int count(List<?> annotations) {
        return annotations == null ? 0 : annotations.size();
    }
}
