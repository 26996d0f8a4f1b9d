// Stand-in for Forge: the first step of a mod's start.
package cpw.mods.fml.common.event;

import java.io.File;

import cpw.mods.fml.relauncher.Side;

public class FMLPreInitializationEvent {
    private final File configDirectory;
    private final String modId;

    public FMLPreInitializationEvent(File configDirectory, String modId) {
        this.configDirectory = configDirectory;
        this.modId = modId;
    }

    public File getModConfigurationDirectory() { return configDirectory; }
    public File getSuggestedConfigurationFile() { return new File(configDirectory, modId + ".cfg"); }
    /**
     * Fixed at CLIENT here, while FML gives the running side.
     */
    public Side getSide() { return Side.CLIENT; }
}
