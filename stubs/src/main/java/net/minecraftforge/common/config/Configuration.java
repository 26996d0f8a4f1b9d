// Stand-in for Forge: a settings file of categories and typed properties, read and written as plain text.
package net.minecraftforge.common.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Configuration {
    public static final String CATEGORY_GENERAL = "general";
    private final File file;
    private final Map<String, ConfigCategory> categories = new LinkedHashMap<String, ConfigCategory>();

    public Configuration(File file) {
        this.file = file;
        load();
    }

    public void load() {
        categories.clear();
        // A missing file leaves the categories empty and nothing is created on disk, unlike Forge,
        // whose load makes the parent folders and an empty file first.
        if (file == null || !file.isFile()) return;
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                ConfigCategory current = null;
                Property list = null;
                List<String> listValues = null;
                for (String raw; (raw = r.readLine()) != null; ) {
                    String line = raw.trim();
                    if (list != null) {
                        if (line.equals(">")) {
                            list.set(listValues.toArray(new String[0]));
                            list = null;
                        } else {
                            listValues.add(line);
                        }
                    } else if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    } else if (line.endsWith("{")) {
                        current = getCategory(unquote(line.substring(0, line.length() - 1).trim()));
                    } else if (line.equals("}")) {
                        current = null;
                    } else if (current != null && line.length() > 2 && line.charAt(1) == ':') {
                        Property.Type type = Property.Type.of(line.charAt(0));
                        String rest = line.substring(2);
                        if (rest.endsWith("<")) {
                            list = new Property(unquote(rest.substring(0, rest.length() - 1).trim()), new String[0], type);
                            listValues = new ArrayList<String>();
                            current.put(list.getName(), list);
                        } else {
                            int eq = rest.indexOf('=', rest.startsWith("\"") ? rest.indexOf('"', 1) : 0);
                            Property p = new Property(unquote(rest.substring(0, eq)), rest.substring(eq + 1), type);
                            current.put(p.getName(), p);
                        }
                    }
                }
            } finally {
                r.close();
            }
        } catch (Exception e) {
            throw new RuntimeException("Cannot read " + file, e);
        }
    }

    public void save() {
        if (file == null) return;
        try {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            try {
                w.println("# Configuration file");
                for (ConfigCategory c : categories.values()) {
                    w.println();
                    w.println(quote(c.getName()) + " {");
                    for (Property p : c.values()) {
                        if (p.comment != null) w.println("    # " + p.comment.replace("\n", "\n    # "));
                        if (p.isList()) {
                            w.println("    " + p.getType().code + ":" + quote(p.getName()) + " <");
                            for (String v : p.getStringList()) w.println("        " + v);
                            w.println("     >");
                        } else {
                            w.println("    " + p.getType().code + ":" + quote(p.getName()) + "=" + p.getString());
                        }
                    }
                    w.println("}");
                }
            } finally {
                w.close();
            }
        } catch (Exception e) {
            throw new RuntimeException("Cannot write " + file, e);
        }
    }

    private static String quote(String s) { return "\"" + s + "\""; }

    private static String unquote(String s) {
        s = s.trim();
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    public boolean hasCategory(String category) { return categories.containsKey(category); }

    public boolean hasKey(String category, String key) {
        ConfigCategory c = categories.get(category);
        return c != null && c.containsKey(key);
    }

    public ConfigCategory getCategory(String category) {
        ConfigCategory c = categories.get(category);
        if (c == null) {
            c = new ConfigCategory(category);
            categories.put(category, c);
        }
        return c;
    }

    public void removeCategory(ConfigCategory category) { categories.remove(category.getName()); }

    private Property get(String category, String key, Property fresh) {
        ConfigCategory c = getCategory(category);
        Property p = c.get(key);
        if (p == null) {
            c.put(key, fresh);
            return fresh;
        }
        return p;
    }

    /**
     * Forge's getters also store the default value on the property they return; no default is kept
     * here.
     */
    public Property get(String category, String key, String defaultValue) { return get(category, key, new Property(key, defaultValue, Property.Type.STRING)); }
    public Property get(String category, String key, String defaultValue, String comment) {
        Property p = get(category, key, defaultValue);
        p.comment = comment;
        return p;
    }
    /**
     * A stored value that does not parse as an integer is kept here, as the boolean and double
     * getters below keep theirs; Forge's typed getters reset such a value to the default.
     */
    public Property get(String category, String key, int defaultValue) { return get(category, key, new Property(key, String.valueOf(defaultValue), Property.Type.INTEGER)); }
    public Property get(String category, String key, boolean defaultValue) { return get(category, key, new Property(key, String.valueOf(defaultValue), Property.Type.BOOLEAN)); }
    public Property get(String category, String key, double defaultValue) { return get(category, key, new Property(key, String.valueOf(defaultValue), Property.Type.DOUBLE)); }
    public Property get(String category, String key, String[] defaultValues) { return get(category, key, new Property(key, defaultValues, Property.Type.STRING)); }
}
