/*
 * Checks the two hair transformers against small classes built with Asm in the shape of JBRA's
 * render code. JBRAHairTransformer must make renderEquippedItemsJBRA answer from the player's
 * profile and wrap renderHairsV2 in a render scope. ModelRendererHairTransformer must wrap a
 * part's render calls in the before and after hooks. The built code calls probe, which records
 * what it sees mid-render in the static fields shown and code, and the test reads them after each
 * invoke.
 */
package com.zendarel.dbcadditions.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mojang.authlib.GameProfile;
import com.zendarel.dbcadditions.asm.transformer.Asm;
import com.zendarel.dbcadditions.hair.DBCAHairCustomization;
import com.zendarel.dbcadditions.hair.DBCAHairRenderHooks;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.model.ModelBase;
import RalveNor.JBRA.ModelBipedDBC;
import RalveNor.JBRA.ModelRendererJBRA;
import RalveNor.JRMCore.JRMCoreH;

import org.junit.Before;
import org.junit.Test;
import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class HairTransformersTest implements Opcodes {
    private static final String PLAYER = "Lnet/minecraft/client/entity/AbstractClientPlayer;";
    /**
     * JRMCore's own hair code, passed to renderHairsV2 so the test can tell it apart from the
     * profile's code that the transformed method must draw instead.
     */
    private static final String NATIVE = JRMCoreH.dnsHairG1toG2(repeat("1111110", 56));
    /**
     * Written by probe from inside generated code and read by the tests afterwards; static because
     * the built classes reach probe only through a static call.
     */
    public static boolean shown;
    public static String code;
    private final AbstractClientPlayer player = new EntityClientPlayerMP(null, new GameProfile(UUID.randomUUID(), "Hairy"));
    // Slot 0 has no strand in this profile, so the hooks hide it while it is drawn.
    private final DBCAHairCustomization profile = DBCAHairCustomization.create("0000000" + repeat("5555550", 55), null);

    private static String repeat(String segment, int times) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < times; i++) b.append(segment);
        return b.toString();
    }

    /** The player is in the Hair Studio preview: their profile applies to every render. */
    @Before
    public void preview() {
        DBCAHairRenderHooks.setPreviewProfile(player.func_110124_au(), "Hairy", profile);
    }

    /** From the built render code: is the part (for a model, its slot 0 drawn through the hooks) shown? */
    public static void probe(Object target, String hairCode) {
        code = hairCode;
        // A part is probed as given. For a model, its first hair part is probed, and only then are
        // the hooks run around the read, so showModel shows what they set for that part inside the
        // current scope.
        ModelRendererJBRA part = target instanceof ModelRendererJBRA ? (ModelRendererJBRA) target : ((ModelBipedDBC) target).hairall[0];
        if (part != target) DBCAHairRenderHooks.beforeRender(part);
        shown = part.showModel;
        if (part != target) DBCAHairRenderHooks.afterRender();
    }

    /** probe(this, code in hairCodeSlot or null), then throw when the number in flagSlot is not 0. */
    private static Object[] body(int hairCodeSlot, int flagLoad, int flagSlot) {
        // A new label per call, since the returned array becomes one method's code and a label can
        // be placed in only one method. F2I turns a float flag into an int for IFEQ, and NOP keeps
        // the same layout for int flags. A non-zero flag makes the method throw, so a test can
        // check that state is restored on failure.
        Label ok = new Label();
        return new Object[] {ALOAD, 0, ALOAD, hairCodeSlot, INVOKESTATIC, "com/zendarel/dbcadditions/core/HairTransformersTest.probe(Ljava/lang/Object;Ljava/lang/String;)V",
                flagLoad, flagSlot, flagLoad == FLOAD ? F2I : NOP, IFEQ, ok, NEW, "java/lang/IllegalStateException", DUP,
                INVOKESPECIAL, "java/lang/IllegalStateException.<init>()V", ATHROW, ok, RETURN};
    }

    @Test
    public void jbraHairUsesTheProfilesCodeAndSelectorInsideAClosedRenderScope() throws Exception {
        // RenderPlayerJBRA.renderEquippedItemsJBRA keeps JRMCoreH.dnsHairB(..) and dnsHairG1toG2(..).
        String r = "RalveNor/JBRA/RenderPlayerJBRA";
        // The static fields catch what the transformed method gets back from dnsHairB and
        // dnsHairG1toG2, so the test can see both calls answer from the profile, not from the
        // "dns" and empty-string arguments.
        Asm a = new Asm(r, "java/lang/Object", "()V").field("selector", "I", true).field("hair", "Ljava/lang/String;", true)
                .method(false, "renderEquippedItemsJBRA", "(" + PLAYER + "F)V", LDC, "dns", INVOKESTATIC, "RalveNor/JRMCore/JRMCoreH.dnsHairB(Ljava/lang/String;)I",
                        PUTSTATIC, r + ".selector:I", LDC, "", INVOKESTATIC, "RalveNor/JRMCore/JRMCoreH.dnsHairG1toG2(Ljava/lang/String;)Ljava/lang/String;",
                        PUTSTATIC, r + ".hair:Ljava/lang/String;", RETURN);
        Class<?> c = Asm.load(new JBRAHairTransformer().transform(a.dotted(), a.dotted(), a.bytes()));
        Asm.named(c, "renderEquippedItemsJBRA").invoke(c.newInstance(), player, 0f);
        assertEquals(12, c.getField("selector").getInt(null));
        assertEquals(profile.getRenderableHairCode(), c.getField("hair").get(null));

        // ModelBipedDBC.renderHairsV2 (a subclass, for the hooks' parameter type) draws the profile's
        // code, in a render scope open only while it runs, even when it throws.
        Asm m = new Asm("RalveNor/JBRA/HairModelBipedDBC", "RalveNor/JBRA/ModelBipedDBC", "(F)V").method(false, "renderHairsV2",
                "(FLjava/lang/String;FIIIILRalveNor/JBRA/RenderPlayerJBRA;" + PLAYER + ")V", body(2, ILOAD, 5));
        String name = "RalveNor.JBRA.ModelBipedDBC";
        // The bytes are handed over under ModelBipedDBC's name so the transformer treats them as
        // its target, though they define the subclass.
        ModelBipedDBC dbc = (ModelBipedDBC) Asm.load(new JBRAHairTransformer().transform(name, name, m.bytes())).getConstructor(float.class).newInstance(0f);
        dbc.hairall = new ModelRendererJBRA[] {new ModelRendererJBRA(dbc, "hair0")};
        Method render = Asm.named(dbc.getClass(), "renderHairsV2");
        render.invoke(dbc, 0f, NATIVE, 0f, 0, 0, 0, 0, null, player);
        assertFalse(shown);
        assertEquals(profile.getRenderableHairCode(), code);
        probe(dbc, null);
        assertTrue("outside the scope the model is as JBRA left it", shown);
        // The 1 in the fifth argument lands in local 5, so the body throws after probing; the
        // cause is the body's own exception.
        assertEquals(IllegalStateException.class, assertThrows(InvocationTargetException.class,
                () -> render.invoke(dbc, 0f, NATIVE, 0f, 0, 1, 0, 0, null, player)).getCause().getClass());
        // After that throw the model is again as JBRA left it, so the scope was closed on the
        // exceptional path too.
        probe(dbc, null);
        assertTrue(shown);
    }

    @Test
    public void hairPartRenderIsWrappedByTheBeforeAndAfterHooks() throws Exception {
        // A ModelRendererJBRA (a subclass again) whose render and func_78785_a probe, and throw for scale 1.
        Asm a = new Asm("RalveNor/JBRA/HairRendererJBRA", "RalveNor/JBRA/ModelRendererJBRA", "(Lnet/minecraft/client/model/ModelBase;Ljava/lang/String;)V")
                .method(false, "render", "(F)V", body(0, FLOAD, 1)).method(false, "func_78785_a", "(F)V", body(0, FLOAD, 1));
        String name = "RalveNor.JBRA.ModelRendererJBRA";
        Class<?> c = Asm.load(new ModelRendererHairTransformer().transform(name, name, a.bytes()));
        ModelBipedDBC dbc = new ModelBipedDBC(0f);
        ModelRendererJBRA part = (ModelRendererJBRA) c.getConstructor(ModelBase.class, String.class).newInstance(dbc, "hair0");
        dbc.hairall = new ModelRendererJBRA[] {part};
        // Opens the scope for this player and model; the finally closes it even when an assertion
        // fails.
        DBCAHairRenderHooks.beginHairRender(player, dbc);
        try {
            Asm.named(c, "func_78785_a").invoke(part, 0f);
            assertFalse(shown);
            // Inside the call the part was hidden, as slot 0 has no strand, yet afterwards
            // showModel is true again because the after hook restored it.
            assertTrue(part.showModel);
            assertEquals(IllegalStateException.class, assertThrows(InvocationTargetException.class,
                    () -> Asm.named(c, "render").invoke(part, 1f)).getCause().getClass());
            // Scale 1 becomes a non-zero flag, so render throws, and showModel must still be
            // restored.
            assertTrue(part.showModel);
        } finally {
            DBCAHairRenderHooks.endHairRender();
        }
    }
}
