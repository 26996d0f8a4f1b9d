/*
 * Keeps a process-wide record of which classes and methods have been reported as patched,
 * alongside stateless checks on ASM tree nodes. Transformers call the mark methods after a change
 * succeeds. Each mark call records the name and logs it through ASMLogger, and the verify methods
 * then answer from those two sets. Method entries are keyed as "className.methodName", so the same
 * key must be built when marking and when checking. Both sets are plain HashSets held in static
 * fields, and clearRecords empties both of them.
 */
package com.zendarel.dbcadditions.asm.transformer;

import com.zendarel.dbcadditions.asm.util.ASMLogger;

import java.util.HashSet;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Patch Verifier
 * Verifies that ASM patches are correctly applied
 */
public final class PatchVerifier {

    private static final Set<String> patchedClasses = new HashSet<>();
    private static final Set<String> patchedMethods = new HashSet<>();

    private PatchVerifier() {}

    /**
     * Verify class patch
     */
    public static boolean verifyClassPatched(String className) {
        return patchedClasses.contains(className);
    }

    /**
     * Verify method patch
     */
    public static boolean verifyMethodPatched(String className, String methodName) {
        // Matches only an entry made by markMethodPatched with the same two strings; for example
        // ("a/B", "run") looks up "a/B.run" with no descriptor, so overloads share one entry.
        return patchedMethods.contains(className + "." + methodName);
    }

    /**
     * Mark class as patched
     */
    public static void markClassPatched(String className) {
        patchedClasses.add(className);
        ASMLogger.patchSuccess(className);
    }

    /**
     * Mark method as patched
     */
    public static void markMethodPatched(String className, String methodName) {
        // Marking the same key twice keeps a single entry, but the log call still runs each time.
        patchedMethods.add(className + "." + methodName);
        ASMLogger.transformSuccess(className, methodName);
    }

    /**
     * Verify method signature
     */
    public static boolean verifyMethodSignature(MethodNode method, String expectedDesc) {
        if (method == null) return false;
        return method.desc.equals(expectedDesc);
    }

    /**
     * Verify class inheritance
     */
    public static boolean verifyClassInherits(ClassNode cn, String expectedSuper) {
        if (cn == null) return false;
        return cn.superName.equals(expectedSuper);
    }

    /**
     * Verify method exists
     */
    public static boolean verifyMethodExists(ClassNode cn, String methodName, String methodDesc) {
        MethodNode method = ASMTransformerUtil.findMethod(cn, methodName, methodDesc);
        if (method == null) return false;
        return true;
    }

    /**
     * Verify field exists
     */
    public static boolean verifyFieldExists(ClassNode cn, String fieldName) {
        if (!ASMTransformerUtil.hasField(cn, fieldName)) return false;
        return true;
    }

    /**
     * Clear verification records
     */
    public static void clearRecords() {
        patchedClasses.clear();
        patchedMethods.clear();
    }

    /**
     * Get patch statistics
     */
    public static String getPatchStatistics() {
        return String.format("Patched classes: %d, Patched methods: %d",
            patchedClasses.size(), patchedMethods.size());
    }

    /**
     * Get all patched classes
     */
    public static Set<String> snapshotPatchedClasses() {
        // Returns a copy, so callers can iterate or change it without touching the live record.
        return new HashSet<>(patchedClasses);
    }

    /**
     * Get all patched methods
     */
    public static Set<String> snapshotPatchedMethods() {
        return new HashSet<>(patchedMethods);
    }
}
