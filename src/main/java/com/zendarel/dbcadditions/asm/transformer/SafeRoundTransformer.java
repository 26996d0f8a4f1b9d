/*
 * Rewrites one named class as it is loaded, wrapping each "round" method with one of four float or
 * double descriptors in a handler that returns zero on NumberFormatException. transform parses the
 * bytes into a ClassNode and hands each matching method to wrapInTryCatch. It reserializes the
 * class only if at least one method changed. Otherwise, or on any Throwable, it returns the input
 * bytes unchanged.
 */
package com.zendarel.dbcadditions.asm.transformer;

import com.zendarel.dbcadditions.asm.util.ASMLogger;

import java.util.ArrayList;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TryCatchBlockNode;

public class SafeRoundTransformer implements IClassTransformer, Opcodes
{
    private static final String TARGET = "RalveNor.JRMCore.JRMCoreH";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass)
    {
        if (basicClass == null) return null;
        // transformedName is preferred, falling back to name only when it is null.
        String target = transformedName != null ? transformedName : name;
        if (!TARGET.equals(target)) return basicClass;

        try
        {
            ClassNode cn = new ClassNode();
            new ClassReader(basicClass).accept(cn, 0);
            boolean patched = false;
            for (Object obj : cn.methods)
            {
                MethodNode mn = (MethodNode) obj;
                if (!"round".equals(mn.name) || !isRoundSig(mn.desc)) continue;
                // The compound assignment keeps patched true once any matching overload has been
                // wrapped.
                patched |= wrapInTryCatch(mn);
            }

            if (!patched) return basicClass;

            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            cn.accept(cw);
            ASMLogger.transformSuccess(TARGET, "SafeRoundTransformer");
            return cw.toByteArray();
        }
        catch (Throwable t)
        {
            return basicClass;
        }
    }

    private boolean isRoundSig(String desc)
    {
        return "(FII)F".equals(desc) ||
               "(DII)D".equals(desc) ||
               "(FI)F".equals(desc)  ||
               "(DI)D".equals(desc);
    }

    private boolean wrapInTryCatch(MethodNode mn)
    {
        if (mn.instructions == null || mn.instructions.size() == 0) return false;

        AbstractInsnNode first = mn.instructions.getFirst();
        AbstractInsnNode last  = mn.instructions.getLast();
        if (first == null) return false;

        // Each accepted descriptor ends in its return type, so "(FII)F" selects FCONST_0 and
        // FRETURN while "(DI)D" selects DCONST_0 and DRETURN.
        boolean isFloat = mn.desc.endsWith("F");

        LabelNode tryStart = new LabelNode();
        LabelNode tryEnd   = new LabelNode();
        LabelNode catchHandler = new LabelNode();

        mn.instructions.insertBefore(first, tryStart);
        mn.instructions.insert(last, tryEnd);
        // The handler label goes after tryEnd, so the zero-return code sits outside the range it
        // protects and is reached only through the exception table.
        mn.instructions.insert(tryEnd, catchHandler);

        // on NumberFormatException the method returns zero
        AbstractInsnNode zeroConst = new InsnNode(isFloat ? FCONST_0 : DCONST_0);
        AbstractInsnNode returnInsn = new InsnNode(isFloat ? FRETURN : DRETURN);
        mn.instructions.insert(catchHandler, zeroConst);
        mn.instructions.insert(zeroConst, returnInsn);

        TryCatchBlockNode tryCatch = new TryCatchBlockNode(
            tryStart,
            tryEnd,
            catchHandler,
            "java/lang/NumberFormatException"
        );
        if (mn.tryCatchBlocks == null)
        {
            mn.tryCatchBlocks = new ArrayList<>();
        }
        // The JVM searches the exception table in order, so putting this entry first makes it
        // match before any existing entry that covers the same instructions.
        mn.tryCatchBlocks.add(0, tryCatch);

        return true;
    }
}
