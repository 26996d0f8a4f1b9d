/*
 * Retypes six int stat fields of the JRMCoreH class to BigInteger at class-load time and rewrites
 * the bytecode that touches them so it still computes with the new type. The holder class gets its
 * field descriptors changed. The GUI class gets its int reads and writes redirected to generated
 * private accessors that convert at the boundary. Any other class whose methods touch the fields
 * has those methods rewritten. rewriteMethod walks each method once in list order, tracking a
 * simulated stack and local table of Kind values, and inserts a BigInteger conversion or a BigMath
 * call wherever a BIG value meets an int-only instruction.
 */
package com.zendarel.dbcadditions.asm.transformer;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.IincInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Keeps no per-class state, so each call to transform works only on the bytes it is given.
 */
public class JRMCoreBigIntegerTransformer implements IClassTransformer, Opcodes {

    /**
     * Internal slash-separated names as they appear in field and method instructions, which is why
     * they are compared with cn.name and instruction owners rather than with the dotted
     * transformedName.
     */
    private static final String JRMCORE_H = "RalveNor/JRMCore/JRMCoreH";
    private static final String JRMCORE_GUI = "RalveNor/JRMCore/JRMCoreGuiScreen";
    private static final String BIG_DESC = "Ljava/math/BigInteger;";
    private static final String BIG_MATH = "com/zendarel/dbcadditions/asm/BigMath";

    /**
     * Filled once in the static block and only read afterwards; every pass below uses it to decide
     * which holder-class fields count as stats.
     */
    private static final Set<String> STAT_FIELDS = new HashSet<String>();

    static {
        STAT_FIELDS.add("curBody");
        STAT_FIELDS.add("maxBody");
        STAT_FIELDS.add("curEnergy");
        STAT_FIELDS.add("maxEnergy");
        STAT_FIELDS.add("curStamina");
        STAT_FIELDS.add("maxStamina");
    }

    // Simulated kind of a value on the operand stack or in a local slot
    private enum Kind { INT, BIG, OTHER }

    /**
     * Returns null only when there are no bytes or no name at all; otherwise it returns either new
     * bytes or basicClass itself, the same array, when nothing changed.
     */
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) return null;
        // target only serves to reject a nameless class, since all matching below uses cn.name
        // read from the bytes.
        String target = transformedName != null ? transformedName : name;
        if (target == null) return null;
        try {
            ClassNode cn = new ClassNode();
            // Flags 0 keep debug info and stack map frames in the tree.
            new ClassReader(basicClass).accept(cn, 0);
            // The GUI class takes its own path and returns from there, so its methods never go
            // through rewriteMethod.
            if (JRMCORE_GUI.equals(cn.name)) {
                return adaptLegacyGuiStatReads(cn, basicClass, target);
            }
            boolean changed = false;
            // Only int-typed fields are retyped; a field that already has the BigInteger
            // descriptor is left alone and does not mark the class changed.
            if (JRMCORE_H.equals(cn.name)) {
                for (FieldNode f : cn.fields) {
                    if (STAT_FIELDS.contains(f.name) && "I".equals(f.desc)) {
                        f.desc = BIG_DESC;
                        changed = true;
                    }
                }
            } else if (!referencesStatFields(cn)) {
                return basicClass;
            }
            for (MethodNode mn : cn.methods) {
                // Methods are filtered one by one so rewriteMethod only runs where a stat is
                // touched; in the holder class this is also how its own uses of the fields get the
                // new descriptor.
                if (referencesStatFields(mn) && rewriteMethod(mn)) changed = true;
            }
            if (!changed) return basicClass;
            // Frames must be recomputed because inserted calls change the types on the stack at
            // branch targets; COMPUTE_MAXS covers the extra depth from boxing and SWAPs.
            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
            cn.accept(cw);
            return cw.toByteArray();
        } catch (Throwable t) {
            return basicClass;
        }
    }

    /**
     * Redirects each int GETSTATIC or PUTSTATIC of a stat in the GUI class to a private static
     * accessor in the same class, so the surrounding int code stays valid. Each distinct stat gets
     * at most one getter and one setter because the sets drop duplicates: three reads of curBody
     * and one write of maxBody add only dbca$getLegacyStat$curBody and dbca$setLegacyStat$maxBody.
     */
    private static byte[] adaptLegacyGuiStatReads(ClassNode cn, byte[] original, String target) {
        int adapted = 0;
        Set<String> getterFields = new HashSet<String>();
        Set<String> setterFields = new HashSet<String>();
        for (MethodNode mn : cn.methods) {
            if (mn.instructions == null) continue;
            AbstractInsnNode next;
            for (AbstractInsnNode insn = mn.instructions.getFirst();
                 insn != null; insn = next) {
                // set() unlinks the replaced node, so take its successor first
                next = insn.getNext();
                if (!(insn instanceof FieldInsnNode)) continue;
                FieldInsnNode field = (FieldInsnNode) insn;
                if (insn.getOpcode() == Opcodes.GETSTATIC
                        && JRMCORE_H.equals(field.owner)
                        && STAT_FIELDS.contains(field.name)
                        && "I".equals(field.desc)) {
                    String statName = field.name;
                    getterFields.add(statName);
                    mn.instructions.set(insn, new MethodInsnNode(
                            INVOKESTATIC, JRMCORE_GUI,
                            legacyStatGetter(statName), "()I", false));
                    adapted++;
                    continue;
                }
                // The setter takes the int that PUTSTATIC would have consumed and returns nothing,
                // matching its stack effect exactly.
                if (insn.getOpcode() == Opcodes.PUTSTATIC
                        && JRMCORE_H.equals(field.owner)
                        && STAT_FIELDS.contains(field.name)
                        && "I".equals(field.desc)) {
                    String statName = field.name;
                    setterFields.add(statName);
                    mn.instructions.set(insn, new MethodInsnNode(
                            INVOKESTATIC, JRMCORE_GUI,
                            legacyStatSetter(statName), "(I)V", false));
                    adapted++;
                }
            }
        }
        // Accessors are appended only after the scan, because adding them inside the loop over
        // cn.methods would modify the list while it is being iterated.
        for (String statName : getterFields) cn.methods.add(makeLegacyStatGetter(statName));
        for (String statName : setterFields) cn.methods.add(makeLegacyStatSetter(statName));
        // When nothing was adapted both sets are empty and no accessor was added, so returning the
        // original bytes drops nothing.
        if (adapted == 0) return original;
        // Only maxima are recomputed: each replacement swaps one instruction for a call with the
        // same stack effect, and the generated accessors contain no branches, so they need no
        // frames.
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cn.accept(cw);
        return cw.toByteArray();
    }

    /**
     * The stat name is part of the method name, so each stat gets its own accessor pair and the
     * pairs cannot clash with each other.
     */
    private static String legacyStatGetter(String statName) {
        return "dbca$getLegacyStat$" + statName;
    }

    private static String legacyStatSetter(String statName) {
        return "dbca$setLegacyStat$" + statName;
    }

    private static MethodNode makeLegacyStatGetter(String statName) {
        MethodNode method = new MethodNode(ACC_PRIVATE | ACC_STATIC | ACC_SYNTHETIC,
                legacyStatGetter(statName), "()I", null, null);
        // The accessor reads the retyped stat field itself. intValue keeps only the low 32 bits,
        // so 2^32 + 5 reads back as 5.
        method.instructions.add(new FieldInsnNode(GETSTATIC, JRMCORE_H,
                statName, BIG_DESC));
        method.instructions.add(new MethodInsnNode(INVOKEVIRTUAL,
                "java/math/BigInteger", "intValue", "()I", false));
        method.instructions.add(new InsnNode(IRETURN));
        method.maxStack = 1;
        method.maxLocals = 0;
        return method;
    }

    /**
     * Widens the int argument to long so BigInteger.valueOf(long) can take it, then stores the
     * result; a negative int such as -7 keeps its sign and becomes BigInteger -7.
     */
    private static MethodNode makeLegacyStatSetter(String statName) {
        MethodNode method = new MethodNode(ACC_PRIVATE | ACC_STATIC | ACC_SYNTHETIC,
                legacyStatSetter(statName), "(I)V", null, null);
        method.instructions.add(new VarInsnNode(ILOAD, 0));
        method.instructions.add(new InsnNode(I2L));
        method.instructions.add(new MethodInsnNode(INVOKESTATIC,
                "java/math/BigInteger", "valueOf", "(J)Ljava/math/BigInteger;", false));
        method.instructions.add(new FieldInsnNode(PUTSTATIC, JRMCORE_H,
                statName, BIG_DESC));
        method.instructions.add(new InsnNode(RETURN));
        // Two stack slots are needed because the long produced by I2L is a two-slot value; one
        // local holds the int parameter in slot 0 of this static method.
        method.maxStack = 2;
        method.maxLocals = 1;
        return method;
    }

    /**
     * True as soon as any single method touches a stat; each element is cast because the list is
     * iterated as Object.
     */
    private static boolean referencesStatFields(ClassNode cn) {
        for (Object mo : cn.methods) if (referencesStatFields((MethodNode) mo)) return true;
        return false;
    }
    /**
     * Matches owner and field name only, whatever the descriptor, so a method already using the
     * BigInteger descriptor still counts as referencing the stats.
     */
    private static boolean referencesStatFields(MethodNode mn) {
        if (mn.instructions == null) return false;
        for (AbstractInsnNode in = mn.instructions.getFirst(); in != null; in = in.getNext()) {
            int op = in.getOpcode();
            if (op == GETSTATIC || op == PUTSTATIC) {
                // ASM represents every GETSTATIC and PUTSTATIC as a FieldInsnNode, so this cast
                // holds.
                FieldInsnNode fin = (FieldInsnNode) in;
                if (JRMCORE_H.equals(fin.owner) && STAT_FIELDS.contains(fin.name)) return true;
            }
        }
        return false;
    }


    /**
     * Runs one straight pass in list order: each modeled instruction pops and pushes Kind entries
     * as the JVM would pop and push values, and rewrites are chosen from those kinds. Branches and
     * joins are not followed, so the kinds seen at a label are whatever the instruction before it
     * left. A long or double takes one entry like any other value. Returns true if any instruction
     * was changed or inserted.
     */
    private boolean rewriteMethod(MethodNode mn) {
        if (mn.instructions == null || mn.instructions.size() == 0) return false;
        boolean changed = false;
        Deque<Kind> stack = new ArrayDeque<Kind>();
        // Sized from maxLocals as read from the class; entries stay null until a store sets them.
        Kind[] locals = newArray(mn.maxLocals);
        // Walking a snapshot lets the loop insert, replace and remove nodes without visiting the
        // new ones or losing its place.
        AbstractInsnNode[] arr = mn.instructions.toArray();
        for (AbstractInsnNode insn : arr) {
            int op = insn.getOpcode();
            // Labels, line numbers and frames report opcode -1 and have no stack effect.
            if (op == -1) continue;


            switch (op) {

                case GETSTATIC: {
                    FieldInsnNode fin = (FieldInsnNode) insn;
                    // Changing the descriptor here matches the retyped field, and the value pushed
                    // is now a BigInteger reference, tracked as BIG.
                    if (JRMCORE_H.equals(fin.owner) && STAT_FIELDS.contains(fin.name) && "I".equals(fin.desc)) {
                        fin.desc = BIG_DESC;
                        stack.addLast(Kind.BIG);
                        changed = true;
                    } else {
                        // Other int fields push INT; every other static field, including long,
                        // float and double ones, pushes OTHER so it is never converted.
                        if ("I".equals(fin.desc) || "J".equals(fin.desc) || "F".equals(fin.desc) || "D".equals(fin.desc))
                            stack.addLast("I".equals(fin.desc) ? Kind.INT : Kind.OTHER);
                        else stack.addLast(Kind.OTHER);
                    }
                    break;
                }

                case PUTSTATIC: {
                    FieldInsnNode fin = (FieldInsnNode) insn;
                    // Pops before the owner check so the stack stays balanced for every PUTSTATIC,
                    // not only the stat ones.
                    Kind top = pop(stack);
                    if (JRMCORE_H.equals(fin.owner) && STAT_FIELDS.contains(fin.name)) {
                        fin.desc = BIG_DESC;

                        // A non-BIG value bound for a stat is widened and boxed: storing the
                        // constant 100 becomes BIPUSH 100, I2L, BigInteger.valueOf(100L), then
                        // PUTSTATIC with the new descriptor.
                        if (top != Kind.BIG) {
                            mn.instructions.insertBefore(insn, new InsnToLong());
                            mn.instructions.insertBefore(insn, new MethodInsnNode(INVOKESTATIC, "java/math/BigInteger", "valueOf", "(J)Ljava/math/BigInteger;", false));
                            changed = true;
                        }

                        changed = true;
                    }
                    break;
                }

                case ISTORE: {
                    // ISTORE needs an int, so a BigInteger bound for a local is first narrowed
                    // with intValue, which keeps only the low 32 bits; the slot is then recorded
                    // as INT.
                    Kind t = pop(stack);
                    int v = ((VarInsnNode) insn).var;
                    if (t == Kind.BIG) {
                        mn.instructions.insertBefore(insn, new MethodInsnNode(INVOKEVIRTUAL, "java/math/BigInteger", "intValue", "()I", false));
                        changed = true;
                        if (locals != null && v < locals.length) locals[v] = Kind.INT;
                    } else if (locals != null && v < locals.length) locals[v] = t;
                    break;
                }

                case IINC: {
                    IincInsnNode iinc = (IincInsnNode) insn;
                    // A slot marked BIG cannot be incremented in place, so the increment is
                    // rebuilt from calls: IINC 3 by 5 becomes ILOAD 3, LDC 5, Integer.valueOf,
                    // BigMath.add, ISTORE 3.
                    if (iinc.var < locals.length && locals[iinc.var] == Kind.BIG) {
                        InsnList repl = new InsnList();
                        repl.add(new VarInsnNode(ILOAD, iinc.var));
                        repl.add(new LdcInsnNode(iinc.incr));
                        repl.add(integerValueOfNode());
                        repl.add(new MethodInsnNode(INVOKESTATIC, BIG_MATH, "add", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/math/BigInteger;", false));
                        repl.add(new VarInsnNode(ISTORE, iinc.var));
                        // The replacement goes in before the IINC is removed, so it lands at the
                        // same position.
                        mn.instructions.insertBefore(insn, repl);
                        mn.instructions.remove(insn);
                        changed = true;
                    }
                    break;
                }

                case I2L:
                case I2F:
                case I2D:
                case I2B:
                case I2C:
                case I2S: {
                    // With a BIG source the widening conversions become direct BigInteger calls,
                    // while the narrowing ones still need an int, so intValue is inserted and the
                    // original I2B, I2C or I2S stays.
                    Kind t = pop(stack);
                    if (t == Kind.BIG) {
                        switch (op) {
                            case I2L:
                                mn.instructions.set(insn, new MethodInsnNode(INVOKEVIRTUAL, "java/math/BigInteger", "longValue", "()J", false));
                                break;
                            case I2F:
                                mn.instructions.set(insn, new MethodInsnNode(INVOKEVIRTUAL, "java/math/BigInteger", "floatValue", "()F", false));
                                break;
                            case I2D:
                                mn.instructions.set(insn, new MethodInsnNode(INVOKEVIRTUAL, "java/math/BigInteger", "doubleValue", "()D", false));
                                break;
                            default:
                                mn.instructions.insertBefore(insn, new MethodInsnNode(INVOKEVIRTUAL, "java/math/BigInteger", "intValue", "()I", false));
                                break;
                        }
                        changed = true;
                    }
                    // Every conversion result is tracked as OTHER, so no value derived from it is
                    // treated as BIG.
                    stack.addLast(Kind.OTHER);
                    break;
                }

                case IADD:
                case ISUB:
                case IMUL:
                case IDIV:
                case IREM:
                case ISHL:
                case ISHR:
                case IUSHR:
                case IAND:
                case IOR:
                case IXOR: {
                    // The right operand is on top, so it is popped first.
                    Kind r = pop(stack), l = pop(stack);
                    String m;
                    switch (op) {
                        case IADD:
                            m = "add";
                            break;
                        case ISUB:
                            m = "sub";
                            break;
                        case IMUL:
                            m = "mul";
                            break;
                        case IDIV:
                            m = "div";
                            break;
                        case IREM:
                            m = "rem";
                            break;
                        // Shifts and bitwise operations have no BigMath method and fall through to
                        // the int path below.
                        default:
                            m = null;
                            break;
                    }
                    // BigMath methods take two Objects, so an int operand is boxed to Integer
                    // first: curBody - 10 becomes GETSTATIC curBody, BIPUSH 10, Integer.valueOf,
                    // BigMath.sub, leaving a BIG result.
                    if (m != null && (l == Kind.BIG || r == Kind.BIG)) {
                        // Boxing is inserted before the operation is replaced, because set unlinks
                        // insn and it could no longer serve as an anchor.
                        if (l == Kind.BIG && r != Kind.BIG) mn.instructions.insertBefore(insn, boxTop());
                        else if (l != Kind.BIG && r == Kind.BIG) mn.instructions.insertBefore(insn, boxDeeper());
                        MethodInsnNode call = new MethodInsnNode(INVOKESTATIC, BIG_MATH, m, "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/math/BigInteger;", false);
                        mn.instructions.set(insn, call);
                        stack.addLast(Kind.BIG);
                        changed = true;
                    } else {
                        // A BIG right operand is on top and is narrowed directly; a BIG left
                        // operand sits beneath it, so one SWAP brings it up and a second restores
                        // the order, which works because both values take one slot.
                        if (r == Kind.BIG) mn.instructions.insertBefore(insn, new MethodInsnNode(INVOKEVIRTUAL, "java/math/BigInteger", "intValue", "()I", false));
                        if (l == Kind.BIG) {
                            mn.instructions.insertBefore(insn, new InsnNode(SWAP));
                            mn.instructions.insertBefore(insn, new MethodInsnNode(INVOKEVIRTUAL, "java/math/BigInteger", "intValue", "()I", false));
                            mn.instructions.insertBefore(insn, new InsnNode(SWAP));
                        }
                        if (l == Kind.BIG || r == Kind.BIG) changed = true;
                        stack.addLast(Kind.INT);
                    }
                    break;
                }

                case INEG: {
                    Kind t = pop(stack);
                    if (t == Kind.BIG) {
                        // negate returns a BigInteger, so the result stays BIG.
                        mn.instructions.set(insn, new MethodInsnNode(INVOKEVIRTUAL, "java/math/BigInteger", "negate", "()Ljava/math/BigInteger;", false));
                        stack.addLast(Kind.BIG);
                        changed = true;
                    } else stack.addLast(Kind.INT);
                    break;
                }

                case IRETURN: {
                    // Peeks because the conversion must be decided while the value is still on the
                    // stack; a method declared to return BigInteger is left alone.
                    Kind t = peek(stack);
                    if (t == Kind.BIG && !BIG_DESC.equals(Type.getReturnType(mn.desc).getDescriptor())) {
                        mn.instructions.insertBefore(insn, new MethodInsnNode(INVOKEVIRTUAL, "java/math/BigInteger", "intValue", "()I", false));
                        changed = true;
                    }
                    pop(stack);
                    break;
                }

                case IF_ICMPEQ:
                case IF_ICMPNE:
                case IF_ICMPLT:
                case IF_ICMPGE:
                case IF_ICMPGT:
                case IF_ICMPLE: {
                    Kind r = pop(stack), l = pop(stack);
                    // A two-operand int compare becomes BigMath.cmp followed by a compare against
                    // zero under the same condition: IF_ICMPGE on curEnergy and 20 becomes
                    // Integer.valueOf, BigMath.cmp, IFGE to the same label, taken when cmp returns
                    // zero or more.
                    if (l == Kind.BIG || r == Kind.BIG) {
                        if (l == Kind.BIG && r != Kind.BIG) mn.instructions.insertBefore(insn, boxTop());
                        else if (l != Kind.BIG && r == Kind.BIG) mn.instructions.insertBefore(insn, boxDeeper());
                        int cmpOp = branchToIntCompare(op);
                        JumpInsnNode oldJump = (JumpInsnNode) insn;
                        MethodInsnNode cmp = new MethodInsnNode(INVOKESTATIC, BIG_MATH, "cmp",
                                "(Ljava/lang/Object;Ljava/lang/Object;)I", false);
                        // The new jump reuses the old label, so no other branch or handler needs
                        // to change; the old jump is removed only after both inserts.
                        mn.instructions.insertBefore(oldJump, cmp);
                        mn.instructions.insertBefore(oldJump, new JumpInsnNode(cmpOp, oldJump.label));
                        mn.instructions.remove(oldJump);
                        changed = true;
                    }
                    break;
                }

                case IFEQ:
                case IFNE:
                case IFLT:
                case IFGE:
                case IFGT:
                case IFLE: {
                    Kind t = pop(stack);
                    // signum gives -1, 0 or 1 with the sign of the BigInteger, so the unchanged
                    // zero test sees the same outcome as on the int.
                    if (t == Kind.BIG) {
                        mn.instructions.insertBefore(insn, new MethodInsnNode(INVOKEVIRTUAL, "java/math/BigInteger", "signum", "()I", false));
                        changed = true;
                    }
                    stack.addLast(Kind.INT);
                    break;
                }

                case IALOAD: {
                    // The stack holds the array reference under the index, and the index must be
                    // an int.
                    Kind index = pop(stack);
                    pop(stack);
                    if (index == Kind.BIG) {
                        mn.instructions.insertBefore(insn, new MethodInsnNode(INVOKEVIRTUAL, "java/math/BigInteger", "intValue", "()I", false));
                        changed = true;
                    }
                    stack.addLast(Kind.INT);
                    break;
                }
                case IASTORE: {
                    // The stack holds array, index and value from bottom to top; a BIG value is
                    // narrowed so the int array can hold it.
                    Kind val = pop(stack);
                    pop(stack);
                    pop(stack);
                    if (val == Kind.BIG) {
                        mn.instructions.insertBefore(insn, new MethodInsnNode(INVOKEVIRTUAL, "java/math/BigInteger", "intValue", "()I", false));
                        changed = true;
                    }
                    break;
                }

                case INVOKEVIRTUAL:
                case INVOKESPECIAL:
                case INVOKESTATIC:
                case INVOKEINTERFACE: {
                    MethodInsnNode min = (MethodInsnNode) insn;
                    Type[] args = Type.getArgumentTypes(min.desc);
                    // Only the last argument is checked, since only it sits on top of the stack
                    // where intValue can act directly.
                    if (args.length > 0 && "I".equals(args[args.length - 1].getDescriptor())) {
                        Kind top = peek(stack);
                        if (top == Kind.BIG) {
                            mn.instructions.insertBefore(insn, new MethodInsnNode(INVOKEVIRTUAL, "java/math/BigInteger", "intValue", "()I", false));
                            convertTop(stack);
                            changed = true;
                        }
                    }
                    // Pops one entry per argument plus the receiver for every non-static call,
                    // then pushes the kind of the return value; a void return pushes nothing.
                    for (int i = 0; i < args.length; i++) pop(stack);
                    if (op != INVOKESTATIC) pop(stack);
                    Type ret = Type.getReturnType(min.desc);
                    if (ret.getSort() == Type.INT) stack.addLast(Kind.INT);
                    else if (BIG_DESC.equals(ret.getDescriptor())) stack.addLast(Kind.BIG);
                    else if (ret.getSort() != Type.VOID) stack.addLast(Kind.OTHER);
                    break;
                }

                default:
                    simulateDefault(op, stack, locals, mn, insn);
                    break;
            }
        }
        return changed;
    }

    /**
     * Maps each two-operand int branch to the one-operand branch with the same condition against
     * zero; other opcodes map to IFEQ, though rewriteMethod only passes the six IF_ICMP codes.
     */
    private static int branchToIntCompare(int op) {
        switch (op) {
            case IF_ICMPEQ:
                return IFEQ;
            case IF_ICMPNE:
                return IFNE;
            case IF_ICMPLT:
                return IFLT;
            case IF_ICMPGE:
                return IFGE;
            case IF_ICMPGT:
                return IFGT;
            case IF_ICMPLE:
                return IFLE;
            default:
                return IFEQ;
        }
    }


    /**
     * Models the stack effect of instructions the main switch leaves out; opcodes that neither
     * switch lists leave the simulated stack unchanged.
     */
    private void simulateDefault(int op, Deque<Kind> stack, Kind[] locals, MethodNode mn, AbstractInsnNode insn) {
        try {
            switch (op) {

                case BIPUSH:
                case SIPUSH:
                case ICONST_M1:
                case ICONST_0:
                case ICONST_1:
                case ICONST_2:
                case ICONST_3:
                case ICONST_4:
                case ICONST_5:
                    stack.addLast(Kind.INT);
                    break;
                case LDC:
                    Object c = ((LdcInsnNode) insn).cst;
                    stack.addLast(c instanceof Integer ? Kind.INT : Kind.OTHER);
                    break;
                case ALOAD:
                case NEW:
                    stack.addLast(Kind.OTHER);
                    break;
                case ILOAD: {
                    int v = ((VarInsnNode) insn).var;
                    // Slots beyond maxLocals, and slots never stored here (parameters), are treated as OTHER.
                    stack.addLast(locals != null && v < locals.length && locals[v] != null ? locals[v] : Kind.OTHER);
                    break;
                }
                case ISTORE: {
                    Kind t = pop(stack);
                    int v = ((VarInsnNode) insn).var;
                    if (locals != null && v < locals.length) locals[v] = t;
                    break;
                }
                case POP:
                    pop(stack);
                    break;
                case POP2:
                    pop(stack);
                    pop(stack);
                    break;
                case DUP:
                    // DUP copies the kind, so a duplicated BIG is BIG in both copies.
                    stack.addLast(peek(stack));
                    break;
                case DUP_X1: {
                    // Places a copy of the top value under the second one: [.., b, a] becomes [..,
                    // a, b, a].
                    Kind a = pop(stack), b = pop(stack);
                    stack.addLast(a);
                    stack.addLast(b);
                    stack.addLast(a);
                    break;
                }
                case SWAP: {
                    Kind a = pop(stack), b = pop(stack);
                    stack.addLast(a);
                    stack.addLast(b);
                    break;
                }
                case I2L:
                case I2F:
                case I2D:
                case I2B:
                case I2C:
                case I2S:
                    pop(stack);
                    stack.addLast(Kind.OTHER);
                    break;
                default:
                    // The IADD to IREM opcode range also spans the long, float and double
                    // arithmetic codes; the int ones are handled in rewriteMethod, so only the
                    // others reach this branch, popping two entries and pushing INT.
                    if (op >= IADD && op <= IREM) {
                        pop(stack);
                        pop(stack);
                        stack.addLast(Kind.INT);
                    }
                    break;
            }
        } catch (Throwable t) {
            stack.clear();
        }
    }

    /**
     * An empty stack reads as OTHER, so popping past values that were never modeled cannot trigger
     * a rewrite.
     */
    private static Kind pop(Deque<Kind> s) { return s.isEmpty() ? Kind.OTHER : s.removeLast(); }
    private static Kind peek(Deque<Kind> s) { return s.isEmpty() ? Kind.OTHER : s.peekLast(); }

    /**
     * Marks the top value as INT after intValue was inserted before the call; on an empty stack it
     * just pushes INT.
     */
    private static void convertTop(Deque<Kind> s) { if (!s.isEmpty()) s.removeLast(); s.addLast(Kind.INT); }

    /**
     * Clamps a negative size to zero so the array creation cannot throw.
     */
    private static Kind[] newArray(int n) { return new Kind[Math.max(0, n)]; }

    /**
     * Carries the I2L opcode under its own class name and is written out as a plain I2L.
     */
    private static class InsnToLong extends InsnNode {
        InsnToLong() { super(I2L); }
    }
    /**
     * Boxes the int on top so BigMath receives an Integer alongside the BigInteger.
     */
    private static InsnList boxTop() { InsnList l = new InsnList(); l.add(integerValueOfNode()); return l; }
    private static InsnList boxDeeper() {
        InsnList l = new InsnList();
// stack: [.., l, r] -> [.., r, l] -> [.., r, Integer(l)] -> [.., Integer(l), r]
        l.add(new InsnNode(SWAP));
        l.add(integerValueOfNode());
        l.add(new InsnNode(SWAP));
        return l;
    }


    /**
     * Returns a new node on every call because an ASM instruction node can belong to only one list
     * at a time.
     */
    private static MethodInsnNode integerValueOfNode() {
        return new MethodInsnNode(INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);
    }
}
