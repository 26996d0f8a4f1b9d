/*
 * Rewrites two GUI classes' bytecode as they load, leaving every other class untouched. Stat sheet
 * GUI methods have their round, numSep and attribute-limit static calls sent to the bridge class.
 * Their long constants equal to Integer.MAX_VALUE are raised to Long.MAX_VALUE, and bridge hooks
 * are added to init, update and draw. Both classes get their upgrade-counter limit of 3 raised to
 * MAX_UPGRADE_MODE. Each class is parsed into a ClassNode, patched, and written back only if
 * something changed, and any exception returns the original bytes.
 */
package com.zendarel.dbcadditions.core;

import com.zendarel.dbcadditions.asm.transformer.PatchVerifier;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public class StatSheetGuiTransformer implements IClassTransformer {
    /**
     * Dotted binary name; the rewrites that compare bytecode owners convert it with replace('.',
     * '/') first.
     */
    private static final String STAT_SHEET_GUI = "kamkeel.npcdbc.client.gui.dbc.StatSheetGui";
    private static final String BRIDGE = "com/zendarel/dbcadditions/core/StatSheetGuiTransformBridge";
    /**
     * Above ICONST_5's range, so it is pushed with BIPUSH, which holds values from -128 to 127.
     */
    private static final int MAX_UPGRADE_MODE = 14;
    private static final String JRMCORE_GUI_SCREEN = "RalveNor.JRMCore.JRMCoreGuiScreen";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        // A null class body means there is nothing to transform, so null is passed straight back.
        if (basicClass == null) return null;
        // Both names are checked so the match holds whichever of the two the launcher supplies.
        if (!STAT_SHEET_GUI.equals(name) && !STAT_SHEET_GUI.equals(transformedName)) {
            if (JRMCORE_GUI_SCREEN.equals(name) || JRMCORE_GUI_SCREEN.equals(transformedName)) {
                return transformJrmCoreGuiScreen(basicClass);
            }
            return basicClass;
        }
        return transformStatSheetGui(basicClass);
    }

    /**
     * Only the upgrade-counter limit is patched here; the class is reported to PatchVerifier and
     * re-serialized only when some method matched.
     */
    private byte[] transformJrmCoreGuiScreen(byte[] basicClass) {
        try {
            ClassNode cn = new ClassNode();
            // Flag 0 keeps debug nodes and stack frames, which is why the pattern matchers must
            // skip labels, line numbers and frames.
            new ClassReader(basicClass).accept(cn, 0);

            boolean patched = false;
            for (int i = 0; i < cn.methods.size(); i++) {
                MethodNode method = cn.methods.get(i);
                patched |= extendNativeUpgradeCounterLimit(method);
            }

            if (!patched) return basicClass;
            // COMPUTE_MAXS recomputes stack and local sizes, since the injected ALOAD and call can
            // raise the maximum stack depth.
            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            cn.accept(cw);
            PatchVerifier.markClassPatched(JRMCORE_GUI_SCREEN);
            return cw.toByteArray();
        } catch (Throwable t) {
            return basicClass;
        }
    }

    private byte[] transformStatSheetGui(byte[] basicClass) {
        try {
            ClassNode cn = new ClassNode();
            new ClassReader(basicClass).accept(cn, 0);

            boolean patched = false;
            for (int i = 0; i < cn.methods.size(); i++) {
                MethodNode mn = cn.methods.get(i);
                // Methods with no instructions, such as abstract or native ones, have nothing to
                // rewrite.
                if (mn.instructions == null || mn.instructions.size() == 0) continue;

                boolean methodPatched = false;
                // The four rewrites run on every method, and their results are OR-ed so that one
                // hit is enough to mark the method patched.
                methodPatched |= replaceRoundCalls(mn);
                methodPatched |= replaceAttributeLimitCalls(mn);
                methodPatched |= removeLongCaps(mn);
                methodPatched |= replaceNumSepCalls(mn);

                // Lifecycle methods are matched by descriptor plus either their func_ name or
                // their readable name.
                if ("()V".equals(mn.desc) && ("func_73866_w_".equals(mn.name) || "initGui".equals(mn.name))) {
                    methodPatched |= injectAtReturns(mn, "onStatSheetInit");
                }
                if ("()V".equals(mn.desc) && ("func_73876_c".equals(mn.name) || "updateScreen".equals(mn.name))) {
                    methodPatched |= injectAtReturns(mn, "onStatSheetTick");
                }
                if ("(IIF)V".equals(mn.desc) && ("func_73863_a".equals(mn.name) || "drawScreen".equals(mn.name))) {
                    methodPatched |= injectBeforeSuperDrawScreen(mn);
                }
                if ("(Lnet/minecraft/client/gui/GuiButton;)V".equals(mn.desc) && ("func_146284_a".equals(mn.name) || "actionPerformed".equals(mn.name))) {
                    methodPatched |= extendUpgradeCounterLimit(mn);
                }

                if (methodPatched) {
                    patched = true;
                    PatchVerifier.markMethodPatched(STAT_SHEET_GUI, mn.name);
                }
            }

            if (!patched) return basicClass;
            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            cn.accept(cw);
            PatchVerifier.markClassPatched(STAT_SHEET_GUI);
            return cw.toByteArray();
        } catch (Throwable t) {
            return basicClass;
        }
    }

    /**
     * Owner of the round and numSep calls being redirected.
     */
    private static final String JRMH_INTERNAL = "RalveNor/JRMCore/JRMCoreH";
    /**
     * Holds the same string as BRIDGE; the two constants are interchangeable.
     */
    private static final String BRIDGE_INTERNAL = "com/zendarel/dbcadditions/core/StatSheetGuiTransformBridge";

    /**
     * Collects all matching calls first and replaces them afterwards, so the walk never steps from
     * a node that set has already unlinked.
     */
    private static class RoundCallReplacer implements Function<MethodNode, Boolean> {
        @Override
        public Boolean apply(MethodNode mn) {
            boolean patched = false;
            List<AbstractInsnNode> toReplace = new ArrayList<>();

            for (AbstractInsnNode insn = mn.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                if (insn instanceof MethodInsnNode) {
                    MethodInsnNode min = (MethodInsnNode) insn;
                    if (Opcodes.INVOKESTATIC == min.getOpcode() &&
                        JRMH_INTERNAL.equals(min.owner) &&
                        "round".equals(min.name)) {
                        toReplace.add(insn);
                    }
                }
            }

            for (AbstractInsnNode insn : toReplace) {
                MethodInsnNode min = (MethodInsnNode) insn;
                String newDesc;
                String newName;

                // Each handled overload keeps its exact descriptor, so argument and return values
                // on the stack stay as they were; round calls with any other descriptor are
                // skipped.
                if ("(FI)F".equals(min.desc)) {
                    newName = "safeRoundFloat";
                    newDesc = "(FI)F";
                } else if ("(FII)F".equals(min.desc)) {
                    newName = "safeRoundFloatFull";
                    newDesc = "(FII)F";
                } else if ("(DI)D".equals(min.desc)) {
                    newName = "safeRoundDouble";
                    newDesc = "(DI)D";
                } else if ("(DII)D".equals(min.desc)) {
                    newName = "safeRoundDoubleFull";
                    newDesc = "(DII)D";
                } else {
                    continue;
                }

                mn.instructions.set(insn, new MethodInsnNode(
                    Opcodes.INVOKESTATIC, BRIDGE_INTERNAL, newName, newDesc, false));
                patched = true;
            }
            return patched;
        }
    }

    /**
     * Swaps numSep(long) for the bridge's formatLongStat, which has the same descriptor so the
     * surrounding code is unaffected.
     */
    private static class NumSepReplacer implements Function<MethodNode, Boolean> {
        @Override
        public Boolean apply(MethodNode mn) {
            boolean patched = false;

            for (AbstractInsnNode insn = mn.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                if (insn instanceof MethodInsnNode) {
                    MethodInsnNode min = (MethodInsnNode) insn;
                    if (Opcodes.INVOKESTATIC == min.getOpcode() &&
                        JRMH_INTERNAL.equals(min.owner) &&
                        "numSep".equals(min.name) &&
                        "(J)Ljava/lang/String;".equals(min.desc)) {

                        AbstractInsnNode replacement = new MethodInsnNode(
                            Opcodes.INVOKESTATIC, BRIDGE_INTERNAL, "formatLongStat", "(J)Ljava/lang/String;", false);
                        mn.instructions.set(insn, replacement);
                        // InsnList.set unlinks the old node, so the walk continues from the
                        // replacement; without this the loop would end after the first hit.
                        insn = replacement;
                        patched = true;
                    }
                }
            }
            return patched;
        }
    }

    /**
     * Stateless, so one instance per transformer is reused for every method.
     */
    private final RoundCallReplacer roundReplacer = new RoundCallReplacer();
    private final NumSepReplacer numSepReplacer = new NumSepReplacer();

    private boolean replaceRoundCalls(MethodNode mn) {
        return roundReplacer.apply(mn);
    }

    private boolean replaceNumSepCalls(MethodNode mn) {
        return numSepReplacer.apply(mn);
    }

    // Routes the JRMCoreGuiScreen attribute limit lookup through the bridge.
    private boolean replaceAttributeLimitCalls(MethodNode mn) {
        boolean patched = false;
        for (AbstractInsnNode insn = mn.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (insn instanceof MethodInsnNode) {
                MethodInsnNode min = (MethodInsnNode) insn;
                if (min.getOpcode() == Opcodes.INVOKESTATIC &&
                    JRMCORE_GUI_SCREEN.replace('.', '/').equals(min.owner) &&
                    "kqGW3Z".equals(min.name) &&
                    "(Z)I".equals(min.desc)) {
                    AbstractInsnNode replacement = new MethodInsnNode(
                        Opcodes.INVOKESTATIC, BRIDGE, "dbcAttributeLimit", "(Z)I", false);
                    mn.instructions.set(insn, replacement);
                    insn = replacement;
                    patched = true;
                }
            }
        }
        return patched;
    }

    // Replaces the constant 3 compared against upgradeCounter with MAX_UPGRADE_MODE.
    private boolean extendUpgradeCounterLimit(MethodNode method) {
        for (AbstractInsnNode instruction = method.instructions.getFirst(); instruction != null; instruction = instruction.getNext()) {
            if (instruction.getOpcode() != Opcodes.ICONST_3) continue;

            AbstractInsnNode previous = previousMeaningful(instruction);
            AbstractInsnNode next = nextMeaningful(instruction);
            // Requiring the field load directly before the constant makes the field the first
            // operand of the comparison.
            if (!(previous instanceof FieldInsnNode) || !(next instanceof JumpInsnNode)) continue;

            FieldInsnNode field = (FieldInsnNode) previous;
            if (field.getOpcode() != Opcodes.GETFIELD
                || !"upgradeCounter".equals(field.name)
                || !STAT_SHEET_GUI.replace('.', '/').equals(field.owner)) {
                continue;
            }

            if (next.getOpcode() == Opcodes.IF_ICMPLE) {
                method.instructions.set(instruction, new IntInsnNode(Opcodes.BIPUSH, MAX_UPGRADE_MODE));
                return true;
            }
        }
        return false;
    }

    // Replaces the constant 3 compared against mcu with MAX_UPGRADE_MODE.
    private boolean extendNativeUpgradeCounterLimit(MethodNode method) {
        for (AbstractInsnNode instruction = method.instructions.getFirst(); instruction != null; instruction = instruction.getNext()) {
            if (instruction.getOpcode() != Opcodes.ICONST_3) continue;

            AbstractInsnNode previous = previousMeaningful(instruction);
            AbstractInsnNode next = nextMeaningful(instruction);
            if (!(previous instanceof FieldInsnNode) || !(next instanceof JumpInsnNode)) continue;

            FieldInsnNode field = (FieldInsnNode) previous;
            if (field.getOpcode() != Opcodes.GETFIELD
                || !"mcu".equals(field.name)
                || !JRMCORE_GUI_SCREEN.replace('.', '/').equals(field.owner)) {
                continue;
            }

            if (next.getOpcode() == Opcodes.IF_ICMPLT) {
                method.instructions.set(instruction, new IntInsnNode(Opcodes.BIPUSH, MAX_UPGRADE_MODE));
                return true;
            }
        }
        return false;
    }

    // Skips labels, line numbers and frames.
    private static AbstractInsnNode previousMeaningful(AbstractInsnNode node) {
        AbstractInsnNode current = node == null ? null : node.getPrevious();
        while (current != null) {
            int type = current.getType();
            if (type != org.objectweb.asm.tree.LabelNode.LINE
                && type != org.objectweb.asm.tree.LabelNode.FRAME
                && type != org.objectweb.asm.tree.LabelNode.LABEL) {
                return current;
            }
            current = current.getPrevious();
        }
        return null;
    }

    // Skips labels, line numbers and frames.
    private static AbstractInsnNode nextMeaningful(AbstractInsnNode node) {
        AbstractInsnNode current = node == null ? null : node.getNext();
        while (current != null) {
            int type = current.getType();
            if (type != org.objectweb.asm.tree.LabelNode.LINE
                && type != org.objectweb.asm.tree.LabelNode.FRAME
                && type != org.objectweb.asm.tree.LabelNode.LABEL) {
                return current;
            }
            current = current.getNext();
        }
        return null;
    }

    /**
     * Puts ALOAD 0 and a static bridge call before every void RETURN, so each exit path passes the
     * GUI instance to the hook. A method with two returns gets two calls. The insertion lands
     * before insn, so insn.getNext still leads on through the rest of the list.
     */
    private boolean injectAtReturns(MethodNode mn, String bridgeMethod) {
        boolean patched = false;
        for (AbstractInsnNode insn = mn.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (insn.getOpcode() == Opcodes.RETURN) {
                InsnList injection = new InsnList();
                injection.add(new VarInsnNode(Opcodes.ALOAD, 0));
                injection.add(new MethodInsnNode(Opcodes.INVOKESTATIC, BRIDGE, bridgeMethod, "(Ljava/lang/Object;)V", false));
                mn.instructions.insertBefore(insn, injection);
                patched = true;
            }
        }
        return patched;
    }

    /**
     * Hooks the first INVOKESPECIAL to drawScreen with (IIF)V, which is the super call. The
     * injected ALOAD 0 and call push and consume their own value, leaving the already-evaluated
     * super arguments on the stack unchanged. So applyToStatSheet runs after those arguments are
     * computed but before the parent class draws.
     */
    private boolean injectBeforeSuperDrawScreen(MethodNode mn) {
        for (AbstractInsnNode insn = mn.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (insn.getOpcode() == Opcodes.INVOKESPECIAL) {
                // INVOKESPECIAL is always represented by a MethodInsnNode, so this cast cannot
                // fail.
                MethodInsnNode methodInsn = (MethodInsnNode) insn;
                if ("(IIF)V".equals(methodInsn.desc)
                    && ("func_73863_a".equals(methodInsn.name) || "drawScreen".equals(methodInsn.name))) {
                    InsnList injection = new InsnList();
                    injection.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    injection.add(new MethodInsnNode(Opcodes.INVOKESTATIC, BRIDGE, "applyToStatSheet", "(Ljava/lang/Object;)V", false));
                    mn.instructions.insertBefore(insn, injection);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A long constant of 2147483647 cannot use LCONST (which covers only 0 and 1), so it always
     * appears as LDC. Every such constant in the method becomes Long.MAX_VALUE, raising long caps
     * from 2147483647 to 9223372036854775807.
     */
    private boolean removeLongCaps(MethodNode mn) {
        boolean patched = false;
        for (AbstractInsnNode insn = mn.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (insn.getOpcode() == Opcodes.LDC) {
                LdcInsnNode ldc = (LdcInsnNode) insn;
                if (ldc.cst instanceof Long && ((Long) ldc.cst).longValue() == Integer.MAX_VALUE) {
                    AbstractInsnNode replacement = new LdcInsnNode(Long.MAX_VALUE);
                    mn.instructions.set(insn, replacement);
                    // Continues from the replacement because set unlinks the old LDC node.
                    insn = replacement;
                    patched = true;
                }
            }
        }
        return patched;
    }
}
