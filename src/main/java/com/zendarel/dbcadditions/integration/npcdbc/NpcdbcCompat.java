/*
 * Exposes another mod's transformation forms to this code through reflection alone, so nothing
 * here links against that mod's classes. listForms reads the forms from the mod's FormController
 * singleton and turns each into a FormInfo, sorted by name. listFormsForPlayer narrows that list
 * to forms the player owns, may use and whose race or body type fits. sendSelectForm builds the
 * mod's select-form packet and hands it to the mod's packet handler. Every lookup tries several
 * method and field names in turn, holds no state between calls, and turns failures into an empty
 * list, -1, null or false, or into true for permission checks.
 */
package com.zendarel.dbcadditions.integration.npcdbc;

import com.zendarel.dbcadditions.data.races.DBCARaces;

import cpw.mods.fml.common.Loader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayer;

public final class NpcdbcCompat {

    private static final boolean STRICT_OWNED_FORMS_ONLY = true;

    private NpcdbcCompat() {
    }

    /**
     * Immutable id and label pair. When built by listForms, id is above zero and menuName is
     * trimmed and never empty.
     */
    public static final class FormInfo {
        public final int id;
        public final String menuName;

        public FormInfo(int id, String menuName) {
            this.id = id;
            this.menuName = menuName;
        }
    }

    /**
     * Any throwable from the loader query counts as not loaded, so callers get false instead of an
     * error.
     */
    public static boolean isLoaded() {
        try {
            return Loader.isModLoaded("npcdbc");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns a new sorted list, or an immutable empty list when the mod is absent, no forms are
     * found or any step throws.
     */
    public static List<FormInfo> listForms() {
        if (!isLoaded()) return Collections.emptyList();
        try {
            // The getForms result is used first. The controller's fields are read only when
            // getForms is missing or returns neither an array nor a Collection.
            Object[] forms = dbca_getNpcdbcFormsArray();
            if (forms == null) {
                forms = dbca_tryGetCustomFormsFromController();
            }
            if (forms == null) return Collections.emptyList();

            ArrayList<FormInfo> out = new ArrayList<FormInfo>();
            for (Object f : forms) {
                if (f == null) continue;
                // Getters are tried before fields. The result is -1 when none of them yields a
                // Number, so the check below drops forms with no readable id as well as ids of
                // zero or less.
                int id = dbca_intMethodOrField(f, new String[]{"getId", "getID", "getFormId", "getFormID"},
                    new String[]{"id", "ID", "formId", "formID"});
                if (id <= 0) continue;
                String menuName = dbca_stringMethodOrField(f, new String[]{"getMenuName", "getName", "getInternalName"},
                    new String[]{"menuName", "menu_name", "name", "internalName"});
                // A null name or a name that is blank after trimming becomes a label from the id;
                // for example, id 12 gives "Form 12".
                if (menuName == null) menuName = "Form " + id;
                menuName = menuName.trim();
                if (menuName.isEmpty()) menuName = "Form " + id;
                out.add(new FormInfo(id, menuName));
            }

            // Sorts by name ignoring case, then by ascending id. For example, "Super" with id 7
            // and "super" with id 3 compare equal by name, so id 3 comes first.
            Collections.sort(out, new Comparator<FormInfo>() {
                @Override
                public int compare(FormInfo a, FormInfo b) {
                    if (a == null && b == null) return 0;
                    if (a == null) return 1;
                    if (b == null) return -1;
                    int c = a.menuName.compareToIgnoreCase(b.menuName);
                    return c != 0 ? c : (a.id - b.id);
                }
            });
            return out;
        } catch (Throwable ignored) {
            return Collections.emptyList();
        }
    }

    /**
     * Returns only forms that are unlocked, usable and race-compatible. It is empty when no forms
     * exist or when no source of unlocked ids can be found for the player.
     */
    public static List<FormInfo> listFormsForPlayer(EntityPlayer player, byte dbcaCustomRace) {
        List<FormInfo> all = listForms();
        if (all.isEmpty()) return all;

        // The ids of listed forms are passed to the unlocked lookup, so ids that name no listed
        // form are dropped there and the field heuristic has something to match against.
        HashSet<Integer> knownFormIds = new HashSet<Integer>();
        for (FormInfo fi : all) {
            if (fi != null && fi.id > 0) knownFormIds.add(fi.id);
        }

        // The race is read once and reused for every form checked below.
        int npcdbcRace = dbca_getNpcdbcRace(player);
        Set<Integer> unlocked = dbca_getUnlockedFormIds(player, knownFormIds);
        boolean hasUnlockedList = unlocked != null;

        // When ownership cannot be determined at all, nothing is shown rather than every form.
        if (hasUnlockedList == false) {
            return Collections.emptyList();
        }

        ArrayList<FormInfo> out = new ArrayList<FormInfo>(all.size());
        for (FormInfo fi : all) {
            if (fi == null) continue;
            if (hasUnlockedList && !unlocked.contains(fi.id)) continue;
            // Each form costs several reflective lookups here, because the form is fetched again
            // by id for the permission, body type and race checks.
            if (!dbca_isFormCompatibleWithPlayer(fi.id, player, npcdbcRace, dbcaCustomRace)) continue;
            out.add(fi);
        }
        return out;
    }

    /**
     * Returns -1 when the player, the mod or the race value is unavailable.
     */
    public static int getPlayerNpcdbcRace(EntityPlayer player) {
        return dbca_getNpcdbcRace(player);
    }

    /**
     * True only when the race read equals 6; an unknown race (-1) gives false.
     */
    public static boolean isPlayerNpcdbcBioAndroid(EntityPlayer player) {
        try {
            return getPlayerNpcdbcRace(player) == 6;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns true as soon as sendToServer is invoked without throwing; the server's handling of
     * the packet is not observed here.
     */
    public static boolean sendSelectForm(int formId, boolean isDBC) {
        if (!isLoaded()) return false;
        try {
            Object packet = dbca_newSelectFormPacket(formId, isDBC);
            if (packet == null) return false;

            Object handler = dbca_getPacketHandlerInstance();
            if (handler == null) return false;

            Method m = null;
            try {
                m = handler.getClass().getMethod("sendToServer", packet.getClass());
            } catch (Throwable ignored) {
                m = null;
            }

            // getMethod needs the exact parameter type, so when sendToServer is declared with a
            // supertype of the packet class, the first one-argument overload with that name is
            // used instead.
            if (m == null) {
                for (Method mm : handler.getClass().getMethods()) {
                    if (!"sendToServer".equals(mm.getName())) continue;
                    Class<?>[] p = mm.getParameterTypes();
                    if (p.length == 1) {
                        m = mm;
                        break;
                    }
                }
            }

            if (m == null) return false;
            m.invoke(handler, packet);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Exceptions propagate to listForms, so a missing controller class or getInstance ends
     * listForms with an empty list without reaching the field fallback.
     */
    private static Object[] dbca_getNpcdbcFormsArray() throws Exception {
        Class<?> fc = Class.forName("kamkeel.npcdbc.controllers.FormController");
        Method getInstance = fc.getMethod("getInstance");
        Object inst = getInstance.invoke(null);
        if (inst == null) return null;
        Method getForms = null;
        try {
            getForms = fc.getMethod("getForms");
        } catch (NoSuchMethodException ignored) {
            // The scan may pick a getForms that takes parameters; invoking it with no arguments
            // then throws into listForms' catch.
            for (Method m : fc.getMethods()) {
                if ("getForms".equals(m.getName())) {
                    getForms = m;
                    break;
                }
            }
        }
        if (getForms == null) return null;
        Object r = getForms.invoke(inst);
        // An array is returned as is and a Collection is copied into a new array; any other result
        // is null, which sends listForms to the field fallback.
        if (r instanceof Object[]) return (Object[]) r;
        if (r instanceof java.util.Collection<?>) {
            java.util.Collection<?> c = (java.util.Collection<?>) r;
            return c.toArray();
        }
        return null;
    }

    /**
     * Never throws. The first listed field that exists on the controller is used; a Map
     * contributes its values and a Collection its elements.
     */
    private static Object[] dbca_tryGetCustomFormsFromController() {
        try {
            Class<?> fc = Class.forName("kamkeel.npcdbc.controllers.FormController");
            Method getInstance = fc.getMethod("getInstance");
            Object inst = getInstance.invoke(null);
            if (inst == null) return null;

            Object v = dbca_getField(inst, "customForms", "forms", "formMap", "customFormMap");
            if (v instanceof Map) {
                return ((Map) v).values().toArray();
            }
            if (v instanceof java.util.Collection) {
                return ((java.util.Collection) v).toArray();
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Tries the Race or race field first and then getRace(). Returns -1 for a null player, an
     * absent mod, missing player data or a non-numeric value.
     */
    private static int dbca_getNpcdbcRace(EntityPlayer player) {
        if (player == null || !isLoaded()) return -1;
        try {
            Object dbcData = dbca_getDbcData(player);
            if (dbcData == null) return -1;
            Object v = dbca_getField(dbcData, "Race", "race");
            if (v instanceof Number) return ((Number) v).intValue();
            try {
                Method m = dbcData.getClass().getMethod("getRace");
                Object r = m.invoke(dbcData);
                return (r instanceof Number) ? ((Number) r).intValue() : -1;
            } catch (Throwable ignored) {
                return -1;
            }
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Sources are tried in this order: no-argument getters on the player data, fields on the
     * player data, controller methods taking the player or then the player data, and finally a
     * field scan. The first non-null set wins, even an empty one, because empty means the player
     * owns nothing, while null means ownership is unknown.
     */
    private static Set<Integer> dbca_getUnlockedFormIds(EntityPlayer player, Set<Integer> knownFormIds) {
        if (player == null || !isLoaded()) return null;
        try {
            Object dbcData = dbca_getDbcData(player);
            if (dbcData == null) return null;

            Object v = dbca_tryInvoke0(dbcData, "getUnlockedForms", "getOwnedForms", "getCustomForms", "getFormsUnlocked");
            // A Collection or Map holding anything other than numbers is not recognized here, so
            // the later fallbacks are tried. Otherwise a non-null set from this step ends the
            // lookup.
            Set<Integer> out = dbca_toIntSetAllowEmpty(v);
            if (out != null) return out;

            // Sets from the getters above and from these fields are raw numbers and are not
            // checked against the known ids; only the controller results and the field scan are
            // limited to listed forms.
            v = dbca_getField(dbcData, "unlockedForms", "ownedForms", "customForms", "formsUnlocked", "forms");
            out = dbca_toIntSetAllowEmpty(v);
            if (out != null) return out;

            Object controller = dbca_getFormControllerInstance();
            if (controller != null) {
                Object r = dbca_tryInvoke1(controller, new String[]{"getUnlockedForms", "getOwnedForms", "getPlayerForms", "getFormsForPlayer", "getForms"}, player);
                out = dbca_extractFormIdsAllowEmpty(r, knownFormIds);
                if (out != null) return out;
                // Retried with the player data as the argument, for controller methods that take
                // that object instead of the player.
                r = dbca_tryInvoke1(controller, new String[]{"getUnlockedForms", "getOwnedForms", "getPlayerForms", "getFormsForPlayer", "getForms"}, dbcData);
                out = dbca_extractFormIdsAllowEmpty(r, knownFormIds);
                if (out != null) return out;
            }

            out = dbca_tryDetectUnlockedFormsByHeuristic(dbcData, knownFormIds);
            if (out != null) return out;

            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns null when the class, getInstance or the call fails.
     */
    private static Object dbca_getFormControllerInstance() {
        try {
            Class<?> fc = Class.forName("kamkeel.npcdbc.controllers.FormController");
            Method getInstance = fc.getMethod("getInstance");
            return getInstance.invoke(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Scans public fields, including inherited ones, and declared fields; a field can appear
     * twice, which cannot change the maximum. It keeps the field whose value yields the most known
     * ids, and the earlier field wins a tie. It returns an empty set only when no field yielded
     * ids but some field named with "form" yielded none, and returns null otherwise.
     */
    private static Set<Integer> dbca_tryDetectUnlockedFormsByHeuristic(Object dbcData, Set<Integer> knownFormIds) {
        if (dbcData == null) return null;
        // Without known ids, every numeric container would qualify, so the scan gives up.
        if (knownFormIds == null || knownFormIds.isEmpty()) return null;

        Set<Integer> best = null;
        int bestCount = 0;
        boolean sawFormNamedEmptyContainer = false;

        ArrayList<Field> fields = new ArrayList<Field>();
        try {
            for (Field f : dbcData.getClass().getFields()) fields.add(f);
        } catch (Throwable ignored) {
        }
        try {
            for (Field f : dbcData.getClass().getDeclaredFields()) fields.add(f);
        } catch (Throwable ignored) {
        }

        // Pick the field holding the most known form ids
        for (Field f : fields) {
            if (f == null) continue;
            Object v = null;
            try {
                f.setAccessible(true);
                v = f.get(dbcData);
            } catch (Throwable ignored) {
                continue;
            }

            // Numeric containers are intersected with the known ids here, so a field of unrelated
            // numbers yields an empty set and is not counted as a candidate.
            Set<Integer> ids = dbca_extractFormIdsAllowEmpty(v, knownFormIds);
            if (ids == null) continue;

            int c = ids.size();
            if (c == 0) {
                String n = "";
                try {
                    n = f.getName();
                } catch (Throwable ignored) {
                    n = "";
                }
                // For example, a field "ownedForms" holding an empty list sets the flag, so a
                // player with no forms gets an empty set rather than null.
                if (n != null && n.toLowerCase().contains("form")) sawFormNamedEmptyContainer = true;
                continue;
            }
            if (c > bestCount) {
                bestCount = c;
                best = ids;
            }
        }

        if (best != null) return best;
        if (sawFormNamedEmptyContainer) return new HashSet<Integer>();
        return null;
    }

    /**
     * Usage permission is checked first. For the custom bio android race, only forms whose body
     * type starts with "bioandroid:", ignoring case, pass, and the other mod's race is not
     * consulted. Otherwise races must match unless either is unknown (zero or less): form race 3
     * with player race 3 passes, 3 with -1 passes, and 2 with 3 fails.
     */
    private static boolean dbca_isFormCompatibleWithPlayer(int formId, EntityPlayer player, int npcdbcRace, byte dbcaCustomRace) {
        if (!dbca_canPlayerUseForm(formId, player)) return false;

        if (dbcaCustomRace > 0 && dbcaCustomRace == DBCARaces.BIO_ANDROID.ID) {
            String bt = dbca_getNpcdbcFormBodyType(formId);
            return bt != null && bt.toLowerCase().startsWith("bioandroid:");
        }

        int formRace = dbca_getNpcdbcFormRace(formId);
        if (formRace <= 0 || npcdbcRace <= 0) return true;
        return formRace == npcdbcRace;
    }

    /**
     * Defaults to true whenever no check can be found or any step fails, so only a found method
     * that explicitly returns false removes a form. The form's own methods are tried with the
     * player and then with the player data, followed by its requirements object in the same order.
     */
    private static boolean dbca_canPlayerUseForm(int formId, EntityPlayer player) {
        if (player == null || !isLoaded()) return true;
        try {
            Object f = dbca_getFormById(formId);
            if (f == null) return true;

            Boolean b = dbca_tryInvokeBool1(f, new String[]{"canUse", "canTransform", "isUnlocked", "hasUnlocked"}, player);
            if (b != null) return b.booleanValue();

            Object dbcData = dbca_getDbcData(player);
            if (dbcData != null) {
                b = dbca_tryInvokeBool1(f, new String[]{"canUse", "canTransform", "isUnlocked", "hasUnlocked"}, dbcData);
                if (b != null) return b.booleanValue();
            }

            Object req = dbca_getField(f, "requirements", "requirement", "req");
            if (req == null) return true;
            b = dbca_tryInvokeBool1(req, new String[]{"canUse", "isMet", "test"}, player);
            if (b != null) return b.booleanValue();
            // The player data can still be null here, because the block above is skipped without
            // it.
            if (dbcData == null) return true;
            b = dbca_tryInvokeBool1(req, new String[]{"canUse", "isMet", "test"}, dbcData);
            return b == null ? true : b.booleanValue();
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Field first, then getRace(); -1 when the form or a numeric race cannot be found.
     */
    private static int dbca_getNpcdbcFormRace(int formId) {
        try {
            Object f = dbca_getFormById(formId);
            if (f == null) return -1;
            Object v = dbca_getField(f, "race", "Race");
            if (v instanceof Number) return ((Number) v).intValue();
            Object r = dbca_tryInvoke0(f, "getRace");
            return (r instanceof Number) ? ((Number) r).intValue() : -1;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * The display object comes from the display field or from getDisplay(). Any non-null bodyType
     * value is turned into text with String.valueOf.
     */
    private static String dbca_getNpcdbcFormBodyType(int formId) {
        try {
            Object f = dbca_getFormById(formId);
            if (f == null) return null;
            Object display = dbca_getField(f, "display");
            if (display == null) display = dbca_tryInvoke0(f, "getDisplay");
            if (display == null) return null;
            Object bt = dbca_getField(display, "bodyType", "body_type");
            return bt == null ? null : String.valueOf(bt);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * get(int) is tried first, then any one-parameter get taking int or Integer; autoboxing lets
     * formId fit either.
     */
    private static Object dbca_getFormById(int formId) {
        if (!isLoaded()) return null;
        try {
            Class<?> fc = Class.forName("kamkeel.npcdbc.controllers.FormController");
            Method getInstance = fc.getMethod("getInstance");
            Object inst = getInstance.invoke(null);
            if (inst == null) return null;
            try {
                Method m = fc.getMethod("get", int.class);
                return m.invoke(inst, formId);
            } catch (Throwable ignored) {
                for (Method m : fc.getMethods()) {
                    if (!"get".equals(m.getName())) continue;
                    Class<?>[] p = m.getParameterTypes();
                    if (p.length != 1) continue;
                    if (p[0] == int.class || p[0] == Integer.class) {
                        return m.invoke(inst, formId);
                    }
                }
                return null;
            }
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Calls the static get(EntityPlayer) on the player data class and returns null on any failure.
     */
    private static Object dbca_getDbcData(EntityPlayer player) {
        if (player == null) return null;
        try {
            Class<?> c = Class.forName("kamkeel.npcdbc.data.dbcdata.DBCData");
            Method m = c.getMethod("get", EntityPlayer.class);
            return m.invoke(null, player);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Reads the public static field Instance; failures propagate, and sendSelectForm turns them
     * into false.
     */
    private static Object dbca_getPacketHandlerInstance() throws Exception {
        Class<?> h = Class.forName("kamkeel.npcdbc.network.DBCPacketHandler");
        Field f = h.getField("Instance");
        return f.get(null);
    }

    /**
     * Tries the (int, boolean) constructor, then any two-argument constructor taking int or
     * Integer followed by boolean or Boolean, then the no-argument constructor with the formId and
     * isDBC fields set directly. A field that cannot be set is skipped silently; a missing
     * no-argument constructor throws to the caller.
     */
    private static Object dbca_newSelectFormPacket(int formId, boolean isDBC) throws Exception {
        Class<?> p = Class.forName("kamkeel.npcdbc.network.packets.player.form.DBCSelectForm");
        try {
            Constructor<?> c = p.getConstructor(int.class, boolean.class);
            return c.newInstance(formId, isDBC);
        } catch (NoSuchMethodException e) {
            for (Constructor<?> c : p.getConstructors()) {
                Class<?>[] t = c.getParameterTypes();
                if (t.length != 2) continue;
                Object a0 = null;
                Object a1 = null;
                if (t[0] == int.class || t[0] == Integer.class) a0 = Integer.valueOf(formId);
                if (t[1] == boolean.class || t[1] == Boolean.class) a1 = Boolean.valueOf(isDBC);
                if (a0 != null && a1 != null) return c.newInstance(a0, a1);
            }
            Object pkt = p.newInstance();
            try {
                Field idF = p.getDeclaredField("formId");
                idF.setAccessible(true);
                idF.setInt(pkt, formId);
            } catch (Throwable ignored) {
            }
            try {
                Field dbcF = p.getDeclaredField("isDBC");
                dbcF.setAccessible(true);
                dbcF.setBoolean(pkt, isDBC);
            } catch (Throwable ignored) {
            }
            return pkt;
        }
    }

    /**
     * For each name, the public field, including inherited ones, is tried before the declared
     * field. The first field that exists ends the search even when its value is null, so later
     * names are not tried.
     */
    private static Object dbca_getField(Object instance, String... names) {
        if (instance == null) return null;
        for (String n : names) {
            try {
                Field f = instance.getClass().getField(n);
                return f.get(instance);
            } catch (Throwable ignored) {
            }
            try {
                Field f = instance.getClass().getDeclaredField(n);
                f.setAccessible(true);
                return f.get(instance);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Unlike dbca_getField, this keeps searching when a field's value is not a Number, and returns
     * -1 when no field gives one.
     */
    private static int dbca_intField(Object o, String... names) {
        for (String n : names) {
            try {
                Field f = o.getClass().getField(n);
                Object v = f.get(o);
                if (v instanceof Number) return ((Number) v).intValue();
            } catch (Throwable ignored) {
            }
            try {
                Field f = o.getClass().getDeclaredField(n);
                f.setAccessible(true);
                Object v = f.get(o);
                if (v instanceof Number) return ((Number) v).intValue();
            } catch (Throwable ignored) {
            }
        }
        return -1;
    }

    /**
     * Returns the first non-null field value as text, or null.
     */
    private static String dbca_stringField(Object o, String... names) {
        for (String n : names) {
            try {
                Field f = o.getClass().getField(n);
                Object v = f.get(o);
                if (v != null) return String.valueOf(v);
            } catch (Throwable ignored) {
            }
            try {
                Field f = o.getClass().getDeclaredField(n);
                f.setAccessible(true);
                Object v = f.get(o);
                if (v != null) return String.valueOf(v);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * No-argument getters are tried before the fields, and a getter wins only when it returns a
     * Number.
     */
    private static int dbca_intMethodOrField(Object o, String[] methodNames, String[] fieldNames) {
        if (o == null) return -1;
        for (String mn : methodNames) {
            try {
                Method m = o.getClass().getMethod(mn);
                Object v = m.invoke(o);
                if (v instanceof Number) return ((Number) v).intValue();
            } catch (Throwable ignored) {
            }
        }
        return dbca_intField(o, fieldNames);
    }

    private static String dbca_stringMethodOrField(Object o, String[] methodNames, String[] fieldNames) {
        if (o == null) return null;
        for (String mn : methodNames) {
            try {
                Method m = o.getClass().getMethod(mn);
                Object v = m.invoke(o);
                if (v != null) return String.valueOf(v);
            } catch (Throwable ignored) {
            }
        }
        return dbca_stringField(o, fieldNames);
    }

    /**
     * Returns the result of the first name that resolves and invokes, even a null result, so later
     * names are not tried after it.
     */
    private static Object dbca_tryInvoke0(Object target, String... methodNames) {
        if (target == null) return null;
        for (String mn : methodNames) {
            try {
                Method m = target.getClass().getMethod(mn);
                return m.invoke(target);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * An exact match on the argument's class is tried first, then any one-parameter method whose
     * parameter type accepts the argument, such as a parameter declared as a supertype of it. The
     * first result is returned, even a null one.
     */
    private static Object dbca_tryInvoke1(Object target, String[] methodNames, Object arg) {
        if (target == null || arg == null) return null;
        for (String mn : methodNames) {
            try {
                Method m = target.getClass().getMethod(mn, arg.getClass());
                return m.invoke(target, arg);
            } catch (Throwable ignored) {
            }
            try {
                for (Method m : target.getClass().getMethods()) {
                    if (!mn.equals(m.getName())) continue;
                    Class<?>[] p = m.getParameterTypes();
                    if (p.length != 1) continue;
                    if (p[0].isInstance(arg)) return m.invoke(target, arg);
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Unlike dbca_tryInvoke1, a result that is not a Boolean moves on to the next candidate; null
     * means no method answered.
     */
    private static Boolean dbca_tryInvokeBool1(Object target, String[] methodNames, Object arg) {
        if (target == null || arg == null) return null;
        for (String mn : methodNames) {
            try {
                Method m = target.getClass().getMethod(mn, arg.getClass());
                Object r = m.invoke(target, arg);
                if (r instanceof Boolean) return ((Boolean) r).booleanValue();
            } catch (Throwable ignored) {
            }
            try {
                for (Method m : target.getClass().getMethods()) {
                    if (!mn.equals(m.getName())) continue;
                    Class<?>[] p = m.getParameterTypes();
                    if (p.length != 1) continue;
                    if (p[0].isInstance(arg)) {
                        Object r = m.invoke(target, arg);
                        if (r instanceof Boolean) return ((Boolean) r).booleanValue();
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Returns null for unrecognized types and for a Collection or Map holding a non-null,
     * non-numeric element or key; an empty container gives an empty set. Maps contribute their
     * keys, null elements are skipped, bytes are sign-extended (-1 stays -1), and other numbers go
     * through intValue (3.7 becomes 3).
     */
    private static Set<Integer> dbca_toIntSetAllowEmpty(Object v) {
        if (v == null) return null;
        boolean recognized = (v instanceof int[]) || (v instanceof Integer[]) || (v instanceof byte[])
            || (v instanceof java.util.Collection<?>) || (v instanceof Map<?, ?>);
        if (!recognized) return null;
        HashSet<Integer> out = new HashSet<Integer>();
        try {
            if (v instanceof int[]) {
                int[] a = (int[]) v;
                for (int i = 0; i < a.length; i++) out.add(Integer.valueOf(a[i]));
                return out;
            }
            if (v instanceof Integer[]) {
                Integer[] a = (Integer[]) v;
                for (int i = 0; i < a.length; i++) if (a[i] != null) out.add(a[i]);
                return out;
            }
            if (v instanceof byte[]) {
                byte[] a = (byte[]) v;
                for (int i = 0; i < a.length; i++) out.add(Integer.valueOf((int) a[i]));
                return out;
            }
            if (v instanceof java.util.Collection<?>) {
                for (Object o : (java.util.Collection<?>) v) {
                    if (o instanceof Number) out.add(Integer.valueOf(((Number) o).intValue()));
                    else if (o != null) return null;
                }
                return out;
            }
            if (v instanceof Map<?, ?>) {
                Map<?, ?> m = (Map<?, ?>) v;
                for (Object k : m.keySet()) {
                    if (k instanceof Number) out.add(Integer.valueOf(((Number) k).intValue()));
                    else if (k != null) return null;
                }
                return out;
            }
            return out;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Numeric containers are intersected with the known ids unless none are given; for example,
     * {1, 5, 99} with known ids {1, 5, 7} gives {1, 5}. Other containers are read as form objects,
     * and their ids are extracted one by one.
     */
    private static Set<Integer> dbca_extractFormIdsAllowEmpty(Object v, Set<Integer> knownFormIds) {
        if (v == null) return null;

        Set<Integer> ints = dbca_toIntSetAllowEmpty(v);
        if (ints != null) {
            if (knownFormIds == null || knownFormIds.isEmpty()) return ints;
            HashSet<Integer> inter = new HashSet<Integer>();
            for (Integer i : ints) {
                if (i == null) continue;
                if (knownFormIds.contains(i)) inter.add(i);
            }
            return inter;
        }

        // Maps and Collections reach this point when they hold non-numeric entries, such as form
        // objects, or if the numeric pass above threw. Object arrays of form objects land here too.
        try {
            java.util.Collection<?> c = null;
            if (v instanceof Map<?, ?>) {
                c = ((Map<?, ?>) v).values();
            } else if (v instanceof java.util.Collection<?>) {
                c = (java.util.Collection<?>) v;
            } else if (v instanceof Object[]) {
                Object[] a = (Object[]) v;
                ArrayList<Object> tmp = new ArrayList<Object>(a.length);
                for (int i = 0; i < a.length; i++) tmp.add(a[i]);
                c = tmp;
            }
            // Values that are not a Map, Collection or Object array give null.
            if (c == null) return null;
            HashSet<Integer> out = new HashSet<Integer>();
            for (Object o : c) {
                if (o == null) continue;
                int id = dbca_intMethodOrField(o, new String[]{"getId", "getID", "getFormId", "getFormID"},
                    new String[]{"id", "ID", "formId", "formID"});
                // Forms with ids of zero or less, or with ids absent from the known set, are
                // skipped. The result can be an empty non-null set, which callers take as a found
                // but empty ownership list.
                if (id <= 0) continue;
                if (knownFormIds != null && !knownFormIds.isEmpty() && !knownFormIds.contains(id)) continue;
                out.add(Integer.valueOf(id));
            }
            return out;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
