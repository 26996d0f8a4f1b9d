/*
 * Patches two JBRA render classes as they load so their hair inputs pass through DBCAAsmHairBridge
 * hooks. In the player renderer, results of JRMCoreH hair lookups inside renderEquippedItemsJBRA
 * are rerouted through bridge resolvers. In ModelBipedDBC, renderHairsV2 resolves its hair code
 * and opens a bridge render scope on entry, and closes that scope on every normal exit or thrown
 * exception. Each patch first checks for an existing hook call, and any failure returns the input
 * bytes unchanged.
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

public class JBRAHairTransformer implements IClassTransformer {
    private static final String TARGET_MODEL = "RalveNor.JBRA.ModelBipedDBC";
    private static final String TARGET_PLAYER = "RalveNor.JBRA.RenderPlayerJBRA";
    private static final String BRIDGE = "com/zendarel/dbcadditions/hair/DBCAAsmHairBridge";
    private static final String PLAYER_DESC = "Lnet/minecraft/client/entity/AbstractClientPlayer;";
    private static final String HAIR_METHOD_DESC = "(FLjava/lang/String;FIIIILRalveNor/JBRA/RenderPlayerJBRA;"
            + "Lnet/minecraft/client/entity/AbstractClientPlayer;)V";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) return null;

        // Both the raw and the transformed name are compared, so the class matches whichever form
        // the loader passes.
        boolean playerRenderer = TARGET_PLAYER.equals(name) || TARGET_PLAYER.equals(transformedName);
        if (!playerRenderer && !TARGET_MODEL.equals(name) && !TARGET_MODEL.equals(transformedName)) {
            return basicClass;
        }

        try {
            ClassNode cn = new ClassNode();
            new ClassReader(basicClass).accept(cn, 0);
            boolean patched = false;

            for (int i = 0; i < cn.methods.size(); i++) {
                MethodNode mn = cn.methods.get(i);

                if (playerRenderer) {
                    if ("renderEquippedItemsJBRA".equals(mn.name)
                            && "(Lnet/minecraft/client/entity/AbstractClientPlayer;F)V".equals(mn.desc)) {
                        patched |= patchPlayerHairInputs(mn);
                    }
                    // In the player renderer only renderEquippedItemsJBRA is touched, and every
                    // other method skips the model checks below.
                    continue;
                }

                if ("renderHairsV2".equals(mn.name) && HAIR_METHOD_DESC.equals(mn.desc)) {
                    // An existing beginHairRenderV2 call means this method is already wrapped;
                    // patched is still set so the class is written out, but no second wrapper is
                    // added.
                    if (hasHook(mn, "beginHairRenderV2")) {
                        patched = true;
                        continue;
                    }

                    // Locals used: 0 model, 2 hair code, 4 int argument, 9 player.
                    InsnList head = new InsnList();
                    // Slots follow the descriptor, each one wide: 0 this, 1 float, 2 String, 3
                    // float, 4 to 7 the ints, 8 the renderer, 9 the player.
                    LabelNode tryStart = new LabelNode();

                    // Replace the hair code argument with the bridge's resolved one,
                    // then open the render scope that is closed in the finally block below.
                    head.add(new VarInsnNode(Opcodes.ALOAD, 9));
                    head.add(new VarInsnNode(Opcodes.ALOAD, 2));
                    head.add(new MethodInsnNode(Opcodes.INVOKESTATIC, BRIDGE, "resolveBaseHairCode",
                            "(Lnet/minecraft/client/entity/AbstractClientPlayer;Ljava/lang/String;)Ljava/lang/String;", false));
                    // Storing back into slot 2 makes every later read of the hair code in the
                    // original body see the resolved value.
                    head.add(new VarInsnNode(Opcodes.ASTORE, 2));

                    head.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    head.add(new VarInsnNode(Opcodes.ALOAD, 9));
                    head.add(new VarInsnNode(Opcodes.ILOAD, 4));
                    head.add(new VarInsnNode(Opcodes.ALOAD, 2));
                    head.add(new MethodInsnNode(Opcodes.INVOKESTATIC, BRIDGE, "beginHairRenderV2",
                            "(L" + TARGET_MODEL.replace('.', '/') + ";" + PLAYER_DESC + "ILjava/lang/String;)V", false));
                    // tryStart sits after beginHairRenderV2, so an exception from the begin hook
                    // itself is not caught and skips endHairRenderV2.
                    head.add(tryStart);
                    mn.instructions.insertBefore(mn.instructions.getFirst(), head);

                    LabelNode finallyLabel = new LabelNode();
                    // renderHairsV2 returns void, so each exit is a plain RETURN. A GOTO placed
                    // before each one routes normal exits through endHairRenderV2, and the shared
                    // tail ends with its own RETURN.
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
                    // The caught throwable gets a fresh slot past every existing local, so no
                    // original variable is overwritten.
                    int throwableLocal = mn.maxLocals++;
                    InsnList tail = new InsnList();
                    // tryEnd comes before the finally code, so an exception from endHairRenderV2
                    // in the tail is not caught again by the same handler.
                    tail.add(tryEnd);
                    tail.add(finallyLabel);
                    tail.add(new MethodInsnNode(Opcodes.INVOKESTATIC, BRIDGE, "endHairRenderV2", "()V", false));
                    tail.add(new InsnNode(Opcodes.RETURN));
                    tail.add(catchAll);
                    tail.add(new VarInsnNode(Opcodes.ASTORE, throwableLocal));
                    tail.add(new MethodInsnNode(Opcodes.INVOKESTATIC, BRIDGE, "endHairRenderV2", "()V", false));
                    tail.add(new VarInsnNode(Opcodes.ALOAD, throwableLocal));
                    tail.add(new InsnNode(Opcodes.ATHROW));
                    mn.instructions.add(tail);
                    mn.tryCatchBlocks.add(new TryCatchBlockNode(tryStart, tryEnd, catchAll, "java/lang/Throwable"));

                    patched = true;
                }
            }

            if (!patched) return basicClass;
            // The model patch adds jumps and a handler, so its frames are recomputed. The player
            // patch leaves the stack at the same height and types after each call, so its existing
            // frames stay valid and only the maxima are recomputed.
            ClassWriter cw = new ClassWriter(playerRenderer
                    ? ClassWriter.COMPUTE_MAXS
                    : ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
            cn.accept(cw);
            return cw.toByteArray();
        } catch (Throwable t) {
            // Transformer failure must never crash Minecraft boot.
            return basicClass;
        }
    }

    /**
     * After each matching JRMCoreH call, inserts code that passes the call's result and the player
     * in local 1 to a bridge hook, whose return value replaces the result. dnsHairB feeds
     * resolveHairSelector and dnsHairG1toG2 feeds resolveBaseHairCode. Returns true if any call
     * was rewritten or the selector hook is already present.
     */
    private static boolean patchPlayerHairInputs(MethodNode method) {
        if (hasHook(method, "resolveHairSelector")) return true;
        boolean patched = false;

        for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null;) {
            AbstractInsnNode next = insn.getNext();
            if (insn instanceof MethodInsnNode) {
                MethodInsnNode call = (MethodInsnNode) insn;
                if ("RalveNor/JRMCore/JRMCoreH".equals(call.owner)) {
                    String hook = null;
                    String descriptor = null;
                    if ("dnsHairB".equals(call.name) && "(Ljava/lang/String;)I".equals(call.desc)) {
                        hook = "resolveHairSelector";
                        descriptor = "(" + PLAYER_DESC + "I)I";
                    } else if ("dnsHairG1toG2".equals(call.name) && "(Ljava/lang/String;)Ljava/lang/String;".equals(call.desc)) {
                        hook = "resolveBaseHairCode";
                        descriptor = "(" + PLAYER_DESC + "Ljava/lang/String;)Ljava/lang/String;";
                    }
                    if (hook != null) {
                        // Pass the call's result through the bridge hook together with the player.
                        InsnList replacement = new InsnList();
                        replacement.add(new VarInsnNode(Opcodes.ALOAD, 1));
                        // After ALOAD the stack holds the result and then the player. SWAP puts
                        // the player first to match the hook's parameter order, and it works here
                        // because both values take one slot.
                        replacement.add(new InsnNode(Opcodes.SWAP));
                        replacement.add(new MethodInsnNode(Opcodes.INVOKESTATIC, BRIDGE, hook, descriptor, false));
                        method.instructions.insert(call, replacement);
                        patched = true;
                    }
                }
            }
            insn = next;
        }
        return patched;
    }

    /**
     * Reports whether the method already calls the named bridge hook, which both patch paths check
     * to avoid wrapping twice.
     */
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
