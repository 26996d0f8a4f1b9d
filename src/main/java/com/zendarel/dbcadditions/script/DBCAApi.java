/*
 * Exposes scripting entry points that pass DBCAdditions absorption, health, form and race data
 * across a script boundary, and holds no state of its own. Each absorption method hands its
 * arguments straight to DBCAAbsorptionAPI and returns its result. Each health method first turns
 * the script argument into an entity with unwrapLiving, then takes either the BigInteger StoryLife
 * path or a fallback that writes the max-health attribute and three NBT keys. The getters,
 * NewMaxHealthLong and the Regenerate methods read those same keys back. Most failures come back
 * to the script as false or null rather than as exceptions, while the getters build LinkedHashMap
 * snapshots from the form and race registries.
 */
package com.zendarel.dbcadditions.script;

import com.zendarel.dbcadditions.api.DBCAAbsorptionAPI;
import com.zendarel.dbcadditions.data.forms.DBCAForm;
import com.zendarel.dbcadditions.data.forms.DBCAForms;
import com.zendarel.dbcadditions.data.races.DBCARace;
import com.zendarel.dbcadditions.data.races.DBCARaces;
import com.zendarel.dbcadditions.integration.customnpcs.DBCAStoryLife;
import com.zendarel.dbcadditions.integration.customnpcs.DBCAStoryLifeMath;
import com.zendarel.dbcadditions.utils.AttributeUtils;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;

/**
 * DBCAdditions scripting API. Huge values cross the script boundary as {@code String} or
 * {@code long}.
 */
public final class DBCAApi {
    /**
     * Amounts and results stay strings in both directions, so values beyond long or double range
     * reach DBCAAbsorptionAPI without any conversion in this class.
     */
    public String getAbsorptionEnergy(Object player) {
        return DBCAAbsorptionAPI.getEnergy(player);
    }

    public String setAbsorptionEnergy(Object player, String amount) {
        return DBCAAbsorptionAPI.setEnergy(player, amount);
    }

    public String addAbsorptionEnergy(Object player, String amount) {
        return DBCAAbsorptionAPI.addEnergy(player, amount);
    }

    /**
     * Energy and level are passed as strings, and the boolean result is whatever
     * DBCAAbsorptionAPI.setFormRequirement reports for this form id.
     */
    public boolean setEvolutionRequirement(int formId, String energy, String level) {
        return DBCAAbsorptionAPI.setFormRequirement(formId, energy, level);
    }

    public Map<String, String> getEvolutionRequirement(int formId) {
        return DBCAAbsorptionAPI.getFormRequirement(formId);
    }

    public boolean isEvolutionUnlocked(Object player, int formId) {
        return DBCAAbsorptionAPI.isFormUnlocked(player, formId);
    }

    public void setEvolutionUnlocked(Object player, int formId, boolean unlocked) {
        DBCAAbsorptionAPI.setFormUnlocked(player, formId, unlocked);
    }

    public void setAbsorptionTpMultiplier(Object player, String multiplier) {
        DBCAAbsorptionAPI.setTpMultiplier(player, multiplier);
    }

    /**
     * Each of the four multipliers is forwarded as the raw script string; parsing and validation
     * happen in DBCAAbsorptionAPI.
     */
    public void setAbsorptionRewardMultipliers(Object player, String tp, String energy, String body, String ki) {
        DBCAAbsorptionAPI.setRewardMultipliers(player, tp, energy, body, ki);
    }

    public void setGlobalAbsorptionRewardMultipliers(String tp, String energy, String body, String ki) {
        DBCAAbsorptionAPI.setGlobalRewardMultipliers(tp, energy, body, ki);
    }

    public void clearAbsorptionRewardMultipliers(Object player) {
        DBCAAbsorptionAPI.clearRewardMultipliers(player);
    }

    public void setGlobalAbsorptionTpMultiplier(String multiplier) {
        DBCAAbsorptionAPI.setGlobalTpMultiplier(multiplier);
    }

    public void setNextAbsorptionReward(Object player, String amount) {
        DBCAAbsorptionAPI.setNextAbsorptionReward(player, amount);
    }

    public void setNextAbsorptionTPReward(Object player, String amount) {
        DBCAAbsorptionAPI.setNextAbsorptionTPReward(player, amount);
    }

    // -------------------------------------------------------------------------------------
    // StoryLife / NewHealth
    //
    // CustomNPCs and StoryLife-managed entities use the managed health model; everything
    // else uses the vanilla max-health attribute plus values stored in the entity NBT.
    // -------------------------------------------------------------------------------------

    /**
     * Sets the maximum HP and lowers current HP down to it if needed. value: e.g. "1.797e308"
     * or "12.5M". The raw string and the parsed double are stored in the entity NBT.
     */
    public boolean NewMaxHealth(Object target, String value) {
        // A null result covers a null argument, a plain object without a public getMCEntity
        // method, and a wrapper whose entity is not living; all of them end as false.
        EntityLivingBase living = unwrapLiving(target);
        if (living == null) {
            return false;
        }

        // CustomNPCs and managed entities take the managed path here, as the getters below do for
        // managed ones. No NBT keys are written for these entities.
        if (DBCAStoryLife.isCustomNpc(living) || DBCAStoryLife.isManaged(living)) {
            // Parsing and the store share one try, so an empty, zero, negative or malformed value
            // from parsePositive yields false and leaves the managed maximum unchanged.
            try {
                DBCAStoryLife.setMaximum(living, DBCAStoryLife.parsePositive(value), false);
                return true;
            } catch (Throwable ignored) {
                return false;
            }
        }

        double max;
        try {
            // The fallback accepts suffixed forms, for example "12.5M" parses to 12500000.0; a
            // parse failure returns false before anything on the entity is touched.
            max = parseHugeNumberToDouble(value);
        } catch (Throwable ignored) {
            return false;
        }
        // Zero, negative and infinite maxima are refused here because the attribute and the NBT
        // double must both hold a usable positive value.
        if (max <= 0.0 || Double.isInfinite(max)) {
            return false;
        }

        IAttributeInstance attr = living.func_110148_a(SharedMonsterAttributes.field_111267_a);
        if (attr == null) {
            return false;
        }
        // The attribute is written before current health is compared, so the lowering step below
        // sees the new cap.
        AttributeUtils.setBaseValueNoClamp(attr, max);

        float cur = living.func_110143_aJ();
        float fmax = (float) max;
        // Health is only ever lowered, never raised: with 80 current and a new max of 50 it
        // becomes 50, while with 30 current and a max of 50 it stays 30.
        if (cur > fmax) {
            living.func_70606_j(fmax);
        }

        // The NBT write is best effort; an exception here is swallowed and the method still
        // returns true, because the attribute has already changed.
        try {
            NBTTagCompound tag = living.getEntityData();
            if (tag != null) {
                // A null value is stored as an empty string, so a string key is always present
                // afterwards for GetNewMaxHealth to return.
                tag.func_74778_a("DBCA_NewMaxHealth", value == null ? "" : value);
                tag.func_74780_a("DBCA_NewMaxHealthD", max);
                // resolveStoredOrCurrentMaxHealth checks the long key before the double and the
                // string, so what this line does to it decides whether a long left by an earlier
                // NewMaxHealthLong still wins.
                tag.func_82580_o("DBCA_NewMaxHealthL");
            }
        } catch (Throwable ignored) {}
        return true;
    }

    /**
     * Sets the maximum HP from a long.
     */
    public boolean NewMaxHealthLong(Object target, long value) {
        EntityLivingBase living = unwrapLiving(target);
        if (living == null) {
            return false;
        }
        // Zero and negative longs are refused before either path runs, matching the positive-only
        // rule of the string variant.
        if (value <= 0L) {
            return false;
        }

        if (DBCAStoryLife.isCustomNpc(living) || DBCAStoryLife.isManaged(living)) {
            // Unlike NewMaxHealth, this call is not wrapped in a try, so an exception from
            // setMaximum reaches the script caller.
            DBCAStoryLife.setMaximum(living, BigInteger.valueOf(value), false);
            return true;
        }

        // The widening to double can lose precision above 2^53; Long.MAX_VALUE becomes
        // 9.223372036854776E18 in the attribute and the double key, while the long key keeps the
        // exact value.
        double max = value;
        if (max <= 0.0 || Double.isInfinite(max)) {
            return false;
        }

        IAttributeInstance attr = living.func_110148_a(SharedMonsterAttributes.field_111267_a);
        if (attr == null) {
            return false;
        }
        AttributeUtils.setBaseValueNoClamp(attr, max);

        float cur = living.func_110143_aJ();
        float fmax = (float) max;
        if (cur > fmax) {
            living.func_70606_j(fmax);
        }

        // All three keys are written, so each getter and the resolve chain find a value no matter
        // which key they read first.
        try {
            NBTTagCompound tag = living.getEntityData();
            if (tag != null) {
                tag.func_74772_a("DBCA_NewMaxHealthL", value);
                tag.func_74780_a("DBCA_NewMaxHealthD", max);
                tag.func_74778_a("DBCA_NewMaxHealth", Long.toString(value));
            }
        } catch (Throwable ignored) {}
        return true;
    }

    /** Returns the managed maximum HP, or the stored NewMaxHealth string, or null. */
    public String GetNewMaxHealth(Object target) {
        // Managed entities never consult NBT here, so a value stored earlier by the attribute path
        // is hidden once the entity becomes managed.
        EntityLivingBase living = unwrapLiving(target);
        if (living == null) {
            return null;
        }

        if (DBCAStoryLife.isManaged(living)) {
            // Radix 10 gives a plain digit string with no exponent, so the full BigInteger reaches
            // the script without rounding.
            return DBCAStoryLife.getMaximum(living).toString(10);
        }

        try {
            NBTTagCompound tag = living.getEntityData();
            // The key check keeps an entity with no stored string returning null rather than an
            // empty string.
            if (tag == null || !tag.func_74764_b("DBCA_NewMaxHealth")) {
                return null;
            }
            return tag.func_74779_i("DBCA_NewMaxHealth");
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns the maximum HP as a long. A managed maximum bigger than a long yields
     * Long.MAX_VALUE; otherwise the stored long value is returned, or null.
     */
    public Long GetNewMaxHealthLong(Object target) {
        EntityLivingBase living = unwrapLiving(target);
        if (living == null) {
            return null;
        }

        if (DBCAStoryLife.isManaged(living)) {
            BigInteger maximum = DBCAStoryLife.getMaximum(living);
            // Saturates rather than wrapping: a maximum of 10^20 returns Long.MAX_VALUE, while
            // 5000 returns 5000.
            return (maximum.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0) ? Long.MAX_VALUE : maximum.longValue();
        }

        try {
            NBTTagCompound tag = living.getEntityData();
            // Only the long key is read, so a maximum set only through NewMaxHealth has no long to
            // report and gives null.
            if (tag == null || !tag.func_74764_b("DBCA_NewMaxHealthL")) {
                return null;
            }
            return tag.func_74763_f("DBCA_NewMaxHealthL");
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Sets the managed current health; returns false for unmanaged targets. */
    public boolean SetNewHealth(Object target, String value) {
        EntityLivingBase living = unwrapLiving(target);
        // Current health is only tracked for managed entities; unmanaged targets get false without
        // any change.
        if (living == null || !DBCAStoryLife.isManaged(living)) {
            return false;
        }
        try {
            // parseNonNegative lets zero through, unlike the positive-only parse used for maxima
            // and damage.
            DBCAStoryLife.setCurrent(living, DBCAStoryLife.parseNonNegative(value));
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Returns the managed current health as a decimal string, or null. */
    public String GetNewHealth(Object target) {
        EntityLivingBase living = unwrapLiving(target);
        // Null here tells the script the target is missing or unmanaged, which it cannot tell from
        // a health of zero.
        if (living == null || !DBCAStoryLife.isManaged(living)) {
            return null;
        }
        return DBCAStoryLife.getCurrent(living).toString(10);
    }

    /** Applies generic damage to the managed current health; returns false for unmanaged targets. */
    public boolean DamageNewHealth(Object target, String amount) {
        EntityLivingBase living = unwrapLiving(target);
        if (living == null || !DBCAStoryLife.isManaged(living)) {
            return false;
        }
        try {
            // Damage is applied with a fixed DamageSource constant, and the boolean result comes
            // from DBCAStoryLife.damage itself, so it can be false even for a managed target.
            return DBCAStoryLife.damage(living, DamageSource.field_76377_j, DBCAStoryLife.parsePositive(amount));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Restores current health to the resolved maximum.
     */
    public boolean RegenerateNewHealth(Object target) {
        EntityLivingBase living = unwrapLiving(target);
        if (living == null) {
            return false;
        }

        if (DBCAStoryLife.isManaged(living)) {
            // The managed maximum is copied into current health as an exact BigInteger with no
            // conversion.
            DBCAStoryLife.setCurrent(living, DBCAStoryLife.getMaximum(living));
            return true;
        }

        // This resolve returns NaN when no stored key or attribute gives a positive finite value,
        // and the NaN check below turns that into false.
        double max = resolveStoredOrCurrentMaxHealth(living);
        if (max <= 0.0 || Double.isInfinite(max) || Double.isNaN(max)) {
            return false;
        }
        try {
            living.func_70606_j((float) max);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }


    /**
     * Regenerates health to a percentage of the resolved maximum.
     *
     * @param percent 100.0 = full heal, 50.0 = half, 67.0 = 67%, 0.0 = 0/death.
     *
     * <p>Managed targets use an arbitrary-precision calculation. Other mobs use the resolved
     * max-health value and set the resulting amount on Minecraft's health field.</p>
     */
    public boolean RegenerateNewHealthPercent(Object target, double percent) {
        EntityLivingBase living = unwrapLiving(target);
        if (living == null) {
            return false;
        }
        // NaN and infinite inputs are refused before clamping, because comparisons with NaN are
        // all false and would pass both clamps.
        if (Double.isNaN(percent) || Double.isInfinite(percent)) {
            return false;
        }
        // Out-of-range percents are clamped rather than refused: 150 becomes 100 and -5 becomes 0,
        // both returning true.
        if (percent < 0.0) {
            percent = 0.0;
        }
        if (percent > 100.0) {
            percent = 100.0;
        }

        if (DBCAStoryLife.isManaged(living)) {
            BigInteger maximum = DBCAStoryLife.getMaximum(living);
            // The percent goes in as a BigDecimal so the fraction is applied to the exact
            // BigInteger maximum without double rounding of the maximum.
            BigInteger current = DBCAStoryLifeMath.percent(maximum, BigDecimal.valueOf(percent));
            DBCAStoryLife.setCurrent(living, current);
            return true;
        }

        double max = resolveStoredOrCurrentMaxHealth(living);
        if (max <= 0.0 || Double.isInfinite(max) || Double.isNaN(max)) {
            return false;
        }
        // Worked example: a resolved max of 2000 and a percent of 67 give 2000 * 0.67 = 1340.0,
        // which is then written as a float.
        double value = (max * (percent / 100.0));
        // With percent already in 0..100, these bounds only guard the product; they keep the value
        // inside 0..max.
        if (value < 0.0) {
            value = 0.0;
        }
        if (value > max) {
            value = max;
        }
        try {
            living.func_70606_j((float) value);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // -------------------------------------------------------------------------------------
    // Getters
    // -------------------------------------------------------------------------------------

    /**
     * A plain snapshot of the player's DBCAdditions state as a Map of ids, strings and
     * nested maps.
     */
    public Map<String, Object> getPlayer(Object player) {
        EntityPlayer p = unwrapPlayer(player);
        if (p == null) {
            return null;
        }

        int formId = -1;
        try {
            // The form id is read from the nested PlayerPersisted, then DBCAData, then DBCAForm
            // compounds; any exception along that path leaves formId at -1 so the fallback below
            // runs.
            NBTTagCompound persisted = p.getEntityData().func_74775_l("PlayerPersisted");
            if (persisted != null && persisted.func_74764_b("DBCAData")) {
                NBTTagCompound dbca = persisted.func_74775_l("DBCAData");
                if (dbca != null && dbca.func_74764_b("DBCAForm")) {
                    formId = dbca.func_74762_e("DBCAForm");
                }
            }
        } catch (Throwable ignored) {
        }
        if (formId < 0) {
            // Negative bytes map to -1 instead of being unmasked, so 0x85 gives -1 rather than
            // 133; non-negative bytes keep their value.
            byte formByte = DataUtils.getDBCAState(p);
            formId = formByte < 0 ? -1 : formByte & 0xFF;
        }

        byte raceByte = DataUtils.getDBCARace(p);
        int raceId = raceByte < 0 ? -1 : raceByte & 0xFF;

        // Insertion order is kept, so scripts iterating the map see the keys in the order written
        // here.
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("name", p.func_70005_c_());
        out.put("formId", formId);
        out.put("raceId", raceId);
        out.put("isInNpcdbcForm", DataUtils.isInNPCDBCForm(p));
        out.put("skills", DataUtils.getDBCASkills(p));
        out.put("formMasteries", DataUtils.getDBCAFormMasteries(p));

        // An id of 0 or -1 finds no form, so the "form" and "race" keys are simply absent rather
        // than mapped to null.
        DBCAForm form = getFormInternal(formId);
        if (form != null) {
            out.put("form", toFormMap(form));
        }
        DBCARace race = getRaceInternal(raceId);
        if (race != null) {
            out.put("race", toRaceMap(race));
        }
        return out;
    }

    /** All the data the mod knows about a form, or {@code null} if no form has that id. */
    public Map<String, Object> getForm(int id) {
        DBCAForm form = getFormInternal(id);
        // A null result from the lookup becomes null for the script instead of an empty map.
        return form == null ? null : toFormMap(form);
    }

    /** All the data the mod knows about a form, looked up by name. */
    public Map<String, Object> getForm(String name) {
        // The null check also protects getFormInternal(String), whose fallback scan calls
        // name.equals and would throw on null.
        if (name == null) {
            return null;
        }
        DBCAForm form = getFormInternal(name);
        return form == null ? null : toFormMap(form);
    }

    /** Every form DBCAdditions knows about as it currently stands. */
    public List<Map<String, Object>> getForms() {
        Collection<DBCAForm> forms = formsSource();
        // The capacity matches the source size; null entries are skipped, so the list can end up
        // shorter than the source.
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(forms.size());
        for (DBCAForm f : forms) {
            if (f == null) {
                continue;
            }
            out.add(toFormMap(f));
        }
        return out;
    }

    /** All the data the mod knows about a race, or {@code null} if no race has that id. */
    public Map<String, Object> getRace(int id) {
        DBCARace race = getRaceInternal(id);
        return race == null ? null : toRaceMap(race);
    }

    /** Every race DBCAdditions knows about as it currently stands. */
    public List<Map<String, Object>> getRaces() {
        Collection<DBCARace> races = racesSource();
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(races.size());
        for (DBCARace r : races) {
            if (r == null) {
                continue;
            }
            out.add(toRaceMap(r));
        }
        return out;
    }

    // =====================================================================================
    // Source selection / lookup
    // =====================================================================================

    /**
     * The form list behind {@link #getForms()}: {@code FORMS} when it is populated, otherwise
     * {@code HOST_FORMS}.
     */
    private static Collection<DBCAForm> formsSource() {
        // A null or empty FORMS falls back to HOST_FORMS, so scripts still get form data while the
        // primary list is unpopulated.
        if (DBCAForms.FORMS != null && !DBCAForms.FORMS.isEmpty()) {
            return DBCAForms.FORMS;
        }
        return DBCAForms.HOST_FORMS;
    }

    /** Race analogue of {@link #formsSource()}, over {@code RACES} / {@code HOST_RACES}. */
    private static Collection<DBCARace> racesSource() {
        // Same rule as formsSource: RACES wins only when it is non-null and non-empty.
        if (DBCARaces.RACES != null && !DBCARaces.RACES.isEmpty()) {
            return DBCARaces.RACES;
        }
        return DBCARaces.HOST_RACES;
    }

    /**
     * Form lookup by id with a fallback scan of {@code HOST_FORMS}. Non-positive ids never
     * match.
     */
    private static DBCAForm getFormInternal(int id) {
        if (id <= 0) {
            return null;
        }
        // The registry lookup runs first; HOST_FORMS is only scanned when it misses, so a registry
        // form shadows a host form with the same id.
        DBCAForm form = DBCAForms.getForm(id);
        if (form != null) {
            return form;
        }
        for (DBCAForm f : DBCAForms.HOST_FORMS) {
            if (f != null && f.getID() == id) {
                return f;
            }
        }
        return null;
    }

    /**
     * Form lookup by name with a case-sensitive fallback scan of {@code HOST_FORMS}.
     */
    private static DBCAForm getFormInternal(String name) {
        // The name must be non-null; getForm(String) checks this before calling.
        DBCAForm form = DBCAForms.getForm(name);
        if (form != null) {
            return form;
        }
        for (DBCAForm f : DBCAForms.HOST_FORMS) {
            // The match uses equals, so "Super" and "super" are different names in this scan.
            if (f != null && name.equals(f.getName())) {
                return f;
            }
        }
        return null;
    }

    /**
     * Id-validated race lookup: non-positive and {@code > 255} ids never match (the byte cast
     * would otherwise alias them onto a real race).
     */
    private static DBCARace getRaceInternal(int id) {
        if (id <= 0 || id > 255) {
            return null;
        }
        // The cast is exact only because the range check above limits id to 1..255; ids from 128
        // to 255 become negative bytes but keep their bit pattern.
        byte b = (byte) id;
        DBCARace race = DBCARaces.getRace(b);
        if (race != null) {
            return race;
        }
        for (DBCARace r : DBCARaces.HOST_RACES) {
            // The comparison is done on bytes so it matches the same encoding the cast above
            // produced.
            if (r != null && r.ID == b) {
                return r;
            }
        }
        return null;
    }

    // -------------------------------------------------------------------------------------
    // Snapshot maps
    // -------------------------------------------------------------------------------------

    private static Map<String, Object> toRaceMap(DBCARace r) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        // Masking with 0xFF reports the byte id as unsigned, so a stored byte of -1 appears as 255
        // to scripts.
        out.put("id", r.ID & 0xFF);
        out.put("name", r.getName());
        out.put("hairType", r.getHairType());
        out.put("baseMultiplier", r.getBaseMultiplier());
        out.put("tpCosts", r.getTPCosts());
        out.put("mindCosts", r.getMindCosts());
        out.put("skinLimits", r.getSkinLimits());
        out.put("colorPresetLimit", r.getColorPresetLimit());
        out.put("ultimateFormColors", r.getUltimateFormColors());
        out.put("colorMinRacial", r.getColorMinRacial());
        // MaxRacial is masked the same way as the id so scripts see 0..255 rather than a signed
        // byte.
        out.put("maxRacial", r.MaxRacial & 0xFF);
        return out;
    }

    private static Map<String, Object> toFormMap(DBCAForm f) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("id", f.getID());
        out.put("name", f.getName());
        out.put("displayName", f.DisplayName);
        out.put("multiplier", f.getMultiplierExact());
        out.put("enabled", f.isEnabled());
        out.put("berserk", f.IsBerserk());
        out.put("bodyType", f.getBodyType());
        out.put("stateRender", f.getStateRender());
        // Float getters are widened to double so these numeric entries all reach scripts as
        // doubles.
        out.put("kiDrain", (double) f.getKiDrain());
        out.put("healthDrain", (double) f.getHealthDrain());
        out.put("healthDrainKaio", (double) f.getHealthDrainKaio());
        out.put("kaiokenStackable", f.canStackWithKaioken());
        out.put("bulkMultiplier", (double) f.getBulkMultiplier());
        out.put("sizeMultiplier", (double) f.getSizeMultiplier());
        // Colors are read with both boolean flags false, so the map holds one fixed variant of
        // each color.
        out.put("barColor", f.getBarColor(false, false));
        out.put("kiColor", f.getKiColor(false, false));
        out.put("hairColor", f.getHairColor(false, false));
        out.put("eyeColor", f.getEyeColor(false, false));
        DBCAForm next = f.getNextForm();
        // Next-form keys are only added when a next form exists; scripts should test for the key
        // rather than for null.
        if (next != null) {
            out.put("nextFormId", next.getID());
            out.put("nextFormName", next.getName());
        }
        return out;
    }

    // -------------------------------------------------------------------------------------
    // Entity unwrapping
    // -------------------------------------------------------------------------------------

    /** Returns the {@link EntityPlayer} itself or the one behind a script wrapper's {@code getMCEntity()}. */
    private static EntityPlayer unwrapPlayer(Object player) {
        if (player == null) {
            return null;
        }
        if (player instanceof EntityPlayer) {
            return (EntityPlayer) player;
        }
        try {
            // getMethod finds only public methods, inherited ones included; a wrapper without a
            // public no-argument getMCEntity throws, and that is caught as null.
            Method m = player.getClass().getMethod("getMCEntity");
            Object mc = m.invoke(player);
            return mc instanceof EntityPlayer ? (EntityPlayer) mc : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Same unwrapping rule as unwrapPlayer but accepts any living entity, so every health method
     * works on mobs as well as players.
     */
    private static EntityLivingBase unwrapLiving(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof EntityLivingBase) {
            return (EntityLivingBase) obj;
        }
        try {
            Method m = obj.getClass().getMethod("getMCEntity");
            Object mc = m.invoke(obj);
            return mc instanceof EntityLivingBase ? (EntityLivingBase) mc : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Stored long, then stored double, then stored string, then the attribute's base value. */
    private static double resolveStoredOrCurrentMaxHealth(EntityLivingBase living) {
        // Starting from NaN makes each !(max > 0.0) test true until some source gives a positive
        // value, since NaN fails every comparison.
        double max = Double.NaN;
        if (living != null) {
            try {
                NBTTagCompound tag = living.getEntityData();
                if (tag != null) {
                    if (tag.func_74764_b("DBCA_NewMaxHealthL")) {
                        max = tag.func_74763_f("DBCA_NewMaxHealthL");
                    }
                    // A long key holding zero or a negative value does not stop the chain; the
                    // double key is tried next.
                    if (!(max > 0.0) && tag.func_74764_b("DBCA_NewMaxHealthD")) {
                        max = tag.func_74769_h("DBCA_NewMaxHealthD");
                    }
                    if (!(max > 0.0) && tag.func_74764_b("DBCA_NewMaxHealth")) {
                        // A stored string that fails to parse throws, and the catch below skips
                        // the remaining NBT checks, leaving max unchanged for the attribute
                        // fallback.
                        max = parseHugeNumberToDouble(tag.func_74779_i("DBCA_NewMaxHealth"));
                    }
                }
            } catch (Throwable ignored) {}
            // The attribute's base value is read only when no stored key produced a positive
            // number.
            if (!(max > 0.0)) {
                try {
                    IAttributeInstance attr = living.func_110148_a(SharedMonsterAttributes.field_111267_a);
                    if (attr != null) {
                        max = attr.func_111125_b();
                    }
                } catch (Throwable ignored) {}
            }
        }
        // Any zero, negative, infinite or NaN result collapses to NaN, so callers only need one
        // invalid value to check.
        return max > 0.0 && !Double.isInfinite(max) && !Double.isNaN(max) ? max : Double.NaN;
    }

    /**
     * Parses numbers with an optional K/M/B/T suffix (case-insensitive); underscores and
     * commas are ignored.
     */
    public static double parseHugeNumberToDouble(String raw) {
        if (raw == null) {
            throw new IllegalArgumentException("null");
        }
        String s = raw.trim();
        if (s.isEmpty()) {
            throw new IllegalArgumentException("empty");
        }
        // Separators are stripped before the suffix is checked, so "1_250.5k" becomes "1250.5k"
        // and then 1250.5 * 1000 = 1250500.0.
        s = s.replace("_", "").replace(",", "");
        long mul = 1L;
        char last = s.charAt(s.length() - 1);
        switch (last) {
            case 'B':
            case 'b':
                mul = 1000000000L;
                // The trim after removing the suffix lets "12.5 M" parse the same as "12.5M".
                s = s.substring(0, s.length() - 1).trim();
                break;
            case 'K':
            case 'k':
                mul = 1000L;
                s = s.substring(0, s.length() - 1).trim();
                break;
            case 'M':
            case 'm':
                mul = 1000000L;
                s = s.substring(0, s.length() - 1).trim();
                break;
            case 'T':
            case 't':
                mul = 1000000000000L;
                s = s.substring(0, s.length() - 1).trim();
                break;
            default:
                break;
        }
        // A lone suffix such as "K" leaves nothing to parse and is refused here instead of failing
        // inside parseDouble.
        if (s.isEmpty()) {
            throw new IllegalArgumentException("no number");
        }
        // The multiplier can push a finite number to infinity, for example "1.797e308K", and the
        // overflow check below turns that into an exception.
        double d = Double.parseDouble(s) * mul;
        // Inputs such as "NaN" or "Infinity" are accepted by parseDouble and then refused here as
        // well.
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            throw new IllegalArgumentException("overflow");
        }
        return d;
    }
}
