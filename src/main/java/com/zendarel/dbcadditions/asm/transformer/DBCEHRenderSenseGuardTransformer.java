/*
 * Class transformer that rewrites only the DBCEH class, adding Throwable handlers to each method
 * named renderSense. The bytes are parsed into a tree, and each renderSense gets one handler
 * around its GL push-matrix block and then one around its whole body. The tree is then written
 * back with frames and stack sizes recomputed. Any failure during this process returns the
 * unmodified bytes, so the class still loads, just unpatched.
 */
package com.zendarel.dbcadditions.asm.transformer;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TryCatchBlockNode;

/**
 * Render guard for DBCEH.renderSense. The GL block from glPushMatrix up to
 * glEnable(GL_DEPTH_TEST) is wrapped in a Throwable handler that restores
 * common GL state, pops the matrix and returns. The whole method is also
 * wrapped so that a Throwable returns a default value (null/false/0/etc.).
 */
public class DBCEHRenderSenseGuardTransformer implements IClassTransformer, Opcodes
{
    private static final String DBCEH = "RalveNor.DragonBC.common.DBCEH";
    private static final String DBCEH_SLASH = "RalveNor/DragonBC/common/DBCEH";
    private static final String GL11 = "org/lwjgl/opengl/GL11";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass)
    {
        if(basicClass == null)
            return null;
        // transformedName takes precedence, and name is used only when it is null.
        String target = transformedName != null ? transformedName : name;
        // The class name is accepted in either dotted or slash form, and every other class passes
        // through untouched.
        if(target == null || (!DBCEH.equals(target) && !DBCEH_SLASH.equals(target)))
            return basicClass;

        try
        {
            ClassNode cn = new ClassNode();
            // Frames are skipped on read because the new handlers change control flow, and
            // COMPUTE_FRAMES rebuilds them on write.
            new ClassReader(basicClass).accept(cn, ClassReader.SKIP_FRAMES);
            boolean changed = false;

            for(Object methodObj : cn.methods)
            {
                MethodNode mn = (MethodNode)methodObj;
                // Methods are matched by name alone, so every overload of renderSense is wrapped.
                if("renderSense".equals(mn.name))
                {
                    // Guard the GL region first, then the whole method.
                    wrapGlRegion(mn);
                    // wrapGlRegion's entry lands in tryCatchBlocks first, and the JVM uses the
                    // first matching entry. A throw inside the GL block therefore reaches the GL
                    // handler, not the method-wide one.
                    wrap(mn);
                    changed = true;
                }
            }
            if(!changed)
                return basicClass;

            // COMPUTE_FRAMES may resolve common superclasses while writing, and if that fails the
            // catch below returns the original bytes.
            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
            cn.accept(cw);
            return cw.toByteArray();
        }
        catch(Throwable t)
        {
            return basicClass;
        }
    }

    /**
     * Locates the first GL11.glPushMatrix call, then the first later SIPUSH 2929 that is directly
     * followed by GL11.glEnable, and guards the code between the two. Returns false and leaves the
     * method unchanged if either marker is missing.
     */
    private static boolean wrapGlRegion(MethodNode mn)
    {
        if(mn.instructions == null || mn.instructions.size() == 0) return false;
        AbstractInsnNode[] nodes = mn.instructions.toArray();
        int startIdx = -1;
        int endIdx = -1;

        for(int i = 0; i < nodes.length; i++)
        {
            AbstractInsnNode n = nodes[i];
            if(n.getOpcode() == INVOKESTATIC && n instanceof MethodInsnNode)
            {
                MethodInsnNode m = (MethodInsnNode)n;
                if(GL11.equals(m.owner) && "glPushMatrix".equals(m.name))
                {
                    startIdx = i;
                    break;
                }
            }
        }
        if(startIdx < 0) return false;

        for(int i = startIdx + 1; i < nodes.length; i++)
        {
            if(nodes[i] instanceof IntInsnNode)
            {
                IntInsnNode ii = (IntInsnNode)nodes[i];
                // The constant must be pushed with SIPUSH and immediately precede the glEnable
                // call; no other instruction shape is recognised.
                if(ii.getOpcode() == SIPUSH && ii.operand == 2929 && i + 1 < nodes.length)
                {
                    AbstractInsnNode nxt = nodes[i + 1];
                    if(nxt.getOpcode() == INVOKESTATIC && nxt instanceof MethodInsnNode)
                    {
                        MethodInsnNode m = (MethodInsnNode)nxt;
                        if(GL11.equals(m.owner) && "glEnable".equals(m.name))
                        {
                            endIdx = i; // region ends before glEnable(GL_DEPTH_TEST)
                            break;
                        }
                    }
                }
            }
        }
        // This check also covers endIdx staying at -1 when no matching glEnable was found.
        if(endIdx <= startIdx) return false;

        AbstractInsnNode startNode = nodes[startIdx];
        AbstractInsnNode endNode = nodes[endIdx];
        LabelNode startLbl = new LabelNode();
        LabelNode endLbl = new LabelNode();
        LabelNode handlerLbl = new LabelNode();

        InsnList handler = new InsnList();
        // The handler starts with the caught Throwable on the stack, and POP discards it before
        // the GL calls run.
        handler.add(new InsnNode(POP));
        handler.add(new IntInsnNode(SIPUSH, 2929)); handler.add(gl("glEnable", "(I)V"));
        handler.add(new InsnNode(ICONST_1)); handler.add(gl("glDepthMask", "(Z)V"));
        handler.add(new IntInsnNode(SIPUSH, 2896)); handler.add(gl("glEnable", "(I)V"));
        handler.add(new IntInsnNode(SIPUSH, 3042)); handler.add(gl("glDisable", "(I)V"));
        handler.add(new InsnNode(FCONST_1)); handler.add(new InsnNode(FCONST_1));
        handler.add(new InsnNode(FCONST_1)); handler.add(new InsnNode(FCONST_1));
        handler.add(gl("glColor4f", "(FFFF)V"));
        // Pops the matrix pushed by the guarded glPushMatrix, then returns without a value.
        handler.add(gl("glPopMatrix", "()V"));
        handler.add(new InsnNode(RETURN));

        // endLbl sits before the SIPUSH, so the guarded range includes glPushMatrix but stops
        // short of the glEnable call itself. The handler re-enables depth testing on its own.
        mn.instructions.insertBefore(endNode, endLbl);
        mn.instructions.insertBefore(startNode, startLbl);
        mn.instructions.add(handlerLbl);
        mn.instructions.add(handler);
        mn.tryCatchBlocks.add(new TryCatchBlockNode(startLbl, endLbl, handlerLbl, "java/lang/Throwable"));
        return true;
    }

    private static MethodInsnNode gl(String name, String desc)
    {
        return new MethodInsnNode(INVOKESTATIC, GL11, name, desc);
    }

    /**
     * Wraps the whole body, including any GL handler appended earlier, in a Throwable handler.
     * That handler drops the exception and returns the default value for the method's return type.
     */
    private static void wrap(MethodNode mn)
    {
        if(mn.instructions == null || mn.instructions.size() == 0) return;
        LabelNode start = new LabelNode();
        LabelNode end = new LabelNode();
        LabelNode handler = new LabelNode();

        // start goes before the first instruction and end after the current last one, so the
        // handler added next lies outside its own range.
        mn.instructions.insert(start);
        mn.instructions.add(end);
        mn.instructions.add(handler);
        mn.instructions.add(new InsnNode(POP)); // discard the caught exception
        addDefaultReturn(mn);
        mn.tryCatchBlocks.add(new TryCatchBlockNode(start, end, handler, "java/lang/Throwable"));
    }

    private static void addDefaultReturn(MethodNode mn)
    {
        // Pushes a zero of the matching stack type, or null, then returns it. Boolean, char, byte
        // and short share the int path, so false comes out as 0.
        Type ret = Type.getReturnType(mn.desc);
        switch(ret.getSort())
        {
            case Type.VOID:
                mn.instructions.add(new InsnNode(RETURN)); break;
            case Type.BOOLEAN:
            case Type.CHAR:
            case Type.BYTE:
            case Type.SHORT:
            case Type.INT:
                mn.instructions.add(new InsnNode(ICONST_0));
                mn.instructions.add(new InsnNode(IRETURN)); break;
            case Type.LONG:
                mn.instructions.add(new InsnNode(LCONST_0));
                mn.instructions.add(new InsnNode(LRETURN)); break;
            case Type.FLOAT:
                mn.instructions.add(new InsnNode(FCONST_0));
                mn.instructions.add(new InsnNode(FRETURN)); break;
            case Type.DOUBLE:
                mn.instructions.add(new InsnNode(DCONST_0));
                mn.instructions.add(new InsnNode(DRETURN)); break;
            default:
                mn.instructions.add(new InsnNode(ACONST_NULL));
                mn.instructions.add(new InsnNode(ARETURN)); break;
        }
    }
}
