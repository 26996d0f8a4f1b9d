/*
 * Holds client-side state for the mod in static fields: GUI selection, progression values synced
 * from the server, ability flags, and per-player hair data. Server-synced values use null or -1 to
 * mean "not synced yet", and clearProgressionSync puts all of them back to that state. Hair
 * colours, hair profiles and Potara fusion membership are keyed by player name (profiles also by
 * UUID text) and are dropped together by clearHairCustomizations.
 */
package com.zendarel.dbcadditions.data;

import com.zendarel.dbcadditions.hair.DBCAHairCustomization;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every member is static, so all readers share one copy of this state for the running client.
 */
public class DBCAClientData {

    // ==================== Client-side selection state ====================
    public static int selectedAction = -1;
    /**
     * Selection fields start at -1 (nothing selected) or 0, and clearProgressionSync leaves them
     * untouched.
     */
    public static int actionPage     = 0;
    public static int selectedForm   = -1;
    public static int currentDBAForm = -1;
    public static int absorbCooldown = 0;

    // ==================== Progression (synced from server) ====================
    public static long tpLong = -1;                     // -1 = not synced
    /**
     * Null until a value arrives from the server; tpLong uses -1 for the same purpose.
     */
    public static BigInteger tpBig = null;
    /**
     * Revision counters start at 0 and are reset to 0 by clearProgressionSync along with the
     * values they track.
     */
    public static long tpRevision = 0L;
    public static BigInteger lastTpGain = BigInteger.ZERO;
    public static int lastTpGainReason = 0;
    public static long lastTpTransaction = 0L;
    /**
     * Null means attributes were never synced; readers must check for null before indexing.
     */
    public static BigInteger[] attrBI = null;           // null = not synced
    public static long attrRevision = 0L;
    public static BigInteger meleeFistDamage = null;
    public static BigInteger maxReleaseMeleeDamage = null;
    public static BigInteger maxReleaseDefenseCombat = null;
    public static BigInteger maxReleasePassiveCombat = null;
    public static BigInteger maxReleaseChargingCombat = null;
    public static BigInteger maxReleaseKiPowerCombat = null;
    /**
     * Long.MIN_VALUE marks that no melee combat session id has been received; clearProgressionSync
     * restores it.
     */
    public static long meleeCombatSessionId = Long.MIN_VALUE;
    public static long meleeDamageRevision = 0L;
    public static BigInteger defenseCombat = null;
    public static BigInteger passiveCombat = null;
    public static BigInteger chargingCombat = null;
    public static BigInteger bodyCombat = null;
    public static BigInteger staminaCombat = null;
    public static BigInteger kiPowerCombat = null;
    public static BigInteger maxKiCombat = null;
    /**
     * Unlike most combat fields, the TP totals start at ZERO rather than null, so they can be read
     * without a null check.
     */
    public static BigInteger tpEarned = BigInteger.ZERO;
    public static BigInteger tpSpent = BigInteger.ZERO;

    // ==================== Absorb state ====================
    public static boolean absorbMode = false;
    public static boolean energyOverdriveActive = false;
    public static int energyOverdriveCooldownTicks = 0;
    public static boolean mindUnleashedActive = false;
    /**
     * The Mind Unleashed amounts start at ZERO and are reset to ZERO, never null.
     */
    public static BigInteger mindUnleashedCurrent = BigInteger.ZERO;
    public static BigInteger mindUnleashedMax = BigInteger.ZERO;
    public static boolean absorbMouseClickConsumed = false;

    public static boolean actionPageToggleHeld = false;

    // ==================== BioSkill render state ====================
    public static boolean renderingTailAbsorb = false;

    // ==================== BioSkill flags ====================
    public static int bioSkillFlags = 0;

    /**
     * Resets each progression field to the same value its initializer gives. Selection state,
     * absorbMode, absorbMouseClickConsumed, actionPageToggleHeld, render flags, bioSkillFlags and hair data
     * are left as they are.
     */
    public static void clearProgressionSync() {
        tpLong = -1;
        tpBig = null;
        tpRevision = 0L;
        lastTpGain = BigInteger.ZERO;
        lastTpGainReason = 0;
        lastTpTransaction = 0L;
        attrBI = null;
        attrRevision = 0L;
        meleeFistDamage = null;
        maxReleaseMeleeDamage = null;
        maxReleaseDefenseCombat = null;
        maxReleasePassiveCombat = null;
        maxReleaseChargingCombat = null;
        maxReleaseKiPowerCombat = null;
        meleeCombatSessionId = Long.MIN_VALUE;
        meleeDamageRevision = 0L;
        energyOverdriveActive = false;
        energyOverdriveCooldownTicks = 0;
        mindUnleashedActive = false;
        mindUnleashedCurrent = BigInteger.ZERO;
        mindUnleashedMax = BigInteger.ZERO;
        defenseCombat = null;
        passiveCombat = null;
        chargingCombat = null;
        bodyCombat = null;
        staminaCombat = null;
        kiPowerCombat = null;
        maxKiCombat = null;
        tpEarned = BigInteger.ZERO;
        tpSpent = BigInteger.ZERO;
    }

    // ==================== Visual hair group colors (client-only) ====================
    // 56 hair group color slots per player.
    public static final Map<String, int[]> hairGroupColors = new HashMap<>();

    /**
     * Returns the stored array itself, so writes into it change the map entry. A missing array, or
     * one whose length isn't 56, is replaced by a new 56-slot array of -1 and stored. Null or
     * empty names give null and create nothing.
     */
    public static int[] getHairGroupColors(String playerName) {
        if (playerName == null || playerName.isEmpty()) return null;
        int[] colors = hairGroupColors.get(playerName);
        if (colors == null || colors.length != 56) {
            colors = new int[56];
            Arrays.fill(colors, -1); // -1 = unset
            hairGroupColors.put(playerName, colors);
        }
        return colors;
    }

    /**
     * Copies into the existing array rather than storing source, so arrays handed out earlier by
     * getHairGroupColors see the new colours.
     */
    public static void setHairGroupColors(String playerName, int[] source) {
        if (playerName == null || playerName.isEmpty()) return;
        int[] colors = getHairGroupColors(playerName);
        if (colors == null) return;
        // A null source or one not exactly 56 long resets every slot to -1 instead of copying part
        // of it.
        if (source == null || source.length != 56) {
            Arrays.fill(colors, -1);
            return;
        }
        System.arraycopy(source, 0, colors, 0, 56);
    }

    // ==================== Hair customization (per player) ====================
    private static final Set<String> potaraFusionPlayers = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * One map serves both key styles: the String overloads use the name as given and the UUID
     * overloads use its toString, so the same player under a name and under a UUID gives two
     * separate entries.
     */
    public static final Map<String, DBCAHairCustomization> hairCustomizations = new ConcurrentHashMap<>();

    public static DBCAHairCustomization getHairCustomization(String playerName) {
        // Unlike the setter, an empty name is not rejected here; it is simply looked up.
        return playerName == null ? null : hairCustomizations.get(playerName);
    }

    public static DBCAHairCustomization getHairCustomization(UUID playerId) {
        return playerId == null ? null : hairCustomizations.get(playerId.toString());
    }

    public static void setHairCustomization(String playerName, DBCAHairCustomization profile) {
        if (playerName == null || playerName.isEmpty()) return;
        // Passing a null profile deletes the entry instead of storing null, which
        // ConcurrentHashMap would reject.
        if (profile == null) hairCustomizations.remove(playerName);
        else hairCustomizations.put(playerName, profile);
    }

    public static void setHairCustomization(UUID playerId, DBCAHairCustomization profile) {
        if (playerId == null) return;
        String key = playerId.toString();
        if (profile == null) hairCustomizations.remove(key);
        else hairCustomizations.put(key, profile);
    }

    public static boolean isPotaraFusion(String playerName) {
        // A null name counts as not fused; an empty name is looked up and can only match if it was
        // added, which setPotaraFusion refuses.
        return playerName != null && potaraFusionPlayers.contains(playerName);
    }

    public static void setPotaraFusion(String playerName, boolean active) {
        if (playerName == null || playerName.isEmpty()) return;
        if (active) potaraFusionPlayers.add(playerName);
        else potaraFusionPlayers.remove(playerName);
    }

    /**
     * Clears the hair maps and fusion membership only; progression fields are left to
     * clearProgressionSync.
     */
    public static void clearHairCustomizations() {
        hairCustomizations.clear();
        hairGroupColors.clear();
        potaraFusionPlayers.clear();
    }

    // Client-only GUI status of the last hair customization save
    public static volatile int hairCustomizationSaveResult = -1;
    public static volatile String hairCustomizationSaveMessage = "";
}
