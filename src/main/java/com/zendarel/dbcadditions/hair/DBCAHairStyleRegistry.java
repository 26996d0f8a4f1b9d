/*
 * Maps style ids to hair codes and resolves player-entered hair values against that map, which is
 * filled lazily. The first call to resolveHairCode or getStyles fills STYLES once, starting with
 * the bundled ss4_default entry and then every .json file under config/dbcadditions/hair_styles,
 * so a file entry with the same id replaces an earlier one. After loading, an example file is
 * written if it is absent, so that file is only read on a later load. Parse errors are swallowed
 * per file and per entry, and whatever else was read stays loaded.
 */
package com.zendarel.dbcadditions.hair;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DBCAHairStyleRegistry {
    private static final Gson GSON = new Gson();
    /**
     * Insertion-ordered, so getStyles lists the bundled style before file styles; keys are always
     * trimmed lower-case ids.
     */
    private static final Map<String, String> STYLES = new LinkedHashMap<String, String>();
    private static volatile boolean loaded = false;

    private DBCAHairStyleRegistry() {
    }

    /**
     * Returns "" for null input, blank input, or a prefixed reference to an unknown id. Input
     * without a style: or dbca: prefix is returned trimmed and unchanged, as a literal code.
     * Example: " Style: SS4_Default " trims, matches the prefix case-insensitively, and looks up
     * ss4_default.
     */
    public static String resolveHairCode(String customHairValue) {
        if (customHairValue == null) {
            return "";
        }
        String input = customHairValue.trim();
        if (input.isEmpty()) {
            return "";
        }

        ensureLoaded();

        String id = normalizeStyleRef(input);
        if (id == null) {
            return input;
        }

        String code = STYLES.get(id);
        return code == null ? "" : code;
    }

    public static Map<String, String> getStyles() {
        ensureLoaded();
        return Collections.unmodifiableMap(STYLES);
    }

    /**
     * Synchronized so concurrent first callers load only once. The flag is set before loading, so
     * if loading throws part way the map keeps what was added and no later call reloads it.
     */
    private static synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }

        loaded = true;
        STYLES.clear();
        // Loaded first so that external files with the id ss4_default override it.
        loadBundledDefaults();
        loadExternalStyles();
        ensureExampleFile();
    }

    private static void loadBundledDefaults() {
        STYLES.put(
            "ss4_default",
            "373852546750347428545480193462285654801934283647478050340147507467501848505072675018255250726750183760656580501822475071675018255050716750189730327158501802475071675018973225673850189765616160501820414547655019545654216550195754542165501920475027655019943669346576193161503065231900475030655019406534276538199465393460501997654138655019976345453950189760494941501897615252415018976354563850189763494736501897614949395018976152523950189763525234501897584749395018976150493850189760545234501897585250415018885445474550189754475041501897545250435018885454523950185143607861501897415874585018514369196150185147768078391865525680565018974356806150188843567861501868396374615018975056805650189750568056501885582374615018975823726150187149568054501877495680565018774950785650189163236961501820"
        );
    }

    private static void loadExternalStyles() {
        File dir = new File("config/dbcadditions/hair_styles");
        if (!dir.exists()) {
            return;
        }

        // listFiles returns null when the path is not a readable directory. The order of the files
        // is not guaranteed, so an id repeated across files has no defined winner.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file == null || !file.isFile()) {
                continue;
            }
            // The suffix match ignores case, so .JSON files are read too; _example_styles.json
            // also matches.
            if (!file.getName().toLowerCase().endsWith(".json")) {
                continue;
            }
            readStylesFile(file);
        }
    }

    /**
     * Accepts three shapes: an object with a "styles" array, a single object with id and hairCode,
     * or a top-level array of such objects. Any read or parse error silently skips the rest of
     * this file.
     */
    private static void readStylesFile(File file) {
        try {
            Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
            JsonElement root = new JsonParser().parse(reader);
            reader.close();
            if (root == null || root.isJsonNull()) {
                return;
            }

            if (root.isJsonObject()) {
                JsonObject obj = root.getAsJsonObject();
                if (obj.has("styles") && obj.get("styles").isJsonArray()) {
                    readStylesArray(obj.getAsJsonArray("styles"));
                    return;
                }

                // An object whose "styles" value is not an array falls through to this check, and
                // an object lacking id or hairCode is ignored.
                if (obj.has("id") && obj.has("hairCode")) {
                    readStyleObject(obj);
                }
                return;
            }

            if (root.isJsonArray()) {
                readStylesArray(root.getAsJsonArray());
            }
        } catch (Throwable ignored) {
        }
    }

    private static void readStylesArray(JsonArray arr) {
        for (int i = 0; i < arr.size(); i++) {
            JsonElement element = arr.get(i);
            // Non-object entries such as strings or numbers are skipped instead of failing the
            // whole array.
            if (!element.isJsonObject()) {
                continue;
            }
            readStyleObject(element.getAsJsonObject());
        }
    }

    /**
     * Ids are trimmed and lower-cased to match lookups, and codes are trimmed. Entries with an
     * empty id or code are dropped. A non-primitive value makes getAsString throw, which skips
     * only this entry.
     */
    private static void readStyleObject(JsonObject obj) {
        try {
            String id = obj.has("id") ? obj.get("id").getAsString() : "";
            String code = obj.has("hairCode") ? obj.get("hairCode").getAsString() : "";

            id = normalizeStyleId(id);
            if (id.isEmpty() || code == null || code.trim().isEmpty()) {
                return;
            }

            STYLES.put(id, code.trim());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Matches the prefix on the lower-cased copy but strips it from the original, leaving the
     * lower-casing to normalizeStyleId. Returns null, not "", to signal that there is no prefix.
     * "dbca:" with nothing after it yields "", which matches no entry.
     */
    private static String normalizeStyleRef(String value) {
        String v = value.toLowerCase();
        if (v.startsWith("style:")) {
            return normalizeStyleId(value.substring("style:".length()));
        }
        if (v.startsWith("dbca:")) {
            return normalizeStyleId(value.substring("dbca:".length()));
        }
        return null;
    }

    private static String normalizeStyleId(String value) {
        if (value == null) {
            return "";
        }
        return value.trim().toLowerCase();
    }

    /**
     * Writes one sample entry that reuses the bundled ss4_default code, so once the file is picked
     * up on a later load, my_style_1 resolves to the same code. The name field is written, but
     * readStyleObject never reads it. Errors are ignored.
     */
    private static void ensureExampleFile() {
        try {
            File dir = new File("config/dbcadditions/hair_styles");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File example = new File(dir, "_example_styles.json");
            if (example.exists()) {
                return;
            }

            JsonObject root = new JsonObject();
            JsonArray styles = new JsonArray();

            JsonObject style = new JsonObject();
            style.addProperty("id", "my_style_1");
            style.addProperty("name", "My Style 1");
            style.addProperty("hairCode", STYLES.get("ss4_default"));

            styles.add(style);
            root.add("styles", styles);

            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(example), StandardCharsets.UTF_8);
            GSON.toJson(root, writer);
            writer.flush();
            writer.close();
        } catch (Throwable ignored) {
        }
    }
}
