// Stand-in for Forge: makes message channels.
package cpw.mods.fml.common.network;

public class NetworkRegistry {
    public static final NetworkRegistry INSTANCE = new NetworkRegistry();

    public cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper newSimpleChannel(String name) {
        return new cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper(name);
    }
}
