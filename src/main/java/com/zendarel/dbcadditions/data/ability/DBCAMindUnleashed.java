/*
 * Tracks a Greysian-only toggled ability backed by an MND reserve whose maximum follows the
 * player's MND attribute. The reserve's current value and last-seen maximum are stored as decimal
 * strings in the "pres" NBT compound, while the active flag and a per-player tick counter live in
 * static collections keyed by key(player). On the server, tick runs every tick but acts only every
 * 20th: it drains the reserve while active and regenerates it toward the maximum otherwise, with
 * both rates scaled by the live release from DBCARelease. On the client, isActive, currentPoints
 * and maxPoints read DBCAClientData, which sync feeds by packet. ensureRacialSkill keeps the skill
 * matched to race on toggle, tick and login.
 */
package com.zendarel.dbcadditions.data.ability;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.attributes.DBCAAttribute;
import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.client.DBCAClientPacketExecutor;
import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.data.DBCAPlayer;
import com.zendarel.dbcadditions.data.races.DBCARaces;
import com.zendarel.dbcadditions.data.skills.DBCASkills;
import com.zendarel.dbcadditions.packets.DBUPacketMindUnleashedSync;
import com.zendarel.dbcadditions.packets.DBUPacketSkillsSync;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.stats.DBCADerivedStats;
import com.zendarel.dbcadditions.stats.StatManager;
import com.zendarel.dbcadditions.utils.DBCAI18n;
import com.zendarel.dbcadditions.utils.DBCARelease;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

public final class DBCAMindUnleashed {
    private static final String CURRENT_KEY = "dbca:mindUnleashedCurrent";
    private static final String MAX_KEY = "dbca:mindUnleashedMax";
    private static final int UPDATE_INTERVAL_TICKS = 20;

    private static final Set<String> ACTIVE = new HashSet<String>();
    private static final Map<String, Integer> TICKS_TO_UPDATE = new HashMap<String, Integer>();

    private DBCAMindUnleashed() {
    }

    private static String key(EntityPlayer player) {
        UUID id = player.func_110124_au();
        return id == null ? player.func_70005_c_() : id.toString();
    }

    public static boolean isGreysian(EntityPlayer player) {
        if (player == null) return false;
        // Either the DBCA race ID matching GREYSIAN or a JRMC race byte of 7 is enough.
        return DataUtils.getDBCARace(player) == DBCARaces.GREYSIAN.ID || DataUtils.getJrmcRaceByte(player) == 7;
    }

    public static boolean hasSkill(EntityPlayer player) {
        if (player == null || DBCASkills.MindUnleashed == null) return false;
        return DBCASkills.getPlayerSkillLevel(DataUtils.getDBCASkills(player), DBCASkills.MindUnleashed.getID()) > 0;
    }

    public static boolean isActive(EntityPlayer player) {
        if (player == null) return false;
        // Where field_72995_K is true, only the player returned by
        // DBCAClientPacketExecutor.getThePlayer can read as active, from the synced DBCAClientData
        // flag; every other player reads false.
        if (player.field_70170_p != null && player.field_70170_p.field_72995_K) {
            return DBCAClientPacketExecutor.getThePlayer() == player && DBCAClientData.mindUnleashedActive;
        }
        return ACTIVE.contains(key(player));
    }

    public static void toggle(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        // Runs first so that a non-Greysian who is still active is switched off by
        // ensureRacialSkill before the ACTIVE check below, and then gets the race message.
        ensureRacialSkill(player);

        String playerKey = key(player);
        if (ACTIVE.contains(playerKey)) {
            deactivate(player, null);
            player.func_145747_a(DBCAI18n.chat("§eMind Unleashed is off. MND is regenerating."));
            return;
        }

        if (!isGreysian(player)) {
            player.func_145747_a(DBCAI18n.chat("§cMind Unleashed is only available to Greysians."));
            sync(player);
            return;
        }

        // Rescales the stored reserve to the current MND maximum before reading it, so the check
        // and the chat message use up-to-date numbers.
        BigInteger max = synchronizeCapacity(player);
        BigInteger current = readCurrent(player);
        BigInteger cost = drainPerSecond(player);
        if (cost.signum() > 0 && current.compareTo(cost) < 0) {
            player.func_145747_a(DBCAI18n.chat("§cNot enough MND. Reserve: %s/%s.", current.toString(), max.toString()));
            sync(player);
            return;
        }

        // The first second's drain is charged here and the counter is set to 0, so the next charge
        // in tick comes 20 ticks later.
        if (cost.signum() > 0) {
            current = current.subtract(cost).max(BigInteger.ZERO);
            writeCurrent(player, current);
        }

        ACTIVE.add(playerKey);
        TICKS_TO_UPDATE.put(playerKey, 0);
        invalidate(player);
        sync(player);
        player.func_145747_a(DBCAI18n.chat("§aMind Unleashed active: drains %s MND/s. Reserve: %s/%s. Press again to turn it off.", cost.toString(), current.toString(), max.toString()));
    }

    public static void tick(EntityPlayer player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        ensureRacialSkill(player);
        String playerKey = key(player);
        boolean active = ACTIVE.contains(playerKey);
        // The counter runs whether or not the ability is active, so regeneration also happens only
        // once every 20 ticks; a missing entry counts as 0.
        int elapsed = TICKS_TO_UPDATE.containsKey(playerKey) ? TICKS_TO_UPDATE.get(playerKey) + 1 : 1;
        if (elapsed < UPDATE_INTERVAL_TICKS) {
            TICKS_TO_UPDATE.put(playerKey, elapsed);
            return;
        }
        TICKS_TO_UPDATE.put(playerKey, 0);

        // synchronizeCapacity runs before readCurrent so a changed MND maximum rescales the
        // reserve before it is drained or regenerated.
        BigInteger max = synchronizeCapacity(player);
        BigInteger current = readCurrent(player);
        if (active) {
            // If func_70089_S() is false, the race changed or the skill is gone, the ability ends
            // silently with no chat message.
            if (!player.func_70089_S() || !isGreysian(player) || !hasSkill(player)) {
                deactivate(player, null);
                return;
            }
            BigInteger cost = drainPerSecond(player);
            if (cost.signum() > 0) {
                // Only a full second's cost is taken; a smaller reserve ends the ability instead
                // of being drained partway.
                if (current.compareTo(cost) < 0) {
                    deactivate(player, "§cMind Unleashed turned off: MND depleted.");
                    return;
                }
                current = current.subtract(cost).max(BigInteger.ZERO);
                writeCurrent(player, current);
            }
            // While active, a sync packet goes out every interval, even when the cost is 0.
            sync(player);
            return;
        }

        BigInteger regeneration = regenPerSecond(player);
        // Regeneration stops at the maximum and sends no packet when nothing changed; min(max)
        // keeps the last step from overshooting, e.g. 95 + 10 with a maximum of 100 gives 100.
        if (regeneration.signum() <= 0 || current.compareTo(max) >= 0) return;
        current = current.add(regeneration).min(max);
        writeCurrent(player, current);
        sync(player);
    }

    public static void onLogin(EntityPlayer player) {
        if (player == null) return;
        ensureRacialSkill(player);
        String playerKey = key(player);
        // The static collections outlive a session, so login drops any leftover active flag and
        // counter and the player always starts inactive.
        ACTIVE.remove(playerKey);
        TICKS_TO_UPDATE.remove(playerKey);
        synchronizeCapacity(player);
        sync(player);
    }

    public static void onLogout(EntityPlayer player) {
        if (player == null) return;
        String playerKey = key(player);
        ACTIVE.remove(playerKey);
        TICKS_TO_UPDATE.remove(playerKey);
        invalidate(player);
    }

    public static BigInteger currentPoints(EntityPlayer player) {
        if (player == null) return BigInteger.ZERO;
        // The client side returns the last synced value without touching NBT; the server side
        // rescales first.
        if (player.field_70170_p != null && player.field_70170_p.field_72995_K) return DBCAClientData.mindUnleashedCurrent;
        synchronizeCapacity(player);
        return readCurrent(player);
    }

    public static BigInteger maxPoints(EntityPlayer player) {
        if (player == null) return BigInteger.ZERO;
        if (player.field_70170_p != null && player.field_70170_p.field_72995_K) return DBCAClientData.mindUnleashedMax;
        return synchronizeCapacity(player);
    }

    public static void sync(EntityPlayer player) {
        if (!(player instanceof EntityPlayerMP) || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        BigInteger max = synchronizeCapacity(player);
        DBUPackets.sendToClient(
                new DBUPacketMindUnleashedSync(isActive(player), readCurrent(player), max),
                (EntityPlayerMP) player);
    }

    private static void deactivate(EntityPlayer player, String message) {
        String playerKey = key(player);
        ACTIVE.remove(playerKey);
        // Resetting the counter makes the next regeneration step come 20 ticks after switching
        // off.
        TICKS_TO_UPDATE.put(playerKey, 0);
        invalidate(player);
        sync(player);
        // A null message switches off silently; callers that want text pass it here or send their
        // own.
        if (message != null) player.func_145747_a(DBCAI18n.chat(message));
    }

    /**
     * Returns the current MND maximum, with negatives as 0, and keeps the stored reserve
     * consistent with it. With no stored current value the reserve starts full. When the maximum
     * changed, the reserve keeps its proportion using floor division: 30 of an old 100 becomes 60
     * of a new 200, and 1 of 3 becomes 0 of 2. An old maximum of 0 or less refills the reserve to
     * full. If the maximum is unchanged but the reserve exceeds it, the reserve is cut to the
     * maximum.
     */
    private static BigInteger synchronizeCapacity(EntityPlayer player) {
        BigInteger max = DBCAAttributes.get(player, DBCAAttribute.MND).max(BigInteger.ZERO);
        NBTTagCompound tag = DataUtils.nbt(player, "pres");
        // Without an NBT compound nothing can be stored, so only the maximum is returned.
        if (tag == null) return max;

        if (!tag.func_150297_b(CURRENT_KEY, 8)) {
            writeCurrent(player, max);
            tag.func_74778_a(MAX_KEY, max.toString());
            return max;
        }

        BigInteger oldMax = read(tag.func_74779_i(MAX_KEY));
        BigInteger current = read(tag.func_74779_i(CURRENT_KEY));
        if (!oldMax.equals(max)) {
            current = oldMax.signum() <= 0 ? max : current.multiply(max).divide(oldMax);
            current = current.max(BigInteger.ZERO).min(max);
            writeCurrent(player, current);
            tag.func_74778_a(MAX_KEY, max.toString());
        } else if (current.compareTo(max) > 0) {
            writeCurrent(player, max);
        }
        return max;
    }

    private static BigInteger readCurrent(EntityPlayer player) {
        NBTTagCompound tag = DataUtils.nbt(player, "pres");
        return tag == null ? BigInteger.ZERO : read(tag.func_74779_i(CURRENT_KEY));
    }

    private static void writeCurrent(EntityPlayer player, BigInteger amount) {
        NBTTagCompound tag = DataUtils.nbt(player, "pres");
        if (tag != null) tag.func_74778_a(CURRENT_KEY, (amount == null ? BigInteger.ZERO : amount.max(BigInteger.ZERO)).toString());
    }

    /**
     * Empty, null or unparsable text reads as 0 and negative values are raised to 0, so a bad
     * entry never throws out of here.
     */
    private static BigInteger read(String value) {
        try {
            return value == null || value.isEmpty() ? BigInteger.ZERO : new BigInteger(value).max(BigInteger.ZERO);
        } catch (Throwable ignored) {
            return BigInteger.ZERO;
        }
    }

    /**
     * Below 50 release, the flat MindUnleashedDrainPerSecond applies. From 50 to 100 the drain
     * moves linearly from the at-50 to the at-100 setting, with release above 100 counting as 100
     * and rounding half away from zero. For example, at50 10, at100 30 and release 60 give 10 +
     * (200 + 25) / 50 = 14, and release 75 gives 20.
     */
    private static BigInteger drainPerSecond(EntityPlayer player) {
        int release = DBCARelease.getLiveRelease(player);
        if (release < 50) return BigInteger.valueOf(Math.max(0, DBCAConfig.MindUnleashedDrainPerSecond));
        int at50 = Math.max(0, DBCAConfig.MindUnleashedDrainAt50Release);
        int at100 = Math.max(0, DBCAConfig.MindUnleashedDrainAt100Release);
        int clampedRelease = Math.min(100, release);
        long scaledIncrease = (long) (at100 - at50) * (clampedRelease - 50);
        long roundedIncrease = scaledIncrease >= 0L
                ? (scaledIncrease + 25L) / 50L
                : (scaledIncrease - 25L) / 50L;
        return BigInteger.valueOf(Math.max(0L, at50 + roundedIncrease));
    }

    /**
     * Greysians who lack the skill are taught it, and a skills packet is sent only if the grant
     * took effect. Anyone else is switched off if active and loses the skill, with stats
     * invalidated and the client's skill list resynced. When the skill definition is null nothing
     * happens.
     */
    private static void ensureRacialSkill(EntityPlayer player) {
        if (player == null || DBCASkills.MindUnleashed == null) return;
        DBCAPlayer data = DBCAPlayer.get(player);
        if (isGreysian(player)) {
            if (hasSkill(player)) return;
            data.learnSkill(DBCASkills.MindUnleashed);
            if (player instanceof EntityPlayerMP && hasSkill(player)) {
                DBUPackets.sendToClient(new DBUPacketSkillsSync(data.Skills), (EntityPlayerMP) player);
            }
        } else {
            boolean wasActive = ACTIVE.contains(key(player));
            if (wasActive) deactivate(player, null);
            if (!hasSkill(player)) return;
            data.removeSkill(DBCASkills.MindUnleashed);
            invalidate(player);
            if (player instanceof EntityPlayerMP) {
                DBUPackets.sendToClient(new DBUPacketSkillsSync(data.Skills), (EntityPlayerMP) player);
            }
        }
    }

    /**
     * Blends from the at-zero rate at release 0 to the normal rate at release 50, with release
     * above 50 counting as 50, rounded half up. For example, at-zero 10, normal 2 and release 25
     * give (250 + 50 + 25) / 50 = 6.
     */
    private static BigInteger regenPerSecond(EntityPlayer player) {
        int normal = Math.max(0, DBCAConfig.MindUnleashedRegenPerSecond);
        int atZero = Math.max(0, DBCAConfig.MindUnleashedRegenAtZeroRelease);
        int release = Math.min(50, DBCARelease.getLiveRelease(player));
        long weighted = (long) atZero * (50 - release) + (long) normal * release;
        return BigInteger.valueOf(Math.max(0L, (weighted + 25L) / 50L));
    }

    /**
     * Called on each change of active state or skill, so StatManager and DBCADerivedStats are
     * invalidated together.
     */
    private static void invalidate(EntityPlayer player) {
        StatManager.invalidate(player);
        DBCADerivedStats.invalidate(player);
    }
}
