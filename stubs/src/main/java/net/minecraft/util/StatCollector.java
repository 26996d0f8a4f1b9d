// Stand-in for Minecraft 1.7.10: translation through the lang files (assets/*/lang/en_US.lang) on the classpath.
package net.minecraft.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

public class StatCollector {
    private static Map<String, String> table;

    private static synchronized Map<String, String> table() {
        if (table == null) {
            table = new HashMap<String, String>();
            // This stub reads only the English files of these two domains from the classpath,
            // once; Minecraft translates through the game's loaded language.
            String[] domains = {"minecraft", "dbcadditions"};
            for (String domain : domains) {
                try {
                    Enumeration<URL> urls = StatCollector.class.getClassLoader().getResources("assets/" + domain + "/lang/en_US.lang");
                    while (urls.hasMoreElements()) {
                        BufferedReader r = new BufferedReader(new InputStreamReader(urls.nextElement().openStream(), "UTF-8"));
                        for (String line; (line = r.readLine()) != null; ) {
                            int eq = line.indexOf('=');
                            if (!line.startsWith("#") && eq > 0) table.put(line.substring(0, eq), line.substring(eq + 1));
                        }
                        r.close();
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return table;
    }

    public static String func_74838_a(String key) {
        String v = table().get(key);
        return v == null ? key : v;
    }

    public static String func_74837_a(String key, Object... args) {
        String v = func_74838_a(key);
        try {
            return String.format(v, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + v;
        }
    }
}
