// Stand-in for JRMCore: the mission registry; bundles are written to and read from JSON files.
package RalveNor.JRMCore;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import com.google.gson.Gson;
import net.minecraft.server.MinecraftServer;
import org.apache.commons.io.FileUtils;

public class JRMCoreM {
    public static HashMap<String, JRMCoreMsnBundle> missions = new HashMap<String, JRMCoreMsnBundle>();

    public static void om(MinecraftServer server) {}

    public static float gm(int gameMode) { return 1.0F; }

    public static String getMCo_data(String dataSet, String key) { return ""; }

    public static void msnGenWrt(File file, JRMCoreMsnBundle bundle) {
        try {
            FileUtils.writeStringToFile(file, new Gson().toJson(bundle), "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static JRMCoreMsnBundle rd(File file) {
        try {
            return new Gson().fromJson(FileUtils.readFileToString(file, "UTF-8"), JRMCoreMsnBundle.class);
        } catch (IOException e) {
            return null;
        }
    }
}
