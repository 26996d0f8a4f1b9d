/*
 * Patches TpLongBridgeP8.directSetInt so that it first passes its arguments to
 * TpLegacyMirrorGuard.ignoreNegativeMirrorWrite and returns at once when the answer is true. When
 * the answer is false, the original body runs unchanged. The guard is prepended to each method
 * with the exact name and descriptor. The tree is written back only when exactly one method
 * received it.
 */
package com.zendarel.dbcadditions.asm.transformer;

import java.util.Iterator;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Adds an early-return guard at the start of TpLongBridgeP8.directSetInt.
 */
public final class TpLegacyMirrorGuardTransformer implements IClassTransformer, Opcodes {
    private static final String TARGET = "RalveNor.JRMCore.TpLongBridgeP8";
    private static final String GUARD = "RalveNor/JRMCore/TpLegacyMirrorGuard";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        // As in the other transformers, null bytes are passed on as null.
        if (basicClass == null) return null;
        String className = (transformedName != null) ? transformedName : name;
        if (!TARGET.equals(className)) return basicClass;
        try {
            ClassNode cn = new ClassNode();
            new ClassReader(basicClass).accept(cn, 0);
            int patched = 0;
            for (Iterator<?> it = cn.methods.iterator(); it.hasNext();) {
                MethodNode mn = (MethodNode) it.next();
                if (!"directSetInt".equals(mn.name)
                        || !"(Ljava/lang/Object;Ljava/lang/String;ILjava/lang/Object;)V".equals(mn.desc)) continue;
                AbstractInsnNode first = mn.instructions.getFirst();
                // A method with no instructions, such as an abstract or native one, gets no guard
                // and is not counted.
                if (first == null) continue;
                // Return early when the guard says the write should be ignored
                LabelNode cont = new LabelNode();
                InsnList guard = new InsnList();
                // Locals 3, 1 and 2, in this order, match the guard's (Object, String, int)
                // parameters.
                guard.add(new VarInsnNode(ALOAD, 3));
                guard.add(new VarInsnNode(ALOAD, 1));
                guard.add(new VarInsnNode(ILOAD, 2));
                guard.add(new MethodInsnNode(INVOKESTATIC, GUARD,
                        "ignoreNegativeMirrorWrite", "(Ljava/lang/Object;Ljava/lang/String;I)Z", false));
                // A false result (zero) jumps to cont and falls into the original body. A true
                // result reaches the RETURN.
                guard.add(new JumpInsnNode(IFEQ, cont));
                // A bare RETURN fits because the descriptor returns void.
                guard.add(new InsnNode(RETURN));
                guard.add(cont);
                // Placed before the very first node, so the guard runs ahead of everything in the
                // method, including its first label.
                mn.instructions.insertBefore(first, guard);
                patched++;
            }
            // Exactly one method must match; otherwise the class is left as loaded, as it is on
            // any error.
            if (patched != 1) return basicClass;
            // Frames are computed because cont is a new jump target with no frame of its own.
            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
            cn.accept(cw);
            return cw.toByteArray();
        } catch (Throwable t) {
            return basicClass;
        }
    }
}
