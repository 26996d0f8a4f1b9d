/*
 * Checks the mixin lists that MixinListBuilder.build returns for each side and each set of
 * installed mods. Both tests fake installed mods by writing ModContainer entries into FML's loader
 * map and clearing it at the end. The first test probes single names per case. The second reads
 * the two JSON configs, runs all sixteen side-and-mod combinations, and checks that each collected
 * name loads as a class carrying @Mixin in its bytes.
 */
package com.zendarel.dbcadditions.mixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.ModContainer;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public class MixinListBuilderTest {
    private static final String PACKAGE = "com.zendarel.dbcadditions.mixin.";
    /**
     * Order matters: the second test maps MODS[m] to bit m + 1 of its combination counter.
     */
    private static final String[] MODS = {"npcdbc", "customnpcs", "ninjinentities"};

    /** Puts a mod with this version into FML's list, as FML does for an installed mod. */
    private static void install(final String id, final String version) {
        // A put on the same id replaces the earlier entry, so a later install with another version
        // changes what the builder sees for that mod.
        Loader.instance().getIndexedModList().put(id, new ModContainer() {
            public String getModId() { return id; }
            public String getVersion() { return version; }
            public File getSource() { return null; }
        });
    }

    private static Set<String> mods(String... ids) {
        return new HashSet<String>(Arrays.asList(ids));
    }

    /**
     * True when the built list for this side and mod set contains the name, given relative to
     * PACKAGE.
     */
    private static boolean lists(boolean client, Set<String> mods, String name) {
        return MixinListBuilder.build(client, mods).contains(name);
    }

    @Test
    public void groupsFollowTheSideAndTheInstalledMods() {
        // Must run before build is called, because the Cellmax entry depends on the version found
        // in the loader, not on the passed set alone.
        install("ninjinentities", "1.4.40");   // a legacy build: Cellmax's model is the old one
        for (boolean client : new boolean[]{false, true}) {
            // Both sides run the same checks: assertEquals(client, ...) means client-only,
            // assertTrue means listed on either side.
            assertTrue(lists(client, mods(), "late.MixinJRMCoreMm"));
            assertEquals(client, lists(client, mods(), "late.MixinJRMCoreHClientCustomSkills"));
            assertEquals(client, lists(client, mods(), "late.jbra.MixinModelBipedDBC"));
            // npcdbc: side-neutral and client groups, and the ki-blade colour only without it.
            assertFalse(lists(client, mods(), "late.npcdbc.MixinPlayerDBCInfo"));
            assertTrue(lists(client, mods("npcdbc"), "late.npcdbc.MixinPlayerDBCInfo"));
            assertEquals(client, lists(client, mods("npcdbc"), "late.MixinDBCMoveHelperSpeedCap"));
            assertFalse(lists(client, mods(), "late.MixinDBCMoveHelperSpeedCap"));
            assertEquals(client, lists(client, mods(), "late.jbra.MixinRenderPlayerJBRAKiBladeColor"));
            assertFalse(lists(client, mods("npcdbc"), "late.jbra.MixinRenderPlayerJBRAKiBladeColor"));
            // customnpcs.
            assertFalse(lists(client, mods("npcdbc"), "late.customnpcs.MixinEntityNPCInterfaceStoryLife"));
            assertTrue(lists(client, mods("customnpcs"), "late.customnpcs.MixinEntityNPCInterfaceStoryLife"));
            assertEquals(client, lists(client, mods("customnpcs"), "late.customnpcs.client.MixinSubGuiNpcMeleePropertiesBigMelee"));
            // ninjinentities: client only, and only for the legacy build.
            assertEquals(client, lists(client, mods("ninjinentities"), "late.ninjinentities.MixinModelCellmax"));
            assertFalse(lists(client, mods(), "late.ninjinentities.MixinModelCellmax"));
        }
        // A newer ninjinentities version drops the Cellmax mixin even on the client with the mod
        // in the set.
        install("ninjinentities", "1.4.60");
        assertFalse(lists(true, mods("ninjinentities"), "late.ninjinentities.MixinModelCellmax"));
        // A null set asks FML's loader; an empty set is taken as it is.
        install("npcdbc", "1.0");
        // With null, the mod set comes from the loader, which holds npcdbc after the line above;
        // the empty set on the next line ignores it.
        assertTrue(lists(false, null, "late.npcdbc.MixinPlayerDBCInfo"));
        assertFalse(lists(false, mods(), "late.npcdbc.MixinPlayerDBCInfo"));
        // Clears the shared loader map so the installed versions do not leak into other tests.
        Loader.instance().getIndexedModList().clear();
    }

    @Test
    public void everyListedNameIsAMixinClassOfTheBuild() throws Exception {
        install("ninjinentities", "1.4.40");
        Set<String> names = new LinkedHashSet<String>();
        // Names from both configs share one set, so a name listed twice within a config or across
        // both fails the assertion below.
        Set<String> configNames = new HashSet<String>();
        for (String config : new String[]{"mixins.dbcadditions.late.json", "mixins.dbcadditions.auto.json"}) {
            InputStream in = getClass().getClassLoader().getResourceAsStream(config);
            assertNotNull(config, in);
            JsonObject json = new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
            assertEquals(config, "com.zendarel.dbcadditions.mixin", json.get("package").getAsString());
            for (String array : new String[]{"mixins", "client", "server"}) {
                if (!json.has(array)) continue;
                for (JsonElement name : json.getAsJsonArray(array)) {
                    assertTrue(config + " lists " + name + " twice", configNames.add(name.getAsString()));
                }
            }
        }
        names.addAll(configNames);
        // Every side and every subset of the three mods.
        for (int combo = 0; combo < 16; combo++) {
            List<String> installed = new ArrayList<String>();
            // Bit 0 picks the side and bits 1 to 3 pick the mods; for example combo 5 (binary 101)
            // is the client with customnpcs only.
            for (int m = 0; m < MODS.length; m++) if ((combo & (2 << m)) != 0) installed.add(MODS[m]);
            List<String> built = MixinListBuilder.build((combo & 1) != 0, new HashSet<String>(installed));
            // The auto config's plugin adds the built list to the config's own arrays.
            for (String name : built) assertFalse(combo + ": " + name, configNames.contains(name));
            // Converting to a HashSet collapses repeats, so equal sizes mean the builder returned
            // no name twice.
            assertEquals("duplicates for " + combo, new HashSet<String>(built).size(), built.size());
            names.addAll(built);
        }
        Loader.instance().getIndexedModList().clear();

        ClassLoader loader = getClass().getClassLoader();
        for (String name : names) {
            String className = PACKAGE + name;
            // Loads without initializing, so a missing class fails with ClassNotFoundException and
            // no static code runs.
            Class.forName(className, false, loader);
            ClassNode node = new ClassNode();
            // Method bodies are skipped because only the class-level annotations are read.
            new ClassReader(loader.getResourceAsStream(className.replace('.', '/') + ".class")).accept(node, ClassReader.SKIP_CODE);
            // @Mixin is kept in the class file only (CLASS retention), so it is read from the bytes.
            boolean mixin = false;
            if (node.invisibleAnnotations != null) {
                for (AnnotationNode a : node.invisibleAnnotations) mixin |= "Lorg/spongepowered/asm/mixin/Mixin;".equals(a.desc);
            }
            assertTrue(name + " is not a @Mixin", mixin);
        }
        // The 4 config names and each of the builder's 141 entries (Cellmax included) were checked.
        assertEquals(145, names.size());
    }
}
