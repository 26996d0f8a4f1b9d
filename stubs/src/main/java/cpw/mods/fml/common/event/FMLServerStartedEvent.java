// Stand-in for Forge: the server has started.
package cpw.mods.fml.common.event;

public class FMLServerStartedEvent {
}
