/*
 * Holds the mod's settings as public static fields whose initial values are the defaults. load
 * reads each key through the bool, integer, decimal, big and bigList helpers, then saves the file.
 * Each helper creates a missing key from the field's current value, attaches its comment and
 * returns the stored value. loadNativeDBCOverrides must run after load, since it uses the mod
 * config kept by load; it fills the native races' TP and MND cost arrays, giving each H-prefixed
 * field and its live twin the same contents.
 */
package com.zendarel.dbcadditions;

import com.zendarel.dbcadditions.data.races.DBCARace;
import com.zendarel.dbcadditions.data.races.DBCARaces;
import com.zendarel.dbcadditions.utils.DBCANativeSkillCosts;

import java.math.BigInteger;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.common.config.Property;

/**
 * The mod's settings, read from its Forge config file by {@link #load(Configuration)} during
 * pre-init. Fields named H... hold the host's own values; DBUPacketResetData copies them back over
 * the live ones.
 */
public final class DBCAConfig {

    /**
     * Section names in the file; renaming one makes load create its keys afresh with defaults
     * under the new section, leaving the old values unread.
     */
    private static final String CATEGORY_GENERAL = "General";
    private static final String CATEGORY_HUD = "HUD";
    private static final String CATEGORY_SPEED = "Speed";
    private static final String CATEGORY_ABSORPTION = "Absorption";
    private static final String CATEGORY_BIO_ANDROID = "BioAndroid";
    private static final String CATEGORY_MIND_UNLEASHED = "MindUnleashed";
    private static final String CATEGORY_CLASSES = "Classes";
    private static final String CATEGORY_GREYSIAN = "Greysian";
    private static final String CATEGORY_COMBAT = "Combat";
    private static final String CATEGORY_POTARA = "Potara";
    /** Same "Races.<race>" layout the legacy racial cost keys used. */
    private static final String CATEGORY_RACES = "Races.";

    /** The mod's own config, kept so the native cost overrides can migrate its legacy keys. */
    private static Configuration modConfig;

    // General
    public static boolean CustomForms = true;
    public static boolean CustomRaces = true;
    public static boolean EnableHairColors = true;
    public static boolean WhisTeleport = true;
    public static boolean NamekianPotentialWishEnabled = true;
    public static boolean NpcdbcAllRacesHack = false;
    public static boolean DBCAFormsStackWithOtherForms = false;
    public static boolean JRMCoreFormsStackWithOtherForms = false;
    public static boolean NPCDBCFormsStackWithOtherForms = false;
    /** 0 means no DBCA cap, so JRMCore's attribute maximum applies. */
    private static BigInteger AttributeCap = BigInteger.ZERO;

    // HUD
    public static boolean CustomHudEnabled = true;
    public static int HudX = 2;
    public static int HudY = 2;
    public static int HudWidth = 128;
    public static int HudHeight = 128;

    // Speed caps, in percent
    public static int RunningSpeedCap = 300;
    public static int FlyingSpeedCap = 300;
    public static int JumpSpeedCap = 300;
    /**
     * Unlike the three caps above, this bounds the speed bonus from attributes, not the total
     * speed.
     */
    public static int SpeedCapPct = 100;

    // Bio-Android absorption
    public static int AbsorbCooldownTicks = 600;
    /**
     * Each absorption multiplier scales an amount per point of health drained; 1.0 leaves it
     * unchanged.
     */
    public static double AbsorbBodyMultiplier = 1.0D;
    public static double AbsorbEnergyMultiplier = 1.0D;
    public static double AbsorbKiMultiplier = 1.0D;
    public static double AbsorbTPMultiplier = 1.0D;

    // Bio-Android Cellular Overdrive and evolution
    public static boolean ActionMenuEnergyOverdrive = true;
    /**
     * In ticks, as AbsorbCooldownTicks is.
     */
    public static int BioAndroidOverdriveCooldownTicks = 1200;
    /**
     * A BigInteger, so the EN drain is read as text with no long limit.
     */
    public static BigInteger BioAndroidOverdriveEnergyPerSecond = BigInteger.valueOf(5L);
    public static double BioAndroidOverdriveMeleeBonusPercent = 20.0D;
    public static double BioAndroidOverdriveDefenseBonusPercent = 15.0D;
    public static double BioAndroidOverdriveWillBonusPercent = 15.0D;
    public static int UncontrolledMaxUnlockRacialLevel = 4;
    /** EN cost of each racial level, level 1 first; later levels reuse the last entry. */
    private static BigInteger[] BioAndroidUpgradeEnergyCosts = bigs(
            "100", "250", "500", "1000", "2500", "5000", "10000", "25000");

    // Greysian Mind Unleashed
    public static int MindUnleashedDrainPerSecond = 5;
    /**
     * The drain rises linearly between the 50 and 100 values; below 50% release,
     * MindUnleashedDrainPerSecond applies.
     */
    public static int MindUnleashedDrainAt50Release = 10;
    public static int MindUnleashedDrainAt100Release = 30;
    public static int MindUnleashedMaxBonusPercent = 50;
    public static int MindUnleashedMndPerPercent = 100;
    public static int MindUnleashedRegenPerSecond = 2;
    public static int MindUnleashedRegenAtZeroRelease = 5;

    // Class stat multipliers
    public static double ClassWarriorStr = 1.0D;
    public static double ClassWarriorDex = 1.0D;
    public static double ClassWarriorWil = 1.0D;
    public static double ClassWarriorSpi = 1.0D;
    public static double ClassMartialStr = 1.0D;
    public static double ClassMartialDex = 1.0D;
    public static double ClassMartialWil = 1.0D;
    public static double ClassMartialSpi = 1.0D;
    public static double ClassSpiritualistStr = 1.0D;
    public static double ClassSpiritualistDex = 1.0D;
    public static double ClassSpiritualistWil = 1.0D;
    public static double ClassSpiritualistSpi = 1.0D;

    // Greysian transformation multipliers
    public static double GreysianCalmMultiplier = 1.5D;
    public static double GreysianEmotionsUnleashedMultiplier = 2.0D;
    public static double GreysianFullEmotionsMultiplier = 3.0D;
    public static double GreysianGodMultiplier = 3.0D;

    // Release and charging
    public static double ReleaseDamageBonusPer100 = 0.0D;
    public static double ReleaseDefenseBonusPer100 = 0.0D;
    public static double PassiveChargingMultiplier = 1.0D;
    /**
     * Percent of defense kept while charging, so 50 halves it.
     */
    public static int ChargingDexPercent = 50;
    /** A negative value leaves JRMCore's constitution size bonus uncapped. */
    public static double MaxConSizeBonus = -1.0D;

    // Potara
    public static int PotaraAmount = 2;
    public static int PotaraCooldown = 60;
    /**
     * A long, yet read through integer, so values above Integer.MAX_VALUE cannot be set from the
     * file.
     */
    public static long PotaraTime = 30L;

    // Native races: racial skill level cap, and per-level TP and MND costs (level 1 first)
    public static int HumanMaxRacial = 5, HHumanMaxRacial = 5;
    /**
     * Racial level caps; load sets each live field and its H twin together, clamped to 1 through
     * 9.
     */
    public static int SaiyanMaxRacial = 7, HSaiyanMaxRacial = 7;
    public static int NamekianMaxRacial = 5, HNamekianMaxRacial = 5;
    public static int ArcosianMaxRacial = 6, HArcosianMaxRacial = 6;
    public static int MajinMaxRacial = 5, HMajinMaxRacial = 5;
    /**
     * Empty until loadNativeDBCOverrides fills them; index 0 holds the level-1 cost, and each live
     * array is a clone of its H array, so the two never share storage.
     */
    public static BigInteger[] HumanTPCosts = new BigInteger[0], HHumanTPCosts = new BigInteger[0];
    public static BigInteger[] SaiyanTPCosts = new BigInteger[0], HSaiyanTPCosts = new BigInteger[0];
    public static BigInteger[] NamekianTPCosts = new BigInteger[0], HNamekianTPCosts = new BigInteger[0];
    public static BigInteger[] ArcosianTPCosts = new BigInteger[0], HArcosianTPCosts = new BigInteger[0];
    public static BigInteger[] MajinTPCosts = new BigInteger[0], HMajinTPCosts = new BigInteger[0];
    public static BigInteger[] HumanMindCosts = new BigInteger[0], HHumanMindCosts = new BigInteger[0];
    public static BigInteger[] SaiyanMindCosts = new BigInteger[0], HSaiyanMindCosts = new BigInteger[0];
    public static BigInteger[] NamekianMindCosts = new BigInteger[0], HNamekianMindCosts = new BigInteger[0];
    public static BigInteger[] ArcosianMindCosts = new BigInteger[0], HArcosianMindCosts = new BigInteger[0];
    public static BigInteger[] MajinMindCosts = new BigInteger[0], HMajinMindCosts = new BigInteger[0];

    /**
     * No instances; all state is static.
     */
    private DBCAConfig() {}

    /**
     * Reads every setting from the mod's config (missing keys are written with their defaults),
     * then saves it.
     */
    public static synchronized void load(Configuration config) {
        // A null config is an error here, whereas loadNativeDBCOverrides returns quietly on null.
        if (config == null) throw new IllegalArgumentException("config");
        // Kept for loadNativeDBCOverrides, which passes it to DBCANativeSkillCosts.load; running
        // that method before load would pass null.
        modConfig = config;

        // The field's current value is the default, so a key missing from the file is created with
        // the value last loaded or the initial one.
        CustomForms = bool(config, CATEGORY_GENERAL, "Custom Forms", CustomForms,
                "Enables the DBCA forms (Bio-Android stages, Greysian forms and custom JSON forms).");
        CustomRaces = bool(config, CATEGORY_GENERAL, "Custom Races", CustomRaces,
                "Enables the Bio-Android and Greysian races' models, menus and renaming.");
        EnableHairColors = bool(config, CATEGORY_GENERAL, "Enable Hair Colors", EnableHairColors,
                "Lets players paint their hair with the Hair Studio colours.");
        WhisTeleport = bool(config, CATEGORY_GENERAL, "Whis Teleport", WhisTeleport,
                "Cell, Roshi, Vegeta and Whis open their DBCA talk screens.");
        NamekianPotentialWishEnabled = bool(config, CATEGORY_GENERAL, "Namekian Potential Wish", NamekianPotentialWishEnabled,
                "Adds the Namekian Potential wish to the dragon's wish list.");
        NpcdbcAllRacesHack = bool(config, CATEGORY_GENERAL, "NPCDBC All Races Hack", NpcdbcAllRacesHack,
                "Lets every race use every NPCDBC form.");
        DBCAFormsStackWithOtherForms = bool(config, CATEGORY_GENERAL, "DBCA Forms Stack With Other Forms", DBCAFormsStackWithOtherForms,
                "If false, an active DBCA form replaces JRMCore and NPCDBC form multipliers.");
        JRMCoreFormsStackWithOtherForms = bool(config, CATEGORY_GENERAL, "JRMCore Forms Stack With Other Forms", JRMCoreFormsStackWithOtherForms,
                "If false, an active JRMCore racial form replaces the other form multipliers.");
        NPCDBCFormsStackWithOtherForms = bool(config, CATEGORY_GENERAL, "NPCDBC Forms Stack With Other Forms", NPCDBCFormsStackWithOtherForms,
                "If false, an active NPCDBC form replaces the other form multipliers.");
        // big rejects negative or unreadable text and keeps the previous cap; 0 stays 0, which
        // getAttributeCapBig reports as no DBCA cap.
        AttributeCap = big(config, CATEGORY_GENERAL, "Attribute Cap", AttributeCap,
                "Highest value of each attribute, with no INT limit (at least 100). 0 uses JRMCore's Attribute Maximum.");

        CustomHudEnabled = bool(config, CATEGORY_HUD, "Custom HUD Enabled", CustomHudEnabled,
                "Draws the DBCA body/ki/stamina/energy HUD.");
        HudX = integer(config, CATEGORY_HUD, "HUD X", HudX, "Left edge of the HUD, in screen pixels.");
        HudY = integer(config, CATEGORY_HUD, "HUD Y", HudY, "Top edge of the HUD, in screen pixels.");
        HudWidth = integer(config, CATEGORY_HUD, "HUD Width", HudWidth, "HUD width in pixels; 256 is the texture's own size.");
        HudHeight = integer(config, CATEGORY_HUD, "HUD Height", HudHeight, "HUD height in pixels; 256 is the texture's own size.");

        RunningSpeedCap = integer(config, CATEGORY_SPEED, "Running Speed Cap", RunningSpeedCap, "Highest running speed, in percent.");
        FlyingSpeedCap = integer(config, CATEGORY_SPEED, "Flying Speed Cap", FlyingSpeedCap, "Highest flying speed, in percent.");
        JumpSpeedCap = integer(config, CATEGORY_SPEED, "Jump Speed Cap", JumpSpeedCap, "Highest jump strength, in percent of the vanilla jump.");
        SpeedCapPct = integer(config, CATEGORY_SPEED, "Speed Bonus Cap", SpeedCapPct,
                "Highest speed bonus from attributes, in percent (5% per 100,000,000 of the attribute).");

        AbsorbCooldownTicks = integer(config, CATEGORY_ABSORPTION, "Cooldown Ticks", AbsorbCooldownTicks,
                "Ticks before a Bio-Android can absorb again.");
        AbsorbBodyMultiplier = decimal(config, CATEGORY_ABSORPTION, "Body Multiplier", AbsorbBodyMultiplier,
                "Body healed per point of health drained.");
        AbsorbEnergyMultiplier = decimal(config, CATEGORY_ABSORPTION, "Energy Multiplier", AbsorbEnergyMultiplier,
                "EN gained per point of health drained, paid when the target is absorbed.");
        AbsorbKiMultiplier = decimal(config, CATEGORY_ABSORPTION, "Ki Multiplier", AbsorbKiMultiplier,
                "Ki restored per point of health drained.");
        AbsorbTPMultiplier = decimal(config, CATEGORY_ABSORPTION, "TP Multiplier", AbsorbTPMultiplier,
                "TP gained per three points of health drained, paid when the target is absorbed.");

        ActionMenuEnergyOverdrive = bool(config, CATEGORY_BIO_ANDROID, "Action Menu Energy Overdrive", ActionMenuEnergyOverdrive,
                "Shows Cellular Overdrive in the action wheel.");
        BioAndroidOverdriveCooldownTicks = integer(config, CATEGORY_BIO_ANDROID, "Overdrive Cooldown Ticks", BioAndroidOverdriveCooldownTicks,
                "Ticks before Cellular Overdrive can be used again.");
        BioAndroidOverdriveEnergyPerSecond = big(config, CATEGORY_BIO_ANDROID, "Overdrive Energy Per Second", BioAndroidOverdriveEnergyPerSecond,
                "EN drained each second while Cellular Overdrive is on.");
        BioAndroidOverdriveMeleeBonusPercent = decimal(config, CATEGORY_BIO_ANDROID, "Overdrive Melee Bonus Percent",
                BioAndroidOverdriveMeleeBonusPercent, "Melee damage bonus of Cellular Overdrive, in percent.");
        BioAndroidOverdriveDefenseBonusPercent = decimal(config, CATEGORY_BIO_ANDROID, "Overdrive Defense Bonus Percent",
                BioAndroidOverdriveDefenseBonusPercent, "Defense bonus of Cellular Overdrive, in percent.");
        BioAndroidOverdriveWillBonusPercent = decimal(config, CATEGORY_BIO_ANDROID, "Overdrive Will Bonus Percent",
                BioAndroidOverdriveWillBonusPercent, "Willpower bonus of Cellular Overdrive, in percent.");
        UncontrolledMaxUnlockRacialLevel = integer(config, CATEGORY_BIO_ANDROID, "Uncontrolled Max Unlock Racial Level",
                UncontrolledMaxUnlockRacialLevel, "Racial skill level that unlocks the Bio-Android colour editor.");
        // bigList keeps the whole previous list if any entry fails to parse or the list is empty.
        BioAndroidUpgradeEnergyCosts = bigList(config, CATEGORY_BIO_ANDROID, "Upgrade Energy Costs", BioAndroidUpgradeEnergyCosts,
                "EN cost of each racial skill level, level 1 first; levels past the list cost the last entry.");

        MindUnleashedDrainPerSecond = integer(config, CATEGORY_MIND_UNLEASHED, "Drain Per Second", MindUnleashedDrainPerSecond,
                "MND reserve drained each second below 50% release.");
        MindUnleashedDrainAt50Release = integer(config, CATEGORY_MIND_UNLEASHED, "Drain At 50 Release", MindUnleashedDrainAt50Release,
                "MND drained each second at 50% release; it rises linearly up to the 100% value.");
        MindUnleashedDrainAt100Release = integer(config, CATEGORY_MIND_UNLEASHED, "Drain At 100 Release", MindUnleashedDrainAt100Release,
                "MND drained each second at 100% release and above.");
        MindUnleashedMaxBonusPercent = integer(config, CATEGORY_MIND_UNLEASHED, "Max Bonus Percent", MindUnleashedMaxBonusPercent,
                "Highest attribute bonus of Mind Unleashed, in percent.");
        MindUnleashedMndPerPercent = integer(config, CATEGORY_MIND_UNLEASHED, "MND Per Percent", MindUnleashedMndPerPercent,
                "MND times skill level needed for each percent of bonus.");
        MindUnleashedRegenPerSecond = integer(config, CATEGORY_MIND_UNLEASHED, "Regen Per Second", MindUnleashedRegenPerSecond,
                "MND reserve regained each second while Mind Unleashed is off.");
        MindUnleashedRegenAtZeroRelease = integer(config, CATEGORY_MIND_UNLEASHED, "Regen At Zero Release", MindUnleashedRegenAtZeroRelease,
                "MND reserve regained each second at 0% release.");

        // A null comment leaves any comment already on the key as it is.
        ClassWarriorStr = decimal(config, CATEGORY_CLASSES, "Warrior STR", ClassWarriorStr, null);
        ClassWarriorDex = decimal(config, CATEGORY_CLASSES, "Warrior DEX", ClassWarriorDex, null);
        ClassWarriorWil = decimal(config, CATEGORY_CLASSES, "Warrior WIL", ClassWarriorWil, null);
        ClassWarriorSpi = decimal(config, CATEGORY_CLASSES, "Warrior SPI", ClassWarriorSpi, null);
        ClassMartialStr = decimal(config, CATEGORY_CLASSES, "Martial Artist STR", ClassMartialStr, null);
        ClassMartialDex = decimal(config, CATEGORY_CLASSES, "Martial Artist DEX", ClassMartialDex, null);
        ClassMartialWil = decimal(config, CATEGORY_CLASSES, "Martial Artist WIL", ClassMartialWil, null);
        ClassMartialSpi = decimal(config, CATEGORY_CLASSES, "Martial Artist SPI", ClassMartialSpi, null);
        ClassSpiritualistStr = decimal(config, CATEGORY_CLASSES, "Spiritualist STR", ClassSpiritualistStr, null);
        ClassSpiritualistDex = decimal(config, CATEGORY_CLASSES, "Spiritualist DEX", ClassSpiritualistDex, null);
        ClassSpiritualistWil = decimal(config, CATEGORY_CLASSES, "Spiritualist WIL", ClassSpiritualistWil, null);
        ClassSpiritualistSpi = decimal(config, CATEGORY_CLASSES, "Spiritualist SPI", ClassSpiritualistSpi, null);

        GreysianCalmMultiplier = decimal(config, CATEGORY_GREYSIAN, "Calm Multiplier", GreysianCalmMultiplier,
                "Attribute multiplier of Calm (at least 1).");
        GreysianEmotionsUnleashedMultiplier = decimal(config, CATEGORY_GREYSIAN, "Emotions Unleashed Multiplier",
                GreysianEmotionsUnleashedMultiplier, "Attribute multiplier of Emotions Unleashed (at least 1).");
        GreysianFullEmotionsMultiplier = decimal(config, CATEGORY_GREYSIAN, "Full Emotions Multiplier",
                GreysianFullEmotionsMultiplier, "Attribute multiplier of Full Emotions (at least 1).");
        GreysianGodMultiplier = decimal(config, CATEGORY_GREYSIAN, "God Multiplier", GreysianGodMultiplier,
                "Attribute multiplier of the Greysian god form (at least 1).");

        ReleaseDamageBonusPer100 = decimal(config, CATEGORY_COMBAT, "Release Damage Bonus Per 100", ReleaseDamageBonusPer100,
                "Extra melee and ki damage at 100% release, in percent.");
        ReleaseDefenseBonusPer100 = decimal(config, CATEGORY_COMBAT, "Release Defense Bonus Per 100", ReleaseDefenseBonusPer100,
                "Extra defense at 100% release, in percent.");
        PassiveChargingMultiplier = decimal(config, CATEGORY_COMBAT, "Passive Charging Multiplier", PassiveChargingMultiplier,
                "Multiplier of (WIL + MND) for passive charging.");
        ChargingDexPercent = integer(config, CATEGORY_COMBAT, "Charging Defense Percent", ChargingDexPercent,
                "Percent of defense kept while charging.");
        MaxConSizeBonus = decimal(config, CATEGORY_COMBAT, "Max Constitution Size Bonus", MaxConSizeBonus,
                "Highest body size bonus from constitution; negative means no cap.");

        PotaraAmount = integer(config, CATEGORY_POTARA, "Amount", PotaraAmount, "Earrings given by the Potara wish.");
        PotaraCooldown = integer(config, CATEGORY_POTARA, "Cooldown", PotaraCooldown,
                "Potara cooldown; the Potara wish sets twice this value.");
        // The long default is clamped to int range before it is written, and the int read back
        // widens to long; the default 30 writes 30.
        PotaraTime = integer(config, CATEGORY_POTARA, "Fusion Time", (int) Math.min(Integer.MAX_VALUE, PotaraTime),
                "Potara fusion time; the fusion lasts twelve times this value.");

        // The chained assignment gives the live and H fields the same value, and the H field's
        // current value is the default.
        HHumanMaxRacial = HumanMaxRacial = maxRacial(config, "Human", HHumanMaxRacial);
        HSaiyanMaxRacial = SaiyanMaxRacial = maxRacial(config, "Saiyan", HSaiyanMaxRacial);
        HNamekianMaxRacial = NamekianMaxRacial = maxRacial(config, "Namekian", HNamekianMaxRacial);
        HArcosianMaxRacial = ArcosianMaxRacial = maxRacial(config, "Arcosian", HArcosianMaxRacial);
        HMajinMaxRacial = MajinMaxRacial = maxRacial(config, "Majin", HMajinMaxRacial);

        // Saving writes newly created keys and updated comments to disk.
        config.save();
    }

    /**
     * Runs after JRMCore's DBC skills config is read: loads the BigInteger TP/MND overrides into that
     * config (moving legacy keys out of the mod's config), adds the custom races' own racial costs
     * where nothing is configured, then fills the native races' cost tables.
     */
    public static synchronized void loadNativeDBCOverrides(Configuration config) {
        // With no skills config, the cost arrays stay as they were, which is empty on a first
        // start.
        if (config == null) return;
        DBCANativeSkillCosts.load(config, modConfig, modConfig);

        // Races in DBCARaces.HOST_RACES get their own racial costs written where none exist.
        for (DBCARace race : DBCARaces.HOST_RACES) {
            int[] tp = race.getTPCosts();
            // MaxRacial is masked to 0-255 and compared with both list lengths; for example,
            // MaxRacial 5 with three TP costs and seven MND costs gives 7 levels.
            int levels = Math.max(race.MaxRacial & 0xFF, Math.max(tp.length, race.getMindCosts().length));
            for (int level = 0; level < levels; level++) {
                // Levels past the TP list reuse its last entry: with costs 10, 20 and 30, level
                // index 5 uses 30. An empty list passes null.
                BigInteger tpCost = tp.length == 0 ? null : BigInteger.valueOf(tp[Math.min(level, tp.length - 1)]);
                // Fills only levels without a configured override, so values already in the file
                // win.
                DBCANativeSkillCosts.setRacialOverrideIfAbsent(race.ID, level, tpCost, race.getMindCostBig(level));
            }
        }

        // The numeric IDs are fallbacks, used only when DBCANativeSkillCosts.raceId returns a
        // negative value.
        HHumanTPCosts = racialCosts("Human", 0, HHumanMaxRacial, true);
        HSaiyanTPCosts = racialCosts("Saiyan", 1, HSaiyanMaxRacial, true);
        HNamekianTPCosts = racialCosts("Namekian", 3, HNamekianMaxRacial, true);
        HArcosianTPCosts = racialCosts("Arcosian", 4, HArcosianMaxRacial, true);
        HMajinTPCosts = racialCosts("Majin", 5, HMajinMaxRacial, true);
        HHumanMindCosts = racialCosts("Human", 0, HHumanMaxRacial, false);
        HSaiyanMindCosts = racialCosts("Saiyan", 1, HSaiyanMaxRacial, false);
        HNamekianMindCosts = racialCosts("Namekian", 3, HNamekianMaxRacial, false);
        HArcosianMindCosts = racialCosts("Arcosian", 4, HArcosianMaxRacial, false);
        HMajinMindCosts = racialCosts("Majin", 5, HMajinMaxRacial, false);
        // Cloned, so the live and H tables never share an array.
        HumanTPCosts = HHumanTPCosts.clone();
        SaiyanTPCosts = HSaiyanTPCosts.clone();
        NamekianTPCosts = HNamekianTPCosts.clone();
        ArcosianTPCosts = HArcosianTPCosts.clone();
        MajinTPCosts = HMajinTPCosts.clone();
        HumanMindCosts = HHumanMindCosts.clone();
        SaiyanMindCosts = HSaiyanMindCosts.clone();
        NamekianMindCosts = HNamekianMindCosts.clone();
        ArcosianMindCosts = HArcosianMindCosts.clone();
        MajinMindCosts = HMajinMindCosts.clone();

        config.save();
        // The mod config is saved too, since DBCANativeSkillCosts.load was given it; this is
        // skipped when it is the same object already saved.
        if (modConfig != null && modConfig != config) modConfig.save();
    }

    /** The configured attribute cap, or 0 when JRMCore's maximum applies. */
    public static BigInteger getAttributeCapBig() {
        return AttributeCap;
    }

    /** EN cost of reaching the given racial level; levels below 1 cost nothing. */
    public static BigInteger getBioAndroidUpgradeEnergyCost(int level) {
        // The field is read once, so the length check and the index use the same array even if
        // load replaces it meanwhile.
        BigInteger[] costs = BioAndroidUpgradeEnergyCosts;
        if (level < 1 || costs.length == 0) return BigInteger.ZERO;
        // Example with the defaults: level 1 costs 100, level 8 costs 25000, and level 12 also
        // costs 25000.
        return costs[Math.min(level, costs.length) - 1];
    }

    /**
     * Builds one entry per level, index 0 for level 1, from DBCANativeSkillCosts; tp selects TP
     * costs, otherwise MND costs. Levels of 0 or less give an empty array.
     */
    private static BigInteger[] racialCosts(String raceName, int fallbackId, int levels, boolean tp) {
        int raceId = DBCANativeSkillCosts.raceId(raceName);
        if (raceId < 0) raceId = fallbackId;
        BigInteger[] costs = new BigInteger[Math.max(0, levels)];
        for (int level = 0; level < costs.length; level++) {
            costs[level] = tp ? DBCANativeSkillCosts.racialTpCost(raceId, level)
                    : DBCANativeSkillCosts.racialMindCost(raceId, level);
        }
        return costs;
    }

    /**
     * Example: a stored 0 gives 1, and a stored 12 gives 9.
     */
    private static int maxRacial(Configuration config, String raceName, int fallback) {
        // The racial skill goes up to level 9 at most.
        return Math.max(1, Math.min(9, integer(config, CATEGORY_RACES + raceName, "Max Racial Level", fallback,
                "Highest racial skill level of " + raceName + "s (1 to 9).")));
    }

    private static boolean bool(Configuration config, String category, String key, boolean fallback, String comment) {
        // Forge's get creates the key with the fallback when it is missing; getBoolean returns the
        // fallback when the stored text is not a boolean.
        Property property = config.get(category, key, fallback);
        if (comment != null) property.comment = comment;
        return property.getBoolean(fallback);
    }

    private static int integer(Configuration config, String category, String key, int fallback, String comment) {
        // getInt returns the fallback when the stored text is not an int.
        Property property = config.get(category, key, fallback);
        if (comment != null) property.comment = comment;
        return property.getInt(fallback);
    }

    private static double decimal(Configuration config, String category, String key, double fallback, String comment) {
        // getDouble returns the fallback when the stored text is not a number.
        Property property = config.get(category, key, fallback);
        if (comment != null) property.comment = comment;
        return property.getDouble(fallback);
    }

    /** Decimal text with no size limit; unreadable or negative text falls back to the default. */
    private static BigInteger big(Configuration config, String category, String key, BigInteger fallback, String comment) {
        // Stored as text, so the value has no int or long limit.
        Property property = config.get(category, key, fallback.toString());
        if (comment != null) property.comment = comment;
        BigInteger value = parse(property.getString());
        return value == null ? fallback : value;
    }

    private static BigInteger[] bigList(Configuration config, String category, String key, BigInteger[] fallback, String comment) {
        // Defaults are written as decimal strings, one per array entry.
        String[] defaults = new String[fallback.length];
        for (int i = 0; i < fallback.length; i++) defaults[i] = fallback[i].toString();
        Property property = config.get(category, key, defaults);
        if (comment != null) property.comment = comment;
        String[] values = property.getStringList();
        BigInteger[] out = new BigInteger[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = parse(values[i]);
            // One unreadable entry discards the whole list: "100" and "x" give the fallback, not a
            // partial list.
            if (out[i] == null) return fallback;
        }
        // An empty list in the file also keeps the previous table.
        return out.length == 0 ? fallback : out;
    }

    private static BigInteger parse(String value) {
        try {
            // Null and blank text become "", which throws and gives null; " 42 " gives 42;
            // exponent text such as "1e3" is not accepted.
            BigInteger parsed = new BigInteger(value == null ? "" : value.trim());
            // Negative values are treated as unreadable.
            return parsed.signum() < 0 ? null : parsed;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Used only for the built-in defaults; a malformed string here would throw during class
     * initialisation.
     */
    private static BigInteger[] bigs(String... values) {
        BigInteger[] out = new BigInteger[values.length];
        for (int i = 0; i < values.length; i++) out[i] = new BigInteger(values[i]);
        return out;
    }
}
