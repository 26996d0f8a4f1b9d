/*
 * Client-only setup. registerRender first re-admits JRMCoreGuiScreen to the launch class loader.
 * It then binds renderers for the three master NPCs and the aura entity, registers the key
 * bindings, and subscribes the client handlers to the Forge and FML event buses. The public static
 * fields hold client state that is shared through the class rather than through an instance.
 */
package com.zendarel.dbcadditions.client;

import RalveNor.DragonBC.common.Npcs.ModelBeerus;
import RalveNor.DragonBC.common.Npcs.RenderDBC;

import com.zendarel.dbcadditions.DBCAKeys;
import com.zendarel.dbcadditions.client.gui.CustomHudRenderer;
import com.zendarel.dbcadditions.client.gui.DBAGuiActions;
import com.zendarel.dbcadditions.entities.AuraEntity;
import com.zendarel.dbcadditions.entities.MasterBeerus;
import com.zendarel.dbcadditions.entities.MasterKibito;
import com.zendarel.dbcadditions.entities.MasterOldKai;
import com.zendarel.dbcadditions.entities.render.AuraEntityRender;
import com.zendarel.dbcadditions.event.DBCAClientHandler;
import com.zendarel.dbcadditions.util.NinjinCompat;

import cpw.mods.fml.client.registry.RenderingRegistry;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import hedaox.ninjinentities.models.ModelKibito;

import java.lang.reflect.Field;
import java.util.Set;

import net.minecraft.client.model.ModelBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.launchwrapper.Launch;
import net.minecraft.launchwrapper.LaunchClassLoader;
import net.minecraftforge.common.MinecraftForge;

@SideOnly(Side.CLIENT)
public class ClientProxy {

    /**
     * A single action menu instance, created when this class loads.
     */
    public static DBAGuiActions ACTION_MENU = new DBAGuiActions();

    public static EntityPlayer CurrentPlayerColor = null;
    public static boolean isRenderingKiBar = false;


    /** Removes JRMCoreGuiScreen from the launch class loader's invalid list and loads it again. */
    private static void recoverJrmCoreGuiScreen() {
        final String className = "RalveNor.JRMCore.JRMCoreGuiScreen";
        try {
            LaunchClassLoader loader = Launch.classLoader;
            // invalidClasses is a private field of LaunchClassLoader, so reflection with
            // setAccessible is needed to read the set.
            Field f = LaunchClassLoader.class.getDeclaredField("invalidClasses");
            f.setAccessible(true);
            @SuppressWarnings("unchecked")
            Set<String> invalidClasses = (Set<String>) f.get(loader);
            // Taking the name out of the set lets the loader try the class again; if the set is
            // null, nothing is removed.
            boolean wasInvalid = invalidClasses != null && invalidClasses.remove(className);
            // With initialize set to false, the class is loaded without running its static
            // initializers.
            Class.forName(className, false, loader);
        } catch (Throwable t) {
        }
    }

    public static SimpleNetworkWrapper network;

    public static void registerRender() {
        // The class recovery runs before any renderer, key or handler registration below.
        recoverJrmCoreGuiScreen();
        registerEntityRenderers();
        DBCAKeys.register();
        MinecraftForge.EVENT_BUS.register(new DBCAClientHandler());
        // This handler goes on the FML bus, while the other handlers here go on the Forge event
        // bus.
        FMLCommonHandler.instance().bus().register(new DBCAHairClientEvents());
        MinecraftForge.EVENT_BUS.register(new DBCAAbsorptionVisuals());
        MinecraftForge.EVENT_BUS.register(new DBCABigHUD());
        CustomHudRenderer.register();
    }

    private static void registerEntityRenderers() {
        // Each NPC renderer wraps its model in RenderDBC with the same 0.5f second argument.
        RenderingRegistry.registerEntityRenderingHandler(
                MasterKibito.class, new RenderDBC(new ModelKibito(1f), 0.5f));
        // The old Kai model is built by NinjinCompat from one of two class names and cast to
        // ModelBase for RenderDBC.
        RenderingRegistry.registerEntityRenderingHandler(
                MasterOldKai.class,
                new RenderDBC(
                        (ModelBase) NinjinCompat.createModel(
                                "hedaox.ninjinentities.models.ModeloldKaioshin",
                                "hedaox.ninjinentities.models.ModelEldKaioshin",
                                1f),
                        0.5f));
        RenderingRegistry.registerEntityRenderingHandler(
                MasterBeerus.class, new RenderDBC(new ModelBeerus(), 0.5f));
        RenderingRegistry.registerEntityRenderingHandler(
                AuraEntity.class, new AuraEntityRender());
    }

}
