/*
 * Edits one NPCDBC mixin class as it loads. For the methods named UI_CONFIG and UI_CONFIG2, it
 * deletes their Inject annotations and every parameter annotation whose descriptor contains Local.
 * The method bodies stay in place. The class is rewritten whenever its name matches, and a parse
 * or write failure propagates instead of returning the input.
 */
package com.zendarel.dbcadditions.core;

import java.util.Iterator;
import java.util.List;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.injection.Inject;

/**
 * Remove-only transformer for NPCDBC's JRMCorePacHanC mixin.
 *
 * Strips the {@code @Inject} annotations and the local-capture parameter
 * annotations from its UI_CONFIG and UI_CONFIG2 callbacks.
 */
public class NpcdbcPacHanCStripTransformer implements IClassTransformer {
    private static final String TARGET_CLASS_DOTS =
            "kamkeel.npcdbc.mixins.late.impl.dbc.MixinJRMCorePacHanC";

    private static final String TARGET_CLASS_SLASH =
            "kamkeel/npcdbc/mixins/late/impl/dbc/MixinJRMCorePacHanC";

    /**
     * The descriptor comes from the Mixin Inject class, so it matches the annotation entries
     * exactly.
     */
    private static final String INJECT_ANN_DESC = Type.getDescriptor(Inject.class);

    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        // The name is tested in dotted and slashed form against both name arguments, so any of the
        // four spellings selects the class.
        boolean target = TARGET_CLASS_DOTS.equals(transformedName)
                || TARGET_CLASS_DOTS.equals(name)
                || TARGET_CLASS_SLASH.equals(transformedName)
                || TARGET_CLASS_SLASH.equals(name);

        if (!target) {
            return bytes;
        }

        ClassNode node = new ClassNode();
        ClassReader reader = new ClassReader(bytes);
        reader.accept(node, 0);

        for (Object mObj : node.methods) {
            MethodNode method = (MethodNode) mObj;
            if (!"UI_CONFIG".equals(method.name) && !"UI_CONFIG2".equals(method.name)) {
                continue;
            }

            // Removes only the callback registration. Leaves the callback method body in place.
            removeAnnotation(method.visibleAnnotations, INJECT_ANN_DESC);
            removeAnnotation(method.invisibleAnnotations, INJECT_ANN_DESC);

            // Per-parameter annotation lists are filtered in place, so parameters keep their
            // positions and only the matching entries disappear.
            stripParameterAnnotations(method.visibleParameterAnnotations);
            stripParameterAnnotations(method.invisibleParameterAnnotations);
        }

        // The writer runs even when nothing was removed, so a matching class is always re-emitted.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES);
        node.accept(writer);
        return writer.toByteArray();
    }

    /**
     * Null arrays and null per-parameter lists are skipped. The test is a substring match on the
     * descriptor, so any annotation type whose name includes Local is removed.
     */
    private static void stripParameterAnnotations(List[] paramAnnotations) {
        if (paramAnnotations == null) {
            return;
        }

        for (List rawList : paramAnnotations) {
            if (rawList == null) {
                continue;
            }

            Iterator it = rawList.iterator();
            while (it.hasNext()) {
                Object annObj = it.next();
                if (!(annObj instanceof AnnotationNode)) {
                    continue;
                }

                AnnotationNode ann = (AnnotationNode) annObj;
                if (ann.desc.contains("Local")) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Removes through the iterator so the list can change while it is walked, and entries that are
     * not AnnotationNode are left in place.
     */
    private static void removeAnnotation(List anns, String desc) {
        if (anns == null) {
            return;
        }

        Iterator it = anns.iterator();
        while (it.hasNext()) {
            Object annObj = it.next();
            if (annObj instanceof AnnotationNode && ((AnnotationNode) annObj).desc.equals(desc)) {
                it.remove();
            }
        }
    }
}
