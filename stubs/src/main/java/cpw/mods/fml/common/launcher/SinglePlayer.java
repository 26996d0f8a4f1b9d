// Stand-in for Forge: FML's part of a single-player start, and no more. It loads the coremod that a
// manifest names and registers its transformers, constructs the @Mod class and runs its lifecycle,
// starts a server with one world and one operator player, then runs each "/command" line read from
// standard input as that player, runs a few ticks after each line and prints the chat the player was
// sent; "stop" ends it.
package cpw.mods.fml.common.launcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;

import com.gtnewhorizon.gtnhmixins.ILateMixinLoader;
import com.mojang.authlib.GameProfile;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.ModContainer;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartedEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.IFMLLoadingPlugin;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.launchwrapper.ITweaker;
import net.minecraft.launchwrapper.Launch;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.WorldProvider;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.WorldEvent;

public class SinglePlayer {
    private static final int TICKS_PER_LINE = 5;
    /** The stand-in mods: their ids, and a class whose presence on the classpath means the mod is loaded. */
    private static final String[][] STAND_IN_MODS = {
        {"jinryuujrmcore", "RalveNor.JRMCore.mod_JRMCore"}, {"jinryuudragonbc", "RalveNor.DragonBC.common.DBCConfig"},
        {"npcdbc", "kamkeel.npcdbc.config.ConfigDBCClient"}, {"customnpcs", "noppes.npcs.DataStats"},
        {"ninjinentities", "hedaox.ninjinentities.models.ModelKibito"}};

    public final MinecraftServer server;
    public final EntityPlayerMP player;
    public final Minecraft mc = Minecraft.func_71410_x();

    private SinglePlayer(MinecraftServer server, EntityPlayerMP player) {
        this.server = server;
        this.player = player;
    }

    public static void main(String[] args) throws Exception {
        SinglePlayer game = start(new File(args.length > 0 ? args[0] : "run"));
        System.out.println("[launcher] " + game.player.func_70005_c_() + " joined; type /commands, or stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.equals("stop")) break;
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            if (!line.startsWith("/")) System.out.println("[launcher] commands start with /");
            for (String chat : game.run(line)) System.out.println(chat);
        }
        // Only the logout is posted, so FMLServerStoppingEvent and FMLServerStoppedEvent never
        // reach the mods.
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedOutEvent(game.player));
        System.out.println("[launcher] stopped");
    }

    /**
     * Loads the coremod and the mod found through the manifest, runs the mod's lifecycle, starts a
     * server with one world and lets one operator player join it.
     */
    public static SinglePlayer start(File runDir) throws Exception {
        File configDir = new File(runDir, "config");
        configDir.mkdirs();
        Loader.instance().setConfigDir(configDir);

        URL manifestUrl = findModManifest();
        if (manifestUrl == null) throw new IllegalStateException("No manifest on the classpath names an FMLCorePlugin");
        Attributes main = new Manifest(manifestUrl.openStream()).getMainAttributes();
        if (Launch.classLoader != null) loadCoremod(main.getValue("FMLCorePlugin"));

        List<Object> mods = new ArrayList<Object>();
        for (String[] standIn : STAND_IN_MODS) {
            if (loader().getResource(standIn[1].replace('.', '/') + ".class") == null) continue;
            Loader.instance().getIndexedModList().put(standIn[0], container(standIn[0], "stand-in", manifestUrl));
            mods.add(standIn[1]);
        }
        String modId = null;
        if ("true".equalsIgnoreCase(main.getValue("FMLCorePluginContainsFMLMod"))) {
            String lateLoader = findAnnotated(manifestUrl, "Lcom/gtnewhorizon/gtnhmixins/LateMixin;");
            if (Launch.classLoader != null && lateLoader != null) loadLateMixins(lateLoader);
            Class<?> modClass = Class.forName(findAnnotated(manifestUrl, "Lcpw/mods/fml/common/Mod;"), true, loader());
            Mod info = modClass.getAnnotation(Mod.class);
            modId = info.modid();
            Loader.instance().getIndexedModList().put(modId, container(modId, info.version(), manifestUrl));
            mods.add(modClass);
            System.out.println("[launcher] mod " + modId + " " + info.version());
        }
        System.out.println("[launcher] mods loaded: " + Loader.instance().getIndexedModList().keySet());
        for (int i = mods.size() - 1; i >= 0; i--) {
            Class<?> modClass = mods.get(i) instanceof String ? Class.forName((String) mods.get(i), true, loader()) : (Class<?>) mods.get(i);
            if (!modClass.isAnnotationPresent(Mod.class)) {
                mods.remove(i);
                continue;
            }
            mods.set(i, modClass.newInstance());
            for (Field f : modClass.getDeclaredFields()) {
                // The annotation's value is ignored, so only this class's own static fields
                // receive its instance, while FML also fills fields whose value names another mod.
                if (f.isAnnotationPresent(Mod.Instance.class) && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, mods.get(i));
                }
            }
        }

        MinecraftServer server = new MinecraftServer(runDir);
        // FMLConstructionEvent, which FML sends before pre-initialization, is never sent here.
        lifecycle(mods, new FMLPreInitializationEvent(configDir, modId));
        lifecycle(mods, new FMLInitializationEvent());
        // FMLLoadCompleteEvent, which FML sends after post-initialization, is never sent here.
        lifecycle(mods, new FMLPostInitializationEvent());

        WorldServer overworld = new WorldServer(server, provider(0, "Overworld"));
        // Only the overworld exists, so this array has one entry, while a vanilla server also
        // loads the Nether and the End.
        server.field_71305_c = new WorldServer[] {overworld};
        MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(overworld));
        // FMLServerAboutToStartEvent, which FML sends before this one, is skipped.
        lifecycle(mods, new FMLServerStartingEvent(server));
        lifecycle(mods, new FMLServerStartedEvent());

        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes("UTF-8")), "Player");
        EntityPlayerMP player = new EntityPlayerMP(server, overworld, profile);
        server.func_71203_ab().func_152605_a(profile);
        server.func_71203_ab().field_72404_b.add(player);
        overworld.func_72838_d(player);
        Minecraft mc = Minecraft.func_71410_x();
        mc.field_71441_e = new WorldClient(provider(0, "Overworld"));
        mc.field_71439_g = new EntityClientPlayerMP(mc.field_71441_e, profile);
        mc.field_71441_e.func_72838_d(mc.field_71439_g);
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedInEvent(player));
        SinglePlayer game = new SinglePlayer(server, player);
        for (String chat : game.run("")) System.out.println(chat);
        return game;
    }

    /**
     * Runs a "/command" line as the player (any other line only passes time), then a few ticks,
     * and returns the chat the player was sent meanwhile, as the game shows it.
     */
    public List<String> run(String line) {
        if (line.startsWith("/")) server.func_71187_D().func_71556_a(player, line);
        for (int i = 0; i < TICKS_PER_LINE; i++) tick();
        List<String> chat = new ArrayList<String>();
        for (EntityPlayer p : new EntityPlayer[] {player, mc.field_71439_g}) {
            for (IChatComponent c : p.chatLog) chat.add(c.func_150260_c().replaceAll("\u00a7.", ""));
            p.chatLog.clear();
        }
        return chat;
    }

    /** The launch class loader when started through Launch, else the loader of this class. */
    private static ClassLoader loader() {
        return Launch.classLoader != null ? Launch.classLoader : SinglePlayer.class.getClassLoader();
    }

    private static URL findModManifest() throws Exception {
        Enumeration<URL> urls = loader().getResources("META-INF/MANIFEST.MF");
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            InputStream in = url.openStream();
            try {
                if (new Manifest(in).getMainAttributes().getValue("FMLCorePlugin") != null) return url;
            } finally {
                in.close();
            }
        }
        return null;
    }

    private static void loadCoremod(String name) throws Exception {
        Class<?> pluginClass = Class.forName(name, false, Launch.classLoader);
        IFMLLoadingPlugin.TransformerExclusions excluded = pluginClass.getAnnotation(IFMLLoadingPlugin.TransformerExclusions.class);
        for (String prefix : excluded == null ? new String[0] : excluded.value()) Launch.classLoader.addTransformerExclusion(prefix);
        IFMLLoadingPlugin plugin = (IFMLLoadingPlugin) pluginClass.newInstance();
        plugin.injectData(new HashMap<String, Object>());
        String[] transformers = plugin.getASMTransformerClass();
        for (String t : transformers == null ? new String[0] : transformers) {
            try {
                Launch.classLoader.registerTransformer(t);
            } catch (Throwable e) {
                System.out.println("[launcher] transformer " + t + " not registered: " + e.getCause());
            }
        }
        System.out.println("[launcher] coremod " + name + ": " + Launch.classLoader.getTransformers().size() + " transformers");
        runTweakers();
    }

    /** Runs the tweakers that the coremod's Mixin bootstrap asked for, as LaunchWrapper does; the side is the client's. */
    @SuppressWarnings("unchecked")
    private static void runTweakers() throws Exception {
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        List<ITweaker> tweaks = (List<ITweaker>) Launch.blackboard.get("Tweaks");
        for (String name : (List<String>) Launch.blackboard.get("TweakClasses")) {
            Launch.classLoader.addClassLoaderExclusion(name.substring(0, name.lastIndexOf('.')));
            tweaks.add((ITweaker) Class.forName(name, true, Launch.classLoader).newInstance());
        }
        // LaunchWrapper calls acceptOptions before this and keeps looping while tweakers add more
        // tweak classes, but neither happens here.
        for (ITweaker tweak : tweaks) tweak.injectIntoClassLoader(Launch.classLoader);
        for (ITweaker tweak : tweaks) tweak.getLaunchArguments();
    }

    /** The GTNH late loader's part: the mod's late mixins, listed for the mods present, go into its config. */
    private static void loadLateMixins(String loaderClass) throws Exception {
        ILateMixinLoader late = (ILateMixinLoader) Class.forName(loaderClass, true, Launch.classLoader).newInstance();
        List<String> mixins = late.getMixins(Loader.instance().getIndexedModList().keySet());
        Mixins.addConfiguration(late.getMixinConfig());
        for (Config config : Mixins.getConfigs()) {
            if (!config.getName().equals(late.getMixinConfig())) continue;
            Field listed = config.getConfig().getClass().getDeclaredField("mixinClasses");
            listed.setAccessible(true);
            listed.set(config.getConfig(), mixins);
        }
        System.out.println("[launcher] " + late.getMixinConfig() + ": " + mixins.size() + " mixins listed");
    }

    /** Finds the class carrying this annotation in the jar or folder that holds the manifest. */
    private static String findAnnotated(URL manifestUrl, final String annotation) throws Exception {
        List<String> classes = new ArrayList<String>();
        if ("jar".equals(manifestUrl.getProtocol())) {
            JarFile jar = ((JarURLConnection) manifestUrl.openConnection()).getJarFile();
            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                String n = e.nextElement().getName();
                if (n.endsWith(".class")) classes.add(n);
            }
        } else {
            File root = new File(manifestUrl.toURI()).getParentFile().getParentFile();
            listClasses(root, "", classes);
        }
        for (String entry : classes) {
            InputStream in = loader().getResourceAsStream(entry);
            if (in == null) continue;
            final boolean[] found = {false};
            try {
                new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM5) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                        if (annotation.equals(desc)) found[0] = true;
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
            } finally {
                in.close();
            }
            if (found[0]) return entry.substring(0, entry.length() - 6).replace('/', '.');
        }
        return null;
    }

    private static void listClasses(File dir, String prefix, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) listClasses(f, prefix + f.getName() + "/", out);
            else if (f.getName().endsWith(".class")) out.add(prefix + f.getName());
        }
    }

    private static ModContainer container(final String id, final String version, final URL source) {
        return new ModContainer() {
            public String getModId() { return id; }
            public String getVersion() { return version; }
            public File getSource() { return new File(source.getPath()); }
        };
    }

    private static WorldProvider provider(final int dimension, final String name) {
        WorldProvider provider = new WorldProvider() {
            public String func_80007_l() { return name; }
        };
        provider.field_76574_g = dimension;
        return provider;
    }

    /** Calls the mod's @EventHandler methods that take this event, as FML does. */
    private static void lifecycle(List<Object> mods, Object event) throws Exception {
        for (Object mod : mods) {
            for (Method m : mod.getClass().getMethods()) {
                if (m.isAnnotationPresent(Mod.EventHandler.class) && m.getParameterTypes().length == 1
                        && m.getParameterTypes()[0].isInstance(event)) {
                    // A handler's exception leaves start wrapped in InvocationTargetException,
                    // while FML catches it and reports it as that mod's load error.
                    m.invoke(mod, event);
                }
            }
        }
    }

    /**
     * One game tick: FML's server, player and client tick events, and the update of every entity
     * in the server's worlds and in the client's world.
     */
    public void tick() {
        EventBus fml = FMLCommonHandler.instance().bus();
        fml.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (WorldServer world : server.field_71305_c) {
            // Entities update straight through func_70071_h_, and no WorldTickEvent is posted
            // around each world as FML does.
            for (Object e : new ArrayList<Object>(world.field_72996_f)) ((Entity) e).func_70071_h_();
        }
        // FML fires PlayerTickEvent from inside the player's own update, but here both phases come
        // after every entity has updated.
        fml.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
        fml.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        fml.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        fml.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        for (Object e : new ArrayList<Object>(mc.field_71441_e.field_72996_f)) ((Entity) e).func_70071_h_();
        fml.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, mc.field_71439_g));
        fml.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, mc.field_71439_g));
        fml.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
