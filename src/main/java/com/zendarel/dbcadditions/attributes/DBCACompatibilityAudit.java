/*
 * Checks at startup that the external classes this package relies on still declare the fields and
 * methods it needs. It reads each class file as a resource and parses it with ASM into a
 * ClassNode, without loading it as a class. verifyOrThrow runs the group checks. Each group loads
 * its classes with loadClassNode and passes each node to the require helpers, which add a readable
 * line to one shared failures list instead of throwing. Groups for the client side or for optional
 * mods run only when that side or mod is present. Once every group has run, a non-empty list
 * becomes one IllegalStateException, so a single start reports every mismatch.
 */
package com.zendarel.dbcadditions.attributes;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Loader;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Startup guard for the external integrations targeted by BigInteger attributes.
 *
 * Reads the class bytes of the JRM, DBC, CustomNPCs and NPCDBC targets and
 * throws when any required field or method signature is missing, instead of
 * silently falling back to int paths.
 */
public final class DBCACompatibilityAudit {
    public static final String SUPPORTED_JRMCORE = "1.3.51";
    public static final String SUPPORTED_DBC = "1.4.85-build-1.133";

    private static final Logger LOG = LogManager.getLogger("DBCAdditions-Attributes");

    private DBCACompatibilityAudit() {
    }

    /**
     * Returns normally only when every applicable check passed. Each group only adds to the list
     * and the exception is raised once at the end, so the order of the groups does not change the
     * outcome.
     */
    public static void verifyOrThrow() {
        // Shared accumulator passed to every check; each entry describes one missing class, field,
        // method or constructor.
        final List<String> failures = new ArrayList<>();

        verifyJrmCore(failures);
        // Client-only classes are inspected through ASM resources, and only on
        // the client side.
        try {
            if (FMLCommonHandler.instance().getSide().isClient()) {
                verifySenseKiClient(failures);
            }
        } catch (Throwable ignored) {
            // If side identity itself is unavailable, do not force client-only
            // ASM resources onto a server.  The common JRM/external integration
            // checks still apply.
        }

        // Groups keyed by a mod id run only when Loader reports that mod as loaded; an absent mod
        // adds no failures.
        if (Loader.isModLoaded("customnpcs")) {
            verifyCustomNpcs(failures);
        }
        if (Loader.isModLoaded("npcdbc")) {
            verifyNpcdbc(failures);
        }

        // With two failures the message is the header line followed by "\n - " and each entry, in
        // the order the checks added them.
        if (!failures.isEmpty()) {
            StringBuilder message = new StringBuilder();
            message.append("Unsupported attribute integration targets; refusing to use silent int fallbacks:");
            for (String failure : failures) {
                message.append("\n - ").append(failure);
            }
            throw new IllegalStateException(message.toString());
        }
    }

    /**
     * Runs on both sides and checks the core helper class, its extended player data, two config
     * classes and the server packet handler. Each class is loaded on its own, so one missing class
     * adds its failure while the others are still checked.
     */
    private static void verifyJrmCore(List<String> failures) {
        String cls = "RalveNor.JRMCore.JRMCoreH";
        ClassNode node = loadClassNode(cls, failures);
        if (node != null) {
            // Exact checks compare the whole descriptor, return type included, so a changed return
            // type fails even when the parameters match.
            requireExactMethodArgs(node, failures, cls, "getInt", int.class, EntityPlayer.class, String.class);
            requireExactMethodArgs(node, failures, cls, "setInt", void.class, int.class, EntityPlayer.class, String.class);
            requireExactMethodArgs(node, failures, cls, "setInt", void.class, short.class, EntityPlayer.class, String.class);
            requireExactMethodArgs(node, failures, cls, "setInt", void.class, byte.class, EntityPlayer.class, String.class);
            requireExactMethodArgs(node, failures, cls, "setInt", void.class, float.class, EntityPlayer.class, String.class);
            requireExactMethodArgs(node, failures, cls, "PlyrAttrbts", int[].class, EntityPlayer.class, boolean.class);
            requireExactMethodArgs(node, failures, cls, "stat", int.class, Entity.class, int.class, int.class, int.class, int.class, int.class, int.class, float.class);
            requireExactMethodArgs(node, failures, cls, "jrmcDam", int.class, Entity.class, int.class, DamageSource.class);
            requireExactMethodArgs(node, failures, cls, "jrmcDam", int.class, Entity.class, int.class, DamageSource.class, byte.class);
            requireExactMethodArgs(node, failures, cls, "SklLvl", int.class, int.class, String[].class);
            requireExactMethodArgs(node, failures, cls, "pwr_ki", boolean.class, int.class);
            requireExactMethodArgs(node, failures, cls, "pwr_cha", boolean.class, int.class);
            requireExactMethodArgs(node, failures, cls, "pwr_sa", boolean.class, int.class);
            requireExactMethodArgs(node, failures, cls, "weightPerc", float.class, int.class, EntityPlayer.class);
            // requireNoArgMethod accepts any return type as long as the parameter list is empty.
            requireNoArgMethod(node, failures, cls, "DBC");
            requireExactMethodArgs(node, failures, cls, "getPlayerAttribute", int.class,
                    EntityPlayer.class, int[].class, int.class, int.class, int.class, int.class,
                    String.class, int.class, int.class, boolean.class, boolean.class,
                    boolean.class, boolean.class, boolean.class, boolean.class, int.class,
                    String[].class, boolean.class, String.class);
        }

        String extendedPlayer = "RalveNor.JRMCore.i.ExtendedPlayer";
        node = loadClassNode(extendedPlayer, failures);
        if (node != null) {
            // requireMethodArgs matches the parameter list only; the return type of get is not
            // constrained.
            requireMethodArgs(node, failures, extendedPlayer, "get", EntityPlayer.class);
            requireNoArgMethod(node, failures, extendedPlayer, "getBlocking");
            // Fields are matched by name alone; their type and modifiers are not checked.
            requireField(node, failures, extendedPlayer, "inventory");
        }

        String cfg = "RalveNor.JRMCore.JRMCoreConfig";
        node = loadClassNode(cfg, failures);
        if (node != null) {
            requireField(node, failures, cfg, "StatPasDef");
        }

        String dbcConfig = "RalveNor.DragonBC.common.DBCConfig";
        node = loadClassNode(dbcConfig, failures);
        if (node != null) {
            requireField(node, failures, dbcConfig, "cnfKDd");
            requireField(node, failures, dbcConfig, "cnfKDc");
        }

        String handler = "RalveNor.JRMCore.JRMCorePacHanS";
        node = loadClassNode(handler, failures);
        if (node != null) {
            requireMethodArgs(node, failures, handler, "handleUpgrade", byte.class, EntityPlayer.class);
            requireMethodArgs(node, failures, handler, "handleChar", byte.class, int.class, EntityPlayer.class);
            requireMethodArgs(node, failures, handler, "handleTick", int.class, String.class, EntityPlayer.class);
        }
    }

    /**
     * Only method names and one field name are checked here, so any signature of these methods
     * passes.
     */
    private static void verifySenseKiClient(List<String> failures) {
        String cls = "RalveNor.JRMCore.JRMCoreCliTicH";
        ClassNode node = loadClassNode(cls, failures);
        if (node != null) {
            requireNamedMethod(node, failures, cls, "onInputEvent");
            requireNamedMethod(node, failures, cls, "onRenderTick");
            requireNamedMethod(node, failures, cls, "onTickInGame");
            requireField(node, failures, cls, "lockOn");
        }

        String gui = "RalveNor.JRMCore.JRMCoreGuiBars";
        node = loadClassNode(gui, failures);
        if (node != null) {
            requireNamedMethod(node, failures, gui, "renderFace");
        }
    }

    /**
     * Single check in which either of two method names with the (DamageSource, float) parameter
     * list is accepted.
     */
    private static void verifyCustomNpcs(List<String> failures) {
        String targetNpc = "noppes.npcs.entity.EntityNPCInterface";
        ClassNode node = loadClassNode(targetNpc, failures);
        if (node != null) {
            // Either the SRG name or the deobfuscated name is accepted.
            requireAnyMethodArgs(node, failures, targetNpc, new String[]{"func_70097_a", "attackEntityFrom"}, DamageSource.class, float.class);
        }
    }

    /**
     * Checks stats accessors, script modifiers, a lock-on sync packet, damage bookkeeping fields,
     * player lookup, knockout event wiring and the effect controller.
     */
    private static void verifyNpcdbc(List<String> failures) {
        String dbcStats = "kamkeel.npcdbc.data.dbcdata.DBCDataStats";
        ClassNode node = loadClassNode(dbcStats, failures);
        if (node != null) {
            requireMethodArgs(node, failures, dbcStats, "getAllAttributes", boolean.class);
            requireMethodArgs(node, failures, dbcStats, "getFullAttribute", int.class);
            requireMethodArgs(node, failures, dbcStats, "getMaxStat", int.class);
            requireNoArgMethod(node, failures, dbcStats, "getMaxBody");
            requireNoArgMethod(node, failures, dbcStats, "getMaxStamina");
            requireNoArgMethod(node, failures, dbcStats, "getMaxKi");
        }

        String script = "kamkeel.npcdbc.scripted.ScriptDBCAddon";
        node = loadClassNode(script, failures);
        if (node != null) {
            // The three overloads of modifyAllAttributes are checked separately, and each needs
            // its own parameter list.
            requireMethodArgs(node, failures, script, "modifyAllAttributes", int[].class, boolean.class, double.class);
            requireMethodArgs(node, failures, script, "modifyAllAttributes", int.class, boolean.class);
            requireMethodArgs(node, failures, script, "modifyAllAttributes", int[].class, boolean.class);
            requireMethodArgs(node, failures, script, "multiplyAttribute", int.class, double.class);
            requireMethodArgs(node, failures, script, "multiplyAllAttributes", double.class);
        }

        // loadClassNode turns only dots into slashes, so the $ of the nested class stays and the
        // resource is kamkeel/npcdbc/network/packets/player/DBCLockOn$Sync.class.
        String lockSync = "kamkeel.npcdbc.network.packets.player.DBCLockOn$Sync";
        node = loadClassNode(lockSync, failures);
        if (node != null) {
            requireMethodArgs(node, failures, lockSync, "receiveData", ByteBuf.class, EntityPlayer.class);
        }

        String dbcUtils = "kamkeel.npcdbc.util.DBCUtils";
        node = loadClassNode(dbcUtils, failures);
        if (node != null) {
            requireField(node, failures, dbcUtils, "lastSetDamage");
        }

        String damageCalc = "kamkeel.npcdbc.data.DBCDamageCalc";
        node = loadClassNode(damageCalc, failures);
        if (node != null) {
            requireField(node, failures, damageCalc, "damage");
            requireField(node, failures, damageCalc, "stamina");
            requireField(node, failures, damageCalc, "ki");
            requireField(node, failures, damageCalc, "ko");
            requireField(node, failures, damageCalc, "source");
        }

        String playerData = "kamkeel.npcdbc.util.PlayerDataUtil";
        node = loadClassNode(playerData, failures);
        if (node != null) {
            requireMethodArgs(node, failures, playerData, "getIPlayer", EntityPlayer.class);
        }

        String knockout = "kamkeel.npcdbc.scripted.DBCPlayerEvent$KnockoutEvent";
        // Kept in its own variable because its internal name feeds the DBCEventHooks check below.
        ClassNode knockoutNode = loadClassNode(knockout, failures);
        if (knockoutNode != null) {
            requireConstructorArity(knockoutNode, failures, knockout, 2);
        } else {
            // When the class is missing, this adds a second entry after the one loadClassNode
            // already added, so the report shows both the missing resource and the skipped audit.
            failures.add(knockout + " class not found for onKnockoutEvent audit");
        }
        String dbcEventHooks = "kamkeel.npcdbc.scripted.DBCEventHooks";
        node = loadClassNode(dbcEventHooks, failures);
        // Without the knockout class there is no type to match against, so the onKnockoutEvent
        // check is skipped, with no entry of its own.
        if (node != null && knockoutNode != null) {
            // knockoutNode.name is the slash-separated internal name,
            // kamkeel/npcdbc/scripted/DBCPlayerEvent$KnockoutEvent, which is the form
            // requireMethodArgsWithObject expects.
            requireMethodArgsWithObject(node, failures, dbcEventHooks, "onKnockoutEvent", knockoutNode.name);
        }

        // getInstance must have an empty parameter list, and recordDamage must take exactly
        // (EntityPlayer, double).
        String effectCtrl = "kamkeel.npcdbc.controllers.DBCEffectController";
        node = loadClassNode(effectCtrl, failures);
        if (node != null) {
            requireNoArgMethod(node, failures, effectCtrl, "getInstance");
            requireMethodArgs(node, failures, effectCtrl, "recordDamage", EntityPlayer.class, double.class);
        }
    }

    /**
     * Linear scan over node.fields, which holds only fields declared in this class file; inherited
     * fields are not seen.
     */
    private static void requireField(ClassNode node, List<String> failures, String cls, String fieldName) {
        @SuppressWarnings("unchecked")
        List<FieldNode> fields = node.fields;
        for (FieldNode field : fields) {
            if (field.name.equals(fieldName)) {
                return;
            }
        }
        failures.add(cls + "." + fieldName + " field missing (not found in class bytes)");
    }

    /**
     * Passes if any constructor (<init>) has exactly arity parameters, whatever their types. With
     * arity 2, both (int, Object) and (String, String) pass.
     */
    private static void requireConstructorArity(ClassNode node, List<String> failures, String cls, int arity) {
        @SuppressWarnings("unchecked")
        List<MethodNode> methods = node.methods;
        for (MethodNode method : methods) {
            if (method.name.equals("<init>")
                    && Type.getMethodType(method.desc).getArgumentTypes().length == arity) {
                return;
            }
        }
        failures.add(cls + " constructor arity " + arity + " missing");
    }

    /**
     * Name-only match: any overload or descriptor with this name satisfies it.
     */
    private static void requireNamedMethod(ClassNode node, List<String> failures, String cls, String methodName) {
        @SuppressWarnings("unchecked")
        List<MethodNode> methods = node.methods;
        for (MethodNode method : methods) {
            if (methodName.equals(method.name)) {
                return;
            }
        }
        failures.add(cls + "." + methodName + " method name missing");
    }

    /**
     * Tries each name in order with the same parameter-list match as requireMethodArgs and stops
     * at the first hit.
     */
    private static void requireAnyMethodArgs(ClassNode node, List<String> failures, String cls,
                                             String[] methodNames, Class<?>... args) {
        for (String methodName : methodNames) {
            if (hasMethodArgs(node, methodName, args)) {
                return;
            }
        }
        // The failure line lists every alternative, for example
        // "...EntityNPCInterface.[func_70097_a, attackEntityFrom](DamageSource,float) missing".
        failures.add(cls + "." + Arrays.toString(methodNames) + readableDescriptor(args) + " missing");
    }

    private static void requireNoArgMethod(ClassNode node, List<String> failures, String cls, String methodName) {
        if (hasMethodArgs(node, methodName)) {
            return;
        }
        failures.add(cls + "." + methodName + "() missing (method not found in class bytes)");
    }

    private static void requireMethodArgs(ClassNode node, List<String> failures, String cls,
                                          String methodName, Class<?>... args) {
        if (hasMethodArgs(node, methodName, args)) {
            return;
        }
        failures.add(cls + "." + methodName + readableDescriptor(args) + " missing (method not found in class bytes)");
    }

    /**
     * Stricter than requireMethodArgs: the whole descriptor, return type included, must equal a
     * declared method's descriptor.
     */
    private static void requireExactMethodArgs(ClassNode node, List<String> failures, String cls,
                                               String methodName, Class<?> retType, Class<?>... args) {
        Type[] argTypes = new Type[args.length];
        for (int i = 0; i < args.length; i++) {
            argTypes[i] = Type.getType(args[i]);
        }
        // For pwr_ki, with retType boolean and one int argument, this builds "(I)Z". Object types
        // become L...; forms built from the runtime class names, for example Ljava/lang/String;.
        String descriptor = Type.getMethodDescriptor(Type.getType(retType), argTypes);
        // full is used only for the failure message and puts the return type first, so a missing
        // getInt appears as getInt(int,EntityPlayer,String).
        Class<?>[] full = new Class<?>[args.length + 1];
        full[0] = retType;
        System.arraycopy(args, 0, full, 1, args.length);
        @SuppressWarnings("unchecked")
        List<MethodNode> methods = node.methods;
        for (MethodNode method : methods) {
            if (method.name.equals(methodName) && method.desc.equals(descriptor)) {
                return;
            }
        }
        failures.add(cls + "." + methodName + readableDescriptor(full) + " missing (method not found in class bytes)");
    }

    /**
     * The prefix ends with ')', so only a method whose single parameter has this object type
     * matches; the return type is free.
     */
    private static void requireMethodArgsWithObject(ClassNode node, List<String> failures, String cls,
                                                    String methodName, String firstArgInternal) {
        // Type.getObjectType turns the internal name a/b/C into the descriptor La/b/C;, giving the
        // prefix (La/b/C;).
        String prefix = "(" + Type.getObjectType(firstArgInternal).getDescriptor() + ")";
        @SuppressWarnings("unchecked")
        List<MethodNode> methods = node.methods;
        for (MethodNode method : methods) {
            if (method.name.equals(methodName) && method.desc.startsWith(prefix)) {
                return;
            }
        }
        // Slashes become dots so the message shows the dotted class name.
        failures.add(cls + "." + methodName + "(" + firstArgInternal.replace('/', '.')
                + ") missing (method not found in class bytes)");
    }

    /**
     * Matches the name and an exact parameter list but ignores the return type. Because the
     * closing parenthesis is part of the prefix, "(I)" matches "(I)Z" and "(I)V" but not "(II)V".
     * With no args the prefix is "()", which only no-argument methods match.
     */
    private static boolean hasMethodArgs(ClassNode node, String methodName, Class<?>... args) {
        String descriptor = buildArgDescriptor(args);
        @SuppressWarnings("unchecked")
        List<MethodNode> methods = node.methods;
        for (MethodNode method : methods) {
            if (method.name.equals(methodName) && method.desc.startsWith(descriptor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Produces only the parameter part of a JVM descriptor; {int.class, boolean.class} gives
     * "(IZ)".
     */
    private static String buildArgDescriptor(Class<?>[] args) {
        StringBuilder out = new StringBuilder("(");
        for (Class<?> arg : args) {
            out.append(Type.getDescriptor(arg));
        }
        return out.append(')').toString();
    }

    /**
     * Used only in messages: simple names joined by commas, so {int[].class, boolean.class,
     * double.class} gives "(int[],boolean,double)".
     */
    private static String readableDescriptor(Class<?>[] args) {
        StringBuilder out = new StringBuilder("(");
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                out.append(',');
            }
            out.append(args[i].getSimpleName());
        }
        return out.append(')').toString();
    }

    /**
     * Reads the class file bytes as a resource rather than loading the class, so the target's
     * static initialisers never run. After recording a failure it returns null whenever the bytes
     * cannot be found or parsed.
     */
    private static ClassNode loadClassNode(String cls, List<String> failures) {
        // a.b.C becomes a/b/C.class; nested class names keep their $, so the resource name matches
        // the file name.
        String resource = cls.replace('.', '/') + ".class";
        InputStream in = null;
        try {
            in = DBCACompatibilityAudit.class.getClassLoader().getResourceAsStream(resource);
            // Falls back to the system class loader when this class's own loader does not find the
            // resource.
            if (in == null) {
                in = ClassLoader.getSystemResourceAsStream(resource);
            }
            if (in == null) {
                // Every caller checks for null and skips its member checks, so a missing class
                // adds only this entry, plus the extra knockout line in verifyNpcdbc.
                failures.add(cls + " class resource not found on server classpath");
                return null;
            }
            ClassNode node = new ClassNode();
            // Flags 0 means nothing is skipped while parsing; afterwards only the member lists are
            // read.
            new ClassReader(in).accept(node, 0);
            return node;
        } catch (Throwable t) {
            failures.add(cls + " unavailable: " + t.getClass().getSimpleName() + ": " + t.getMessage());
            return null;
        } finally {
            // Closing in finally releases the stream on every path; a close failure is ignored
            // because the node is already built or the failure already recorded.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // best effort
                }
            }
        }
    }

}
