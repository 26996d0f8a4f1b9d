/*
 * Patches two client classes as they load so that speed values pass through SpeedCapHook.
 * transform picks the class by name and sends JRMCoreH to patchSpdFrm and DBCKiTech to
 * patchJumpKi; each parses the class into a tree, edits only the method whose name and descriptor
 * match, and re-emits the class only if something was inserted. The static done set keeps each
 * class from being patched twice by this transformer, and any exception leaves the loaded bytes
 * untouched.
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
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Hooks two speed formulae:
 *
 * 1) JRMCoreH.spdFrm: before each return, passes the returned value and the
 *    boolean in local 4 to SpeedCapHook.clampPercent; the hook's result is
 *    returned in place of the original value.
 * 2) DBCKiTech.JumpKi: after the first float store following gYZc2f(), runs
 *    the stored value through SpeedCapHook.clampJumpPrc.
 */
public class SpeedFormulaTransformer implements IClassTransformer, Opcodes {

    private static final String JRMCORE_H      = "RalveNor.JRMCore.JRMCoreH";
    private static final String DBC_KITECH     = "RalveNor.DragonBC.common.DBCKiTech";
    private static final String DBC_KITECH_SL  = "RalveNor/DragonBC/common/DBCKiTech";

    private static final String GYZC2F = "gYZc2f";
    private static final String GYZC2F_DESC = "()I";

    private static final String SPD_FRM = "spdFrm";
    private static final String SPD_FRM_DESC = "(IIFZZIIF)F";
    private static final String JUMP_KI = "JumpKi";
    private static final String JUMP_KI_DESC = "(Lnet/minecraft/client/settings/KeyBinding;)V";

    private static final int SPD_FRM_FLYING_LOCAL = 4;

    private static final String HOOK = "com/zendarel/dbcadditions/asm/hook/SpeedCapHook";
    private static final String HOOK_CLAMP_PERCENT = "clampPercent";
    private static final String HOOK_CLAMP_PERCENT_DESC = "(FZ)F";
    private static final String HOOK_CLAMP_JUMP = "clampJumpPrc";
    private static final String HOOK_CLAMP_JUMP_DESC = "(F)F";

    /**
     * Names are added before patching, so a class whose patch throws is passed through unchanged
     * on later calls.
     */
    private static final Set<String> done = new HashSet<String>();

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) return null;
        String className = (transformedName != null) ? transformedName : name;
        if (done.contains(className)) return basicClass;

        try {
            if (JRMCORE_H.equals(className)) {
                done.add(className);
                return patchSpdFrm(basicClass);
            }
            if (DBC_KITECH.equals(className)) {
                done.add(className);
                return patchJumpKi(basicClass);
            }
        } catch (Throwable ignored) { }
        return basicClass;
    }

    private byte[] patchSpdFrm(byte[] bytes) {
        ClassNode cn = new ClassNode();
        new ClassReader(bytes).accept(cn, 0);

        int patched = 0;
        for (MethodNode mn : cn.methods) {
            // Both name and descriptor must match, so other overloads of spdFrm are left alone.
            if (!SPD_FRM.equals(mn.name) || !SPD_FRM_DESC.equals(mn.desc)) continue;

            AbstractInsnNode ins = mn.instructions.getFirst();
            while (ins != null) {
                AbstractInsnNode next = ins.getNext();
                // Every FRETURN is wrapped, so each exit path of spdFrm goes through clampPercent.
                if (ins.getOpcode() == FRETURN) {
                    InsnList inject = new InsnList();
                    // Stack goes [v] dup [v,v], load local 4 [v,v,z], call [v,r], swap [r,v], pop [r].
                    // The hook sees each returned value, and the method returns its result.
                    inject.add(new InsnNode(DUP));
                    // Each int, float or boolean takes one slot, so in (IIFZZIIF) slot 4 is a
                    // boolean parameter whether or not slot 0 holds this: the second Z for a
                    // static method, the first Z otherwise.
                    inject.add(new VarInsnNode(ILOAD, SPD_FRM_FLYING_LOCAL));
                    inject.add(new MethodInsnNode(INVOKESTATIC, HOOK,
                            HOOK_CLAMP_PERCENT, HOOK_CLAMP_PERCENT_DESC, false));
                    inject.add(new InsnNode(SWAP));
                    inject.add(new InsnNode(POP));
                    // The code goes before the return, so the saved next is the FRETURN's
                    // successor and the inserted instructions are never revisited.
                    mn.instructions.insertBefore(ins, inject);
                    patched++;
                }
                ins = next;
            }
        }

        // Nothing matched, so the class is handed back as it was read.
        if (patched == 0) return bytes;
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
        cn.accept(cw);
        return cw.toByteArray();
    }

    private byte[] patchJumpKi(byte[] bytes) {
        ClassNode cn = new ClassNode();
        new ClassReader(bytes).accept(cn, 0);

        int patched = 0;
        for (MethodNode mn : cn.methods) {
            if (!JUMP_KI.equals(mn.name) || !JUMP_KI_DESC.equals(mn.desc)) continue;

            // Only the first gYZc2f call in JumpKi is used; the loop breaks once it has been
            // patched.
            for (AbstractInsnNode ins = mn.instructions.getFirst(); ins != null; ins = ins.getNext()) {
                if (ins.getOpcode() != INVOKESTATIC || !(ins instanceof MethodInsnNode)) continue;
                MethodInsnNode min = (MethodInsnNode) ins;
                if (!DBC_KITECH_SL.equals(min.owner)
                        || !GYZC2F.equals(min.name)
                        || !GYZC2F_DESC.equals(min.desc)) continue;

                AbstractInsnNode after = ins.getNext();
                // Scans to the next FSTORE of any slot, which need not be the one that holds the
                // gYZc2f result.
                while (after != null && after.getOpcode() != FSTORE) {
                    after = after.getNext();
                }
                // With no FSTORE after the call, JumpKi is left unpatched.
                if (after == null) break;

                // FSTORE nodes in the ASM tree are VarInsnNode, so the cast yields the local slot,
                // e.g. FSTORE 7 gives prcSlot 7.
                int prcSlot = ((VarInsnNode) after).var;
                InsnList inject = new InsnList();
                inject.add(new VarInsnNode(FLOAD, prcSlot));
                inject.add(new MethodInsnNode(INVOKESTATIC, HOOK,
                        HOOK_CLAMP_JUMP, HOOK_CLAMP_JUMP_DESC, false));
                inject.add(new VarInsnNode(FSTORE, prcSlot));
                // Placed after the store, the clamp reads the value just written and overwrites
                // the same slot before any later load of it.
                mn.instructions.insert(after, inject);
                patched++;
                break;
            }
        }

        if (patched == 0) return bytes;
        // Frames and stack sizes are recomputed because the inserted load, call and store change
        // the method body.
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
        cn.accept(cw);
        return cw.toByteArray();
    }
}
