/*
 * Loads custom transformation definitions from a JSON file, checks and normalizes them, and turns
 * each one into a DBCAForm, a FormItem and a DBCASkill registered in the shared host lists. Edits
 * from saveAndApply and saveHairProfile are written back to the file and pushed to every player.
 * The static state is shared by all methods: definitions holds the last applied list, and the
 * registered*Ids sets record which host entries this manager added, so the next apply can remove
 * exactly those before adding the new ones. configure must run before loadAndApply, otherwise
 * loading fails with a recorded error. On the client side, applyClientSync swaps synced entries
 * using its own client*Ids sets, and acceptClientSnapshot stores the snapshot text.
 */
package com.zendarel.dbcadditions.data.forms;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendarel.dbcadditions.data.forms.display.CustomAura;
import com.zendarel.dbcadditions.data.races.DBCARaces;
import com.zendarel.dbcadditions.data.skills.DBCASkill;
import com.zendarel.dbcadditions.data.skills.DBCASkills;
import com.zendarel.dbcadditions.hair.DBCAHairCustomization;
import com.zendarel.dbcadditions.packets.DBUPacketCustomFormsSync;
import com.zendarel.dbcadditions.packets.DBUPackets;

import cpw.mods.fml.common.FMLLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

/**
 * Holds only static members and cannot be instantiated; every public entry point is synchronized
 * on the class, so a reload, a save and a client sync never interleave.
 */
public final class CustomFormManager {
    /**
     * Translation key used as the skill description when a definition leaves it blank.
     */
    public static final String DEFAULT_SKILL_DESCRIPTION_KEY =
            "dbcadditions.form.unlock.description";
    /**
     * One pretty-printing instance both reads the JSON and writes it back, so the saved file stays
     * readable and editable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Form and item IDs below this value count as missing and get reassigned in normalize;
     * validation also uses this value when checking item IDs.
     */
    private static final int DYNAMIC_ID_START = 1000;

    /**
     * Set only by configure; while it is null, loadAndApply fails and writeFile does nothing.
     */
    private static File definitionsFile;
    /**
     * The last successfully applied, normalized list. It is replaced only at the very end of
     * replaceDefinitions, so a failed load or save leaves it as it was.
     */
    private static List<Definition> definitions = new ArrayList<Definition>();
    /**
     * IDs of host entries added by the previous apply. Validation ignores them because they are
     * about to be replaced, and removePreviouslyRegistered deletes them before the new entries are
     * added.
     */
    private static final Set<Integer> registeredFormIds = new HashSet<Integer>();
    private static final Set<Integer> registeredItemIds = new HashSet<Integer>();
    private static final Set<Integer> registeredSkillIds = new HashSet<Integer>();
    /**
     * Client-side counterparts, filled and consumed only by applyClientSync.
     */
    private static final Set<Integer> clientFormIds = new HashSet<Integer>();
    private static final Set<Integer> clientItemIds = new HashSet<Integer>();
    private static final Set<Integer> clientSkillIds = new HashSet<Integer>();
    /**
     * Defaults to an empty JSON array, so readers get valid JSON before any snapshot arrives.
     */
    private static String clientSnapshot = "[]";
    private static String clientMessage = "";
    /**
     * Grows by one on every accepted snapshot, so a reader can spot a new snapshot even when its
     * text matches the old one.
     */
    private static long clientRevision;
    /**
     * Empty after a successful load; otherwise it holds the message of the last failure.
     */
    private static String lastReloadError = "";

    private CustomFormManager() {}

    /**
     * Only stores the path; no file is touched until loadAndApply.
     */
    public static synchronized void configure(File file) {
        definitionsFile = file;
    }

    /**
     * On first run it creates the parent folder and an empty "[]" file, then reads the whole file
     * as UTF-8 and applies it without writing it back. Every Throwable is caught, recorded in
     * lastReloadError, logged, and turned into false. Parse, normalize and validation failures
     * happen before any host list changes, so the previous content stays registered.
     */
    public static synchronized boolean loadAndApply() {
        if (definitionsFile == null) {
            lastReloadError = "No se configuró la ruta del JSON.";
            return false;
        }
        try {
            File parent = definitionsFile.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IllegalStateException(
                        "Could not create " + parent.getAbsolutePath());
            }
            // Writing an empty list first means the read below always finds a file.
            if (!definitionsFile.exists()) writeFile(Collections.<Definition>emptyList());

            Reader reader = new InputStreamReader(
                    new FileInputStream(definitionsFile), StandardCharsets.UTF_8);
            String json;
            try {
                StringBuilder text = new StringBuilder();
                char[] buffer = new char[4096];
                int read;
                while ((read = reader.read(buffer)) >= 0) text.append(buffer, 0, read);
                json = text.toString();
            } finally {
                reader.close();
            }

            // persist is false, so loading never rewrites the file itself.
            replaceDefinitions(parseDefinitions(json), false);
            lastReloadError = "";
            return true;
        } catch (final Throwable error) {
            // Some exceptions have no message; toString at least names the exception type.
            lastReloadError = error.getMessage() == null ? error.toString() : error.getMessage();
            FMLLog.severe("[DBCAdditions] Could not load custom form JSON: %s",
                    error.toString());
            return false;
        }
    }

    /**
     * Players are synced only after a successful load; on failure nothing is sent, and the
     * registered content is unchanged anyway.
     */
    public static synchronized boolean reloadAndApply() {
        boolean loaded = loadAndApply();
        if (loaded) syncToAllPlayers();
        return loaded;
    }

    public static synchronized String getLastReloadError() { return lastReloadError; }

    /**
     * Serializes the normalized in-memory list, not the raw file text.
     */
    public static synchronized String getDefinitionsJson() {
        return GSON.toJson(definitions);
    }

    /**
     * Accepts either a bare array or an object with a "forms" array, for example {"forms":[...]}.
     * Null, blank or JSON-null input gives an empty list, and any other shape throws
     * IllegalArgumentException. It changes no state, so callers can use it to check text before
     * saving.
     */
    public static synchronized List<Definition> parseDefinitions(String json) {
        if (json == null || json.trim().isEmpty()) return new ArrayList<Definition>();
        JsonElement root = new JsonParser().parse(json);
        if (root == null || root.isJsonNull()) return new ArrayList<Definition>();
        if (root.isJsonObject() && root.getAsJsonObject().has("forms"))
            root = root.getAsJsonObject().get("forms");
        if (!root.isJsonArray())
            throw new IllegalArgumentException("El JSON debe ser una lista de formas.");

        Definition[] values = GSON.fromJson(root, Definition[].class);
        if (values == null) return new ArrayList<Definition>();
        // Keys absent from the JSON do not keep the field initializer values.
        for (int i = 0; i < values.length && i < root.getAsJsonArray().size(); i++) {
            // A JSON null inside the array maps to a null entry; it is skipped here and dropped
            // later by normalize.
            if (values[i] == null) continue;
            JsonObject raw = root.getAsJsonArray().get(i).getAsJsonObject();
            // Setting the tri-state flags to null lets normalize infer them from the amounts. For
            // example, an entry with "staminaDrain": 5 and no drainsStamina key ends up with
            // drainsStamina true, because 5 > 0.
            if (!raw.has("drainsKi")) values[i].drainsKi = null;
            if (!raw.has("drainsStamina")) values[i].drainsStamina = null;
            if (!raw.has("drainsHealth")) values[i].drainsHealth = null;
            if (!raw.has("kaiokenStackable")) values[i].kaiokenStackable = null;
            // Drain amounts missing from the JSON become 0, so the inferred flag comes out false
            // instead of following the default of 1.0.
            if (!raw.has("staminaDrain")) values[i].staminaDrain = 0.0f;
            if (!raw.has("healthDrain")) values[i].healthDrain = 0.0f;
            // Missing second and third layer colours copy the primary colour. For example, an
            // entry with only auraColor 0x00FF00 gets 0x00FF00 on all three layers.
            if (!raw.has("auraColor2")) values[i].auraColor2 = values[i].auraColor;
            if (!raw.has("auraColor3")) values[i].auraColor3 = values[i].auraColor;
        }
        // Copies into an ArrayList because Arrays.asList returns a fixed-size view.
        return new ArrayList<Definition>(Arrays.asList(values));
    }

    /**
     * Unlike loadAndApply, errors propagate to the caller and lastReloadError is not updated. The
     * file is rewritten and every player is synced only if the whole replace succeeds.
     */
    public static synchronized void saveAndApply(String json) {
        List<Definition> incoming = parseDefinitions(json);
        List<Definition> normalized = normalize(incoming);
        replaceDefinitions(normalized, true);
        syncToAllPlayers();
    }

    /**
     * Decodes the share code, re-encodes it in canonical form, and stores it on the definition
     * with a matching formId. The change is made on a deep copy, so any exception leaves the
     * current definitions untouched. The form must already exist in the saved list.
     */
    public static synchronized void saveHairProfile(int formId, String profileCode) {
        if (profileCode == null || profileCode.length() > 32768)
            throw new IllegalArgumentException("El perfil de cabello está vacío o supera el límite.");
        DBCAHairCustomization profile = DBCAHairCustomization.fromShareCode(profileCode);
        if (profile == null || profile.getRenderableHairCode().isEmpty())
            throw new IllegalArgumentException("El perfil de cabello no contiene un código válido.");
        // Storing the re-encoded code means equivalent inputs are persisted as the same text.
        String canonicalCode = profile.toShareCode();
        if (canonicalCode.isEmpty() || canonicalCode.length() > 32768)
            throw new IllegalArgumentException("No se pudo preparar el perfil de cabello.");

        List<Definition> updated = deepCopy(definitions);
        boolean found = false;
        for (Definition definition : updated) {
            // normalize makes formIds unique, so the first match is the only one.
            if (definition.formId != formId) continue;
            definition.hairProfile = canonicalCode;
            found = true;
            break;
        }
        if (!found)
            throw new IllegalArgumentException("Guarda la forma antes de asignarle cabello.");
        replaceDefinitions(updated, true);
        syncToAllPlayers();
    }

    /**
     * Builds every form, item and skill, validates them and writes the file before touching any
     * host list. Because removePreviouslyRegistered runs only after all the steps that can throw,
     * bad input never leaves the registries half updated. It then swaps the old entries for the
     * new ones and records their IDs for the next call.
     */
    private static void replaceDefinitions(List<Definition> incoming, boolean persist) {
        List<Definition> normalized = normalize(incoming);
        List<DBCAForm> forms = new ArrayList<DBCAForm>();
        List<FormItem> items = new ArrayList<FormItem>();
        List<DBCASkill> skills = new ArrayList<DBCASkill>();
        Set<Integer> nextForms = new HashSet<Integer>();
        Set<Integer> nextItems = new HashSet<Integer>();
        Set<Integer> nextSkills = new HashSet<Integer>();

        for (Definition definition : normalized) {
            // A blank skillRaces falls back to the form's races, as normalize already does.
            byte[] races = parseRaces(definition.races);
            byte[] skillRaces = parseRaces(definition.skillRaces == null
                    || definition.skillRaces.trim().isEmpty()
                    ? definition.races : definition.skillRaces);

            DBCAForm form = new DBCAForm(definition.formId, definition.name,
                    definition.multiplier, -1, -1, definition.auraColor);
            form.DisplayName = definition.displayName;
            // A drain applies only when its flag is exactly TRUE; for example, drainsKi false with
            // kiDrain -1 gives 0.0. Kaioken stacking stays on for null or true and is turned off
            // only by an explicit false.
            form.setColorCode('6')
                    .setKiDrainPercentage(Boolean.TRUE.equals(definition.drainsKi)
                            ? definition.kiDrain : 0.0)
                    .setStaminaDrain(Boolean.TRUE.equals(definition.drainsStamina)
                            ? definition.staminaDrain : 0.0)
                    .setHealthDrain(Boolean.TRUE.equals(definition.drainsHealth)
                            ? definition.healthDrain : 0.0)
                    .setKaiokenStackable(!Boolean.FALSE.equals(definition.kaiokenStackable))
                    .setSizeMultiplier(definition.sizeMultiplier)
                    .setBulkMultiplier(definition.bulkMultiplier);
            // A hair code that fails to decode aborts the whole replace, not just this form.
            if (definition.hairProfile != null && !definition.hairProfile.trim().isEmpty()) {
                DBCAHairCustomization hair = DBCAHairCustomization.fromShareCode(definition.hairProfile);
                if (hair == null || hair.getRenderableHairCode().isEmpty()) {
                    throw new IllegalArgumentException(
                            "El perfil de cabello de " + definition.name + " no es válido.");
                }
                form.setHairProfile(definition.hairProfile)
                        .setCustomHair(hair.getRenderableHairCode());
            }
            // Speed is raised to at least 1 here because normalize accepts 0. The three colour
            // layers take auraColor, auraColor2 and auraColor3 in order.
            form.addAura(new CustomAura().setSpd(Math.max(1, definition.auraSpeed))
                    .setAlp(definition.auraAlpha)
                    .setTexL1("aura").setTexL2("aurak").setTexL3("auragb")
                    .setColL1(definition.auraColor).setColL2(definition.auraColor2)
                    .setColL3(definition.auraColor3)
                    .setPersistentColorLayers(true)
                    .setLightning(definition.auraLightning));

            // If valueOf fails, the master falls back to NONE instead of aborting.
            DBCASkill.Master master;
            try {
                master = DBCASkill.Master.valueOf(
                        definition.master.toUpperCase(Locale.ROOT));
            } catch (RuntimeException ignored) {
                master = DBCASkill.Master.NONE;
            }

            // The costs are the non-negative decimal strings written by normalize, so BigInteger
            // parses them without a sign check.
            DBCASkill skill = DBCASkill.withStableId(
                    definition.skillName, definition.skillDisplayName,
                    new BigInteger(definition.tpCostBig),
                    new BigInteger(definition.mindCostBig),
                    definition.maxLevel,
                    skillRaces, definition.skillId).setMaster(master);
            skill.setDescription(definition.skillDescription);

            // The menu item points at this form and requires its skill at level 1.
            FormItem item = new FormItem(definition.itemId, definition.displayName,
                    races, 0)
                    .setCustomForm(definition.formId)
                    .addRequiredCustomSkill(definition.skillId, 1);

            forms.add(form);
            items.add(item);
            skills.add(skill);
            nextForms.add(definition.formId);
            nextItems.add(definition.itemId);
            nextSkills.add(definition.skillId);
        }

        // Must run while registered*Ids still hold the previous apply's IDs, because it uses them
        // to tell this manager's own entries from foreign ones.
        validateAgainstRegisteredContent(normalized, skills);
        // A write failure throws here, before the registries change, so memory and file stay
        // consistent.
        if (persist) writeFile(normalized);
        removePreviouslyRegistered();
        // The live references FORMS, FormItems and SKILLS are pointed at the host lists that were
        // just updated.
        DBCAForms.HOST_FORMS.addAll(forms);
        DBCAForms.FORMS = DBCAForms.HOST_FORMS;
        FormItemsDBA.FormItemsHost.addAll(items);
        FormItemsDBA.FormItems = FormItemsDBA.FormItemsHost;
        DBCASkills.HOST_SKILLS.addAll(skills);
        DBCASkills.SKILLS = DBCASkills.HOST_SKILLS;
        registeredFormIds.clear(); registeredFormIds.addAll(nextForms);
        registeredItemIds.clear(); registeredItemIds.addAll(nextItems);
        registeredSkillIds.clear(); registeredSkillIds.addAll(nextSkills);
        // Stores a fresh copy, so the kept list shares no Definition objects with the lists used
        // above.
        definitions = deepCopy(normalized);
    }

    /**
     * First rejects duplicates within the incoming list: case-insensitive form and skill names,
     * and form, item and skill IDs. Then it checks against host entries this manager did not add.
     * For example, an incoming form named "Blue" fails if a foreign host form is already named
     * "blue".
     */
    private static void validateAgainstRegisteredContent(List<Definition> incoming,
            List<DBCASkill> incomingSkills) {
        Set<String> names = new HashSet<String>();
        Set<String> skillNames = new HashSet<String>();
        Set<Integer> formIds = new HashSet<Integer>();
        Set<Integer> itemIds = new HashSet<Integer>();
        Set<Integer> skillIds = new HashSet<Integer>();
        Set<String> skillCodes = new HashSet<String>();

        for (Definition d : incoming) {
            if (!names.add(d.name.toLowerCase(Locale.ROOT)))
                throw new IllegalArgumentException("Nombre de forma repetido: " + d.name);
            if (!skillNames.add(d.skillName.toLowerCase(Locale.ROOT)))
                throw new IllegalArgumentException("Nombre de skill repetido: " + d.skillName);
            if (!formIds.add(d.formId) || !itemIds.add(d.itemId)
                    || !skillIds.add(d.skillId))
                throw new IllegalArgumentException("Hay IDs repetidos en las formas o skills.");
        }

        // Forms registered by the previous apply are skipped because removePreviouslyRegistered
        // will remove them.
        for (DBCAForm form : DBCAForms.HOST_FORMS) {
            if (registeredFormIds.contains(form.getID())) continue;
            if (names.contains(form.getName().toLowerCase(Locale.ROOT))
                    || formIds.contains(form.getID()))
                throw new IllegalArgumentException("La forma ya existe: " + form.getName());
        }
        // An item clashes unless it was registered by this manager and its ID is at least 1000.
        // For example, the manager's own item 1005 may be reused, but a foreign host item 1005
        // throws.
        for (FormItem item : FormItemsDBA.FormItemsHost) {
            if ((!registeredItemIds.contains(item.getID()) || item.getID() < DYNAMIC_ID_START)
                    && itemIds.contains(item.getID()))
                throw new IllegalArgumentException("El ID de menú de forma ya existe.");
        }
        for (DBCASkill skill : DBCASkills.HOST_SKILLS) {
            if (registeredSkillIds.contains(skill.getID())) continue;
            // Codes of foreign skills are collected here; the loop below then requires every
            // incoming code to be new against them and against each other.
            skillCodes.add(skill.getCode());
            if (skillNames.contains(skill.getName().toLowerCase(Locale.ROOT))
                    || skillIds.contains(skill.getID()))
                throw new IllegalArgumentException("La skill ya existe o su ID está ocupado: "
                        + skill.getName());
        }
        for (DBCASkill skill : incomingSkills) {
            if (!skillCodes.add(skill.getCode()))
                throw new IllegalArgumentException("El código de la skill ya está ocupado: "
                        + skill.getCode());
        }
    }

    /**
     * Works in two passes over the input, which it never modifies. The first pass reserves every
     * explicit form or item ID of at least 1000, and every skill ID above 0, so that auto-assigned
     * IDs never take an ID a later entry asks for. The second pass copies each entry, cleans the
     * text, fills in defaults, range-checks the numbers, converts costs and assigns IDs. Null
     * entries are dropped, and the first invalid entry throws IllegalArgumentException.
     */
    private static List<Definition> normalize(List<Definition> input) {
        List<Definition> out = new ArrayList<Definition>();
        Set<Integer> forms = new HashSet<Integer>();
        Set<Integer> items = new HashSet<Integer>();
        Set<Integer> skills = new HashSet<Integer>();
        Set<Integer> reservedForms = new HashSet<Integer>();
        Set<Integer> reservedItems = new HashSet<Integer>();
        Set<Integer> reservedSkills = new HashSet<Integer>();
        for (Definition d : input) {
            if (d == null) continue;
            if (d.formId >= DYNAMIC_ID_START) reservedForms.add(d.formId);
            if (d.itemId >= DYNAMIC_ID_START) reservedItems.add(d.itemId);
            if (d.skillId > 0) reservedSkills.add(d.skillId);
        }
        // Auto-assigned IDs start at 1000 or past the IDs the classes report as taken, whichever
        // is higher.
        int nextForm = Math.max(DYNAMIC_ID_START, DBCAForm.nextAvailableId());
        int nextItem = Math.max(DYNAMIC_ID_START, FormItem.nextAvailableId());
        int nextSkill = Math.max(1, DBCASkill.nextAvailableId());
        // Skill IDs also start above the highest skill already in the host list.
        for (DBCASkill skill : DBCASkills.HOST_SKILLS)
            nextSkill = Math.max(nextSkill, skill.getID() + 1);

        for (Definition raw : input) {
            if (raw == null) continue;
            // Works on a copy so the caller's objects stay unchanged.
            Definition d = new Definition(raw);
            d.name = safeName(d.name, "form");
            d.displayName = cleanText(d.displayName, d.name, 64);
            d.races = cleanText(d.races, "ALL", 120);
            // The result is discarded; the call is made only so an unknown race name throws.
            parseRaces(d.races);

            // kiDrain is checked for being non-zero because its valid range below is -10 to 0; the
            // stamina and health flags turn on only for positive amounts.
            if (d.drainsKi == null) d.drainsKi = d.kiDrain != 0.0f;
            if (d.drainsStamina == null) d.drainsStamina = d.staminaDrain > 0.0f;
            if (d.drainsHealth == null) d.drainsHealth = d.healthDrain > 0.0f;
            if (d.kaiokenStackable == null) d.kaiokenStackable = Boolean.TRUE;

            if (d.skillRaces == null || d.skillRaces.trim().isEmpty())
                d.skillRaces = d.races;
            d.skillRaces = cleanText(d.skillRaces, d.races, 120);
            parseRaces(d.skillRaces);
            d.skillName = safeName(d.skillName, d.name + "_skill");
            d.skillDisplayName = cleanText(d.skillDisplayName, d.displayName, 64);
            d.skillDescription = cleanText(d.skillDescription,
                    DEFAULT_SKILL_DESCRIPTION_KEY, 240);
            // The master name is upper-cased and must match a Master constant exactly.
            d.master = cleanText(d.master, "NONE", 32).toUpperCase(Locale.ROOT);
            try {
                DBCASkill.Master.valueOf(d.master);
            } catch (RuntimeException ignored) {
                throw new IllegalArgumentException("Maestro desconocido: " + d.master);
            }

            // The multiplier range excludes 0 and includes 1000000000.
            if (!isFinite(d.multiplier) || d.multiplier <= 0.0
                    || d.multiplier > 1000000000.0)
                throw new IllegalArgumentException(
                        "El multiplicador debe estar entre 0 y 1000000000.");
            if (!isFinite(d.kiDrain) || d.kiDrain < -10.0f || d.kiDrain > 0.0f)
                throw new IllegalArgumentException(
                        "El drenaje de Ki debe estar entre -10 y 0.");
            if (!isFinite(d.staminaDrain)
                    || d.staminaDrain < 0.0f || d.staminaDrain > 100.0f)
                throw new IllegalArgumentException(
                        "El drenaje de stamina debe estar entre 0 y 100.");
            if (!isFinite(d.healthDrain)
                    || d.healthDrain < 0.0f || d.healthDrain > 100.0f)
                throw new IllegalArgumentException(
                        "El drenaje de salud debe estar entre 0 y 100.");
            if (!isFinite(d.sizeMultiplier)
                    || d.sizeMultiplier < 0.1f || d.sizeMultiplier > 10.0f)
                throw new IllegalArgumentException(
                        "El tamaño debe estar entre 0.1 y 10.");
            if (!isFinite(d.bulkMultiplier)
                    || d.bulkMultiplier < 0.1f || d.bulkMultiplier > 10.0f)
                throw new IllegalArgumentException(
                        "El volumen debe estar entre 0.1 y 10.");
            // Colours are clamped rather than rejected; for example, -5 becomes 0 and 0x1000000
            // becomes 0xFFFFFF.
            d.auraColor = Math.max(0, Math.min(0xFFFFFF, d.auraColor));
            d.auraColor2 = Math.max(0, Math.min(0xFFFFFF, d.auraColor2));
            d.auraColor3 = Math.max(0, Math.min(0xFFFFFF, d.auraColor3));
            if (!isFinite(d.auraAlpha) || d.auraAlpha < 0.0f || d.auraAlpha > 1.0f)
                throw new IllegalArgumentException(
                        "La intensidad del aura debe estar entre 0 y 1.");
            if (d.auraSpeed < 0 || d.auraSpeed > 100)
                throw new IllegalArgumentException(
                        "La velocidad del aura debe estar entre 0 y 100.");
            d.hairProfile = d.hairProfile == null ? "" : d.hairProfile.trim();
            if (d.hairProfile.length() > 32768
                    || (!d.hairProfile.isEmpty()
                        && DBCAHairCustomization.fromShareCode(d.hairProfile) == null))
                throw new IllegalArgumentException(
                        "El perfil de cabello de " + d.name
                        + " está dañado o supera el límite.");
            // maxLevel is clamped, not rejected: 0 becomes 1 and 250 becomes 100.
            d.maxLevel = Math.max(1, Math.min(100, d.maxLevel));

            // A non-blank exact string wins; otherwise the int field is used, with negatives
            // raised to 0. Both forms are then rewritten. For example, tpCostBig "5000000000"
            // keeps that string and sets tpCost to 2147483647.
            BigInteger tpCost = normalizeCost(d.tpCostBig, d.tpCost, "TP");
            BigInteger mindCost = normalizeCost(d.mindCostBig, d.mindCost, "mind");
            d.tpCostBig = tpCost.toString();
            d.mindCostBig = mindCost.toString();
            d.tpCost = legacyCost(tpCost);
            d.mindCost = legacyCost(mindCost);

            // Missing, out-of-range or duplicate IDs get the next free one.
            if (d.formId < DYNAMIC_ID_START || forms.contains(d.formId))
                d.formId = nextFree(forms, reservedForms, nextForm);
            if (d.itemId < DYNAMIC_ID_START || items.contains(d.itemId))
                d.itemId = nextFree(items, reservedItems, nextItem);
            // A skill ID that is missing (0 or below) or already used takes the first counter
            // value that is neither used nor reserved, and the counter then moves past it.
            if (d.skillId <= 0 || skills.contains(d.skillId)) {
                while (skills.contains(nextSkill) || reservedSkills.contains(nextSkill))
                    nextSkill++;
                d.skillId = nextSkill++;
            }
            try {
                // codeForId throws once the ID has no code available, and that is reported as
                // running out of custom skill codes.
                DBCASkill.codeForId(d.skillId);
            } catch (RuntimeException ignored) {
                throw new IllegalArgumentException(
                        "No quedan códigos disponibles para otra skill custom.");
            }
            // Counters move past every kept ID. For example, two entries both asking for form
            // 1000: the first keeps 1000, nextForm becomes 1001, and the duplicate gets 1001
            // unless that ID is reserved.
            nextForm = Math.max(nextForm, d.formId + 1);
            nextItem = Math.max(nextItem, d.itemId + 1);
            forms.add(d.formId); items.add(d.itemId); skills.add(d.skillId); out.add(d);
        }
        return out;
    }

    /**
     * Scans upward from start, never below 1000, and returns the first ID in neither set.
     */
    private static int nextFree(Set<Integer> used, Set<Integer> reserved, int start) {
        int id = Math.max(start, DYNAMIC_ID_START);
        while (used.contains(id) || reserved.contains(id)) id++;
        return id;
    }

    /**
     * A blank exact string falls back to the legacy int, so null with legacy -10 gives 0. An
     * unparsable or negative string such as "-3" throws an IllegalArgumentException that names the
     * cost label.
     */
    private static BigInteger normalizeCost(String exact, int legacy, String label) {
        if (exact != null && !exact.trim().isEmpty()) {
            try {
                BigInteger value = new BigInteger(exact.trim());
                if (value.signum() < 0) throw new NumberFormatException("negative");
                return value;
            } catch (NumberFormatException ignored) {
                throw new IllegalArgumentException(
                        "El coste " + label + " debe ser un entero no negativo.");
            }
        }
        return BigInteger.valueOf(Math.max(0, legacy));
    }

    /**
     * Saturates values above Integer.MAX_VALUE; the inputs here are never negative.
     */
    private static int legacyCost(BigInteger value) {
        return value.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0
                ? Integer.MAX_VALUE : value.intValue();
    }

    /**
     * Trims, lower-cases and turns spaces into underscores, so "Super Form" becomes "super_form".
     * The fallback goes through the same 1 to 48 character pattern; a 45-character form name plus
     * "_skill" is 51 characters and throws.
     */
    private static String safeName(String value, String fallback) {
        String name = value == null ? "" : value.trim().toLowerCase(Locale.ROOT)
                .replace(' ', '_');
        if (name.isEmpty()) name = fallback;
        if (!name.matches("[a-z0-9_-]{1,48}"))
            throw new IllegalArgumentException("Usa solo letras, números, guion y guion bajo en el nombre: " + name);
        return name;
    }

    /**
     * Trims, replaces a blank value with the fallback, and cuts the result to max characters; the
     * fallback is cut too, but it is not trimmed.
     */
    private static String cleanText(String value, String fallback, int max) {
        String text = value == null ? "" : value.trim();
        if (text.isEmpty()) text = fallback;
        if (text.length() > max) text = text.substring(0, max);
        return text;
    }

    /**
     * Blank input or "ALL" anywhere in it returns all eight race codes. Otherwise the input is
     * split on commas and whitespace, and each part may be a short or long name in any case.
     * Duplicates collapse while first-seen order is kept, so "sai, NAM sai" gives {1, 3}.
     * Bio-Android and Greysian are stored as their DBCARaces ID plus 10.
     */
    private static byte[] parseRaces(String input) {
        if (input == null || input.trim().isEmpty() || input.trim().equalsIgnoreCase("ALL"))
            return new byte[] {0, 1, 2, 3, 4, 5,
                    (byte) (DBCARaces.BIO_ANDROID.ID + 10),
                    (byte) (DBCARaces.GREYSIAN.ID + 10)};

        LinkedHashSet<Byte> values = new LinkedHashSet<Byte>();
        for (String part : input.split("[,\\s]+")) {
            String race = part.trim().toUpperCase(Locale.ROOT);
            if (race.isEmpty()) continue;
            if (race.equals("ALL"))
                return new byte[] {0, 1, 2, 3, 4, 5,
                        (byte) (DBCARaces.BIO_ANDROID.ID + 10),
                        (byte) (DBCARaces.GREYSIAN.ID + 10)};
            if (race.equals("HUM") || race.equals("HUMAN")) values.add((byte) 0);
            else if (race.equals("SAI") || race.equals("SAIYAN")) values.add((byte) 1);
            else if (race.equals("HSAI") || race.equals("HALF_SAIYAN")) values.add((byte) 2);
            else if (race.equals("NAM") || race.equals("NAMEKIAN")) values.add((byte) 3);
            else if (race.equals("FRI") || race.equals("ARCOSIAN")) values.add((byte) 4);
            else if (race.equals("MAJ") || race.equals("MAJIN")) values.add((byte) 5);
            else if (race.equals("BIO") || race.equals("BIO_ANDROID"))
                values.add((byte) (DBCARaces.BIO_ANDROID.ID + 10));
            else if (race.equals("GREY") || race.equals("GREYSIAN"))
                values.add((byte) (DBCARaces.GREYSIAN.ID + 10));
            else throw new IllegalArgumentException("Raza no reconocida: " + race);
        }
        // Input made only of separators, such as ",", produces no parts and ends up here.
        if (values.isEmpty())
            throw new IllegalArgumentException("Selecciona al menos una raza.");
        byte[] out = new byte[values.size()];
        int i = 0;
        for (Byte race : values) out[i++] = race;
        return out;
    }

    /**
     * Removes entries through each iterator so the lists can be changed while they are walked.
     */
    private static void removePreviouslyRegistered() {
        Iterator<DBCAForm> forms = DBCAForms.HOST_FORMS.iterator();
        while (forms.hasNext()) if (registeredFormIds.contains(forms.next().getID())) forms.remove();
        Iterator<FormItem> items = FormItemsDBA.FormItemsHost.iterator();
        while (items.hasNext()) if (registeredItemIds.contains(items.next().getID())) items.remove();
        Iterator<DBCASkill> skills = DBCASkills.HOST_SKILLS.iterator();
        while (skills.hasNext()) if (registeredSkillIds.contains(skills.next().getID())) skills.remove();
    }

    /**
     * Writes the JSON to a ".tmp" file next to the target, then moves it over the target,
     * atomically when the file system allows and as a plain replace otherwise. On any failure the
     * temporary file is deleted and an IllegalStateException naming the path is thrown.
     */
    private static void writeFile(List<Definition> data) {
        if (definitionsFile == null) return;
        File temp = new File(definitionsFile.getAbsolutePath() + ".tmp");
        try {
            File parent = definitionsFile.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            Writer writer = new OutputStreamWriter(
                    new FileOutputStream(temp), StandardCharsets.UTF_8);
            try { writer.write(GSON.toJson(data)); } finally { writer.close(); }
            try {
                Files.move(temp.toPath(), definitionsFile.toPath(),
                        StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(temp.toPath(), definitionsFile.toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception error) {
            temp.delete();
            throw new IllegalStateException("No se pudo guardar "
                    + definitionsFile.getAbsolutePath() + ": " + error.getMessage(), error);
        }
    }

    /**
     * Returns without sending when either server lookup yields null. Otherwise it builds one
     * packet from the current definitions and sends it to every entry of field_72404_b.
     */
    public static synchronized void syncToAllPlayers() {
        if (MinecraftServer.func_71276_C() == null
                || MinecraftServer.func_71276_C().func_71203_ab() == null) return;
        DBUPacketCustomFormsSync packet = new DBUPacketCustomFormsSync(definitions);
        List<EntityPlayerMP> players =
                MinecraftServer.func_71276_C().func_71203_ab().field_72404_b;
        for (EntityPlayerMP p : players) DBUPackets.sendToClient(packet, p);
    }

    /**
     * A null json becomes "[]" and a null message becomes "".
     */
    public static synchronized void acceptClientSnapshot(String json, String message) {
        clientSnapshot = json == null ? "[]" : json;
        clientMessage = message == null ? "" : message;
        clientRevision++;
    }

    public static synchronized String getClientSnapshot() { return clientSnapshot; }
    public static synchronized String getClientMessage() { return clientMessage; }
    public static synchronized long getClientRevision() { return clientRevision; }

    /**
     * Copies each entry with the copy constructor; every field is a primitive, a String or a
     * Boolean, so the copies share no mutable state.
     */
    private static List<Definition> deepCopy(List<Definition> values) {
        List<Definition> out = new ArrayList<Definition>();
        for (Definition value : values) out.add(new Definition(value));
        return out;
    }

    private static boolean isFinite(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    private static boolean isFinite(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }

    /**
     * Removes from the live lists both the entries added by the previous client sync and any entry
     * whose ID arrives again, then adds the incoming entries and remembers their IDs. For example,
     * if the last sync added form 1000 and this one carries only 1001, form 1000 is removed and
     * 1001 is added.
     */
    public static synchronized void applyClientSync(List<DBCAForm> forms,
                                                      List<FormItem> items,
                                                      List<DBCASkill> skills) {
        Set<Integer> incomingFormIds = new HashSet<Integer>();
        Set<Integer> incomingItemIds = new HashSet<Integer>();
        Set<Integer> incomingSkillIds = new HashSet<Integer>();
        for (DBCAForm form : forms) incomingFormIds.add(form.getID());
        for (FormItem item : items) incomingItemIds.add(item.getID());
        for (DBCASkill skill : skills) incomingSkillIds.add(skill.getID());
        Iterator<DBCAForm> forms_it = DBCAForms.FORMS.iterator();
        while (forms_it.hasNext()) {
            int id = forms_it.next().getID();
            if (clientFormIds.contains(id) || incomingFormIds.contains(id))
                forms_it.remove();
        }
        Iterator<FormItem> items_it = FormItemsDBA.FormItems.iterator();
        while (items_it.hasNext()) {
            int id = items_it.next().getID();
            if (clientItemIds.contains(id) || incomingItemIds.contains(id))
                items_it.remove();
        }
        Iterator<DBCASkill> skills_it = DBCASkills.SKILLS.iterator();
        while (skills_it.hasNext()) {
            int id = skills_it.next().getID();
            if (clientSkillIds.contains(id) || incomingSkillIds.contains(id))
                skills_it.remove();
        }
        clientFormIds.clear(); clientFormIds.addAll(incomingFormIds);
        clientItemIds.clear(); clientItemIds.addAll(incomingItemIds);
        // Skill IDs are refilled as each skill is added, just below.
        clientSkillIds.clear();
        for (DBCAForm form : forms) DBCAForms.FORMS.add(form);
        for (FormItem item : items) FormItemsDBA.FormItems.add(item);
        for (DBCASkill skill : skills) {
            DBCASkills.SKILLS.add(skill);
            clientSkillIds.add(skill.getID());
        }
    }

    /**
     * Maps one-to-one to a JSON entry; the field initializers are the defaults Gson leaves in
     * place for keys the JSON does not include. The Boolean flags are tri-state, where null means
     * normalize infers the value. tpCostBig and mindCostBig hold the exact decimal costs, and
     * tpCost and mindCost are their capped int mirrors.
     */
    public static final class Definition {
        public int formId;
        public int itemId;
        public int skillId;
        public String name = "custom_form";
        public String displayName = "Custom Form";
        public String races = "ALL";
        public double multiplier = 1.0;
        public int auraColor = 0xD93636;
        public int auraColor2 = 0xD93636;
        public int auraColor3 = 0xD93636;
        public float auraAlpha = 0.2f;
        public int auraSpeed = 30;
        public boolean auraLightning;
        public String hairProfile = "";
        public float kiDrain = -1.0f;
        public float staminaDrain = 1.0f;
        public float healthDrain = 1.0f;
        /**
         * Left null so normalize infers it from kiDrain when the JSON omits it.
         */
        public Boolean drainsKi;
        public Boolean drainsStamina = Boolean.FALSE;
        public Boolean drainsHealth = Boolean.FALSE;
        public Boolean kaiokenStackable;
        public float sizeMultiplier = 1.0f;
        public float bulkMultiplier = 1.0f;
        public String skillName = "custom_form_skill";
        public String skillDisplayName = "Custom Form Skill";
        public String skillDescription = DEFAULT_SKILL_DESCRIPTION_KEY;
        public String skillRaces = "";
        public String master = "NONE";
        public int maxLevel = 1;
        public int tpCost = 500;
        public int mindCost = 5;
        public String tpCostBig;
        public String mindCostBig;

        public Definition() {}

        /**
         * Copies every field one by one; a new field must be added here too, or deepCopy and
         * normalize will silently drop it.
         */
        public Definition(Definition other) {
            formId = other.formId; itemId = other.itemId; skillId = other.skillId;
            name = other.name; displayName = other.displayName; races = other.races;
            multiplier = other.multiplier; auraColor = other.auraColor;
            auraColor2 = other.auraColor2; auraColor3 = other.auraColor3;
            auraAlpha = other.auraAlpha; auraSpeed = other.auraSpeed;
            auraLightning = other.auraLightning;
            hairProfile = other.hairProfile;
            kiDrain = other.kiDrain; staminaDrain = other.staminaDrain;
            healthDrain = other.healthDrain; drainsKi = other.drainsKi;
            drainsStamina = other.drainsStamina; drainsHealth = other.drainsHealth;
            kaiokenStackable = other.kaiokenStackable;
            sizeMultiplier = other.sizeMultiplier; bulkMultiplier = other.bulkMultiplier;
            skillName = other.skillName; skillDisplayName = other.skillDisplayName;
            skillDescription = other.skillDescription; skillRaces = other.skillRaces;
            master = other.master; maxLevel = other.maxLevel; tpCost = other.tpCost;
            mindCost = other.mindCost; tpCostBig = other.tpCostBig; mindCostBig = other.mindCostBig;
        }
    }
}
