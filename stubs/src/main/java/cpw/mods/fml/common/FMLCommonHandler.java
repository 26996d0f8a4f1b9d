// Stand-in for Forge: FML's side, its event bus and the running server.
package cpw.mods.fml.common;

import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.relauncher.Side;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.server.MinecraftServer;

public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
    private final EventBus bus = new EventBus();

    public static FMLCommonHandler instance() { return INSTANCE; }

    public EventBus bus() { return bus; }
    /**
     * Always CLIENT in this stub, whereas FML reports SERVER when running as a dedicated server.
     */
    public Side getSide() { return Side.CLIENT; }
    public MinecraftServer getMinecraftServerInstance() { return MinecraftServer.func_71276_C(); }

    public void firePlayerChangedDimensionEvent(EntityPlayer player, int fromDim, int toDim) {
        bus.post(new PlayerEvent.PlayerChangedDimensionEvent(player, fromDim, toDim));
    }
}
