// Stand-in for Forge: the last step of a mod's start.
package cpw.mods.fml.common.event;

public class FMLPostInitializationEvent {
}
