/*
 * Loads the coremod named by the FMLCorePlugin attribute of the mod's own manifest and checks its
 * transformer list. No name may appear twice, and each must be an IClassTransformer that can be
 * constructed. Together they must be exactly the classes in the mod's output that declare
 * IClassTransformer.
 */
package com.zendarel.dbcadditions.coremod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.jar.Manifest;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;
import net.minecraft.launchwrapper.IClassTransformer;

import org.junit.Test;
import org.objectweb.asm.ClassReader;

public class DBCAdditionsCoremodTest {
    @Test
    public void theManifestsCoremodRegistersEveryTransformerInTheModOnce() throws Exception {
        // The location the compiled classes were loaded from; the manifest is resolved inside it,
        // so the test expects a directory rather than a jar.
        Path classes = Paths.get(DBCAdditionsCoremod.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        String coremod = new Manifest(Files.newInputStream(classes.resolve("META-INF/MANIFEST.MF"))).getMainAttributes().getValue("FMLCorePlugin");
        IFMLLoadingPlugin plugin = (IFMLLoadingPlugin) Class.forName(coremod).newInstance();
        String[] registered = plugin.getASMTransformerClass();
        TreeSet<String> names = new TreeSet<String>(Arrays.asList(registered));
        assertEquals("registered twice: " + Arrays.toString(registered), registered.length, names.size());
        for (String name : names) {
            assertTrue(name, IClassTransformer.class.isAssignableFrom(Class.forName(name)));
            // Fails if the class has no accessible no-argument constructor.
            Class.forName(name).newInstance();
        }

        // Every class of the mod that implements IClassTransformer is one of them.
        TreeSet<String> inTree = new TreeSet<String>();
        for (Path file : (Iterable<Path>) Files.walk(classes)::iterator) {
            if (!file.toString().endsWith(".class")) continue;
            ClassReader reader = new ClassReader(Files.readAllBytes(file));
            // getInterfaces lists only the interfaces a class declares itself, so a transformer
            // that inherits the interface from a superclass is not collected here.
            if (Arrays.asList(reader.getInterfaces()).contains("net/minecraft/launchwrapper/IClassTransformer")) {
                inTree.add(reader.getClassName().replace('/', '.'));
            }
        }
        assertEquals(inTree, names);
    }
}
