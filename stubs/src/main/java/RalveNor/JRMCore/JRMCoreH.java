// Stand-in for JRMCore: JRMCoreH, the player-data helpers (kept in the player's NBT), the per-race tables and the client-side values.
package RalveNor.JRMCore;

import io.netty.buffer.ByteBuf;

import java.math.BigInteger;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.StatCollector;

public class JRMCoreH {
    // text colours
    public static String cly = "\u00a7e";
    public static String cldgy = "\u00a78";
    public static String cldr = "\u00a74";
    public static String cllr = "\u00a7c";
    public static String cldg = "\u00a72";
    public static String clgd = "\u00a76";
    public static String clbe = "\u00a79";
    public static String clpr = "\u00a75";

    public static String tjjrmc = "jinryuujrmcore";
    public static String tjdbcAssts = "jinryuudragonbc";
    public static String tjsaoc = "jinryuusaoc";

    // ---- per-race tables: Human, Saiyan, Half-Saiyan, Namekian, Arcosian, Majin ----
    public static String[] Races = {"Human", "Saiyan", "Half-Saiyan", "Namekian", "Arcosian", "Majin"};
    public static int RACES = 6;
    public static String[] RaceAllow = {"JRMC", "DBC", "DBC", "DBC", "DBC", "DBC"};
    public static String[] RaceCanHaveHair = {"H", "H", "H", "A", "A", "A"};
    public static String[] vlblRSklsNms = {"Human", "Saiyan", "HalfSaiyan", "Namekian", "Arcosian", "Majin"};
    public static String[][] trans = {
            forms(5), saiyanForms(), saiyanForms(), forms(5), forms(9), forms(5)};
    public static String[][] TransNms = copy(trans);
    public static String[][] TransNmsM = copy(trans);
    private static byte[][] transformationDescendToFormID = descend(trans);
    public static int[][][] defbodycols = {{
            {0xFFDBB5, 0xFFDBB5, 0xFFDBB5, 0xFFDBB5}, {0xFFDBB5, 0xFFDBB5, 0xFFDBB5, 0xFFDBB5},
            {0xFFDBB5, 0xFFDBB5, 0xFFDBB5, 0xFFDBB5}, {0x5FB046, 0xD97BA5, 0x8A4A8A, 0x5FB046},
            {0xECECEC, 0xA55FB0, 0x5F5F5F, 0xECECEC}, {0xFFA0C8, 0xFFA0C8, 0xFFA0C8, 0xFFA0C8}}};
    public static int[][] defeyecols = {{0x000000, 0x000000, 0x000000, 0x000000, 0xD40000, 0x000000}};
    public static int[][] customSknLimits = {{1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1},
            {1, 2, 1, 1, 1, 1}, {1, 3, 1, 1, 1, 1}, {1, 2, 1, 1, 1, 1}};
    public static int[] customSknLimitsBCP = {1, 1, 1, 2, 3, 2};
    public static int[][] DBCRacialSkillTPCost = racial(new int[]{1000, 2000, 4000, 8000, 16000, 32000, 64000, 128000});
    public static int[][] cDBCRacialSkillTPCost = racial(new int[]{1000, 2000, 4000, 8000, 16000, 32000, 64000, 128000});
    public static int[][] DBCRacialSkillMindCost = racial(new int[]{5, 10, 15, 20, 25, 30, 35, 40});
    public static int[][] cDBCRacialSkillMindCost = racial(new int[]{5, 10, 15, 20, 25, 30, 35, 40});
    public static float[] TransKaiDrainRace = {1f, 1f, 1f, 1f, 1f, 1f};
    public static float[] TransKaiDrainORace = {1f, 1f, 1f, 1f, 1f, 1f};
    public static float[][] TransHmStBnP = bonus(trans[0].length);
    public static float[][] TransSaiStBnP = bonus(trans[1].length);
    public static float[][] TransHalfSaiStBnP = bonus(trans[2].length);
    public static float[][] TransNaStBnP = bonus(trans[3].length);
    public static float[][] TransFrStBnP = bonus(trans[4].length);
    public static float[][] TransMaStBnP = bonus(trans[5].length);
    public static float[][] TransHmStBnPO = bonus(trans[0].length);
    public static float[][] TransSaiStBnPO = bonus(trans[1].length);
    public static float[][] TransHalfSaiStBnPO = bonus(trans[2].length);
    public static float[][] TransNaStBnPO = bonus(trans[3].length);
    public static float[][] TransFrStBnPO = bonus(trans[4].length);
    public static float[][] TransMaStBnPO = bonus(trans[5].length);
    public static int[][] TransHmStBnF = new int[trans[0].length][6];
    public static int[][] TransSaiStBnF = new int[trans[1].length][6];
    public static int[][] TransHalfSaiStBnF = new int[trans[2].length][6];
    public static int[][] TransNaStBnF = new int[trans[3].length][6];
    public static int[][] TransFrStBnF = new int[trans[4].length][6];
    public static int[][] TransMaStBnF = new int[trans[5].length][6];
    public static float[][] TransGreyStBnP;
    public static int[][] TransGreyStBnF;
    public static float[][] DoujutsuPowerBonusMulti = bonus(4);
    public static int[][] DoujutsuPowerBonusFlat = new int[4][6];
    public static float[] TransKaiDmg = {1f, 1.5f, 2f, 3f, 4f, 5f, 10f, 20f};
    public static float[] TransGtsDmg = {1f, 1.5f, 2f, 3f};

    // ---- attributes, skills, techniques ----
    public static String[] AttrbtNbtI = {"jrmcStrI", "jrmcDexI", "jrmcCnsI", "jrmcWilI", "jrmcIntI", "jrmcCncI"};
    private static String[][] attrNms = {
            {"STR", "DEX", "CON", "WIL", "MND", "SPI"}, {"STR", "DEX", "CON", "WIL", "MND", "SPI"},
            {"STR", "DEX", "CON", "WIL", "MND", "SPI"}, {"STR", "AGI", "VIT", "INT", "DEX", "LUK"}};
    public static String[][] attrDsc = {
            {"StrD", "DexD", "ConD", "WilD", "MndD", "SpiD"}, {"StrD", "DexD", "ConD", "WilD", "MndD", "SpiD"},
            {"StrD", "DexD", "ConD", "WilD", "MndD", "SpiD"}, {"StrD", "AgiD", "VitD", "IntD", "DexD", "LukD"}};
    public static String[][] attrStat = {
            {"Melee", "Defense", "Body", "KiPower", "Passive", "MaxKi"}, {"Melee", "Defense", "Body", "KiPower", "Passive", "MaxKi"},
            {"Melee", "Defense", "Body", "ChakraPower", "Passive", "MaxChakra"}, {"Attack", "Defense", "Health", "Power", "Crit", "Luck"}};
    public static float[][] statInc = {{1f, 1f, 1f, 1f, 1f, 1f}, {1f, 1f, 1f, 1f, 1f, 1f}, {1f, 1f, 1f, 1f, 1f, 1f}, {1f, 1f, 1f, 1f, 1f, 1f}};
    public static String[] DBCSkillsIDs = ids("S", 20);
    public static String[] DBCSkillNames = names("DBCSkill", 20);
    public static int[][] DBCSkillTPCost = costs(20, 100);
    public static int[][] DBCSkillMindCost = costs(20, 1);
    public static String[] NCSkillIDs = ids("N", 10);
    public static String[] NCSkillNames = names("NCSkill", 10);
    public static int[][] NCSkillMindCost = costs(10, 1);
    public static int[][] NCRacialSkillMindCost = costs(6, 1);
    public static String[] vlblCSkls = ids("Y", 6);
    public static String[] ncCSkls = ids("Z", 6);
    public static String[] techNbt = {"jrmcTech1", "jrmcTech2", "jrmcTech3", "jrmcTech4"};
    public static float[] techDBCaddTYCost = {1f, 1.1f, 1.2f, 1.3f, 1.4f, 1.5f, 1.6f, 1.7f};
    public static float[] techDBCaddSPCost = {1f, 1.1f, 1.2f, 1.3f, 1.4f};
    public static int[] techNCCol = {0xFFFFFF, 0xFFFFFF, 0xFFFFFF};
    public static int[] techNCCostP = {1, 1, 1, 1};
    public static String[] defHairPrsts = {};

    // ---- the local player's values (client side) ----
    public static byte Pwrtyp = 1;
    public static byte Race;
    public static byte Class;
    public static byte State;
    public static byte State2;
    public static byte curRelease;
    public static byte chrgPrc;
    public static byte EnAtSlct;
    public static byte TransSaiCurRg;
    public static byte align;
    public static int curTP;
    public static int curBody;
    public static int maxBody;
    public static int curEnergy;
    public static int maxEnergy;
    public static int curStamina;
    public static int maxStamina;
    public static int BPMode;
    public static int PtchVc;
    public static float WeightOn;
    public static int DSpeed;
    public static int kiFly;
    public static int sao_ap;
    public static int sao_level;
    public static int sao_exp;
    public static int sao_col;
    public static int[] PlyrAttrbts = new int[6];
    public static String[] PlyrSkills = new String[0];
    public static String PlyrSkillX = "";
    public static String PlyrSkillY = "";
    public static String dns = "";
    public static String dnsH = "";
    public static String[] plyrs = new String[0];
    public static String[] data1 = new String[0];
    public static String[] data2 = new String[0];
    public static String[] dat10 = new String[0];
    public static String[] dat18 = new String[0];

    // ---- player data, kept in the player's persisted NBT ----
    public static NBTTagCompound nbt(Entity e, String s) {
        NBTTagCompound data = e.getEntityData();
        if (!data.func_74764_b("PlayerPersisted")) data.func_74782_a("PlayerPersisted", new NBTTagCompound());
        return data.func_74775_l("PlayerPersisted");
    }

    public static NBTTagCompound nbt(Entity e) { return nbt(e, "pres"); }

    public static int getInt(EntityPlayer p, String key) { return nbt(p, "pres").func_74762_e(key); }
    public static void setInt(int v, EntityPlayer p, String key) { nbt(p, "pres").func_74768_a(key, v); }
    public static void setInt(short v, EntityPlayer p, String key) { nbt(p, "pres").func_74768_a(key, v); }
    public static void setInt(byte v, EntityPlayer p, String key) { nbt(p, "pres").func_74768_a(key, v); }
    public static void setInt(float v, EntityPlayer p, String key) { nbt(p, "pres").func_74768_a(key, (int) v); }
    public static byte getByte(EntityPlayer p, String key) { return nbt(p, "pres").func_74771_c(key); }
    public static void setByte(int v, EntityPlayer p, String key) { nbt(p, "pres").func_74774_a(key, (byte) v); }
    public static void setByte(byte v, EntityPlayer p, String key) { nbt(p, "pres").func_74774_a(key, v); }
    public static String getString(EntityPlayer p, String key) { return nbt(p, "pres").func_74779_i(key); }
    private static void setString(String v, EntityPlayer p, String key) { nbt(p, "pres").func_74778_a(key, v); }

    public static int[] PlyrAttrbts(EntityPlayer p) { return PlyrAttrbts(p, false); }

    public static int[] PlyrAttrbts(EntityPlayer p, boolean addMask) {
        int[] a = new int[AttrbtNbtI.length];
        for (int i = 0; i < a.length; i++) a[i] = getInt(p, AttrbtNbtI[i]);
        return a;
    }

    public static String[] PlyrSkills(EntityPlayer p) {
        String s = getString(p, "jrmcSSlts");
        return s.isEmpty() ? new String[0] : s.split(",");
    }

    public static int PlyrState2(EntityPlayer p) { return getByte(p, "jrmcState2"); }

    public static boolean PlyrSettingsB(EntityPlayer p, int id) { return PlyrSettingsB(nbt(p, "pres"), id); }

    public static boolean PlyrSettingsB(NBTTagCompound nbt, int id) {
        for (String t : nbt.func_74779_i("jrmcSettings").split(",")) if (t.equals("" + id) || t.startsWith(id + ":")) return true;
        return false;
    }

    public static boolean PlyrSettingsI(EntityPlayer p, int id, int value) {
        return Arrays.asList(getString(p, "jrmcSettings").split(",")).contains(id + ":" + value);
    }

    public static int PlyrSettings(int id) { return -1; }

    public static boolean StusEfcts(int id, String effects) {
        return effects != null && ("," + effects + ",").contains("," + id + ",");
    }

    public static void StusEfcts(int id, EntityPlayer p, boolean on) {
        String s = getString(p, "jrmcStatusEff");
        StringBuilder out = new StringBuilder();
        for (String t : s.split(",")) if (!t.isEmpty() && !t.equals("" + id)) out.append(out.length() > 0 ? "," : "").append(t);
        if (on) out.append(out.length() > 0 ? "," : "").append(id);
        setString(out.toString(), p, "jrmcStatusEff");
    }

    public static void StusEfcts(int id, String effects, EntityPlayer p, boolean on) { StusEfcts(id, p, on); }

    public static boolean StusEfctsClient(int id, EntityPlayer p) { return p != null && StusEfcts(id, getString(p, "jrmcStatusEff")); }

    public static boolean StusEfctsMe(int id) { return StusEfctsClient(id, localPlayer()); }

    public static boolean isFused(EntityPlayer p) { return StusEfctsClient(10, p) || StusEfctsClient(11, p); }

    public static boolean isFused() { return isFused(localPlayer()); }

    public static boolean isFusionSpectator(EntityPlayer p) { return StusEfctsClient(11, p); }

    public static boolean isInCreativeMode(EntityPlayer p) { return p != null && p.field_71075_bZ.field_75098_d; }

    public static EntityPlayerMP getPlayerForUsername(MinecraftServer server, String name) {
        return server == null ? null : server.func_71203_ab().func_152612_a(name);
    }

    public static String data(String player, int id, String def) {
        String[] arr = id == 1 ? data1 : id == 2 ? data2 : id == 10 ? dat10 : id == 18 ? dat18 : null;
        if (arr == null || plyrs == null) return def;
        for (int i = 0; i < plyrs.length && i < arr.length; i++) if (plyrs[i].equals(player) && arr[i] != null) return arr[i];
        return def;
    }

    public static void setCurBody(BigInteger v) { curBody = toInt(v); }
    public static void setMaxBody(BigInteger v) { maxBody = toInt(v); }
    public static void setCurEnergy(BigInteger v) { curEnergy = toInt(v); }
    public static void setMaxEnergy(BigInteger v) { maxEnergy = toInt(v); }

    public static int getMaxTP() { return 2000000000; }

    public static int getPlayerColor(int type, int def, int Ki, int wKi, int GiYr, boolean notGod, boolean isSSj, boolean isSSj2, boolean isSSj3, boolean isSSj4) { return def; }

    /** Writes the server config that JRMCorePacHanC.handleTri reads (nothing is written here). */
    public static void writeTri(ByteBuf buffer) {}

    public static void tpalgn(EntityPlayer p, int tp, int al) {
        setInt((int) Math.max(0L, Math.min(Integer.MAX_VALUE, (long) getInt(p, "jrmcTpint") + tp)), p, "jrmcTpint");
        setByte(Math.max(0, Math.min(100, getByte(p, "jrmcAlign") + al)), p, "jrmcAlign");
    }

    public static void tpalgnBig(EntityPlayer p, BigInteger tp, int al) { tpalgn(p, toInt(tp), al); }

    public static void expPls(EntityPlayer p, int exp) {}

    public static void resetChar(EntityPlayer p) { resetChar(p, false, false, false, 0f); }

    /**
     * Leaves the player's data untouched in this stub, unlike JRMCore, which resets the character.
     */
    public static void resetChar(EntityPlayer p, boolean keepSkills, boolean keepTechs, boolean keepMasteries, float percent) {}

    public static void autoLearnFormMastery(EntityPlayer p, int pval) {
        NBTTagCompound nbt = nbt(p, "pres");
        nbt.func_74778_a("jrmcSSltX", nbt.func_74779_i("jrmcSSltX"));
    }

    // ---- skills ----
    public static int SklID(String skill, String[] ids) {
        if (skill == null || skill.length() < 2 || ids == null) return -1;
        for (int i = 0; i < ids.length; i++) if (ids[i] != null && ids[i].length() >= 2 && skill.startsWith(ids[i].substring(0, 2))) return i;
        return -1;
    }

    public static int SklLvl(int id, String[] skills) { return SklLvl(id, 1, skills); }

    public static int SklLvl(int id, int type, String[] skills) {
        String[] ids = type == 2 ? NCSkillIDs : DBCSkillsIDs;
        if (skills == null || id < 0 || id >= ids.length) return 0;
        for (String s : skills) if (s != null && s.length() > 2 && s.startsWith(ids[id])) return level(s) + 1;
        return 0;
    }

    public static int SklLvl(int id) { return SklLvl(id, PlyrSkills); }

    public static int SklLvl(int id, EntityPlayer p) { return SklLvl(id, PlyrSkills(p)); }

    public static int SklLvlX(int type, String skill) { return skill == null || skill.length() <= 2 ? 0 : level(skill) + 1; }

    public static float SklLvl_KiBs(String[] skills, int powerType) { return 0f; }

    public static float SklLvl_KiBs(EntityPlayer p, byte powerType) { return SklLvl_KiBs(PlyrSkills(p), powerType); }

    public static float SklLvl_KiBs(byte powerType) { return SklLvl_KiBs(PlyrSkills, powerType); }

    public static int SklInit(String skill, String[] skills, int[] levels) { return -1; }

    public static String SklName(String skill, String[] skills, String[] names) {
        int id = SklID(skill, skills);
        return id >= 0 && names != null && id < names.length ? names[id] : skill;
    }

    public static void Skll(byte type, byte slot, byte value) {}

    public static int skillTPCost(String skill, String[] ids, int[][] costs) { return cost(SklID(skill, ids), skill, costs); }

    public static int skillTPCost_X(String skill, int race, int[][] costs) { return cost(race, skill, costs); }

    public static int skillMindRequirement(String skill, String[] ids, int[][] costs) { return cost(SklID(skill, ids), skill, costs); }

    public static int skillMindRequirement(String skill, String[] ids, int[][] costs, boolean next) { return cost(SklID(skill, ids), skill, costs); }

    public static int skillMindRequirement_X(String skill, int race, int[][] costs, boolean next) { return cost(race, skill, costs); }

    public static int skillSlot_AvailableMindLeft() { return 0; }

    // ---- stats ----
    public static int stat(Entity e, int stat, int powerType, int attr, int value, int race, int cls, float skill) { return value; }

    public static int stat(int stat, EntityPlayer p, int attr, int value, float skill) { return value; }

    public static float statInc(int powerType, int stat, int value, int race, int cls, float skill) { return value; }

    public static float[] getStatIncreases(int powerType, int race, int cls) { return new float[]{1f, 1f, 1f, 1f, 1f, 1f}; }

    public static long getStatBonus(int powerType, int race, int cls, int stat, boolean classOnly) { return 0L; }

    public static String getBonusAttributes(String player, int attr) { return ""; }

    public static int attributeStart(int powerType, int attr, int race, int cls) { return 10; }

    public static int getPlayerLevel(int[] attrs) {
        int sum = 0;
        for (int a : attrs) sum += a;
        return sum / 5;
    }

    public static int getPlayerAttribute(EntityPlayer p, int[] attrs, int attr, int rel1, int rel2, int race, String cls, int rel, int majin,
            boolean addClass, boolean goc, boolean kefla, boolean hasted, boolean kaioken, boolean skinny, int time, String[] display,
            boolean debug, String extra) {
        return attrs[attr];
    }

    public static int attrCst(int value) { return Math.max(1, value); }

    public static int attrCst(int[] attrs, int add) {
        int sum = add;
        for (int a : attrs) sum += a;
        return Math.max(1, sum);
    }

    public static boolean acm(int[] attrs) { return false; }

    public static int checkLimit() { return JRMCoreConfig.tmx; }

    public static int etXq4V(int value) { return value; }

    public static String attrNms(int powerType, int attr) { return attrNms[powerType][attr]; }

    public static String attrDsc(int powerType, int attr) { return attrDsc[powerType][attr]; }

    public static String[] cl(byte powerType) { return new String[]{"Class0", "Class1", "Class2"}; }

    /**
     * Always 0 here, unlike JRMCore, which works out the entity's battle power.
     */
    public static long bpc(Entity e) { return 0L; }

    public static long bpc(EntityPlayer p, String id, byte form) { return 0L; }

    public static long gkap(long value, String option) { return value; }

    public static float spdFrm(int base, int stat, float rate, boolean transform, boolean flying, int a, int b, float mod) { return rate; }

    public static float weightPerc(int type) { return 1f; }

    public static float weightPerc(int type, EntityPlayer p) { return 1f; }

    /** The weight of the training weight the player wears in JRMCore's first slot; 0 without one. */
    public static float getItemWeight(EntityPlayer p) {
        ItemStack worn = RalveNor.JRMCore.i.ExtendedPlayer.get(p).inventory.func_70301_a(0);
        return worn != null && worn.func_77973_b() instanceof RalveNor.JRMCore.items.ItemWeight
                ? RalveNor.JRMCore.items.ItemWeight.weight(worn) : 0f;
    }

    /** Gives a training weight the weight that the first argument names. */
    public static void addItemWeightStats(ItemStack stack, Object... args) {
        if (stack == null || args.length == 0) return;
        if (stack.field_77990_d == null) stack.field_77990_d = new NBTTagCompound();
        stack.field_77990_d.func_74776_a("Weight", Float.parseFloat(String.valueOf(args[0])));
    }

    public static int jrmcDam(Entity target, int amount, DamageSource source) {
        target.func_70097_a(source, amount);
        return amount;
    }

    public static int jrmcDam(Entity target, int amount, DamageSource source, byte type) { return jrmcDam(target, amount, source); }

    public static int jrmcEnergyDam(Entity target, int amount, DamageSource source) { return jrmcDam(target, amount, source); }

    // ---- power types, races, forms ----
    public static boolean DBC() { return true; }

    public static boolean SAOC() { return false; }

    public static boolean isPowerTypeKi() { return Pwrtyp == 1; }
    public static boolean isPowerTypeKi(int t) { return t == 1; }
    public static boolean isPowerTypeChakra() { return Pwrtyp == 2; }
    public static boolean isPowerTypeChakra(int t) { return t == 2; }
    public static boolean isPowerTypeSAO() { return Pwrtyp == 3; }
    public static boolean pwr_ki(int t) { return t == 1; }
    public static boolean pwr_cha(int t) { return t == 2; }
    public static boolean pwr_sa(int t) { return t == 3; }

    public static boolean isRaceSaiyan(int race) { return race == 1 || race == 2; }

    public static boolean race_match(int a, byte b) { return a == b; }

    public static boolean inBaseForm(int race, int state) { return state == (race == 4 ? 4 : 0); }

    public static boolean lgndb() { return StusEfctsMe(14); }

    public static boolean lgndb(int race, int state) { return false; }

    public static int getArcosianFormID(int state, boolean mystic, boolean ui, boolean god) { return state; }

    public static int getMajinFormID(int state, boolean mystic, boolean ui, boolean god) { return state; }

    public static float getArcosianReserveMaxPointPercentage(int reserve) { return 0f; }

    public static int getArcRsrv() { return 0; }

    public static float getMajinAbsorptionValueS(String data) { return 0f; }

    public static int state2UltraInstinct(boolean kaioken, byte state2) { return kaioken ? 0 : state2; }

    public static int mstc_sai(int level) { return 0; }

    public static int mstc_arc() { return 0; }

    public static float[][] getRightMultiArray(int race) {
        switch (race) {
            case 0: return TransHmStBnP;
            case 1: return TransSaiStBnP;
            case 2: return TransHalfSaiStBnP;
            case 3: return TransNaStBnP;
            case 4: return TransFrStBnP;
            case 5: return TransMaStBnP;
            default: return TransGreyStBnP;
        }
    }

    public static int getFormID(String name, int race) { return -1; }

    public static String getTransformationName(int race, int state, boolean a, boolean mystic, boolean ui, boolean god) { return race >= 0 && race < trans.length && state >= 0 && state < trans[race].length ? trans[race][state] : ""; }

    public static double getFormMasteryValue(EntityPlayer p, int form) { return 0D; }

    public static String getFormMasteryData() { return ""; }

    public static String getNBTFormMasteryRacialKey(int race) { return "jrmcFormMasteryRacial_" + Races[race]; }

    public static double getFormMasteryAttributeMulti(EntityPlayer p, int state, int state2, int race, boolean kaioken, boolean mystic, boolean ui, boolean god) { return 1D; }

    public static double getFormMasteryAttributeMulti(EntityPlayer p, String stat, int state, int state2, int race, boolean kaioken, boolean mystic, boolean ui, boolean god) { return 1D; }

    // ---- techniques ----
    public static String[] tech(int slot) { return null; }

    public static String techNCHS(String[] tech) { return tech == null || tech.length == 0 ? "" : tech[0]; }

    public static String[] tech_conv(String[] tech) { return tech; }

    public static byte[] tech_statmods(String s) { return new byte[4]; }

    public static int tech_statmod(byte[] mods, int index) { return mods[index]; }

    // ---- appearance code ("dns") ----
    public static int dnsGender(String dns) { return 0; }
    public static int dnsSkinT(String dns) { return 0; }
    public static int dnsHairB(String dns) { return 0; }
    public static int dnsHairC(String dns) { return 0; }
    /** A 392-digit G1 code (56 slots x 7 digits) becomes 786 digits: each digit d as two digits d*11, then a "00" tail. */
    public static String dnsHairG1toG2(String code) {
        if (code == null || code.length() != 392) return code;
        StringBuilder g2 = new StringBuilder(786);
        for (int i = 0; i < code.length(); i++) {
            int d = Character.digit(code.charAt(i), 10);
            if (d < 0) return code;
            g2.append(d * 11 < 10 ? "0" : "").append(d * 11);
        }
        return g2.append("00").toString();
    }
    public static int dnsBodyCM(String dns) { return 0; }
    public static int dnsBodyC1(String dns) { return 0; }
    public static int dnsBodyC1_0(String dns) { return 0; }
    public static int dnsBodyC2(String dns) { return 0; }
    public static int dnsBodyC3(String dns) { return 0; }
    public static int dnsEyeC1(String dns) { return 0; }

    // ---- text ----
    public static String trl(String pre, String key) { return StatCollector.func_74838_a(pre + "." + key); }

    public static String trl(String pre, String key, Object... args) { return StatCollector.func_74837_a(pre + "." + key, args); }

    public static String cct(String text, Object... args) {
        String s = text == null ? "" : text.replace("/n", "\n");
        try { return String.format(s, args); } catch (RuntimeException e) { return s; }
    }

    public static String algnCur(byte align) { return align < 34 ? "Evil" : align > 66 ? "Good" : "Neutral"; }

    public static int SAOexpNeeded(int level, int exp) { return 0; }

    public static String numSep(int v) { return numSep((long) v); }
    public static String numSep(long v) { return String.format(java.util.Locale.ROOT, "%,d", v); }
    public static String numSep(long v, char sep) { return numSep(v).replace(',', sep); }
    public static String numSepShort(long v) { return numSep(v); }
    public static String numSepShort2(long v) { return numSep(v); }
    public static String createString(BigInteger v) { return v.toString(); }

    public static float round(float d, int places) { return (float) round((double) d, places); }
    public static float round(float d, int places, int mode) { return (float) round((double) d, places, mode); }
    public static double round(double d, int places) { return round(d, places, java.math.BigDecimal.ROUND_HALF_UP); }
    public static double round(double d, int places, int mode) { return new java.math.BigDecimal(Double.toString(d)).setScale(places, mode).doubleValue(); }

    public static int txt(String text, String tooltip, int color, boolean shadow, int x, int y, int w) { return 0; }

    // ---- client actions / packets ----
    public static void jrmct(int id) {}

    public static void jrmctAll(int id, String data) {}

    public static void Upg(byte b) {}

    public static void a1t3(EntityPlayer p) {}

    public static boolean updateEveryXTick(int ticks, int interval) { return interval <= 0 || ticks % interval == 0; }

    // ---- private helpers ----
    private static EntityPlayer localPlayer() {
        Minecraft mc = Minecraft.func_71410_x();
        return mc == null ? null : mc.field_71439_g;
    }

    private static int toInt(BigInteger v) {
        return v == null ? 0 : v.max(BigInteger.valueOf(Integer.MIN_VALUE)).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
    }

    private static int level(String skill) {
        try { return Integer.parseInt(skill.substring(2)); } catch (RuntimeException e) { return 0; }
    }

    private static int cost(int row, String skill, int[][] costs) {
        if (costs == null || row < 0 || row >= costs.length || costs[row] == null || costs[row].length == 0) return 0;
        int lvl = skill == null || skill.length() <= 2 ? 0 : level(skill);
        return costs[row][Math.max(0, Math.min(lvl, costs[row].length - 1))];
    }

    private static String[] forms(int n) {
        String[] f = new String[n];
        f[0] = "Base";
        for (int i = 1; i < n; i++) f[i] = "Form" + i;
        return f;
    }

    private static String[] saiyanForms() {
        String[] f = forms(16);
        f[7] = "Oozaru";
        f[8] = "GoldenOozaru";
        return f;
    }

    private static String[][] copy(String[][] src) {
        String[][] c = new String[src.length][];
        for (int i = 0; i < src.length; i++) c[i] = src[i].clone();
        return c;
    }

    private static byte[][] descend(String[][] t) {
        byte[][] d = new byte[t.length][];
        for (int r = 0; r < t.length; r++) {
            d[r] = new byte[t[r].length];
            for (int i = 1; i < d[r].length; i++) d[r][i] = (byte) (i - 1);
        }
        return d;
    }

    private static float[][] bonus(int rows) {
        float[][] b = new float[rows][6];
        for (int i = 0; i < rows; i++) {
            Arrays.fill(b[i], 1f);
            b[i][0] = b[i][1] = b[i][3] = 1f + 0.25f * i;
        }
        return b;
    }

    private static int[][] racial(int[] row) {
        int[][] r = new int[6][];
        for (int i = 0; i < 6; i++) r[i] = row.clone();
        return r;
    }

    private static String[] ids(String prefix, int n) {
        String[] s = new String[n];
        for (int i = 0; i < n; i++) s[i] = prefix + Character.forDigit(i, 36);
        return s;
    }

    private static String[] names(String prefix, int n) {
        String[] s = new String[n];
        for (int i = 0; i < n; i++) s[i] = prefix + i;
        return s;
    }

    private static int[][] costs(int n, int base) {
        int[][] c = new int[n][10];
        for (int i = 0; i < n; i++) for (int l = 0; l < 10; l++) c[i][l] = base * (l + 1);
        return c;
    }
}
