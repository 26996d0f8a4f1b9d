/*
 * Runs Bio-Android absorption on the server from three static maps keyed by player name: armed
 * players, running absorptions and cooldown end times. Arming comes first;
 * startAbsorptionOnNearbyTarget then picks a target, records the run and broadcasts the start.
 * After that, tick checks every tick whether the run must end and every 20 ticks deals one drain
 * step through the combat service, rewarding what was applied. finish pays the kill reward when
 * the target died, calls stopAbsorbing (which sets the cooldown) and broadcasts the end.
 */
package com.zendarel.dbcadditions.data.ability;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.combat.DBCACombatService;
import com.zendarel.dbcadditions.packets.DBUPacketAbsorbSync;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.utils.DBCAHealth;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;

/**
 * Bio-Android absorption. A player is armed, then grabs the nearest living non-player within 5
 * blocks; while absorbing, tick() drains a fifth of the target's starting health each second,
 * heals the absorber and syncs the progress. It ends when the target is drained (energy and TP
 * reward), dies, gets away, or the absorber loses a quarter of its starting body; then the
 * cooldown starts. Keyed by player name; the client keeps its copy of the entries in the same map.
 */
public final class DBCAAbilities {
    /**
     * Each entry holds the target id, a tick counter, the target's starting health, the absorber's
     * starting body and the running totals. Entries made on the client carry no health or body
     * data, because startAbsorbing looks those up only on the server.
     */
    public static final Map<String, AbilityData> AbsorbingMap = new ConcurrentHashMap<String, AbilityData>();

    /**
     * A name stays armed until a grab succeeds, stopAbsorbing runs or the player is disarmed.
     */
    private static final Set<String> ARMED = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** Cooldown end as wall-clock milliseconds, so it runs on while the player is away. */
    private static final Map<String, Long> COOLDOWN_UNTIL = new ConcurrentHashMap<String, Long>();

    private static final double GRAB_RANGE = 5.0D;
    private static final double LEASH_RANGE = 8.0D;
    private static final int DRAIN_INTERVAL_TICKS = 20;
    private static final int DRAIN_STEPS = 5;

    private DBCAAbilities() {}

    public static boolean isAbsorbing(EntityPlayer player) {
        return player != null && AbsorbingMap.containsKey(player.func_70005_c_());
    }

    public static boolean coolingDown(EntityPlayerMP player) {
        if (player == null) return false;
        Long until = COOLDOWN_UNTIL.get(player.func_70005_c_());
        if (until == null) return false;
        // An expired entry is removed on the first check after it runs out.
        if (until > System.currentTimeMillis()) return true;
        COOLDOWN_UNTIL.remove(player.func_70005_c_());
        return false;
    }

    public static void armAbsorption(EntityPlayerMP player) {
        if (player != null) ARMED.add(player.func_70005_c_());
    }

    public static void disarmAbsorption(EntityPlayerMP player) {
        if (player != null) ARMED.remove(player.func_70005_c_());
    }

    /**
     * An armed player off cooldown grabs the nearest living non-player within 5 blocks. The start
     * is sent to everyone in the world. False when nothing was started.
     */
    public static boolean startAbsorptionOnNearbyTarget(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return false;
        String name = player.func_70005_c_();
        // A player must be armed, not already absorbing and off cooldown.
        if (!ARMED.contains(name) || isAbsorbing(player) || coolingDown(player)) return false;
        EntityLivingBase target = nearestTarget(player);
        if (target == null) return false;
        startAbsorbing(player, target.func_145782_y());
        // Disarming after the start means one arming gives at most one absorption.
        ARMED.remove(name);
        DBUPackets.sendToAll(new DBUPacketAbsorbSync(name, target.func_145782_y(), true), player.field_70170_p);
        return true;
    }

    /** Records the absorption; on the server it also notes the target's health and own body. */
    public static void startAbsorbing(EntityPlayer player, int targetEntityId) {
        if (player == null) return;
        AbilityData data = new AbilityData(targetEntityId);
        World world = player.field_70170_p;
        if (world != null && !world.field_72995_K) {
            Entity target = world.func_73045_a(targetEntityId);
            if (target instanceof EntityLivingBase) {
                // Health is rounded up to a whole number of at least 1: 7.2 gives 8 and 0.3 gives
                // 1. This keeps the drain step and the progress fraction well defined.
                data.initialHealth = BigDecimal.valueOf(((EntityLivingBase) target).func_110143_aJ())
                        .setScale(0, RoundingMode.CEILING).toBigInteger().max(BigInteger.ONE);
            }
            data.initialBody = DBCAHealth.getCurBody(player);
        }
        AbsorbingMap.put(player.func_70005_c_(), data);
    }

    /** Ends the absorption; on the server a running one starts the cooldown. */
    public static void stopAbsorbing(EntityPlayer player) {
        if (player == null) return;
        String name = player.func_70005_c_();
        AbilityData data = AbsorbingMap.remove(name);
        ARMED.remove(name);
        // Client calls, and calls with no run in progress, only clear the entries and set no
        // cooldown.
        if (data == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        long ticks = Math.max(0, DBCAConfig.AbsorbCooldownTicks);
        // Ticks become milliseconds at 50 each, so 600 ticks give 30 seconds. A setting of 0 or
        // less sets no cooldown.
        if (ticks > 0) COOLDOWN_UNTIL.put(name, System.currentTimeMillis() + ticks * 50L);
    }

    /** Server player tick: drives a running absorption. */
    public static void tick(EntityPlayer player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        AbilityData data = AbsorbingMap.get(player.func_70005_c_());
        if (data == null) return;

        Entity entity = player.field_70170_p.func_73045_a(data.target);
        // These cases end the run with no kill reward: a dead absorber, one who is no longer
        // Bio-Android, or a target that is gone, not living, or a player.
        if (!player.func_70089_S() || !DataUtils.isBioAndroidRace(player)
                || !(entity instanceof EntityLivingBase) || entity instanceof EntityPlayer) {
            finish(player, data, false);
            return;
        }
        EntityLivingBase target = (EntityLivingBase) entity;
        // A target already dead ends the run as absorbed, so the reward covers whatever was
        // drained before.
        if (!target.func_70089_S() || target.func_110143_aJ() <= 0.0F) {
            finish(player, data, true);
            return;
        }
        if (target.func_70068_e(player) > LEASH_RANGE * LEASH_RANGE
                || data.initialBody.signum() > 0 && data.received.shiftLeft(2).compareTo(data.initialBody) >= 0) {
            finish(player, data, false);
            return;
        }

        data.ticks++;
        // The counter starts with the run, so the first drain lands on its 20th tick and then
        // every 20 after that.
        if (data.ticks % DRAIN_INTERVAL_TICKS != 0) return;

        BigInteger[] split = data.initialHealth.divideAndRemainder(BigInteger.valueOf(DRAIN_STEPS));
        // The step is a fifth of the starting health rounded up: 23 splits into 4 with remainder
        // 3, giving a step of 5, so five steps cover the whole.
        BigInteger step = split[0].add(split[1].signum() > 0 ? BigInteger.ONE : BigInteger.ZERO).max(BigInteger.ONE);
        BigInteger applied;
        // begin is paired with clear in the finally block, so the absorption context set for this
        // hit is removed even if the damage call throws.
        DBCAAbsorptionDamage.begin(player, step);
        try {
            applied = DBCACombatService.applyVanillaMobDamage(target, DamageSource.func_76365_a(player), step);
        } finally {
            DBCAAbsorptionDamage.clear();
        }
        // Only damage that was actually applied counts toward the drained total and the passive
        // reward.
        if (applied.signum() > 0) {
            data.drained = data.drained.add(applied);
            DBCAAbsorptionProgress.rewardPassive(player, applied);
        }
        // The fraction is rounded down to six places and capped at 1: 10 drained of 23 gives
        // 0.434782.
        data.confirmedFraction = data.initialHealth.signum() <= 0 ? 0.0F
                : Math.min(1.0F, new BigDecimal(data.drained).divide(new BigDecimal(data.initialHealth), 6, RoundingMode.DOWN).floatValue());

        // Checked again after the hit, so a kill on this step ends as absorbed and pays the
        // reward.
        if (!target.func_70089_S() || target.func_110143_aJ() <= 0.0F) {
            finish(player, data, true);
            return;
        }
        DBUPackets.sendToAll(new DBUPacketAbsorbSync(player.func_70005_c_(), data.target, true, data.confirmedFraction),
                player.field_70170_p);
    }

    /** A drained target pays the kill reward; every end is sent to everyone in the world. */
    private static void finish(EntityPlayer player, AbilityData data, boolean absorbed) {
        // The kill reward gets the whole drained total; nothing is paid when nothing was drained.
        if (absorbed && data.drained.signum() > 0) DBCAAbsorptionProgress.rewardKill(player, data.drained);
        stopAbsorbing(player);
        DBUPackets.sendToAll(new DBUPacketAbsorbSync(player.func_70005_c_(), data.target, false), player.field_70170_p);
    }

    private static EntityLivingBase nearestTarget(EntityPlayer player) {
        List<?> nearby = player.field_70170_p.func_72872_a(EntityLivingBase.class,
                player.field_70121_D.func_72314_b(GRAB_RANGE, GRAB_RANGE, GRAB_RANGE));
        EntityLivingBase best = null;
        // Starting at the squared grab range drops entities in the search box's corners that are
        // more than 5 blocks away. With <=, a later entity at an equal distance replaces the
        // earlier one.
        double bestDistance = GRAB_RANGE * GRAB_RANGE;
        for (Object value : nearby) {
            if (!(value instanceof EntityLivingBase) || value instanceof EntityPlayer) continue;
            EntityLivingBase living = (EntityLivingBase) value;
            // Entities already held by any absorber are skipped, so no target is absorbed by two
            // players at once.
            if (!living.func_70089_S() || living.func_110143_aJ() <= 0.0F || isTargeted(living.func_145782_y())) continue;
            double distance = living.func_70068_e(player);
            if (distance <= bestDistance) {
                best = living;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static boolean isTargeted(int entityId) {
        for (AbilityData data : AbsorbingMap.values()) {
            if (data.target == entityId) return true;
        }
        return false;
    }
}
