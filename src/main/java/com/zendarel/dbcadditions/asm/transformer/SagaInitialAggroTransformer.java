/*
 * Finds the single spawcha method with the expected descriptor in JGEntityHelper and inserts a
 * static call to SagaInitialAggro.apply after each static call to JRMCoreHDBC.ifEvilDBCnpcs in it.
 * transform filters by class name and passes the bytes to patchSagaSpawn, which edits a tree
 * parsed from them. patchSagaSpawn counts matching methods, anchors and hooks as it goes. The tree
 * is written back only when all three counts are one. Every other outcome, including a thrown
 * error, returns the bytes that came in.
 */
package com.zendarel.dbcadditions.asm.transformer;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Patches JRMC's Saga start handler {@code JGEntityHelper.spawcha}: right after its
 * {@code JRMCoreHDBC.ifEvilDBCnpcs} call, a hook to {@code SagaInitialAggro.apply} is inserted.
 * The class is only rewritten when exactly one method, one anchor and one hook were found.
 */
public final class SagaInitialAggroTransformer implements IClassTransformer, Opcodes
{
    /**
     * Dotted binary name, compared with the name the loader reports. The instruction checks below
     * use the internal slash form instead.
     */
    private static final String SPAWN = "RalveNor.JRMCore.server.JGEntityHelper";
    /**
     * Only the overload with exactly this descriptor is patched: player, world, five strings,
     * three doubles and an int, returning void.
     */
    private static final String SPAWN_DESC = "(Lnet/minecraft/entity/player/EntityPlayer;Lnet/minecraft/world/World;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;DDDI)V";

    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes)
    {
        // With no bytes there is no class to read, so null is passed on.
        if(bytes == null)
            return null;

        // transformedName is preferred; the raw name is used only when it is null.
        String target = (transformedName != null) ? transformedName : name;
        if(!SPAWN.equals(target))
            return bytes;

        try
        {
            return patchSagaSpawn(bytes);
        }
        catch(Throwable suppressed)
        {
            // On any failure the class is left unpatched.
            return bytes;
        }
    }

    private static byte[] patchSagaSpawn(byte[] bytes)
    {
        ClassNode classNode = new ClassNode();
        // Read with flags 0 so the existing stack map frames are kept. The hook pushes two
        // references and its call consumes both, leaving the stack as it was, so those frames stay
        // valid.
        new ClassReader(bytes).accept(classNode, 0);

        int sagaMethods = 0;
        int anchors = 0;
        int hooks = 0;
        for(Object methodObject : classNode.methods)
        {
            MethodNode method = (MethodNode)methodObject;
            // Matched by exact name and descriptor; every other method is left alone.
            if(!"spawcha".equals(method.name) || !SPAWN_DESC.equals(method.desc)) continue;
            sagaMethods++;
            // The walk continues after an insertion and also visits the inserted hook. That call
            // targets SagaInitialAggro, so it never counts as an anchor.
            for(AbstractInsnNode node = method.instructions.getFirst(); node != null; node = node.getNext())
            {
                if(!(node instanceof MethodInsnNode)) continue;
                MethodInsnNode call = (MethodInsnNode)node;
                if(call.getOpcode() == INVOKESTATIC && "RalveNor/JRMCore/JRMCoreHDBC".equals(call.owner) && "ifEvilDBCnpcs".equals(call.name) && "(Lnet/minecraft/entity/Entity;Lnet/minecraft/entity/player/EntityPlayer;)V".equals(call.desc))
                {
                    anchors++;
                    // apply(local slot 14, first argument)
                    InsnList hook = new InsnList();
                    // If spawcha is static, its parameters fill slots 0 to 13: two references,
                    // five strings, three doubles at two slots each and one int (2+5+6+1). Slot 14
                    // is then the first local after them.
                    hook.add(new VarInsnNode(ALOAD, 14));
                    hook.add(new VarInsnNode(ALOAD, 0));
                    hook.add(new MethodInsnNode(INVOKESTATIC, "RalveNor/JRMCore/SagaInitialAggro", "apply", "(Ljava/lang/Object;Ljava/lang/Object;)V", false));
                    // Inserted directly after the anchor, so the hook runs once ifEvilDBCnpcs has
                    // returned.
                    method.instructions.insert(node, hook);
                    hooks++;
                }
            }
        }

        // Any other count, such as no anchor or two of them, returns the original bytes, and the
        // edits already made to classNode are discarded.
        if(sagaMethods != 1 || anchors != 1 || hooks != 1)
            return bytes;

        ClassReader reader = new ClassReader(bytes);
        // Only COMPUTE_MAXS is needed, for the two extra stack slots the hook uses. Passing the
        // reader lets the writer reuse the original constant pool.
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        // The tree carries the inserted hook, so the writer emits the patched method while copying
        // the rest of the class.
        classNode.accept(writer);
        return writer.toByteArray();
    }
}
