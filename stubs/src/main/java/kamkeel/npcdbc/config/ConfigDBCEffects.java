// Stand-in for NPCDBC: ConfigDBCEffects, the effects config (divine races: forms per race id).
package kamkeel.npcdbc.config;

import java.io.File;

public class ConfigDBCEffects {
    public static String[][] DivineRaces = new String[0][];

    /**
     * The file argument is ignored here, and DivineRaces only gets five empty rows, whereas the
     * mod's own config init reads its values from that file.
     */
    public static void init(File file) {
        String[][] defaultDivineRaces = new String[][] {{}, {}, {}, {}, {}};
        DivineRaces = defaultDivineRaces;
    }
}
