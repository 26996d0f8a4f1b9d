/*
 * Gathers a player's transformation state, race, release, status flags, skills and DBCA race, form
 * and mastery into one immutable value that attribute-grid formulas read. fromPlayer reads
 * everything from the "pres" NBT compound. fromLegacyCall takes values the caller has already
 * pulled out and only adds the DBCA fields and the two fingerprints. withRelease and
 * withTransformation copy the snapshot with a few fields swapped and both stored fingerprints
 * kept. fingerprint() folds every field into one long, so a change in any input, or in the live
 * sources hashed when the context was built, will almost surely change the result.
 */
package com.zendarel.dbcadditions.stats;

import RalveNor.JRMCore.ComJrmcaBonus;
import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.attributes.DBCAAttribute;
import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.data.DBCAPlayer;
import com.zendarel.dbcadditions.data.ability.DBCAMindUnleashed;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcFormMultiplierBridge;
import com.zendarel.dbcadditions.utils.DBCARelease;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.math.BigInteger;
import java.util.Arrays;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/** Immutable input snapshot for DBCA attribute-grid formulas. */
public final class DBCAAttributeContext {
    public final int state, state2, race, release, arcosianReserve, powerType, dbcaRaceId, dbcaFormId;
    public final boolean legendary, majin, kaioken, mystic, ultraInstinct, godOfDestruction, fused;
    public final String racialSkill, majinAbsorption, dbcaMasteryData;
    public final String[] skills;
    public final long npcdbcFormFingerprint;
    public final long liveSourceFingerprint;

    /**
     * Null strings become "" and a null skills array becomes a zero-length one. The skills array
     * is cloned, so later edits to the caller's array don't reach this snapshot.
     */
    public DBCAAttributeContext(int state, int state2, int race, String racialSkill, int release,
        int arcosianReserve, boolean legendary, boolean majin, boolean kaioken, boolean mystic,
        boolean ultraInstinct, boolean godOfDestruction, int powerType, String[] skills,
        boolean fused, String majinAbsorption, int dbcaRaceId, int dbcaFormId,
        String dbcaMasteryData, long npcdbcFormFingerprint, long liveSourceFingerprint) {
        this.state = state; this.state2 = state2; this.race = race;
        this.racialSkill = racialSkill == null ? "" : racialSkill;
        this.release = release; this.arcosianReserve = arcosianReserve;
        this.legendary = legendary; this.majin = majin; this.kaioken = kaioken;
        this.mystic = mystic; this.ultraInstinct = ultraInstinct;
        this.godOfDestruction = godOfDestruction; this.powerType = powerType;
        this.skills = skills == null ? new String[0] : skills.clone();
        this.fused = fused; this.majinAbsorption = majinAbsorption == null ? "" : majinAbsorption;
        this.dbcaRaceId = dbcaRaceId; this.dbcaFormId = dbcaFormId;
        this.dbcaMasteryData = dbcaMasteryData == null ? "" : dbcaMasteryData;
        this.npcdbcFormFingerprint = npcdbcFormFingerprint;
        this.liveSourceFingerprint = liveSourceFingerprint;
    }

    /**
     * The DBCA race defaults to -1, the form to 0 and the mastery to "". If any lookup throws,
     * whatever was assigned before the throw is kept. The live fingerprint hashes the caller's
     * race but rereads the "pres" NBT itself.
     */
    public static DBCAAttributeContext fromLegacyCall(EntityPlayer player, int state, int state2,
        int race, String racialSkill, int release, int arcosianReserve, boolean legendary,
        boolean majin, boolean kaioken, boolean mystic, boolean ultraInstinct,
        boolean godOfDestruction, int powerType, String[] skills, boolean fused,
        String majinAbsorption) {
        int dbcaRace = -1, dbcaForm = 0; String dbcaMastery = "";
        try {
            dbcaRace = DataUtils.getDBCARace(player);
            DBCAPlayer dbca = DBCAPlayer.get(player);
            // A live state id of 0 or more wins over the stored DBAForm; a negative id falls back
            // to the stored form.
            if (dbca != null) { int live = DataUtils.getDBCAStateId(player); dbcaForm = live >= 0 ? live : dbca.DBAForm; dbcaMastery = dbca.formMasteries; }
        } catch (Throwable ignored) {}
        return new DBCAAttributeContext(state, state2, race, racialSkill, release, arcosianReserve,
            legendary, majin, kaioken, mystic, ultraInstinct, godOfDestruction, powerType, skills,
            fused, majinAbsorption, dbcaRace, dbcaForm, dbcaMastery,
            NpcdbcFormMultiplierBridge.activeFormFingerprint(player),
            liveSourceFingerprint(player, DataUtils.nbt(player, "pres"), race));
    }

    public static DBCAAttributeContext fromPlayer(EntityPlayer player) {
        // A null player gets fixed defaults: release 100, power type 1, DBCA race -1, and both
        // fingerprints 0.
        if (player == null) return new DBCAAttributeContext(0,0,0,"",100,0,
            false,false,false,false,false,false,1,new String[0],false,"", -1,0,"",0L,0L);
        NBTTagCompound nbt = DataUtils.nbt(player, "pres");
        // Tag type 99 accepts any numeric NBT type, so an int, short or byte tag all read; a
        // missing tag gives the default. Release comes from DBCARelease, not from NBT.
        int state=number(nbt,"jrmcState",0), state2=number(nbt,"jrmcState2",0),
            race=number(nbt,"jrmcRace",0), release=DBCARelease.getLiveRelease(player),
            arcRsrv=number(nbt,"jrmcArcRsrv",0), powerType=number(nbt,"jrmcPwrtyp",1);
        String racial=string(nbt,"jrmcSSltX",""), status=string(nbt,"jrmcStatusEff","");
        // The empty check matters because "".split(",") returns [""], which would count as one
        // blank skill.
        String skillText=string(nbt,"jrmcSSlts",""); String[] skills=skillText.isEmpty()?new String[0]:skillText.split(",");
        String majinAbs=string(nbt,"jrmcMajinAbsorptionData","0");
        // fused is set when either status 10 or status 11 is active.
        boolean legendary=status(status,14), majin=status(status,12), kaioken=status(status,5),
            mystic=status(status,13), ui=status(status,19), god=status(status,20),
            fused=status(status,10)||status(status,11);
        int dbcaRace=-1, dbcaForm=0; String dbcaMastery="";
        try {
            dbcaRace = DataUtils.getDBCARace(player);
            DBCAPlayer dbca = DBCAPlayer.get(player);
            if (dbca != null) { int live = DataUtils.getDBCAStateId(player); dbcaForm = live >= 0 ? live : dbca.DBAForm; dbcaMastery = dbca.formMasteries; }
        } catch (Throwable ignored) {}
        return new DBCAAttributeContext(state,state2,race,racial,release,arcRsrv,legendary,majin,kaioken,
            mystic,ui,god,powerType,skills,fused,majinAbs,dbcaRace,dbcaForm,dbcaMastery,
            NpcdbcFormMultiplierBridge.activeFormFingerprint(player),
            liveSourceFingerprint(player, nbt, race));
    }

    public DBCAAttributeContext withRelease(int newRelease) {
        return new DBCAAttributeContext(state,state2,race,racialSkill,newRelease,arcosianReserve,
            legendary,majin,kaioken,mystic,ultraInstinct,godOfDestruction,powerType,skills,fused,
            majinAbsorption,dbcaRaceId,dbcaFormId,dbcaMasteryData,npcdbcFormFingerprint,liveSourceFingerprint);
    }

    /**
     * Keeps the current mystic, ultra instinct and god-of-destruction flags and forwards to the
     * full overlay.
     */
    public DBCAAttributeContext withTransformation(int newState, int newState2, int newRace,
        int newPowerType, boolean newKaioken) {
        return withTransformation(newState, newState2, newRace, newPowerType, newKaioken,
            mystic, ultraInstinct, godOfDestruction);
    }

    /**
     * Transformation overlay: replaces state, race, power type and the transformation
     * flags; kaioken is also resolved for race 7 with power type 1 and state2 above zero.
     */
    public DBCAAttributeContext withTransformation(int newState, int newState2, int newRace,
        int newPowerType, boolean newKaioken, boolean newMystic,
        boolean newUltraInstinct, boolean newGodOfDestruction) {
        // Example: newRace 7, newPowerType 1 and newState2 2 turn kaioken on even when newKaioken
        // is false. With newState2 0, only newKaioken decides.
        boolean resolvedKaioken = newKaioken
            || (newRace == 7 && newPowerType == 1 && newState2 > 0);
        return new DBCAAttributeContext(newState,newState2,newRace,racialSkill,release,
            arcosianReserve,legendary,majin,resolvedKaioken,newMystic,
            newUltraInstinct,newGodOfDestruction,newPowerType,skills,fused,majinAbsorption,
            dbcaRaceId,dbcaFormId,dbcaMasteryData,npcdbcFormFingerprint,liveSourceFingerprint);
    }

    /**
     * The order of mix calls is part of the result, because xor-then-multiply is not commutative;
     * swapping two fields changes the hash. Booleans enter as 0 or 1, strings and the skills array
     * through their hashCode.
     */
    public long fingerprint() {
        long h = 1469598103934665603L;
        h=mix(h,state); h=mix(h,state2); h=mix(h,race); h=mix(h,release); h=mix(h,arcosianReserve);
        h=mix(h,powerType); h=mix(h,dbcaRaceId); h=mix(h,dbcaFormId);
        h=mix(h,legendary?1:0); h=mix(h,majin?1:0); h=mix(h,kaioken?1:0); h=mix(h,mystic?1:0);
        h=mix(h,ultraInstinct?1:0); h=mix(h,godOfDestruction?1:0); h=mix(h,fused?1:0);
        h=mix(h,racialSkill.hashCode()); h=mix(h,Arrays.hashCode(skills)); h=mix(h,majinAbsorption.hashCode()); h=mix(h,dbcaMasteryData.hashCode()); h=mix(h,npcdbcFormFingerprint); return mix(h,liveSourceFingerprint);
    }


    /**
     * Each source group sits in its own try, so a failure leaves that group out of the hash
     * instead of aborting. Tag values are hashed as their text, so any change to the class,
     * settings, mastery or attribute-bonus tags changes the result.
     */
    private static long liveSourceFingerprint(EntityPlayer player, NBTTagCompound nbt, int racial) {
        long h = 1469598103934665603L;
        try {
            BigInteger[] attrs = DBCAAttributes.getAll(player);
            for (BigInteger value : attrs) h = mix(h, value == null ? 0L : value.hashCode());
            h = mix(h, DBCAAttributes.getClassId(player).hashCode());
        } catch (Throwable ignored) {}
        try {
            h = mix(h, DataUtils.getDBCASkills(player).hashCode());
            h = mix(h, DBCAMindUnleashed.isActive(player) ? 1L : 0L);
        } catch (Throwable ignored) {}
        if (nbt != null) {
            h = mix(h, tagText(nbt, "jrmcClass").hashCode());
            h = mix(h, tagText(nbt, "jrmcSettings").hashCode());
            h = mix(h, tagText(nbt, "jrmcFormMasteryNonRacial").hashCode());
            // The racial mastery key is only looked up when the race index lies inside
            // JRMCoreH.Races.
            try { if (racial >= 0 && racial < JRMCoreH.Races.length) h = mix(h, tagText(nbt, JRMCoreH.getNBTFormMasteryRacialKey(racial)).hashCode()); } catch (Throwable ignored) {}
            try { for (String attr : ComJrmcaBonus.ATTRIBUTES_SHORT) h = mix(h, tagText(nbt, "jrmcAttrBonus" + attr).hashCode()); } catch (Throwable ignored) {}
        }
        try {
            // A fusion partner adds its UUID and each attribute value, read by attribute id, so a
            // change on the partner also changes this player's fingerprint. The player is skipped
            // if returned as their own partner.
            EntityPlayer partner = DataUtils.getFusionPartner(player);
            if (partner != null && partner != player) {
                h = mix(h, partner.func_110124_au().hashCode());
                BigInteger[] partnerAttrs = DBCAAttributes.getAll(partner);
                for (DBCAAttribute attribute : DBCAAttribute.values()) {
                    BigInteger value = partnerAttrs[attribute.getId()];
                    h = mix(h, value == null ? 0L : value.hashCode());
                }
            }
        } catch (Throwable ignored) {}
        return h;
    }

    /**
     * Returns "" for a null compound, a null or missing key, or a tag whose text cannot be
     * produced.
     */
    private static String tagText(NBTTagCompound nbt, String key) {
        if (nbt != null && key != null && nbt.func_74764_b(key)) {
            try { return String.valueOf(nbt.func_74781_a(key)); } catch (Throwable ignored) { return ""; }
        }
        return "";
    }

    /**
     * Each step xors a whole long into the state and then multiplies by the 64-bit FNV prime, with
     * overflow wrapping.
     */
    private static long mix(long h, long v) {
        h ^= v; h *= 1099511628211L; return h;
    }

    /**
     * Returns d when the compound is null, the tag is missing or not numeric, or the read throws.
     */
    private static int number(NBTTagCompound n, String k, int d) { if(n!=null&&n.func_150297_b(k,99))try{return n.func_74762_e(k);}catch(Throwable ignored){} return d; }
    /**
     * Tag type 8 is the NBT string type. Other tag types fall back to d.
     */
    private static String string(NBTTagCompound n, String k, String d) { if(n!=null&&n.func_150297_b(k,8))try{return n.func_74779_i(k);}catch(Throwable ignored){} return d; }
    /**
     * Any failure in the status lookup counts as the effect being inactive.
     */
    private static boolean status(String e, int id) { try{return JRMCoreH.StusEfcts(id,e);}catch(Throwable ignored){return false;} }
}
