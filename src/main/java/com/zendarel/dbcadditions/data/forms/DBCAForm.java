/*
 * Holds one transformation's settings and converts them to and from NBT. Colours live in a flat
 * array with three variant entries per kind, at index kind times 3 plus variant; body colours live
 * in a 3 by 4 array with one row per variant. pick resolves a variant by taking divine, then
 * legendary, then normal, skipping any that are -1. Setters return this so calls can be chained;
 * the package-private ones serve other classes in this package. read rebuilds a form from write's
 * tag, using defaults for missing keys.
 */
package com.zendarel.dbcadditions.data.forms;

import com.zendarel.dbcadditions.data.forms.display.CustomAura;
import com.zendarel.dbcadditions.data.races.DBCACustomRaceProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/**
 * One DBCA transformation: multiplier, drains, Kaioken stacking, size, colours, aura and hair.
 * Colours hold -1 where the form keeps the player's own colour.
 */
public class DBCAForm {
    /**
     * Kind indices must stay below KINDS because each is multiplied by VARIANTS: HAIR (3) uses
     * entries 9, 10 and 11.
     */
    static final int BAR = 0;
    static final int KI = 1;
    static final int EYE = 2;
    static final int HAIR = 3;
    static final int FUR = 4;
    private static final int KINDS = 5;
    private static final int BODY_SLOTS = 4;
    /** Colour variants: 0 normal, 1 legendary, 2 divine. */
    private static final int VARIANTS = 3;

    private final int id;
    private final String name;
    /** Menu name; null falls back to the translated internal name. */
    public String DisplayName;
    private double multiplier;
    private boolean enabled = true;
    /**
     * Zero or a negative value means no next form; getNextForm looks up only positive ids.
     */
    private int nextForm = -1;
    /** Native JRMC state this form is drawn as, or -1. */
    private int stateRender = -1;
    private boolean berserk;
    private boolean eyeBrow = true;
    /** A NUL code means no colour prefix. */
    private char colorCode = '\0';
    /** Percent of max Ki per second; negative drains. */
    private float kiDrain;
    private float staminaDrain;
    private float healthDrain;
    /** Health drain while Kaioken is stacked; -1 follows healthDrain. */
    private float healthDrainKaio = -1.0f;
    private boolean kaiokenStackable = true;
    private float bulkMultiplier = 1.0f;
    private float sizeMultiplier = 1.0f;
    private String hairProfile = "";
    private String customHair = "";
    /**
     * KINDS times VARIANTS gives 15 entries, all -1 until set.
     */
    private final int[] colors = new int[KINDS * VARIANTS];
    private final int[][] bodyColors = new int[VARIANTS][];
    private final List<CustomAura> auras = new ArrayList<CustomAura>();

    public DBCAForm(int id, String name, double multiplier, int hairColor, int eyeColor, int auraColor) {
        this.id = id;
        this.name = name;
        this.multiplier = multiplier;
        // Filling with -1 makes every unset variant fall back to normal in pick.
        Arrays.fill(colors, -1);
        for (int i = 0; i < VARIANTS; i++) {
            // Each variant gets its own array, so the rows never alias one another.
            bodyColors[i] = new int[] {-1, -1, -1, -1};
        }
        // Only the normal variants are set here; legendary and divine stay -1 and fall back to
        // these.
        setColor(HAIR, hairColor, -1, -1);
        setColor(EYE, eyeColor, -1, -1);
        // The aura colour also tints the Ki bar.
        setColor(KI, auraColor, -1, -1);
        setColor(BAR, auraColor, -1, -1);
    }

    /** One above the highest form id registered on either side. */
    public static int nextAvailableId() {
        // Starting at 0 makes the first id 1 when no forms exist. HOST_FORMS is read without a
        // null check, while FORMS may be null.
        int max = 0;
        for (DBCAForm form : DBCAForms.HOST_FORMS) max = Math.max(max, form.getID());
        if (DBCAForms.FORMS != null) {
            for (DBCAForm form : DBCAForms.FORMS) max = Math.max(max, form.getID());
        }
        return max + 1;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public DBCAForm getNextForm() {
        return nextForm > 0 ? DBCAForms.getForm(nextForm) : null;
    }

    public float getMultiplier() {
        // The stored double is narrowed to a float.
        return (float) getMultiplierExact();
    }

    public double getMultiplierExact() {
        return multiplier;
    }

    public float getKiDrain() {
        return kiDrain;
    }

    public float getHealthDrain() {
        return healthDrain;
    }

    public float getHealthDrainKaio() {
        // Any negative value follows the plain drain: with -1 stored and a health drain of 2, the
        // result is 2.
        return healthDrainKaio < 0.0f ? healthDrain : healthDrainKaio;
    }

    public float getBulkMultiplier() {
        return bulkMultiplier;
    }

    public float getSizeMultiplier() {
        return sizeMultiplier;
    }

    public boolean canStackWithKaioken() {
        return kaiokenStackable;
    }

    public boolean IsBerserk() {
        return berserk;
    }

    public boolean hasEyeBrow() {
        return eyeBrow;
    }

    public DBCAFormMastery getMastery(EntityPlayer player) {
        return DBCAFormMastery.getFormMastery(player, id);
    }

    public int getBarColor(boolean legendary, boolean divine) {
        return color(BAR, legendary, divine);
    }

    public int getKiColor(boolean legendary, boolean divine) {
        return color(KI, legendary, divine);
    }

    public int getEyeColor(boolean legendary, boolean divine) {
        return color(EYE, legendary, divine);
    }

    public int getHairColor(boolean legendary, boolean divine) {
        return color(HAIR, legendary, divine);
    }

    public int getFurColor(boolean legendary, boolean divine) {
        return color(FUR, legendary, divine);
    }

    /** Body colours CM, C1, C2 and C3; each slot picks its variant on its own. */
    public int[] getBodyColors(boolean legendary, boolean divine) {
        int[] out = new int[BODY_SLOTS];
        for (int i = 0; i < BODY_SLOTS; i++) {
            // Each slot resolves on its own: if divine is asked for and only CM has a divine
            // value, CM takes it while C1 to C3 fall back to legendary or normal.
            out[i] = pick(bodyColors[0][i], bodyColors[1][i], bodyColors[2][i], legendary, divine);
        }
        return out;
    }

    public String getColorCode() {
        // The section sign is Minecraft's formatting prefix, and the code character follows it.
        return "\u00A7" + colorCode;
    }

    public String getHairProfile() {
        return hairProfile;
    }

    /** NPCDBC body type of a custom-race stage ("prefix" + stage), or "" for other forms. */
    public String getBodyType() {
        // Profiles are tried in the order allProfiles gives them, and the first whose stage range
        // holds the stage wins; a prefix "X" at stage 2 gives "X2".
        for (DBCACustomRaceProfile profile : DBCACustomRaceProfile.allProfiles()) {
            int stage = profile.formNameToStage(name);
            if (stage >= profile.stageMin && stage <= profile.stageMax) return profile.bodyTypePrefix + stage;
        }
        return "";
    }

    public int getStateRender() {
        return stateRender;
    }

    public DBCAForm setColorCode(char code) {
        this.colorCode = code;
        return this;
    }

    public DBCAForm setKiDrainPercentage(double percent) {
        this.kiDrain = (float) percent;
        return this;
    }

    public DBCAForm setStaminaDrain(double drain) {
        this.staminaDrain = (float) drain;
        return this;
    }

    public DBCAForm setHealthDrain(double drain) {
        this.healthDrain = (float) drain;
        return this;
    }

    public DBCAForm setKaiokenStackable(boolean stackable) {
        this.kaiokenStackable = stackable;
        return this;
    }

    public DBCAForm setBulkMultiplier(float bulk) {
        this.bulkMultiplier = bulk;
        return this;
    }

    public DBCAForm setSizeMultiplier(float size) {
        this.sizeMultiplier = size;
        return this;
    }

    /** The hair-studio share code. */
    public DBCAForm setHairProfile(String profile) {
        this.hairProfile = profile == null ? "" : profile;
        return this;
    }

    /** The renderable hair code taken from the profile. */
    public DBCAForm setCustomHair(String hairCode) {
        this.customHair = hairCode == null ? "" : hairCode;
        return this;
    }

    public DBCAForm addAura(CustomAura aura) {
        if (aura != null) auras.add(aura);
        return this;
    }

    DBCAForm setNextForm(int formId) {
        this.nextForm = formId;
        return this;
    }

    DBCAForm setStateRender(int state) {
        this.stateRender = state;
        return this;
    }

    DBCAForm setBerserk(boolean berserk) {
        this.berserk = berserk;
        return this;
    }

    DBCAForm setColor(int kind, int normal, int legendary, int divine) {
        // The three variants of a kind sit next to each other: setColor(EYE, ...) writes entries
        // 6, 7 and 8.
        colors[kind * VARIANTS] = normal;
        colors[kind * VARIANTS + 1] = legendary;
        colors[kind * VARIANTS + 2] = divine;
        return this;
    }

    private int color(int kind, boolean legendary, boolean divine) {
        return pick(colors[kind * VARIANTS], colors[kind * VARIANTS + 1],
                colors[kind * VARIANTS + 2], legendary, divine);
    }

    /** Divine wins over legendary; a variant of -1 falls back to the normal colour. */
    private static int pick(int normal, int legendary, int divine, boolean isLegendary, boolean isDivine) {
        // Examples: pick(5, 6, 7, true, false) gives 6, and pick(5, -1, 7, true, false) gives 5
        // because the legendary variant is unset.
        if (isDivine && divine != -1) return divine;
        if (isLegendary && legendary != -1) return legendary;
        return normal;
    }

    public NBTTagCompound write() {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74768_a("ID", id);
        tag.func_74778_a("Name", name == null ? "" : name);
        if (DisplayName != null) tag.func_74778_a("DisplayName", DisplayName);
        tag.func_74780_a("Multiplier", getMultiplierExact());
        tag.func_74757_a("Enabled", enabled);
        tag.func_74768_a("NextForm", nextForm);
        tag.func_74768_a("StateRender", stateRender);
        tag.func_74757_a("Berserk", berserk);
        tag.func_74757_a("EyeBrow", eyeBrow);
        // The char is widened to an int and cast back in read.
        tag.func_74768_a("ColorCode", colorCode);
        tag.func_74776_a("KiDrain", kiDrain);
        tag.func_74776_a("StaminaDrain", staminaDrain);
        tag.func_74776_a("HealthDrain", healthDrain);
        tag.func_74776_a("HealthDrainKaio", healthDrainKaio);
        tag.func_74757_a("KaiokenStackable", kaiokenStackable);
        tag.func_74776_a("BulkMultiplier", bulkMultiplier);
        tag.func_74776_a("SizeMultiplier", sizeMultiplier);
        tag.func_74778_a("HairProfile", hairProfile);
        tag.func_74778_a("CustomHair", customHair);
        // A copy is stored, so later colour changes do not reach the written tag.
        tag.func_74783_a("Colors", colors.clone());
        int[] flatBody = new int[VARIANTS * BODY_SLOTS];
        // Variant v fills positions v times 4 to v times 4 plus 3 of the flat array.
        for (int v = 0; v < VARIANTS; v++) System.arraycopy(bodyColors[v], 0, flatBody, v * BODY_SLOTS, BODY_SLOTS);
        tag.func_74783_a("BodyColors", flatBody);
        NBTTagList auraList = new NBTTagList();
        for (CustomAura aura : auras) auraList.func_74742_a(aura.write());
        tag.func_74782_a("Auras", auraList);
        return tag;
    }

    public static DBCAForm read(NBTTagCompound tag) {
        // Colours start as -1 and are replaced below by the stored arrays when their lengths fit.
        DBCAForm form = new DBCAForm(tag.func_74762_e("ID"), tag.func_74779_i("Name"),
                tag.func_74769_h("Multiplier"), -1, -1, -1);
        form.DisplayName = tag.func_74764_b("DisplayName") ? tag.func_74779_i("DisplayName") : null;
        // A missing key counts as true, which matches the field's default; eyeBrow and
        // kaiokenStackable are read the same way.
        form.enabled = !tag.func_74764_b("Enabled") || tag.func_74767_n("Enabled");
        // Presence is tested because an absent integer reads as 0, not the -1 default.
        form.nextForm = tag.func_74764_b("NextForm") ? tag.func_74762_e("NextForm") : -1;
        form.stateRender = tag.func_74764_b("StateRender") ? tag.func_74762_e("StateRender") : -1;
        form.berserk = tag.func_74767_n("Berserk");
        form.eyeBrow = !tag.func_74764_b("EyeBrow") || tag.func_74767_n("EyeBrow");
        form.colorCode = (char) tag.func_74762_e("ColorCode");
        form.kiDrain = tag.func_74760_g("KiDrain");
        form.staminaDrain = tag.func_74760_g("StaminaDrain");
        form.healthDrain = tag.func_74760_g("HealthDrain");
        // A missing key keeps -1, so getHealthDrainKaio goes on following healthDrain.
        form.healthDrainKaio = tag.func_74764_b("HealthDrainKaio") ? tag.func_74760_g("HealthDrainKaio") : -1.0f;
        form.kaiokenStackable = !tag.func_74764_b("KaiokenStackable") || tag.func_74767_n("KaiokenStackable");
        form.bulkMultiplier = tag.func_74764_b("BulkMultiplier") ? tag.func_74760_g("BulkMultiplier") : 1.0f;
        form.sizeMultiplier = tag.func_74764_b("SizeMultiplier") ? tag.func_74760_g("SizeMultiplier") : 1.0f;
        // A missing string reads as "", the field's default.
        form.hairProfile = tag.func_74779_i("HairProfile");
        form.customHair = tag.func_74779_i("CustomHair");
        // Arrays of another length (from another build) are ignored whole.
        int[] flatColors = tag.func_74759_k("Colors");
        // A length other than 15 leaves all colours at -1.
        if (flatColors.length == form.colors.length) {
            System.arraycopy(flatColors, 0, form.colors, 0, flatColors.length);
        }
        int[] flatBody = tag.func_74759_k("BodyColors");
        if (flatBody.length == VARIANTS * BODY_SLOTS) {
            for (int v = 0; v < VARIANTS; v++) {
                // Each row becomes a new array of four.
                form.bodyColors[v] = Arrays.copyOfRange(flatBody, v * BODY_SLOTS, (v + 1) * BODY_SLOTS);
            }
        }
        NBTTagList auraList = tag.func_150295_c("Auras", 10);
        // Auras are appended to the empty list made by the constructor, so each stored aura
        // appears once.
        for (int i = 0; i < auraList.func_74745_c(); i++) form.auras.add(CustomAura.read(auraList.func_150305_b(i)));
        return form;
    }
}
