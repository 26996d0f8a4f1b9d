package com.zendarel.dbcadditions.asm.transformer;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Utility class providing common ASM operations for class transformation.
 * Simplifies bytecode manipulation and class modification tasks.
 */
public final class ASMTransformerUtil implements Opcodes
{
    private ASMTransformerUtil() { }

    /**
     * Find a method in a class node by name and descriptor.
     *
     * @param classNode the class to search
     * @param name method name
     * @param desc method descriptor (e.g., "(Ljava/lang/String;)V")
     * @return the method node, or null if not found
     */
    public static MethodNode findMethod(ClassNode classNode, String name, String desc)
    {
        // Returns the first match; the exact descriptor is required, so overloads are told apart.
        for(Object obj : classNode.methods)
        {
            MethodNode method = (MethodNode)obj;
            if(method.name.equals(name) && method.desc.equals(desc))
            {
                return method;
            }
        }
        return null;
    }

    /**
     * Find a field in a class node by name.
     *
     * @param classNode the class to search
     * @param name field name
     * @return the field node, or null if not found
     */
    public static FieldNode findField(ClassNode classNode, String name)
    {
        // Matches by name alone and returns the first field with that name.
        for(Object obj : classNode.fields)
        {
            FieldNode field = (FieldNode)obj;
            if(field.name.equals(name))
            {
                return field;
            }
        }
        return null;
    }

    /**
     * Check if a class contains a method with given name and descriptor.
     */
    public static boolean hasMethod(ClassNode classNode, String name, String desc)
    {
        return findMethod(classNode, name, desc) != null;
    }

    /**
     * Check if a class contains a field with given name.
     */
    public static boolean hasField(ClassNode classNode, String name)
    {
        return findField(classNode, name) != null;
    }

    /**
     * Insert instruction(s) at the start of a method.
     */
    public static void insertAtStart(MethodNode method, AbstractInsnNode... instructions)
    {
        // Walks backwards, inserting each node before the current first one, so the final order
        // equals the argument order. An ASM node can belong to only one list, so these nodes must
        // not already sit in another.
        for(int i = instructions.length - 1; i >= 0; i--)
        {
            method.instructions.insertBefore(method.instructions.getFirst(), instructions[i]);
        }
    }

    /**
     * Insert instruction list at the start of a method.
     */
    public static void insertAtStart(MethodNode method, InsnList instructions)
    {
        // ASM moves the nodes out of the given list, leaving it empty.
        method.instructions.insert(instructions);
    }

    /**
     * Insert instruction(s) before the last instruction of a method.
     */
    public static void insertAtEnd(MethodNode method, AbstractInsnNode... instructions)
    {
        // Nodes land in argument order just before whatever node is last, which stays last.
        AbstractInsnNode last = method.instructions.getLast();
        for(AbstractInsnNode insn : instructions)
        {
            method.instructions.insertBefore(last, insn);
        }
    }

    /**
     * Insert instruction(s) before a specific point.
     */
    public static void insertBefore(MethodNode method, AbstractInsnNode target, AbstractInsnNode... instructions)
    {
        for(AbstractInsnNode insn : instructions)
        {
            method.instructions.insertBefore(target, insn);
        }
    }

    /**
     * Insert instruction list before a specific point.
     */
    public static void insertBefore(MethodNode method, AbstractInsnNode target, InsnList instructions)
    {
        method.instructions.insertBefore(target, instructions);
    }

    /**
     * Insert instruction(s) after a specific point.
     */
    public static void insertAfter(MethodNode method, AbstractInsnNode target, AbstractInsnNode... instructions)
    {
        // Each node goes directly after target, so walking backwards keeps the argument order.
        for(int i = instructions.length - 1; i >= 0; i--)
        {
            method.instructions.insert(target, instructions[i]);
        }
    }

    /**
     * Insert instruction list after a specific point.
     */
    public static void insertAfter(MethodNode method, AbstractInsnNode target, InsnList instructions)
    {
        // As with the other InsnList overloads, the given list is left empty.
        method.instructions.insert(target, instructions);
    }

    /**
     * Remove instructions from start up to, but not including, end.
     */
    public static void removeRange(MethodNode method, AbstractInsnNode start, AbstractInsnNode end)
    {
        // If end is null or never follows start, everything from start to the end of the list is
        // removed.
        AbstractInsnNode insn = start;
        while(insn != null && insn != end)
        {
            AbstractInsnNode next = insn.getNext();
            method.instructions.remove(insn);
            insn = next;
        }
    }

    /**
     * Replace a method call with another call.
     * Useful for redirecting method calls to new targets.
     */
    public static boolean replaceMethodCall(MethodNode method, String oldOwner, String oldName, String oldDesc,
                                           String newOwner, String newName, String newDesc)
    {
        // Every matching call is rewritten, not just the first. The opcode and interface flag are
        // kept, so the new target must be invoked the same way and take the operands the original
        // call site already pushes.
        boolean found = false;
        AbstractInsnNode insn = method.instructions.getFirst();
        while(insn != null)
        {
            if(insn instanceof MethodInsnNode)
            {
                MethodInsnNode methodCall = (MethodInsnNode)insn;
                if(methodCall.owner.equals(oldOwner) &&
                   methodCall.name.equals(oldName) &&
                   methodCall.desc.equals(oldDesc))
                {
                    methodCall.owner = newOwner;
                    methodCall.name = newName;
                    methodCall.desc = newDesc;
                    found = true;
                }
            }
            insn = insn.getNext();
        }
        return found;
    }

    /**
     * Replace a field access with another field access.
     */
    public static boolean replaceFieldAccess(MethodNode method, String oldOwner, String oldName, String oldDesc,
                                            String newOwner, String newName, String newDesc)
    {
        // Rewrites every match and keeps the opcode, so a get stays a get, a put stays a put, and
        // static or instance access is unchanged.
        boolean found = false;
        AbstractInsnNode insn = method.instructions.getFirst();
        while(insn != null)
        {
            if(insn instanceof FieldInsnNode)
            {
                FieldInsnNode fieldAccess = (FieldInsnNode)insn;
                if(fieldAccess.owner.equals(oldOwner) &&
                   fieldAccess.name.equals(oldName) &&
                   fieldAccess.desc.equals(oldDesc))
                {
                    fieldAccess.owner = newOwner;
                    fieldAccess.name = newName;
                    fieldAccess.desc = newDesc;
                    found = true;
                }
            }
            insn = insn.getNext();
        }
        return found;
    }

    /**
     * Create an instruction to load a constant value (int).
     */
    public static AbstractInsnNode loadConstant(int value)
    {
        // ICONST_M1 to ICONST_5 are consecutive opcodes, so ICONST_0 + value picks the right one:
        // -1 gives ICONST_M1, 5 gives ICONST_5. Larger values take the shortest form: 100 uses
        // BIPUSH, 200 uses SIPUSH, 40000 uses an LDC of a boxed Integer.
        if(value >= -1 && value <= 5)
        {
            return new InsnNode(ICONST_0 + value);
        }
        else if(value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE)
        {
            return new IntInsnNode(BIPUSH, value);
        }
        else if(value >= Short.MIN_VALUE && value <= Short.MAX_VALUE)
        {
            return new IntInsnNode(SIPUSH, value);
        }
        else
        {
            return new LdcInsnNode(value);
        }
    }

    /**
     * Create an instruction to load a long constant.
     */
    public static AbstractInsnNode loadLongConstant(long value)
    {
        // Only 0 and 1 have dedicated long constants; any other value becomes an LDC of a boxed
        // Long, written as LDC2_W.
        if(value == 0L || value == 1L)
        {
            return new InsnNode(value == 0L ? LCONST_0 : LCONST_1);
        }
        else
        {
            return new LdcInsnNode(value);
        }
    }

    /**
     * Create a static method call instruction.
     */
    public static MethodInsnNode callStatic(String owner, String name, String desc)
    {
        // All three call builders set the interface flag to false, so none of them suits an
        // interface method.
        return new MethodInsnNode(INVOKESTATIC, owner, name, desc, false);
    }

    /**
     * Create a virtual method call instruction.
     */
    public static MethodInsnNode callVirtual(String owner, String name, String desc)
    {
        return new MethodInsnNode(INVOKEVIRTUAL, owner, name, desc, false);
    }

    /**
     * Create a special (super/private) method call instruction.
     */
    public static MethodInsnNode callSpecial(String owner, String name, String desc)
    {
        return new MethodInsnNode(INVOKESPECIAL, owner, name, desc, false);
    }

    /**
     * Create an instruction to return from a method based on return type.
     */
    public static AbstractInsnNode returnInstruction(Type returnType)
    {
        // The JVM returns boolean, char, byte and short as int, hence IRETURN; objects and arrays
        // fall through to ARETURN.
        switch(returnType.getSort())
        {
            case Type.VOID:    return new InsnNode(RETURN);
            case Type.BOOLEAN:
            case Type.CHAR:
            case Type.BYTE:
            case Type.SHORT:
            case Type.INT:     return new InsnNode(IRETURN);
            case Type.FLOAT:   return new InsnNode(FRETURN);
            case Type.LONG:    return new InsnNode(LRETURN);
            case Type.DOUBLE:  return new InsnNode(DRETURN);
            default:           return new InsnNode(ARETURN);
        }
    }

    /**
     * Find all return instructions in a method.
     */
    public static List<AbstractInsnNode> findReturns(MethodNode method)
    {
        List<AbstractInsnNode> returns = new ArrayList<>();
        AbstractInsnNode insn = method.instructions.getFirst();
        while(insn != null)
        {
            // IRETURN through RETURN are consecutive opcodes, so one range check finds every
            // return kind; ATHROW is not included.
            if(insn.getOpcode() >= IRETURN && insn.getOpcode() <= RETURN)
            {
                returns.add(insn);
            }
            insn = insn.getNext();
        }
        return returns;
    }

    /**
     * Validate a method descriptor.
     */
    public static boolean validateDescriptor(String desc)
    {
        try
        {
            // Only an exception thrown while parsing counts as invalid.
            Type.getMethodType(desc);
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * Get the count of method parameters from descriptor.
     */
    public static int getParameterCount(String desc)
    {
        // Counts declared parameters, not local slots: long and double count once each, and the
        // receiver is not included.
        Type methodType = Type.getMethodType(desc);
        return methodType.getArgumentTypes().length;
    }

    /**
     * Walks the method's instructions; produces no output.
     */
    public static void printMethodInstructions(MethodNode method)
    {
        AbstractInsnNode insn = method.instructions.getFirst();
        while(insn != null)
        {
            insn = insn.getNext();
        }
    }
}
