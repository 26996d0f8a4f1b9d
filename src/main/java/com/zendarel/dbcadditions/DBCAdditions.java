/*
 * Wires the mod into the Forge life cycle in the order the loader calls it. Pre-init reads one
 * config file into three settings holders and the custom form store, then registers packets and
 * items. Init registers event handlers, entities, dimensions, world generation and integrations,
 * and server start adds commands and then the bridge. The instance also subscribes itself to the
 * FML bus, so its tick, login and logout handlers run for the rest of the session. Those handlers
 * drain the network task queues and drive the ability, overdrive, mind and Potara services for
 * server-side players.
 */
package com.zendarel.dbcadditions;

import com.zendarel.dbcadditions.attributes.DBCAAttributeConfig;
import com.zendarel.dbcadditions.attributes.DBCACompatibilityAudit;
import com.zendarel.dbcadditions.client.ClientProxy;
import com.zendarel.dbcadditions.command.CustomFormEditorCommand;
import com.zendarel.dbcadditions.command.DBCAEnergyCommand;
import com.zendarel.dbcadditions.command.DBCAHairCommand;
import com.zendarel.dbcadditions.command.DBCAMobSpawnCommand;
import com.zendarel.dbcadditions.command.KamCommand;
import com.zendarel.dbcadditions.command.TpCommand;
import com.zendarel.dbcadditions.common.DBCAGuiHandler;
import com.zendarel.dbcadditions.data.PotaraFusionService;
import com.zendarel.dbcadditions.data.ability.DBCAAbilities;
import com.zendarel.dbcadditions.data.ability.DBCAAbsorptionProgress;
import com.zendarel.dbcadditions.data.ability.DBCAEnergyOverdrive;
import com.zendarel.dbcadditions.data.ability.DBCAMindUnleashed;
import com.zendarel.dbcadditions.data.forms.CustomFormManager;
import com.zendarel.dbcadditions.data.races.DBCACustomRaces;
import com.zendarel.dbcadditions.dimensions.SacredWorldKai;
import com.zendarel.dbcadditions.dimensions.UniversalArenaWorld;
import com.zendarel.dbcadditions.dimensions.WorldGeneratorDBUtils;
import com.zendarel.dbcadditions.entities.AuraEntity;
import com.zendarel.dbcadditions.entities.MasterBeerus;
import com.zendarel.dbcadditions.entities.MasterKibito;
import com.zendarel.dbcadditions.entities.MasterOldKai;
import com.zendarel.dbcadditions.event.DBCABigStatHandler;
import com.zendarel.dbcadditions.event.DBCAPlayerEvents;
import com.zendarel.dbcadditions.event.DBCAWorldEvents;
import com.zendarel.dbcadditions.integration.customnpcs.CustomNpcsScripting;
import com.zendarel.dbcadditions.integration.customnpcs.MaxHealthOverrideHandler;
import com.zendarel.dbcadditions.integration.dbc.DBCAWishes;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcBridgeProxy;
import com.zendarel.dbcadditions.items.ItemsDBCUtils;
import com.zendarel.dbcadditions.network.DBCANetworkTasks;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.sense.DBCAKiSenseSettings;
import com.zendarel.dbcadditions.utils.DBCAConsoleLogFilter;

import java.io.File;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartedEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.registry.EntityRegistry;
import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.config.Configuration;

/**
 * The mod's entry point: loads the settings, registers packets, handlers and content, drains the
 * queued packet work on every server and client tick, and runs the abilities on every player tick.
 */
@Mod(modid = DBCAdditions.MODID, name = "DBC Additions", version = DBCAdditions.VERSION)
public class DBCAdditions {
    public static final String MODID = "dbcadditions";
    public static final String VERSION = "1.0";

    /**
     * Forge fills this with the loaded mod object; the registrations below pass the same object as
     * this.
     */
    @Mod.Instance(MODID)
    public static DBCAdditions instance;

    /** The mod's Forge configuration; null until pre-init has read it. */
    public static Configuration DBCAConfig;

    /**
     * The icon item is read each time the tab asks for it rather than stored, so it reflects the
     * field as set by ItemsDBCUtils.registerItems during pre-init.
     */
    public static final CreativeTabs CREATIVE_TAB = new CreativeTabs(MODID) {
        @Override
        public Item func_78016_d() {
            return ItemsDBCUtils.potara_yellow;
        }
    };

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        // One Configuration object for the suggested file; each load call below adds its own keys
        // to it.
        Configuration config = new Configuration(event.getSuggestedConfigurationFile());
        // Fully qualified because inside this class the simple name DBCAConfig means the static
        // field declared above, which hides the class of the same name.
        com.zendarel.dbcadditions.DBCAConfig.load(config);
        DBCAKiSenseSettings.load(config);
        DBCAAttributeConfig.load(config);
        // Saving after all three loads writes any defaults they created, so a fresh install gets a
        // complete file.
        config.save();
        // Assigned only after the save, so the field stays null until pre-init reaches this line.
        DBCAConfig = config;
        // The custom form file sits in the mod configuration directory; configure must precede
        // loadAndApply so the load reads that path.
        CustomFormManager.configure(new File(event.getModConfigurationDirectory(), "dbcadditions_custom_forms.json"));
        CustomFormManager.loadAndApply();
        DBUPackets.registerPackets();
        ItemsDBCUtils.registerItems();
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        // Links this mod's GUI ids to DBCAGuiHandler; opening a GUI by id for this mod goes
        // through that handler.
        NetworkRegistry.INSTANCE.registerGuiHandler(this, new DBCAGuiHandler());
        // Forge events and FML game events travel on two separate buses, so handlers that listen
        // to both kinds are registered on each; every line here creates a separate handler object.
        MinecraftForge.EVENT_BUS.register(new DBCAPlayerEvents());
        FMLCommonHandler.instance().bus().register(new DBCAPlayerEvents());
        MinecraftForge.EVENT_BUS.register(new DBCABigStatHandler());
        FMLCommonHandler.instance().bus().register(new DBCABigStatHandler());
        MinecraftForge.EVENT_BUS.register(new DBCAWorldEvents());
        MinecraftForge.EVENT_BUS.register(new MaxHealthOverrideHandler());
        // Needed for the @SubscribeEvent methods below, whose tick and player events are posted on
        // the FML bus.
        FMLCommonHandler.instance().bus().register(this);

        // Mod-local ids 0 to 3 must stay unique; the last three arguments are tracking range 64,
        // update interval in ticks and whether velocity is sent, which the aura entity turns off
        // while updating every tick.
        EntityRegistry.registerModEntity(MasterBeerus.class, "MasterBeerus", 0, this, 64, 3, true);
        EntityRegistry.registerModEntity(MasterKibito.class, "MasterKibito", 1, this, 64, 3, true);
        EntityRegistry.registerModEntity(MasterOldKai.class, "MasterOldKai", 2, this, 64, 3, true);
        EntityRegistry.registerModEntity(AuraEntity.class, "AuraEntity", 3, this, 64, 1, false);
        // Each dimension uses its own id as its provider type id; false means the world is not
        // kept loaded while empty.
        DimensionManager.registerProviderType(SacredWorldKai.dimensionID, SacredWorldKai.class, false);
        DimensionManager.registerDimension(SacredWorldKai.dimensionID, SacredWorldKai.dimensionID);
        DimensionManager.registerProviderType(UniversalArenaWorld.dimensionID, UniversalArenaWorld.class, false);
        DimensionManager.registerDimension(UniversalArenaWorld.dimensionID, UniversalArenaWorld.dimensionID);
        // Weight 0 sets this generator's order among registered world generators.
        GameRegistry.registerWorldGenerator(new WorldGeneratorDBUtils(), 0);

        DBCACustomRaces.registerAll();
        DBCAWishes.registerDbcWishes();
        CustomNpcsScripting.registerGlobalsIfPresent();
        DBCAConsoleLogFilter.install();
        DBCACompatibilityAudit.verifyOrThrow();
        // ClientProxy is reached only on the client side, so a dedicated server never runs its
        // render setup.
        if (event.getSide().isClient()) ClientProxy.registerRender();
    }

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event) {
        // Commands go to the command manager of the server now starting, so they are added again
        // on every server start.
        event.registerServerCommand(new TpCommand());
        event.registerServerCommand(new DBCAEnergyCommand());
        event.registerServerCommand(new DBCAHairCommand());
        event.registerServerCommand(new DBCAMobSpawnCommand());
        event.registerServerCommand(new KamCommand());
        event.registerServerCommand(new CustomFormEditorCommand());
    }

    @Mod.EventHandler
    public void serverStarted(FMLServerStartedEvent event) {
        // Runs after the server has finished starting, later than the command registration above.
        NpcdbcBridgeProxy.onServerStarted();
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Tick events fire in both the START and END phase; the phase check drains the queue once
        // per tick, after that tick's own work.
        if (event.phase == TickEvent.Phase.END) DBCANetworkTasks.drainServer();
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Same once-per-tick drain for work queued on the client side.
        if (event.phase == TickEvent.Phase.END) DBCANetworkTasks.drainClient();
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Client-side player objects are not EntityPlayerMP, so these updates run only on the
        // server, once per player per tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof EntityPlayerMP)) return;
        DBCAAbilities.tick(event.player);
        DBCAEnergyOverdrive.tick(event.player);
        DBCAMindUnleashed.tick(event.player);
        // Activation from a completed fusion is checked before the fusion tick, so the tick always
        // runs after any activation in the same call.
        PotaraFusionService.activateFromCompletedFusion(event.player);
        PotaraFusionService.tick(event.player);
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Each login sends the custom forms to every online player, not only to the one who
        // joined.
        DBCAMindUnleashed.onLogin(event.player);
        DBCAAbsorptionProgress.sync(event.player);
        CustomFormManager.syncToAllPlayers();
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only overdrive and mind state have logout hooks here; absorption and fusion have none.
        DBCAEnergyOverdrive.onLogout(event.player);
        DBCAMindUnleashed.onLogout(event.player);
    }
}
