/*
 * Rewrites two client classes as they load so that every static int store to JRMCoreH's DSpeed or
 * kiFly field is followed by a reload of that field, a call to the matching SpeedCapHook method
 * and a store of its result. transform picks the target classes, clampSpeedFields walks each
 * method, and injectClampAfterPutstatic edits its instruction list in place. A class is re-emitted
 * only when at least one store matched.
 */
package com.zendarel.dbcadditions.asm.transformer;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * After every assignment to JRMCoreH.DSpeed or JRMCoreH.kiFly, runs the new
 * value through a SpeedCapHook clamp method and stores the result back.
 */
public class SpeedCapTransformer implements IClassTransformer, Opcodes {

    private static final String PKT_CLIENT_DOT  = "RalveNor.JRMCore.DBCPacketHandlerClient";
    private static final String JRMCORE_H_DOT   = "RalveNor.JRMCore.JRMCoreH";
    private static final String JRMCORE_H_SL    = "RalveNor/JRMCore/JRMCoreH";

    private static final String F_DSPEED = "DSpeed";
    private static final String F_KIFLY  = "kiFly";

    private static final String HOOK = "com/zendarel/dbcadditions/asm/hook/SpeedCapHook";
    /**
     * Class names already handled, shared by all instances; a name is added before patching, so a
     * class whose patch throws is not tried again.
     */
    private static final Set<String> done = new HashSet<String>();

    public static final int MAX_SPEED_PCT = 160;

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) return null;
        String className = (transformedName != null) ? transformedName : name;
        if (done.contains(className)) return basicClass;

        try {
            if (PKT_CLIENT_DOT.equals(className) || JRMCORE_H_DOT.equals(className)) {
                done.add(className);
                return clampSpeedFields(basicClass, className);
            }
        } catch (Throwable ignored) { }
        return basicClass;
    }

    private byte[] clampSpeedFields(byte[] bytes, String className) {
        ClassNode cn = new ClassNode();
        new ClassReader(bytes).accept(cn, 0);

        int total = 0;
        for (MethodNode mn : cn.methods) {
            total += injectClampAfterPutstatic(mn, F_DSPEED, "I");
            total += injectClampAfterPutstatic(mn, F_KIFLY,  "I");
        }
        // With no matching store the original bytes are returned instead of being re-emitted.
        if (total == 0) return bytes;

        // Frames and stack sizes are recomputed because the inserted instructions change the
        // method bodies.
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
        cn.accept(cw);
        return cw.toByteArray();
    }

    private int injectClampAfterPutstatic(MethodNode mn, String fieldName, String desc) {
        int count = 0;
        // Any field other than DSpeed maps to clampFlightSpeed, which is how kiFly gets its hook.
        String hookMethod = F_DSPEED.equals(fieldName) ? "clampDSpeed" : "clampFlightSpeed";
        for (AbstractInsnNode insn = mn.instructions.getFirst(); insn != null; ) {
            // The successor is saved before inserting; following insn.getNext() afterwards would
            // reach the injected PUTSTATIC, match it again and inject without end.
            AbstractInsnNode next = insn.getNext();
            if (insn.getOpcode() == PUTSTATIC && insn instanceof FieldInsnNode) {
                FieldInsnNode fin = (FieldInsnNode) insn;
                if (JRMCORE_H_SL.equals(fin.owner)
                        && fieldName.equals(fin.name)
                        && desc.equals(fin.desc)) {
                    InsnList inject = new InsnList();
                    // Reads back the value just stored, so if DSpeed was set to 200 the hook
                    // receives 200 and its return value replaces it.
                    inject.add(new FieldInsnNode(GETSTATIC, JRMCORE_H_SL, fieldName, desc));
                    inject.add(new MethodInsnNode(INVOKESTATIC, HOOK,
                            hookMethod, "(I)I", false));
                    inject.add(new FieldInsnNode(PUTSTATIC, JRMCORE_H_SL, fieldName, desc));
                    mn.instructions.insert(insn, inject);
                    count++;
                }
            }
            insn = next;
        }
        return count;
    }
}
