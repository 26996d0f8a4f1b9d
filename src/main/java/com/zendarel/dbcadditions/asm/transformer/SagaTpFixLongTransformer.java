/*
 * Routes each class by name: JRMCoreMm goes through patchBuilder, JRMCorePacHanS through
 * patchRewardParser, and anything else passes through untouched. Both patchers parse the bytes
 * into a tree with read, walk one named method for an instruction pattern, edit each match in
 * place and count it. The count is checked against a fixed number before write serializes the
 * tree, so a partial or surplus match never reaches the loader. nextCode and prevCode skip nodes
 * without an opcode, so labels or line numbers between instructions do not break a pattern.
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
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Rewrites two JRMCore classes for the saga teleport "fix" reward. Each class is written back only
 * if the expected number of sites matched. Otherwise the original bytes are returned unchanged.
 */
public final class SagaTpFixLongTransformer implements IClassTransformer, Opcodes {
    private static final String MM = "RalveNor.JRMCore.JRMCoreMm";
    private static final String PHS = "RalveNor.JRMCore.JRMCorePacHanS";
    /**
     * Internal name of the class that receives the redirected reward call. Its giveFixed must
     * match the descriptor written in patchRewardParser.
     */
    private static final String BR = "RalveNor/JRMCore/SagaTpFixLongBridge";

    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) return null;
        String className = (transformedName != null) ? transformedName : name;
        // Any failure while reading, matching or writing leaves the class as loaded.
        try {
            // The two targets are checked in turn, and a class name can match at most one of them.
            if (MM.equals(className)) return patchBuilder(basicClass);
            if (PHS.equals(className)) return patchRewardParser(basicClass);
            return basicClass;
        } catch (Throwable ignored) {
            return basicClass;
        }
    }

    /**
     * Turns "iload 2; iload 1; imul; append(int)" in missionRewardTP2 into a long multiply and
     * append(long). For example, 50000 * 50000 is 2,500,000,000, which wraps to -1,794,967,296 as
     * an int but prints correctly as a long.
     */
    private static byte[] patchBuilder(byte[] bytes) {
        ClassNode cn = read(bytes);
        int patched = 0;
        for (Iterator<?> it = cn.methods.iterator(); it.hasNext();) {
            MethodNode mn = (MethodNode) it.next();
            if (!"missionRewardTP2".equals(mn.name) || !"(Ljava/util/ArrayList;II)I".equals(mn.desc)) continue;
            // The loop variable is advanced by hand in every branch, always to the node saved
            // before any edit.
            for (AbstractInsnNode ins = mn.instructions.getFirst(); ins != null;) {
                // Taken before any edit, so replacing ins or inserting around it does not disturb
                // the walk.
                AbstractInsnNode next = ins.getNext();
                if (ins.getOpcode() != IMUL) { ins = next; continue; }
                // The two instructions before the multiply must be iload 2 and then iload 1, and
                // the one after it must be an int append. before2 is only looked up when before1
                // exists.
                AbstractInsnNode before1 = prevCode(ins);
                AbstractInsnNode before2 = before1 == null ? null : prevCode(before1);
                AbstractInsnNode after = nextCode(ins);
                if (!(before1 instanceof VarInsnNode) || !(before2 instanceof VarInsnNode)
                        || before1.getOpcode() != ILOAD || before2.getOpcode() != ILOAD
                        || ((VarInsnNode) before1).var != 1 || ((VarInsnNode) before2).var != 2
                        || !(after instanceof MethodInsnNode)) { ins = next; continue; }
                MethodInsnNode c = (MethodInsnNode) after;
                if (INVOKEVIRTUAL != c.getOpcode() || !"java/lang/StringBuilder".equals(c.owner)
                        || !"append".equals(c.name) || !"(I)Ljava/lang/StringBuilder;".equals(c.desc)) {
                    ins = next; continue;
                }
                // Widen both operands to long so the product cannot overflow before being appended
                mn.instructions.insert(before2, new InsnNode(I2L));
                mn.instructions.insert(before1, new InsnNode(I2L));
                // Both operands on the stack are now longs, so the multiply and the append
                // overload must change together.
                mn.instructions.set(ins, new InsnNode(LMUL));
                // The call node is edited in place, so only its descriptor changes. Owner, name
                // and opcode stay as they were.
                c.desc = "(J)Ljava/lang/StringBuilder;";
                patched++;
                ins = next;
            }
        }
        // Exactly three sites must match. Any other count discards every edit made to cn.
        if (patched != 3) return bytes;
        return write(cn);
    }

    /**
     * In handleData2, redirects the tpalgn call of the "fix" branch to the bridge's giveFixed. The
     * double in local 38, which was truncated by d2i, is replaced with index 2 of the array in
     * local 36. The player and local 12 stay in their original stack positions.
     */
    private static byte[] patchRewardParser(byte[] bytes) {
        ClassNode cn = read(bytes);
        int patched = 0;
        for (Iterator<?> it = cn.methods.iterator(); it.hasNext();) {
            MethodNode mn = (MethodNode) it.next();
            if (!"handleData2".equals(mn.name) || !"(Ljava/lang/String;Ljava/lang/String;Lnet/minecraft/entity/player/EntityPlayer;)V".equals(mn.desc)) continue;
            for (AbstractInsnNode ins = mn.instructions.getFirst(); ins != null;) {
                AbstractInsnNode next = ins.getNext();
                // Every d2i in handleData2 is a candidate. The checks below narrow it to one
                // followed by iload 12 and a call to JRMCoreH.tpalgn.
                if (ins.getOpcode() != D2I) { ins = next; continue; }
                AbstractInsnNode nextCode = nextCode(ins);
                // nextCode returns null for a null argument, so this chain does not throw when the
                // d2i ends the list. The instanceof checks then reject the candidate.
                AbstractInsnNode after = nextCode(nextCode);
                if (!(nextCode instanceof VarInsnNode) || nextCode.getOpcode() != ILOAD || ((VarInsnNode) nextCode).var != 12
                        || !(after instanceof MethodInsnNode)) { ins = next; continue; }
                MethodInsnNode c = (MethodInsnNode) after;
                if (INVOKESTATIC != c.getOpcode() || !"RalveNor/JRMCore/JRMCoreH".equals(c.owner)
                        || !"tpalgn".equals(c.name) || !"(Lnet/minecraft/entity/player/EntityPlayer;II)V".equals(c.desc)) {
                    ins = next; continue;
                }
                // Only patch the call that belongs to the "fix" reward branch
                boolean fixFound = false;
                // Scans backwards only within the current straight-line stretch. Stopping at a
                // goto or return keeps a "fix" constant from an earlier branch from matching.
                for (AbstractInsnNode prev = ins.getPrevious(); prev != null; prev = prev.getPrevious()) {
                    // equals on cst can only hold for a String constant, so numeric or type
                    // constants never count.
                    if (prev instanceof LdcInsnNode && "fix".equals(((LdcInsnNode) prev).cst)) { fixFound = true; break; }
                    if (prev.getOpcode() == GOTO || prev.getOpcode() == IRETURN || prev.getOpcode() == RETURN) break;
                }
                if (!fixFound) { ins = next; continue; }
                AbstractInsnNode beforePac = prevCode(ins);
                // The value fed into the d2i must come straight from dload 38. Anything else
                // leaves this site untouched.
                if (!(beforePac instanceof VarInsnNode) || beforePac.getOpcode() != DLOAD || ((VarInsnNode) beforePac).var != 38) { ins = next; continue; }
                // Replace the double amount with element 2 of the array in local 36
                VarInsnNode loadArray = new VarInsnNode(ALOAD, 36);
                // set swaps the dload for the array load at the same position, so the player
                // pushed earlier stays below it. Before the patch the call sees player, int from
                // local 38, int from local 12. After it, the call sees player, element 2 of local
                // 36, int from local 12, matching the new descriptor.
                mn.instructions.set(beforePac, loadArray);
                InsnList add = new InsnList();
                add.add(new InsnNode(ICONST_2));
                add.add(new InsnNode(AALOAD));
                mn.instructions.insert(loadArray, add);
                // The d2i is dropped because giveFixed takes the array element, not an int. next
                // was captured beforehand, so the removal does not break the loop.
                mn.instructions.remove(ins);
                // Owner, name and descriptor are rewritten on the existing node. It stays
                // INVOKESTATIC, which the check above already required.
                c.owner = BR;
                c.name = "giveFixed";
                c.desc = "(Ljava/lang/Object;Ljava/lang/String;I)V";
                patched++;
                ins = next;
            }
        }
        // Exactly one call must be redirected; otherwise the class is left as loaded.
        if (patched != 1) return bytes;
        return write(cn);
    }

    private static ClassNode read(byte[] bytes) {
        ClassNode cn = new ClassNode();
        // Flags 0 keep debug info and the existing frames in the tree. write recomputes the frames
        // anyway.
        new ClassReader(bytes).accept(cn, 0);
        return cn;
    }

    private static byte[] write(ClassNode cn) {
        // Max stack and frames are recomputed because the edits change stack types and depth.
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
        // Both patchers use this writer, so the multiply-only edit also goes through frame
        // computation.
        cn.accept(cw);
        return cw.toByteArray();
    }

    /**
     * Skips labels, line numbers and frames, whose opcode is -1, so patterns match real
     * instructions only.
     */
    private static AbstractInsnNode nextCode(AbstractInsnNode ins) {
        // A null start yields null, which lets callers chain lookups without their own null
        // checks.
        AbstractInsnNode n = (ins == null) ? null : ins.getNext();
        while (n != null && n.getOpcode() < 0) n = n.getNext();
        return n;
    }

    private static AbstractInsnNode prevCode(AbstractInsnNode ins) {
        // Mirror of nextCode, walking backwards. The result is also null when only labels or line
        // numbers precede the node.
        AbstractInsnNode p = (ins == null) ? null : ins.getPrevious();
        while (p != null && p.getOpcode() < 0) p = p.getPrevious();
        return p;
    }
}
