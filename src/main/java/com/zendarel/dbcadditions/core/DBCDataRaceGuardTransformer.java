/*
 * Patches one class's bytecode as it loads so that a byte field read straight into a JRMCoreH
 * array index passes through a static int-to-int bridge first. transform walks every instruction
 * of every method and asks isRaceIndex about each GETFIELD. isRaceIndex checks the real
 * instructions on either side, using next and previous to step over labels, line numbers and
 * frames. The class is rebuilt only when at least one site matched; otherwise, or on any error,
 * the loaded bytes come back unchanged.
 */
package com.zendarel.dbcadditions.core;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Guards NPCDBC's DBCData where it indexes a JRMCoreH race table with its own race byte
 * ({@code JRMCoreH.Table[data.Race]}): the index goes through DBCDataRaceGuardBridge.clampRaceIndex,
 * so a race the tables do not hold (a custom race before they are padded) reads the last entry
 * instead of throwing.
 */
public class DBCDataRaceGuardTransformer implements IClassTransformer {
    /**
     * The dotted form is compared with the names the loader passes to transform; the slashed
     * internal forms below are compared with owners in the bytecode.
     */
    private static final String TARGET = "kamkeel.npcdbc.data.dbcdata.DBCData";
    private static final String OWNER = "kamkeel/npcdbc/data/dbcdata/DBCData";
    private static final String JRMCORE_H = "RalveNor/JRMCore/JRMCoreH";
    private static final String BRIDGE = "com/zendarel/dbcadditions/core/DBCDataRaceGuardBridge";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) return null;
        // Both names are checked, so the match holds whether or not the loader has remapped the
        // class name.
        if (!TARGET.equals(name) && !TARGET.equals(transformedName)) return basicClass;

        try {
            ClassNode cn = new ClassNode();
            // Flags 0 keep the existing frames and debug nodes, which is why the inserted call
            // must leave the stack shape as it was.
            new ClassReader(basicClass).accept(cn, 0);
            boolean patched = false;
            for (MethodNode mn : cn.methods) {
                for (AbstractInsnNode insn = mn.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                    // Every GETFIELD node in an ASM tree is a FieldInsnNode, so the cast cannot
                    // fail. The call is inserted after the current node, so the loop visits it
                    // next; it is INVOKESTATIC, not GETFIELD, and is skipped.
                    if (insn.getOpcode() != Opcodes.GETFIELD || !isRaceIndex((FieldInsnNode) insn)) continue;
                    // int in, int out: the stack keeps its shape, so the frames stay valid.
                    mn.instructions.insert(insn, new MethodInsnNode(Opcodes.INVOKESTATIC, BRIDGE,
                            "clampRaceIndex", "(I)I", false));
                    patched = true;
                }
            }
            // Returning the original array when nothing matched avoids re-serialising the class.
            if (!patched) return basicClass;
            // COMPUTE_MAXS recomputes stack and local sizes only; frames are written as read.
            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            cn.accept(cw);
            return cw.toByteArray();
        } catch (Throwable t) {
            // Any failure leaves the class exactly as it was loaded.
            return basicClass;
        }
    }

    /**
     * True for "getstatic JRMCoreH.table; [load the DBCData]; getfield Race; xaload": the race
     * byte read straight into the index of a JRMCoreH array.
     */
    private static boolean isRaceIndex(FieldInsnNode field) {
        if (!OWNER.equals(field.owner) || !"Race".equals(field.name) || !"B".equals(field.desc)) return false;
        AbstractInsnNode load = next(field);
        // IALOAD through SALOAD are the eight consecutive array-load opcodes, so an array of any
        // element type matches.
        if (load == null || load.getOpcode() < Opcodes.IALOAD || load.getOpcode() > Opcodes.SALOAD) return false;
        // Two real instructions back: the one that pushed the DBCData reference, which is not
        // checked, and then the table's GETSTATIC. Near a method's start this can be null, and the
        // instanceof test then fails.
        AbstractInsnNode table = previous(previous(field));
        // A descriptor beginning with "[" marks an array-typed static field.
        return table instanceof FieldInsnNode && table.getOpcode() == Opcodes.GETSTATIC
                && JRMCORE_H.equals(((FieldInsnNode) table).owner) && ((FieldInsnNode) table).desc.startsWith("[");
    }

    // Labels, line numbers and frames (opcode -1) are skipped.
    private static AbstractInsnNode next(AbstractInsnNode insn) {
        // A null argument gives null, so chained calls such as previous(previous(x)) never throw.
        AbstractInsnNode n = insn == null ? null : insn.getNext();
        while (n != null && n.getOpcode() < 0) n = n.getNext();
        return n;
    }

    private static AbstractInsnNode previous(AbstractInsnNode insn) {
        AbstractInsnNode p = insn == null ? null : insn.getPrevious();
        while (p != null && p.getOpcode() < 0) p = p.getPrevious();
        return p;
    }
}
