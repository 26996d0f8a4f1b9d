// Stand-in for Forge: the second step of a mod's start.
package cpw.mods.fml.common.event;

public class FMLInitializationEvent {
}
