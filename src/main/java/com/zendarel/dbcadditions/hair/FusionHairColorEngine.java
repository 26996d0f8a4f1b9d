/*
 * Gives two fusing players one shared set of blended hair colours and later restores each player's
 * own colours. applyFusionBlend first saves, once per player, the legacy hair colour code and a
 * snapshot of the hair profile tags under DBCAData. It then blends from those saved originals,
 * writes the result to both players and broadcasts it. restoreFusionBlend writes the saved data
 * back, deletes the saved copies and broadcasts again. Saving is skipped while a copy exists, so
 * repeated blends keep blending the pre-fusion colours rather than already blended ones.
 */
package com.zendarel.dbcadditions.hair;

import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.i.ExtendedPlayer;

import com.zendarel.dbcadditions.utils.DataUtils;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

/** Blends fusion hair colours and saves/restores each player's original hair data. */
public final class FusionHairColorEngine {
    private static final String TAG_DBCA_DATA = "DBCAData";
    /**
     * Holds the legacy colour code read before the first blend; while this key is present, the
     * blend counts as unrestored.
     */
    private static final String TAG_POTARA_ORIGINAL_HAIR = "PotaraOriginalHairColorCode";
    /**
     * Holds a compound that copies whichever HAIR_PROFILE_TAGS existed before the first blend.
     */
    private static final String TAG_POTARA_ORIGINAL_HAIR_PROFILE = "PotaraOriginalHairProfile";
    /**
     * Saving and restoring touch exactly these tags, which also appear in DBCAHairSyncService's
     * snapshot, so a blend or restore also triggers its change detection.
     */
    private static final String[] HAIR_PROFILE_TAGS = {
        "HairStudioV4",
        "HairStudioV3",
        "HairStudioV2",
        "HairStudioV1",
        "HairGroupColors"
    };

    private FusionHairColorEngine() {}

    /**
     * Both players end with the same legacy code and the same profile colours, while each keeps
     * its own non-colour profile data. The saves must run before the reads below, because the
     * reads prefer the saved copies. Any exception silently ends the blend at that step.
     */
    public static void applyFusionBlend(EntityPlayer leader, EntityPlayer partner) {
        if (leader == null || partner == null) {
            return;
        }

        try {
            String currentLeader = readCode(leader);
            String currentPartner = readCode(partner);
            saveOriginalIfMissing(leader, currentLeader);
            saveOriginalIfMissing(partner, currentPartner);
            saveOriginalProfileIfMissing(leader);
            saveOriginalProfileIfMissing(partner);

            int[] leaderLegacyColors = HairColorHelper.parseShareableHairColorCode(readOriginalOrCurrent(leader, currentLeader));
            int[] partnerLegacyColors = HairColorHelper.parseShareableHairColorCode(readOriginalOrCurrent(partner, currentPartner));
            DBCAHairCustomization leaderProfile = readOriginalProfileOrCurrent(leader);
            DBCAHairCustomization partnerProfile = readOriginalProfileOrCurrent(partner);
            // Legacy colours parsed from the code are overridden per group by profile colours of
            // zero or above; a negative profile colour means there is no custom colour.
            int[] leaderColors = effectiveColors(leaderProfile, leaderLegacyColors);
            int[] partnerColors = effectiveColors(partnerProfile, partnerLegacyColors);

            // Groups outside the blended ranges keep the leader's colours.
            int[] blended = leaderColors.clone();
            // -1 marks a group without a profile colour, and writeProfileColors stores that value
            // unchanged.
            int[] profileBlended = new int[HairColorHelper.GROUP_COUNT];
            for (int i = 0; i < profileBlended.length; i++) {
                profileBlended[i] = -1;
            }

            for (int i = 0; i < HairColorHelper.GROUP_COUNT; i++) {
                // The ranges use 1-based segment numbers, so index i is segment i+1. For example,
                // index 7 is segment 8 and mixes at weight 50, while index 0 is segment 1 and
                // mixes at 65. Segments outside every range, such as 5–7, 14, 24 and 37–40, keep
                // the leader's colour.
                int segment = i + 1;

                if (inRange(segment, 8, 13) || inRange(segment, 15, 23)) {
                    blended[i] = HairColorMixer.mixRgb(
                        leaderColors[i],
                        partnerColors[i],
                        50);
                    // The profile blend uses profileColor instead of the effective colours, so a
                    // group without a custom colour falls back to the player's native DNS hair
                    // colour before the legacy colour.
                    profileBlended[i] = HairColorMixer.mixRgb(
                        profileColor(leaderProfile, i, leader, leaderLegacyColors[i]),
                        profileColor(partnerProfile, i, partner, partnerLegacyColors[i]),
                        50);
                } else if (inRange(segment, 1, 4) || inRange(segment, 25, 36) || inRange(segment, 41, 56)) {
                    blended[i] = HairColorMixer.mixRgb(
                        leaderColors[i],
                        partnerColors[i],
                        65);
                    profileBlended[i] = HairColorMixer.mixRgb(
                        profileColor(leaderProfile, i, leader, leaderLegacyColors[i]),
                        profileColor(partnerProfile, i, partner, partnerLegacyColors[i]),
                        65);
                } else if (leaderProfile.getColor(i) >= 0) {
                    profileBlended[i] = leaderProfile.getColor(i);
                }
            }

            String code = HairColorHelper.createShareableHairColorCode(blended);
            // The legacy code is written to both players before the profiles, and each player is
            // broadcast once at the end.
            writeCode(leader, code);
            writeCode(partner, code);
            writeProfileColors(leader, leaderProfile, profileBlended);
            writeProfileColors(partner, partnerProfile, profileBlended);
            syncProfile(leader);
            syncProfile(partner);
        } catch (Throwable ignored) {
            // Blending is cosmetic; failures are ignored.
        }
    }

    /**
     * True while a saved legacy code or a saved profile snapshot exists, meaning a blend has not
     * yet been restored.
     */
    public static boolean hasSavedOriginal(EntityPlayer player) {
        return readSavedOriginal(player) != null || hasSavedProfile(player);
    }

    /**
     * Does nothing unless something was saved. The legacy code is written only if it was saved,
     * and the profile only if its snapshot exists; then both saved keys are deleted, so the next
     * blend captures fresh originals. If writeCode throws, the later steps are skipped and the
     * saved keys remain, so another restore can run.
     */
    public static void restoreFusionBlend(EntityPlayer player) {
        if (player == null) {
            return;
        }

        try {
            String original = readSavedOriginal(player);
            boolean hadOriginal = original != null || hasSavedProfile(player);
            if (!hadOriginal) {
                return;
            }

            if (original != null) {
                writeCode(player, original);
            }
            restoreOriginalProfile(player);
            clearSavedOriginalCode(player);
            syncProfile(player);
        } catch (Throwable ignored) {
            // Restoration is cosmetic; failures are ignored.
        }
    }

    /**
     * Copies only the profile tags present at this moment, so a later restore removes tags that
     * were added during fusion. create is true, so a player without DBCAData gets that compound.
     */
    private static void saveOriginalProfileIfMissing(EntityPlayer player) {
        NBTTagCompound dbca = getDbcaData(player, true);
        if (dbca == null || dbca.func_74764_b(TAG_POTARA_ORIGINAL_HAIR_PROFILE)) {
            return;
        }

        NBTTagCompound snapshot = new NBTTagCompound();
        for (String key : HAIR_PROFILE_TAGS) {
            if (dbca.func_74764_b(key)) {
                snapshot.func_74782_a(key, dbca.func_74781_a(key).func_74737_b());
            }
        }
        dbca.func_74782_a(TAG_POTARA_ORIGINAL_HAIR_PROFILE, snapshot);
        // Puts the edited compound back under DBCAData in the persisted data; the other methods
        // that save or clear data do the same.
        NBTTagCompound persisted = DataUtils.nbt(player, "pres");
        if (persisted != null) {
            persisted.func_74782_a(TAG_DBCA_DATA, dbca);
        }
    }

    /**
     * Uses the saved snapshot when one exists, so blends after the first start from pre-fusion
     * colours. If readStoredProfile returns null, it falls back to the player's current profile.
     */
    private static DBCAHairCustomization readOriginalProfileOrCurrent(EntityPlayer player) {
        NBTTagCompound dbca = getDbcaData(player, false);
        if (dbca != null && dbca.func_74764_b(TAG_POTARA_ORIGINAL_HAIR_PROFILE)) {
            DBCAHairCustomization profile =
                DBCAHairCustomizationStorage.readStoredProfile(
                    dbca.func_74775_l(TAG_POTARA_ORIGINAL_HAIR_PROFILE));
            if (profile != null) {
                return profile;
            }
        }
        return DBCAHairCustomizationStorage.read(player);
    }

    /**
     * Works on a copy, so the parsed legacy array is left untouched; with a null profile the
     * legacy colours are returned as they are.
     */
    private static int[] effectiveColors(DBCAHairCustomization profile, int[] legacyColors) {
        int[] colors = legacyColors.clone();
        if (profile == null) {
            return colors;
        }
        for (int i = 0; i < HairColorHelper.GROUP_COUNT; i++) {
            int customColor = profile.getColor(i);
            if (customColor >= 0) {
                colors[i] = customColor;
            }
        }
        return colors;
    }

    /**
     * Uses the profile's custom colour first, then the native DNS hair colour, then the legacy
     * colour.
     */
    private static int profileColor(
        DBCAHairCustomization profile,
        int slot,
        EntityPlayer player,
        int legacyColor) {
        if (profile != null && profile.getColor(slot) >= 0) {
            return profile.getColor(slot);
        }

        int nativeColor = readNativeHairColor(player, legacyColor);
        // readNativeHairColor masks its result to 24 bits, so the result is never negative; the
        // legacy value only appears here when that method returned its fallback.
        return nativeColor >= 0 ? nativeColor : legacyColor;
    }

    /**
     * Reads the player's current jrmcDNS string; a string of 11 characters or fewer, or any error,
     * returns the fallback.
     */
    private static int readNativeHairColor(EntityPlayer player, int fallback) {
        try {
            String dns = JRMCoreH.getString(player, "jrmcDNS");
            if (dns == null || dns.length() <= 11) {
                return fallback;
            }
            // The mask drops the top byte, so 0xFF123456 becomes 0x123456.
            return JRMCoreH.dnsHairC(dns) & 0xFFFFFF;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Starts from a copy of this player's own original profile, so only the colours change and the
     * player's other settings stay. Every group colour is overwritten, including with -1.
     */
    private static void writeProfileColors(
        EntityPlayer player,
        DBCAHairCustomization original,
        int[] colors) {
        if (player == null || original == null || colors == null) {
            return;
        }

        DBCAHairCustomization blended = original.copy();
        for (int i = 0; i < HairColorHelper.GROUP_COUNT; i++) {
            blended.setColor(i, colors[i]);
        }
        DBCAHairCustomizationStorage.write(player, blended);
    }

    /**
     * Each listed tag is removed before being copied back, so a tag absent from the snapshot ends
     * up absent instead of keeping its fused value. The snapshot key is then removed.
     */
    private static void restoreOriginalProfile(EntityPlayer player) {
        NBTTagCompound dbca = getDbcaData(player, false);
        if (dbca == null || !dbca.func_74764_b(TAG_POTARA_ORIGINAL_HAIR_PROFILE)) {
            return;
        }

        NBTTagCompound snapshot = dbca.func_74775_l(TAG_POTARA_ORIGINAL_HAIR_PROFILE);
        for (String key : HAIR_PROFILE_TAGS) {
            dbca.func_82580_o(key);
            if (snapshot.func_74764_b(key)) {
                dbca.func_74782_a(key, snapshot.func_74781_a(key).func_74737_b());
            }
        }
        dbca.func_82580_o(TAG_POTARA_ORIGINAL_HAIR_PROFILE);
        NBTTagCompound persisted = DataUtils.nbt(player, "pres");
        if (persisted != null) {
            persisted.func_74782_a(TAG_DBCA_DATA, dbca);
        }
    }

    private static boolean hasSavedProfile(EntityPlayer player) {
        NBTTagCompound dbca = getDbcaData(player, false);
        return dbca != null && dbca.func_74764_b(TAG_POTARA_ORIGINAL_HAIR_PROFILE);
    }

    /**
     * Removes only the legacy code key; restoreOriginalProfile removes the profile snapshot.
     */
    private static void clearSavedOriginalCode(EntityPlayer player) {
        NBTTagCompound dbca = getDbcaData(player, false);
        if (dbca == null) {
            return;
        }
        dbca.func_82580_o(TAG_POTARA_ORIGINAL_HAIR);
        NBTTagCompound persisted = DataUtils.nbt(player, "pres");
        if (persisted != null) {
            persisted.func_74782_a(TAG_DBCA_DATA, dbca);
        }
    }

    /**
     * Only EntityPlayerMP instances are broadcast. broadcast also records the new snapshot, so
     * DBCAHairSyncService.tick does not publish the same data again.
     */
    private static void syncProfile(EntityPlayer player) {
        if (!(player instanceof EntityPlayerMP)) {
            return;
        }
        try {
            DBCAHairSyncService.broadcast((EntityPlayerMP) player);
        } catch (Throwable ignored) {
            // Sync failures are ignored.
        }
    }

    private static boolean inRange(int value, int first, int last) {
        return value >= first && value <= last;
    }

    /**
     * Prefers the saved pre-fusion code, so repeated blends do not blend colours that were already
     * blended.
     */
    private static String readOriginalOrCurrent(EntityPlayer player, String current) {
        String saved = readSavedOriginal(player);
        return saved == null ? current : saved;
    }

    private static void saveOriginalIfMissing(EntityPlayer player, String code) {
        NBTTagCompound dbca = getDbcaData(player, true);
        if (dbca == null || dbca.func_74764_b(TAG_POTARA_ORIGINAL_HAIR)) {
            return;
        }

        // A null code is stored as "", which still marks the original as saved.
        dbca.func_74778_a(TAG_POTARA_ORIGINAL_HAIR, code == null ? "" : code);
        NBTTagCompound persisted = DataUtils.nbt(player, "pres");
        if (persisted != null) {
            persisted.func_74782_a(TAG_DBCA_DATA, dbca);
        }
    }

    private static String readSavedOriginal(EntityPlayer player) {
        NBTTagCompound dbca = getDbcaData(player, false);
        return dbca != null && dbca.func_74764_b(TAG_POTARA_ORIGINAL_HAIR)
            ? dbca.func_74779_i(TAG_POTARA_ORIGINAL_HAIR)
            : null;
    }

    /**
     * Returns null for a null player or when there is no persisted data. With create false it also
     * returns null when DBCAData is missing, so read paths never add an empty compound.
     */
    private static NBTTagCompound getDbcaData(EntityPlayer player, boolean create) {
        NBTTagCompound persisted = player == null ? null : DataUtils.nbt(player, "pres");
        if (persisted == null) {
            return null;
        }
        if (!persisted.func_74764_b(TAG_DBCA_DATA)) {
            if (!create) {
                return null;
            }
            persisted.func_74782_a(TAG_DBCA_DATA, new NBTTagCompound());
        }
        return persisted.func_74775_l(TAG_DBCA_DATA);
    }

    /**
     * Calls getHairColorCode by reflection. Without extended properties, or when the call returns
     * null, it uses HairColorHelper's default code. If the method is missing the call throws, and
     * the caller's catch then skips the rest of its operation.
     */
    private static String readCode(EntityPlayer p) throws Exception {
        ExtendedPlayer props = ExtendedPlayer.get(p);
        if (props == null) {
            return HairColorHelper.createDefaultColorCode();
        }
        Object code = props.getClass().getMethod("getHairColorCode").invoke(props);
        return code == null ? HairColorHelper.createDefaultColorCode() : String.valueOf(code);
    }

    /**
     * Looks up setHairColorCode by name with (String, EntityPlayer) parameters; a player without
     * extended properties is skipped silently.
     */
    private static void writeCode(EntityPlayer p, String code) throws Exception {
        ExtendedPlayer props = ExtendedPlayer.get(p);
        if (props == null) {
            return;
        }
        props.getClass().getMethod("setHairColorCode", String.class, EntityPlayer.class).invoke(props, code, p);
    }
}
