package com.zendarel.dbcadditions.asm.transformer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Test helper: builds a small class with ASM (version 1.6, so no stack-map frames, as JRMCore's
 * classes) and loads classes in a throwaway loader whose parent is the test's, so the patched
 * code finds the mod's bridges and the stand-ins there.
 */
public final class Asm implements Opcodes {
    private final ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
    private final String name;

    public Asm(String name, String superName) {
        this.name = name;
        cw.visit(V1_6, ACC_PUBLIC, name, null, superName, null);
    }

    /** A class with a public constructor passing its arguments to superName's. */
    public Asm(String name, String superName, String ctorDesc) {
        this(name, superName);
        List<Object> insns = new ArrayList<Object>(Arrays.<Object>asList(ALOAD, 0));
        int slot = 1;
        for (Type arg : Type.getArgumentTypes(ctorDesc)) {
            insns.addAll(Arrays.<Object>asList(arg.getOpcode(ILOAD), slot));
            slot += arg.getSize();
        }
        insns.addAll(Arrays.<Object>asList(INVOKESPECIAL, superName + ".<init>" + ctorDesc, RETURN));
        method(false, "<init>", ctorDesc, insns.toArray());
    }

    public Asm field(String field, String desc, boolean isStatic) {
        cw.visitField(ACC_PUBLIC | (isStatic ? ACC_STATIC : 0), field, desc, null, null).visitEnd();
        return this;
    }

    /** A public method with this code. */
    public Asm method(boolean isStatic, String method, String desc, Object... insns) {
        code(cw.visitMethod(ACC_PUBLIC | (isStatic ? ACC_STATIC : 0), method, desc, null, null), insns);
        return this;
    }

    /**
     * Emits the code: each opcode followed by its operand where it has one (a slot, an int,
     * "owner.name(desc)", "owner.name:desc", a type, a constant or a Label); a Label alone marks
     * its place.
     */
    private static void code(MethodVisitor mv, Object... insns) {
        mv.visitCode();
        for (int i = 0; i < insns.length; i++) {
            if (insns[i] instanceof Label) {
                mv.visitLabel((Label) insns[i]);
                continue;
            }
            int op = (Integer) insns[i];
            if (op >= ILOAD && op <= ALOAD || op >= ISTORE && op <= ASTORE) mv.visitVarInsn(op, (Integer) insns[++i]);
            else if (op == BIPUSH || op == SIPUSH) mv.visitIntInsn(op, (Integer) insns[++i]);
            else if (op == LDC) mv.visitLdcInsn(insns[++i]);
            else if (op == NEW || op == CHECKCAST) mv.visitTypeInsn(op, (String) insns[++i]);
            else if (op >= IFEQ && op <= GOTO || op == IFNULL || op == IFNONNULL) mv.visitJumpInsn(op, (Label) insns[++i]);
            else if (op >= GETSTATIC && op <= PUTFIELD) {
                String[] f = ((String) insns[++i]).split("[.:]");
                mv.visitFieldInsn(op, f[0], f[1], f[2]);
            } else if (op >= INVOKEVIRTUAL && op <= INVOKESTATIC) {
                String s = (String) insns[++i];
                int dot = s.indexOf('.'), paren = s.indexOf('(');
                mv.visitMethodInsn(op, s.substring(0, dot), s.substring(dot + 1, paren), s.substring(paren), false);
            } else mv.visitInsn(op);
        }
        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }

    /** The public method of c with this name (the built classes do not overload it). */
    public static Method named(Class<?> c, String method) {
        for (Method m : c.getMethods()) if (m.getName().equals(method)) return m;
        throw new AssertionError(method);
    }

    public String dotted() { return name.replace('/', '.'); }

    public byte[] bytes() {
        cw.visitEnd();
        return cw.toByteArray();
    }

    /** Defines the classes, in this order, in a new loader and returns the last one. */
    public static Class<?> load(byte[]... classes) {
        Loader loader = new Loader();
        Class<?> last = null;
        for (byte[] b : classes) last = loader.define(b);
        return last;
    }

    private static final class Loader extends ClassLoader {
        Loader() { super(Asm.class.getClassLoader()); }
        Class<?> define(byte[] b) { return defineClass(null, b, 0, b.length); }
    }
}
