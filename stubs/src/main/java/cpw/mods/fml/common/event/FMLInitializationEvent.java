// Stand-in for Forge: the second step of a mod's start.
package cpw.mods.fml.common.event;

import cpw.mods.fml.relauncher.Side;

public class FMLInitializationEvent {
    /**
     * Fixed at CLIENT here, while FML gives the side actually running.
     */
    public Side getSide() { return Side.CLIENT; }
}
