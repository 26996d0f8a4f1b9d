// Stand-in for Forge: connection events.
package cpw.mods.fml.common.network;

import cpw.mods.fml.common.eventhandler.Event;

public class FMLNetworkEvent extends Event {
    /**
     * Carries no connection data here, unlike Forge's event.
     */
    public static class ClientDisconnectionFromServerEvent extends FMLNetworkEvent {
    }
}
