// Stand-in for Forge: the server is starting; mods register their commands.
package cpw.mods.fml.common.event;

import net.minecraft.command.ICommand;
import net.minecraft.server.MinecraftServer;

public class FMLServerStartingEvent {
    private final MinecraftServer server;

    public FMLServerStartingEvent(MinecraftServer server) { this.server = server; }

    public void registerServerCommand(ICommand command) { server.func_71187_D().func_71560_a(command); }
}
