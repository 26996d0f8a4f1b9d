/*
 * Load-time class transformer that patches three classes through ASM trees. Each patch method
 * reads the bytes into a ClassNode, picks methods by exact name and descriptor and edits their
 * instructions in place. Most edits send a value through a static method of the NpcSagaLongBridge
 * class or add a bridge call; in the mission builder, floats are appended as floats instead of
 * being cut to ints. Every patch counts its edits and serializes the node only when all counts
 * match; on any other count, or when anything throws, transform returns the bytes it was given.
 * Matching skips labels, line numbers and frames through nextCode and prevCode.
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
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Patches three classes by their dotted names. Each patch writes new bytes only when every
 * expected match count is exact; otherwise the original bytes come back unchanged.
 */
public final class NpcSagaLongTransformer implements IClassTransformer, Opcodes
{
    /**
     * Dotted names compared with the name the class loader reports; each one selects a single
     * patch method.
     */
    private static final String MM = "RalveNor.JRMCore.JRMCoreMm";
    private static final String JG = "RalveNor.JRMCore.server.JGEntityHelper";
    private static final String EDBC = "RalveNor.DragonBC.common.Npcs.EntityDBC";
    /**
     * Internal (slash) name of the bridge class, used as the owner of the injected static calls,
     * unlike the dotted names above.
     */
    private static final String BR = "RalveNor/JRMCore/NpcSagaLongBridge";

    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes)
    {
        // With no bytes there is nothing to read, so null is passed on unchanged.
        if (bytes == null) return null;
        // Prefer the transformed name and fall back to the raw name when it is null.
        String target = transformedName != null ? transformedName : name;
        try
        {
            // At most one of these names can match, and any class not named here is returned
            // untouched.
            if (MM.equals(target)) return patchMissionBuilder(bytes);
            if (JG.equals(target)) return patchSpawnHelper(bytes);
            if (EDBC.equals(target)) return patchEntityDBC(bytes);
        }
        catch (Throwable ignored)
        {
            // Any failure while reading, matching or writing leaves the class as it was loaded.
            return bytes;
        }
        return bytes;
    }

    /**
     * Rewrites the two mission text builders so each float goes to StringBuilder.append as a
     * float; for example 2.5F, which became 2 before append(int), now appends 2.5.
     */
    private static byte[] patchMissionBuilder(byte[] bytes)
    {
        ClassNode node = read(bytes);
        // Edit counts per target method; each is assigned, not added to, from that method's
        // localFix.
        int fixed = 0;
        int fixedKillMore = 0;
        for (Iterator<MethodNode> it = node.methods.iterator(); it.hasNext();)
        {
            MethodNode method = it.next();
            // Only these exact name and descriptor pairs are touched; other overloads are skipped.
            boolean target = ("missionKill".equals(method.name) && "(Ljava/util/ArrayList;Ljava/lang/String;FFLjava/lang/String;Ljava/lang/String;)V".equals(method.desc))
                || ("missionKillMoreOfSame".equals(method.name) && "(Ljava/util/ArrayList;Ljava/lang/String;IFF)V".equals(method.desc));
            if (!target) continue;
            // Reset for every target method, so one method's edits never count toward the other's.
            int localFix = 0;
            for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; )
            {
                // Taken before any removal so the walk does not depend on the removed node's
                // links.
                AbstractInsnNode next = insn.getNext();
                // drop the float-to-int truncation before StringBuilder.append(int) and append the float instead
                if (insn.getOpcode() == F2I)
                {
                    // nextCode skips labels, line numbers and frames, so debug info between the
                    // two instructions does not break the match.
                    AbstractInsnNode call = nextCode(insn);
                    // Only an F2I whose next real instruction is a StringBuilder.append(int) call
                    // is edited; any other float-to-int conversion stays.
                    if (call instanceof MethodInsnNode)
                    {
                        MethodInsnNode m = (MethodInsnNode) call;
                        if (m.getOpcode() == INVOKEVIRTUAL && "java/lang/StringBuilder".equals(m.owner) && "append".equals(m.name) && "(I)Ljava/lang/StringBuilder;".equals(m.desc))
                        {
                            method.instructions.remove(insn);
                            // With F2I removed, the float stays on the stack, so the append
                            // descriptor must take F to match it.
                            m.desc = "(F)Ljava/lang/StringBuilder;";
                            localFix++;
                        }
                    }
                }
                insn = next;
            }
            // The target test guarantees one of the two names here, so the else branch is
            // missionKillMoreOfSame.
            if (method.name.equals("missionKill"))
            {
                fixed = localFix;
            }
            else
            {
                fixedKillMore = localFix;
            }
        }
        // Writes only when exactly two conversions were changed in each method. A missing method
        // leaves its count at 0, so the class stays unpatched.
        return fixed == 2 && fixedKillMore == 2 ? write(node) : bytes;
    }

    /**
     * Rewrites spawcha so its original body sees an empty string in the slot 3 argument while the
     * bridge still gets the real value right after the setAttributes call.
     */
    private static byte[] patchSpawnHelper(byte[] bytes)
    {
        ClassNode node = read(bytes);
        int patched = 0;
        for (Iterator<MethodNode> it = node.methods.iterator(); it.hasNext();)
        {
            MethodNode method = it.next();
            // Every other method, including other overloads of spawcha, is left alone.
            if (!"spawcha".equals(method.name) || !"(Lnet/minecraft/entity/player/EntityPlayer;Lnet/minecraft/world/World;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;DDDI)V".equals(method.desc))
            {
                continue;
            }
            // keep the original third argument in a new local and blank it for the original code
            int saved = method.maxLocals++;
            // saved is the first slot past the existing locals, so the copy overwrites nothing the
            // original code uses.
            InsnList clear = new InsnList();
            // If spawcha is static, its parameters fill slots 0 to 13: player 0, world 1, five
            // strings 2 to 6, three doubles in pairs 7 to 12, and the int at 13; slot 3 is then
            // the second string.
            clear.add(new VarInsnNode(ALOAD, 3));
            clear.add(new VarInsnNode(ASTORE, saved));
            // Inserted at the very start of the method, so all original code sees the empty string
            // in slot 3.
            clear.add(new LdcInsnNode(""));
            clear.add(new VarInsnNode(ASTORE, 3));
            // insert without an anchor places the list before the first instruction.
            method.instructions.insert(clear);
            // The walk starts at the new first node, so it also passes the four inserted
            // instructions, none of which is a method call.
            for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext())
            {
                if (!(insn instanceof MethodInsnNode)) continue;
                MethodInsnNode call = (MethodInsnNode) insn;
                // Owner, name and descriptor must all match, so a setAttributes with another
                // signature is not counted.
                if (call.getOpcode() == INVOKESTATIC && "RalveNor/JRMCore/server/JGEntityHelper".equals(call.owner) && "setAttributes".equals(call.name) && "(Lnet/minecraft/entity/EntityLivingBase;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V".equals(call.desc))
                {
                    // Runs right after the original setAttributes call. It passes the slot 14
                    // object, the saved slot 3 value, slots 4 to 6 and the int in slot 13 to the
                    // bridge.
                    InsnList repl = new InsnList();
                    repl.add(new VarInsnNode(ALOAD, 14));
                    // The saved copy is loaded instead of slot 3, because slot 3 now holds the
                    // empty string.
                    repl.add(new VarInsnNode(ALOAD, saved));
                    repl.add(new VarInsnNode(ALOAD, 4));
                    repl.add(new VarInsnNode(ALOAD, 5));
                    repl.add(new VarInsnNode(ALOAD, 6));
                    repl.add(new VarInsnNode(ILOAD, 13));
                    repl.add(new MethodInsnNode(INVOKESTATIC, BR, "applySpawnAttributes", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V", false));
                    method.instructions.insert(call, repl);
                    // Counted per call site, so two setAttributes calls give 2 and the class stays
                    // unpatched.
                    patched++;
                }
            }
        }
        // Exactly one setAttributes call site must exist; otherwise the new local and blanking are
        // discarded along with the node.
        return patched == 1 ? write(node) : bytes;
    }

    /**
     * Routes NPC melee and ki values in EntityDBC through the bridge with eight separate searches;
     * every search except the slot 27 one stops at its first match, so its count is only ever 0 or
     * 1.
     */
    private static byte[] patchEntityDBC(byte[] bytes)
    {
        ClassNode node = read(bytes);
        int roll = 0;
        int enchant = 0;
        int meleeBase = 0;
        int meleeDamage = 0;
        int safeRoll = 0;
        int kiBase = 0;
        int kiOrigin = 0;
        int kiApply = 0;
        for (Iterator<MethodNode> it = node.methods.iterator(); it.hasNext();)
        {
            MethodNode method = it.next();
            // For an instance method with this descriptor, slot 0 is this, slot 1 the entity and
            // slot 2 the int argument that the pattern loads.
            if ("getAttackStrength".equals(method.name) && "(Lnet/minecraft/entity/Entity;I)I".equals(method.desc))
            {
                for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext())
                {
                    // Each ILOAD 2 starts a new attempt; one that fails the pattern check is
                    // passed over and the walk continues.
                    if (insn instanceof VarInsnNode && insn.getOpcode() == ILOAD && ((VarInsnNode) insn).var == 2)
                    {
                        // matches: iload 2; iconst_1; iadd; i2f; ldc 0.5F; fmul; f2i; istore 5
                        AbstractInsnNode one = nextCode(insn);
                        AbstractInsnNode add = nextCode(one);
                        AbstractInsnNode toFloat = nextCode(add);
                        AbstractInsnNode cst = nextCode(toFloat);
                        AbstractInsnNode mul = nextCode(cst);
                        AbstractInsnNode toInt = nextCode(mul);
                        AbstractInsnNode store = nextCode(toInt);
                        // Every link is checked for null because nextCode returns null at the end
                        // of the list and passes null through.
                        if (one != null && one.getOpcode() == ICONST_1 && add != null && add.getOpcode() == IADD && toFloat != null && toFloat.getOpcode() == I2F && cst instanceof LdcInsnNode && ((LdcInsnNode) cst).cst instanceof Float && ((Float) ((LdcInsnNode) cst).cst).floatValue() == 0.5F && mul != null && mul.getOpcode() == FMUL && toInt != null && toInt.getOpcode() == F2I && store instanceof VarInsnNode && store.getOpcode() == ISTORE && ((VarInsnNode) store).var == 5)
                        {
                            // Leaves iload 2; invokestatic safeRandomBound; istore 5. For example,
                            // with slot 2 at 9, the old code stored (9 + 1) * 0.5 = 5; now the
                            // bridge decides the value.
                            method.instructions.set(one, new MethodInsnNode(INVOKESTATIC, BR, "safeRandomBound", "(I)I", false));
                            method.instructions.remove(add);
                            method.instructions.remove(toFloat);
                            method.instructions.remove(cst);
                            method.instructions.remove(mul);
                            method.instructions.remove(toInt);
                            safeRoll++;
                            break;
                        }
                    }
                }
            }
            // Four walks, each starting from the first instruction, so the order of the four sites
            // in the method does not matter.
            if ("func_70652_k".equals(method.name) && "(Lnet/minecraft/entity/Entity;)Z".equals(method.desc))
            {
                for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext())
                {
                    // The first D2I right after the attribute getter becomes captureMeleeBase,
                    // which takes the double and yields the int in one step.
                    if (insn.getOpcode() == D2I)
                    {
                        // prevCode skips pseudo nodes, so a label or line number between the
                        // getter and the D2I does not block the match.
                        AbstractInsnNode call = prevCode(insn);
                        // The getter is matched by name only, with any owner or descriptor.
                        if (call instanceof MethodInsnNode && "func_111126_e".equals(((MethodInsnNode) call).name))
                        {
                            method.instructions.set(insn, new MethodInsnNode(INVOKESTATIC, BR, "captureMeleeBase", "(D)I", false));
                            meleeBase++;
                            break;
                        }
                    }
                }
                for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext())
                {
                    if (insn instanceof MethodInsnNode)
                    {
                        MethodInsnNode call = (MethodInsnNode) insn;
                        // Only a call with EntityDBC as owner matches, so calls to the bridge's
                        // own methods are never taken for it.
                        if ("RalveNor/DragonBC/common/Npcs/EntityDBC".equals(call.owner) && "getAttackStrength".equals(call.name) && "(Lnet/minecraft/entity/Entity;I)I".equals(call.desc))
                        {
                            // Inserted after the call, so the int result passes through
                            // captureMeleeRoll and the stack shape stays the same.
                            method.instructions.insert(insn, new MethodInsnNode(INVOKESTATIC, BR, "captureMeleeRoll", "(I)I", false));
                            roll++;
                            break;
                        }
                    }
                }
                for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext())
                {
                    if (insn instanceof MethodInsnNode)
                    {
                        MethodInsnNode call = (MethodInsnNode) insn;
                        // The enchantment modifier call is matched by owner, name and descriptor;
                        // only its first occurrence is wrapped.
                        if ("net/minecraft/enchantment/EnchantmentHelper".equals(call.owner) && "func_77512_a".equals(call.name) && "(Lnet/minecraft/entity/EntityLivingBase;Lnet/minecraft/entity/EntityLivingBase;)F".equals(call.desc))
                        {
                            // The float modifier passes through captureEnchant before the original
                            // code uses it.
                            method.instructions.insert(insn, new MethodInsnNode(INVOKESTATIC, BR, "captureEnchant", "(F)F", false));
                            enchant++;
                            break;
                        }
                    }
                }
                for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext())
                {
                    if (insn instanceof MethodInsnNode)
                    {
                        MethodInsnNode call = (MethodInsnNode) insn;
                        // The damage call is matched by name and descriptor with any owner; only
                        // the first one fed by iload 2 and i2f is changed.
                        if ("func_70097_a".equals(call.name) && "(Lnet/minecraft/util/DamageSource;F)Z".equals(call.desc))
                        {
                            AbstractInsnNode toFloat = prevCode(insn);
                            // Matches only iload 2; i2f right before the damage call, then
                            // replaces the i2f so the bridge produces the float argument.
                            if (toFloat != null && toFloat.getOpcode() == I2F)
                            {
                                AbstractInsnNode src = prevCode(toFloat);
                                if (src instanceof VarInsnNode && src.getOpcode() == ILOAD && ((VarInsnNode) src).var == 2)
                                {
                                    // I2F and meleeDamageFloat both take an int and leave a float,
                                    // so the damage call still gets its float argument.
                                    method.instructions.set(toFloat, new MethodInsnNode(INVOKESTATIC, BR, "meleeDamageFloat", "(I)F", false));
                                    meleeDamage++;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Three walks on the ki path: the base value stored to slot 24, the origin stored to
            // slot 25, and a bridge call after each energy attack stored to slot 27.
            if ("func_70626_be".equals(method.name) && "()V".equals(method.desc))
            {
                for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext())
                {
                    if (insn.getOpcode() == D2I)
                    {
                        AbstractInsnNode next = nextCode(insn);
                        AbstractInsnNode prev = prevCode(insn);
                        // The D2I must both follow the attribute getter and feed slot 24. Other
                        // D2I sites in the method stay as they are.
                        if (next instanceof VarInsnNode && next.getOpcode() == ISTORE && ((VarInsnNode) next).var == 24 && prev instanceof MethodInsnNode && "func_111126_e".equals(((MethodInsnNode) prev).name))
                        {
                            // The int left on the stack goes to slot 24 exactly as the D2I result
                            // did.
                            method.instructions.set(insn, new MethodInsnNode(INVOKESTATIC, BR, "captureKiBase", "(D)I", false));
                            kiBase++;
                            break;
                        }
                    }
                }
                for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext())
                {
                    if (insn.getOpcode() == F2I)
                    {
                        AbstractInsnNode store = nextCode(insn);
                        // Unlike the slot 24 match, the source of the float is not checked; the
                        // first F2I stored to slot 25 is taken.
                        if (store instanceof VarInsnNode && store.getOpcode() == ISTORE && ((VarInsnNode) store).var == 25)
                        {
                            // The F2I feeding slot 25 is replaced; captureKiOrigin takes the float
                            // and returns the int to store.
                            method.instructions.set(insn, new MethodInsnNode(INVOKESTATIC, BR, "captureKiOrigin", "(F)I", false));
                            kiOrigin++;
                            break;
                        }
                    }
                }
                for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext())
                {
                    // No break here: every EntityEnergyAtt construction stored to slot 27 is
                    // followed by applyNpcKi.
                    if (insn instanceof VarInsnNode && insn.getOpcode() == ASTORE && ((VarInsnNode) insn).var == 27)
                    {
                        // The constructor call must be the real instruction just before the store,
                        // so the object is fully built when applyNpcKi loads it from slot 27.
                        AbstractInsnNode call = prevCode(insn);
                        if (call instanceof MethodInsnNode && "RalveNor/JRMCore/entity/EntityEnergyAtt".equals(((MethodInsnNode) call).owner) && "<init>".equals(((MethodInsnNode) call).name))
                        {
                            InsnList apply = new InsnList();
                            apply.add(new VarInsnNode(ALOAD, 27));
                            apply.add(new MethodInsnNode(INVOKESTATIC, BR, "applyNpcKi", "(Ljava/lang/Object;)V", false));
                            // Inserted after the ASTORE, so the walk next visits the new ALOAD and
                            // call, and neither is an ASTORE to slot 27.
                            method.instructions.insert(insn, apply);
                            kiApply++;
                        }
                    }
                }
            }
        }
        // All counts must be exact, including exactly two energy attack sites. Any other count
        // returns the unmodified class.
        return safeRoll == 1 && meleeBase == 1 && roll == 1 && enchant == 1 && meleeDamage == 1
            && kiBase == 1 && kiOrigin == 1 && kiApply == 2
            ? write(node) : bytes;
    }

    private static ClassNode read(byte[] bytes)
    {
        ClassNode node = new ClassNode();
        // Flags 0 keep debug info and frames; frames are recomputed on write anyway.
        new ClassReader(bytes).accept(node, 0);
        return node;
    }

    /**
     * Any exception thrown while writing, including during frame computation, reaches the catch in
     * transform, and the original bytes are used.
     */
    private static byte[] write(ClassNode node)
    {
        // Frames must be recomputed because removals and replacements change stack types and add a
        // local.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }

    /**
     * Returns the next real instruction; pseudo nodes report opcode -1. A null input returns null
     * so calls can be chained.
     */
    private static AbstractInsnNode nextCode(AbstractInsnNode insn)
    {
        // The search begins after insn, so insn itself is never returned even when it is a real
        // instruction.
        AbstractInsnNode cur = insn == null ? null : insn.getNext();
        while (cur != null)
        {
            if (cur.getOpcode() >= 0) return cur;
            cur = cur.getNext();
        }
        return null;
    }

    /**
     * Mirror of nextCode, walking backwards.
     */
    private static AbstractInsnNode prevCode(AbstractInsnNode insn)
    {
        // The search begins before insn and stops at the start of the list, returning null when no
        // real instruction precedes it.
        AbstractInsnNode cur = insn == null ? null : insn.getPrevious();
        while (cur != null)
        {
            if (cur.getOpcode() >= 0) return cur;
            cur = cur.getPrevious();
        }
        return null;
    }
}
