// Stand-in for NPCDBC: ConfigDBCClient, the client config values.
package kamkeel.npcdbc.config;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.common.config.Property;

/**
 * Fixed defaults in this stub, not read from the config file.
 */
public class ConfigDBCClient {
    public static Configuration config;
    public static boolean RevampAura = false;
    public static Property RevampAuraProperty;
    public static boolean EnableOutlines = true;
    public static int FirstPerson3DAuraOpacity = 100;
}
