/*
 * Wraps the float-argument render methods of ModelRendererJBRA so a bridge hook runs before the
 * body and a matching after hook runs on every exit, normal or exceptional. Every return jumps to
 * a shared tail that calls the after hook. A catch-all handler calls the same hook and rethrows.
 * Methods that already call the before hook are left as they are, and any failure returns the
 * original bytes.
 */
package com.zendarel.dbcadditions.core;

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
import org.objectweb.asm.tree.TryCatchBlockNode;
import org.objectweb.asm.tree.VarInsnNode;

public class ModelRendererHairTransformer implements IClassTransformer {
    private static final String TARGET = "RalveNor.JBRA.ModelRendererJBRA";
    private static final String BRIDGE = "com/zendarel/dbcadditions/hair/DBCAAsmHairBridge";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) return null;
        // Both name arguments are checked, so the class matches whichever form the loader passes.
        if (!TARGET.equals(name) && !TARGET.equals(transformedName)) return basicClass;

        try {
            ClassNode cn = new ClassNode();
            new ClassReader(basicClass).accept(cn, 0);
            boolean patched = false;

            for (int i = 0; i < cn.methods.size(); i++) {
                MethodNode mn = cn.methods.get(i);
                // Only methods that take one float and return void qualify, so every exit is a
                // plain RETURN and the shared tail can end with its own RETURN.
                if (!"(F)V".equals(mn.desc) || !isTargetMethod(mn.name)) continue;
                // A prior beforeModelRendererRender call means the method is already wrapped;
                // patched is still set so the class is written out.
                if (hasHook(mn, "beforeModelRendererRender")) {
                    patched = true;
                    continue;
                }

                // Wrap the render method: the before hook gets the renderer as an Object
                // plus the float argument, and the after hook runs on every exit path.
                LabelNode tryStart = new LabelNode();
                InsnList head = new InsnList();
                head.add(new VarInsnNode(Opcodes.ALOAD, 0));
                head.add(new VarInsnNode(Opcodes.FLOAD, 1));
                head.add(new MethodInsnNode(Opcodes.INVOKESTATIC, BRIDGE, "beforeModelRendererRender",
                        "(Ljava/lang/Object;F)V", false));
                // The try range starts after the before hook, so if that hook throws, the after
                // hook does not run.
                head.add(tryStart);
                mn.instructions.insertBefore(mn.instructions.getFirst(), head);

                LabelNode finallyLabel = new LabelNode();
                // A GOTO before each return sends normal exits to the tail, where
                // afterModelRendererRender runs before the method returns.
                for (AbstractInsnNode insn = mn.instructions.getFirst(); insn != null; ) {
                    AbstractInsnNode next = insn.getNext();
                    int op = insn.getOpcode();
                    if (op >= Opcodes.IRETURN && op <= Opcodes.RETURN) {
                        mn.instructions.insertBefore(insn, new JumpInsnNode(Opcodes.GOTO, finallyLabel));
                    }
                    insn = next;
                }

                LabelNode tryEnd = new LabelNode();
                LabelNode catchAll = new LabelNode();
                // A fresh slot past the existing locals holds the caught throwable, so no original
                // variable is overwritten.
                int throwableLocal = mn.maxLocals++;
                InsnList tail = new InsnList();
                // Placing tryEnd ahead of the tail keeps an exception from the after hook in the
                // finally path out of this handler, so the hook cannot run twice.
                tail.add(tryEnd);
                tail.add(finallyLabel);
                tail.add(new MethodInsnNode(Opcodes.INVOKESTATIC, BRIDGE, "afterModelRendererRender", "()V", false));
                tail.add(new InsnNode(Opcodes.RETURN));
                tail.add(catchAll);
                tail.add(new VarInsnNode(Opcodes.ASTORE, throwableLocal));
                tail.add(new MethodInsnNode(Opcodes.INVOKESTATIC, BRIDGE, "afterModelRendererRender", "()V", false));
                tail.add(new VarInsnNode(Opcodes.ALOAD, throwableLocal));
                tail.add(new InsnNode(Opcodes.ATHROW));
                mn.instructions.add(tail);
                mn.tryCatchBlocks.add(new TryCatchBlockNode(tryStart, tryEnd, catchAll, "java/lang/Throwable"));
                patched = true;
            }

            if (!patched) return basicClass;
            // Frames are recomputed because the patch adds jumps and an exception handler.
            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
            cn.accept(cw);
            return cw.toByteArray();
        } catch (Throwable t) {
            return basicClass;
        }
    }

    /**
     * Each method is accepted under two names, so the match holds whichever naming the runtime
     * uses.
     */
    private static boolean isTargetMethod(String name) {
        return "render".equals(name) || "func_78785_a".equals(name)
                || "renderWithRotation".equals(name) || "func_78791_b".equals(name);
    }

    private static boolean hasHook(MethodNode mn, String hookName) {
        for (AbstractInsnNode insn = mn.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (insn instanceof MethodInsnNode) {
                MethodInsnNode mi = (MethodInsnNode) insn;
                if (BRIDGE.equals(mi.owner) && hookName.equals(mi.name)) return true;
            }
        }
        return false;
    }
}
