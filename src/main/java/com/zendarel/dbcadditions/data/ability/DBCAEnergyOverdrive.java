/*
 * Runs a server-side toggled ability for Bio-Android players. It charges EN from
 * DBCAAbsorptionProgress once on activation and then once every 20 ticks, and while active it
 * scales melee, defense and WIL values by configured percentages. toggle turns it on or off, tick
 * must be called each server tick per player to drain it and switch it off automatically, and
 * onLogout clears its state. Active players and their drain counters live in two static
 * collections keyed by key(player); only the cooldown deadline is written to the player's "pres"
 * NBT compound. State changes are pushed to the client through sync.
 */
package com.zendarel.dbcadditions.data.ability;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.packets.DBUPacketEnergyOverdriveSync;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.utils.DBCAI18n;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

public final class DBCAEnergyOverdrive {
    /**
     * Holds an absolute deadline in System.currentTimeMillis milliseconds, not a tick count, so
     * the cooldown runs down in wall-clock time even while no ticks are processed for the player.
     */
    private static final String COOLDOWN_UNTIL_KEY = "dbca:energyOverdriveCooldownUntil";
    private static final int DRAIN_INTERVAL_TICKS = 20;
    /**
     * Membership here is the whole active state; nothing about being active is written to NBT.
     */
    private static final Set<String> ACTIVE = new HashSet<String>();
    /**
     * Ticks counted since the last drain for each key; set to 0 on activation and after each
     * charge.
     */
    private static final Map<String, Integer> TICKS_TO_DRAIN = new HashMap<String, Integer>();

    private DBCAEnergyOverdrive() {
    }

    /**
     * Uses the UUID string when one exists and otherwise the func_70005_c_ result, so ACTIVE and
     * TICKS_TO_DRAIN share one identity per player.
     */
    private static String key(EntityPlayer player) {
        UUID id = player.func_110124_au();
        return id == null ? player.func_70005_c_() : id.toString();
    }

    public static boolean isActive(EntityPlayer player) {
        return player != null && ACTIVE.contains(key(player));
    }

    /**
     * Acts only where field_72995_K is false. Turning off always starts a cooldown; turning on
     * checks race, then cooldown, then balance, and each failure sends a chat message and a sync
     * so the client's display stays current.
     */
    public static void toggle(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        String key = key(player);

        if (ACTIVE.contains(key)) {
            deactivate(player, true, "§eCellular Overdrive is off; cooldown started.");
            return;
        }

        if (!DataUtils.isBioAndroidRace(player)) {
            player.func_145747_a(DBCAI18n.chat("§cOnly Bio-Androids can use Cellular Overdrive."));
            sync(player);
            return;
        }

        int cooldown = cooldownTicks(player);
        if (cooldown > 0) {
            // Ticks round up to whole seconds: 21 ticks shows 2 s, 20 shows 1 s.
            player.func_145747_a(DBCAI18n.chat("§cCellular Overdrive is on cooldown: %s s remaining.", Integer.toString((cooldown + 19) / 20)));
            sync(player);
            return;
        }

        BigInteger cost = energyPerSecond();
        BigInteger balance = DBCAAbsorptionProgress.energy(player);
        if (cost.signum() > 0 && balance.compareTo(cost) < 0) {
            player.func_145747_a(DBCAI18n.chat("§cYou need at least %s EN to activate Cellular Overdrive.", cost.toString()));
            sync(player);
            return;
        }

        // The first second's EN is taken up front and the counter starts at 0, so the next charge
        // in tick comes 20 ticks later.
        if (cost.signum() > 0) DBCAAbsorptionProgress.setEnergy(player, balance.subtract(cost));
        ACTIVE.add(key);
        TICKS_TO_DRAIN.put(key, 0);
        sync(player);
        player.func_145747_a(DBCAI18n.chat("§aCellular Overdrive active: +%s%% melee, +%s%% defense, +%s%% WIL. Drains %s EN/s. Press again to turn it off.",
                percent(DBCAConfig.BioAndroidOverdriveMeleeBonusPercent),
                percent(DBCAConfig.BioAndroidOverdriveDefenseBonusPercent),
                percent(DBCAConfig.BioAndroidOverdriveWillBonusPercent),
                cost.toString()));
    }

    public static void tick(EntityPlayer player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        String key = key(player);
        if (!ACTIVE.contains(key)) return;
        // If func_70089_S() is false or the player is no longer a Bio-Android, the ability ends
        // with a cooldown.
        if (!player.func_70089_S() || !DataUtils.isBioAndroidRace(player)) {
            deactivate(player, true, "§eCellular Overdrive turned off; cooldown is active.");
            return;
        }

        // A missing counter counts as 0, so the first call after activation yields 1; on the 20th
        // call the counter resets and one second's cost is charged.
        int elapsed = TICKS_TO_DRAIN.containsKey(key) ? TICKS_TO_DRAIN.get(key) + 1 : 1;
        if (elapsed < DRAIN_INTERVAL_TICKS) {
            TICKS_TO_DRAIN.put(key, elapsed);
            return;
        }
        TICKS_TO_DRAIN.put(key, 0);

        BigInteger cost = energyPerSecond();
        // A zero cost keeps the ability on with no drain at all.
        if (cost.signum() == 0) return;
        BigInteger balance = DBCAAbsorptionProgress.energy(player);
        // Running short ends the ability with a cooldown instead of taking a partial amount, so
        // this path never pushes EN below zero.
        if (balance.compareTo(cost) < 0) {
            deactivate(player, true, "§cCellular Overdrive turned off: not enough EN. Cooldown started.");
            return;
        }
        DBCAAbsorptionProgress.setEnergy(player, balance.subtract(cost));
    }

    public static void onLogout(EntityPlayer player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        String key = key(player);
        // A cooldown is applied only if the player was active, so logging out while active still
        // starts it.
        if (ACTIVE.remove(key)) setCooldown(player);
        TICKS_TO_DRAIN.remove(key);
    }

    public static void sync(EntityPlayer player) {
        if (!(player instanceof EntityPlayerMP) || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        // Sends the active flag and the remaining cooldown in ticks; cooldownTicks may also clear
        // an expired deadline as a side effect.
        DBUPackets.sendToClient(new DBUPacketEnergyOverdriveSync(isActive(player), cooldownTicks(player)), (EntityPlayerMP) player);
    }

    private static void deactivate(EntityPlayer player, boolean applyCooldown, String message) {
        String key = key(player);
        ACTIVE.remove(key);
        TICKS_TO_DRAIN.remove(key);
        if (applyCooldown) setCooldown(player);
        sync(player);
        if (message != null && !message.isEmpty()) player.func_145747_a(DBCAI18n.chat(message));
    }

    /**
     * Converts ticks to milliseconds at 50 ms per tick, e.g. 600 ticks sets a deadline 30000 ms
     * after now. A sum that would pass Long.MAX_VALUE is clamped, and a configured value of 0 or
     * below removes the deadline so no cooldown applies.
     */
    private static void setCooldown(EntityPlayer player) {
        NBTTagCompound tag = DataUtils.nbt(player, "pres");
        int ticks = Math.max(0, DBCAConfig.BioAndroidOverdriveCooldownTicks);
        if (ticks == 0) {
            tag.func_82580_o(COOLDOWN_UNTIL_KEY);
            return;
        }
        long duration = (long) ticks * 50L;
        long now = System.currentTimeMillis();
        tag.func_74772_a(COOLDOWN_UNTIL_KEY, duration > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + duration);
    }

    /**
     * Reading also cleans up: once the deadline has passed, a nonzero stored value is removed.
     * Remaining milliseconds round up to ticks, so 51 ms gives 2 ticks, and very long waits clamp
     * to Integer.MAX_VALUE.
     */
    public static int cooldownTicks(EntityPlayer player) {
        if (player == null) return 0;
        NBTTagCompound tag = DataUtils.nbt(player, "pres");
        long until = tag.func_74763_f(COOLDOWN_UNTIL_KEY);
        long remaining = until - System.currentTimeMillis();
        if (remaining <= 0L) {
            if (until != 0L) tag.func_82580_o(COOLDOWN_UNTIL_KEY);
            return 0;
        }
        long ticks = (remaining + 49L) / 50L;
        return (int) Math.min(Integer.MAX_VALUE, ticks);
    }

    public static BigInteger energyPerSecond() {
        // A null config falls back to 1 EN/s and a negative one counts as 0.
        return DBCAConfig.BioAndroidOverdriveEnergyPerSecond == null ? BigInteger.ONE : DBCAConfig.BioAndroidOverdriveEnergyPerSecond.max(BigInteger.ZERO);
    }

    public static BigInteger applyMeleeBonus(EntityPlayer player, BigInteger value) {
        return applyBonus(player, value, DBCAConfig.BioAndroidOverdriveMeleeBonusPercent);
    }

    public static BigInteger applyDefenseBonus(EntityPlayer player, BigInteger value) {
        return applyBonus(player, value, DBCAConfig.BioAndroidOverdriveDefenseBonusPercent);
    }

    public static BigInteger applyWillBonus(EntityPlayer player, BigInteger value) {
        return applyBonus(player, value, DBCAConfig.BioAndroidOverdriveWillBonusPercent);
    }

    /**
     * Returns the value unchanged, with null and negatives as 0, unless the player is active and
     * the percent is finite and positive. Otherwise it multiplies by 1 + percent/100 and
     * truncates: 1000 at 25 gives 1250, and 7 at 12.5 gives 7.875, so 7.
     */
    private static BigInteger applyBonus(EntityPlayer player, BigInteger value, double percent) {
        if (value == null || value.signum() <= 0 || !isActive(player) || Double.isNaN(percent) || Double.isInfinite(percent) || percent <= 0D) {
            return value == null ? BigInteger.ZERO : value.max(BigInteger.ZERO);
        }
        return new BigDecimal(value)
                .multiply(BigDecimal.ONE.add(BigDecimal.valueOf(percent).divide(BigDecimal.valueOf(100L), 24, RoundingMode.DOWN)))
                .setScale(0, RoundingMode.DOWN)
                .toBigInteger()
                .max(BigInteger.ZERO);
    }

    /**
     * Formats a percent for chat without trailing zeros, so 25.0 prints as 25 and 12.50 as 12.5;
     * NaN, infinities and negatives print as 0.
     */
    private static String percent(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return "0";
        return BigDecimal.valueOf(Math.max(0D, value)).stripTrailingZeros().toPlainString();
    }
}
