/*
 * Hooks player lifecycle and combat events to keep the mod's big-number health, ki, stamina,
 * attributes and hair data consistent across cloning, death, respawn, dimension changes and
 * tracking, and to route damage through its own calculations. Death records a pending respawn with
 * a -1 sentinel, the respawn event arms a three-tick countdown, and the server tick handler then
 * moves the player to the spawn point of the dimension they died in before counting down pending
 * stat refreshes after dimension changes. Per-player ticks accrue training points from carried
 * weight, using per-UUID timer and progress maps that logout clears. For attacks, a
 * highest-priority listener snapshots attack state, and a lowest-priority hurt listener that also
 * sees canceled events replaces, suppresses or passes through the native damage and finishes the
 * snapshot.
 */
package com.zendarel.dbcadditions.event;

import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.entity.EntityNPCshadow;

import com.zendarel.dbcadditions.attributes.DBCAAttribute;
import com.zendarel.dbcadditions.attributes.DBCAAttributeProperties;
import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.combat.DBCACombatAttackService;
import com.zendarel.dbcadditions.combat.DBCACombatAttackSnapshot;
import com.zendarel.dbcadditions.combat.DBCACombatDiagnostics;
import com.zendarel.dbcadditions.combat.DBCACombatService;
import com.zendarel.dbcadditions.combat.DBCACombatSources;
import com.zendarel.dbcadditions.combat.DBCADeathPolicy;
import com.zendarel.dbcadditions.combat.DBCAHighDamageEvent;
import com.zendarel.dbcadditions.combat.DBCAShadowDummyLife;
import com.zendarel.dbcadditions.data.DBCAPlayerEProperties;
import com.zendarel.dbcadditions.hair.DBCAHairCustomizationStorage;
import com.zendarel.dbcadditions.hair.DBCAHairSyncService;
import com.zendarel.dbcadditions.integration.customnpcs.DBCACustomNpcDamageValidation;
import com.zendarel.dbcadditions.integration.customnpcs.DBCAStoryLife;
import com.zendarel.dbcadditions.network.DBCAAttributeSyncManager;
import com.zendarel.dbcadditions.network.DBCACombatStatSyncManager;
import com.zendarel.dbcadditions.network.DBCATPSyncManager;
import com.zendarel.dbcadditions.packets.DBUPacketHealthSync;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.stats.AttributeManager;
import com.zendarel.dbcadditions.stats.DBCAAttributeContext;
import com.zendarel.dbcadditions.stats.DBCADerivedStats;
import com.zendarel.dbcadditions.stats.DBCAFullAttributeService;
import com.zendarel.dbcadditions.stats.StatManager;
import com.zendarel.dbcadditions.utils.DBCAHealth;
import com.zendarel.dbcadditions.utils.DBCAKi;
import com.zendarel.dbcadditions.utils.DBCAStamina;
import com.zendarel.dbcadditions.utils.DBCAStatsScreenMath;
import com.zendarel.dbcadditions.utils.DBCATp;
import com.zendarel.dbcadditions.utils.DataUtils;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.ServerConfigurationManager;
import net.minecraft.util.ChunkCoordinates;
import net.minecraft.world.Teleporter;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * One instance holds the pending respawn, dimension refresh and weight-training maps, so the
 * handlers that fill and drain them must be registered on the same instance to share that state.
 */
public class DBCAPlayerEvents
{
    /**
     * Keyed by player UUID. A remainingTicks of -1 is written at death and means the player has
     * not respawned yet; a positive value counts server ticks until the spawn teleport. Entries
     * stay until the teleport happens, including while the player is offline.
     */
    private final Map<UUID, PendingRespawn> pendingWorldSpawn = new HashMap<>();
    /**
     * Server ticks left before a player's stats are recomputed and resent after a dimension
     * change; the value is set to 2, so the refresh runs at the end of the second server tick
     * after the change.
     */
    private final Map<UUID, Integer> pendingDimensionRefresh = new HashMap<>();
    /**
     * Ticks left in each player's current weight-training interval, drawn from 60 to 100
     * inclusive.
     */
    private final Map<UUID, Integer> weightTrainingTicks = new HashMap<>();
    /**
     * Fractional training points carried between intervals, so amounts below one are kept while
     * the player keeps carrying weight.
     */
    private final Map<UUID, BigDecimal> weightTrainingProgress = new HashMap<>();
    private final Random weightTrainingRandom = new Random();
    /**
     * Used only for the dummy-hit training point roll; the weight timer has its own generator.
     */
    private final Random shadowDummyRewardRandom = new Random();

    @SubscribeEvent
    public void onPlayerConstructing(EntityEvent.EntityConstructing event)
    {
        if (!(event.entity instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) event.entity;
        // Player properties are registered only when absent, while attribute properties are
        // registered on every construction of a player.
        if (DBCAPlayerEProperties.get(player) == null)
            DBCAPlayerEProperties.register(player);
        DBCAAttributeProperties.register(player);
    }

    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event)
    {
        if (DBCAPlayerEProperties.get(event.entityPlayer) == null)
            DBCAPlayerEProperties.register(event.entityPlayer);
        // Old properties are copied into the new player's set only if the old player had any.
        DBCAPlayerEProperties oldInventory = DBCAPlayerEProperties.get(event.original);
        if (oldInventory != null)
            DBCAPlayerEProperties.get(event.entityPlayer).copy(oldInventory);
        DBCAAttributes.copy(event.original, event.entityPlayer);
        DBCAHairCustomizationStorage.copyToClone(event.original, event.entityPlayer);
        // Resource values are carried over inside a try whose failures are ignored, so a missing
        // or malformed "pres" compound leaves the clone as it was while the rest of the clone
        // handling still runs.
        try
        {
            NBTTagCompound original = DataUtils.nbt(event.original, "pres");
            NBTTagCompound cloned = DataUtils.nbt(event.entityPlayer, "pres");
            if (original != null && cloned != null)
            {
                // After a death the body starts from the new player's maximum; otherwise the old
                // current body is kept. Example: with wasDeath true and a max of 5000 the clone
                // gets 5000, but a null or zero max falls back to the old current value.
                BigInteger curBody = event.wasDeath
                        ? DBCAHealth.getMaxBody(event.entityPlayer)
                        : DBCAHealth.getCurBody(original);
                if (curBody == null || curBody.signum() <= 0)
                    curBody = DBCAHealth.getCurBody(original);
                DBCAHealth.setBig(cloned, curBody, null);
                // Ki and stamina are copied from the old player as they stood, whether or not this
                // clone follows a death.
                BigInteger curKi = DBCAKi.getCurKi(original);
                DBCAKi.setBig(cloned, curKi);
                BigInteger curAction = DBCAStamina.getCurStamina(original);
                DBCAStamina.setBig(cloned, curAction);
            }
        }
        catch (Throwable ignored) {}
        // Runs after the values above were written, so a death clone ends with the body refill
        // applied on top of them.
        if (event.wasDeath)
            DBCAHealth.refillBodyAfterReset(event.entityPlayer);
    }

    /**
     * Runs at highest priority on the server side only: it records the death dimension with the -1
     * sentinel, zeroes the current body, broadcasts entity status byte 3 for the player and sends
     * the client a health packet with zero current body, the player's max and a true flag.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void synchronizeNativeDeath(LivingDeathEvent event)
    {
        if (event == null || !(event.entityLiving instanceof EntityPlayer)
                || event.entityLiving.field_70170_p == null || event.entityLiving.field_70170_p.field_72995_K)
            return;
        EntityPlayer player = (EntityPlayer) event.entityLiving;
        // The -1 keeps the tick handler from teleporting until the player is alive again; the
        // dimension is captured here, at death, and is what the later teleport uses.
        pendingWorldSpawn.put(player.func_110124_au(), new PendingRespawn(-1, player.field_71093_bK));
        BigInteger zero = BigInteger.ZERO;
        DBCAHealth.setCurBody(player, zero, false);
        player.field_70170_p.func_72960_a(player, (byte) 3);
        if (player instanceof EntityPlayerMP)
            DBUPackets.sendToClient(new DBUPacketHealthSync(zero, DBCAHealth.getMaxBody(player), true),
                    (EntityPlayerMP) player);
    }

    /**
     * Arms a three-tick countdown for the spawn teleport. If death left an entry, only its counter
     * is reset and the death dimension is kept; a respawn with no recorded death still gets an
     * entry that uses the player's dimension at respawn time.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void sendRespawnedPlayerToWorldSpawn(cpw.mods.fml.common.gameevent.PlayerEvent.PlayerRespawnEvent event)
    {
        if (event == null || !(event.player instanceof EntityPlayerMP)
                || event.player.field_70170_p == null || event.player.field_70170_p.field_72995_K)
            return;
        UUID id = event.player.func_110124_au();
        PendingRespawn pending = pendingWorldSpawn.get(id);
        if (pending == null)
        {
            pending = new PendingRespawn(3, event.player.field_71093_bK);
            pendingWorldSpawn.put(id, pending);
        }
        else
        {
            pending.remainingTicks = 3;
        }
    }

    @SubscribeEvent
    public void refreshStatsAfterDimensionChange(
            cpw.mods.fml.common.gameevent.PlayerEvent.PlayerChangedDimensionEvent event)
    {
        if (event == null || !(event.player instanceof EntityPlayerMP)
                || event.player.field_70170_p == null || event.player.field_70170_p.field_72995_K)
            return;
        // A later change before the countdown ends overwrites the entry, restarting it at 2.
        pendingDimensionRefresh.put(event.player.func_110124_au(), 2);
    }

    /**
     * Runs once per server tick at END. The -1 sentinel waits for a living player; a positive
     * count is decremented and the teleport happens when it reaches zero, so a count of 3
     * teleports on the third tick: 3 to 2, 2 to 1, then 1 to 0.
     */
    @SubscribeEvent
    public void completeDeferredRespawnTeleport(TickEvent.ServerTickEvent event)
    {
        if (event == null || event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null || server.func_71203_ab() == null) return;
        Iterator<Map.Entry<UUID, PendingRespawn>> iterator = pendingWorldSpawn.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<UUID, PendingRespawn> entry = iterator.next();
            PendingRespawn pending = entry.getValue();
            EntityPlayerMP player = findOnlinePlayer(server, entry.getKey());
            // Players not found online are skipped without removing their entry, so the countdown
            // resumes once they are found again.
            if (player == null) continue;
            if (pending.remainingTicks < 0)
            {
                /*
                 * The player died and has not respawned yet. Once alive again,
                 * wait a few ticks before moving them to the world spawn.
                 */
                if (!player.field_70128_L && player.func_70089_S())
                    pending.remainingTicks = 3;
                continue;
            }
            int remaining = pending.remainingTicks - 1;
            if (remaining > 0)
            {
                pending.remainingTicks = remaining;
                continue;
            }

            // The entry is removed through the iterator before teleporting, the only removal
            // allowed while iterating the map.
            iterator.remove();
            teleportToDeathWorldSpawn(server, player, pending.deathDimension);
        }
        // Dimension refreshes are counted down in the same tick, after the respawn entries.
        refreshPendingDimensionStats(server);
    }

    /**
     * Linear scan of the server configuration manager's player list for a matching UUID; any
     * exception is swallowed and treated as not found, returning null.
     */
    private static EntityPlayerMP findOnlinePlayer(MinecraftServer server, UUID playerId)
    {
        if (server == null || playerId == null) return null;
        try
        {
            for (Object candidate : server.func_71203_ab().field_72404_b)
            {
                if (candidate instanceof EntityPlayerMP
                        && playerId.equals(((EntityPlayerMP) candidate).func_110124_au()))
                    return (EntityPlayerMP) candidate;
            }
        }
        catch (Throwable ignored) {}
        return null;
    }

    /**
     * Moves the player to the spawn point of the given dimension, falling back to dimension 0 when
     * that lookup returns null and giving up if neither world exists. A cross-dimension transfer
     * goes first and the position is set afterwards, so the coordinates apply in the target world;
     * any exception stops the remaining steps.
     */
    private static void teleportToDeathWorldSpawn(
            MinecraftServer server, EntityPlayerMP player, int dimension)
    {
        try
        {
            WorldServer world = server.func_71218_a(dimension);
            if (world == null) world = server.func_71218_a(0);
            if (world == null) return;
            // A transfer happens only when the player is in a different dimension; otherwise just
            // the position is set.
            if (player.field_71093_bK != world.field_73011_w.field_76574_g)
            {
                ServerConfigurationManager manager = server.func_71203_ab();
                manager.transferPlayerToDimension(
                        player, world.field_73011_w.field_76574_g, new Teleporter(world)
                        {
                            // No portal is searched for or built; the position is set below.
                            @Override
                            public void func_77185_a(Entity entity, double x, double y, double z, float yaw) {}
                        });
            }

            ChunkCoordinates spawn = world.func_72861_E();
            // Adding 0.5 to x and z centers the player on the spawn block, y is used as is and the
            // current yaw and pitch are kept. Example: spawn 100, 64, -20 gives 100.5, 64, -19.5.
            player.field_71135_a.func_147364_a(
                    spawn.field_71574_a + 0.5, spawn.field_71572_b, spawn.field_71573_c + 0.5,
                    player.field_70177_z, player.field_70125_A);
            player.field_71069_bz.func_75142_b();
            player.func_71120_a(player.field_71069_bz);
            player.func_71113_k();
        }
        catch (Throwable ignored) {}
    }

    /**
     * Decrements each pending count and, at zero, removes the entry and refreshes the player if
     * online; unlike respawn entries, an entry whose player is offline at that moment is dropped.
     */
    private void refreshPendingDimensionStats(MinecraftServer server)
    {
        Iterator<Map.Entry<UUID, Integer>> iterator = pendingDimensionRefresh.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<UUID, Integer> entry = iterator.next();
            int remaining = entry.getValue() - 1;
            if (remaining > 0)
            {
                entry.setValue(remaining);
                continue;
            }
            iterator.remove();
            EntityPlayerMP player = findOnlinePlayer(server, entry.getKey());
            if (player != null) refreshDimensionStats(player);
        }
    }

    /**
     * Cached stats are invalidated before max body, ki and stamina are resynced from them, and the
     * client updates go last so they carry the recomputed values; any failure silently skips the
     * remaining steps.
     */
    private static void refreshDimensionStats(EntityPlayerMP player)
    {
        try
        {
            StatManager.invalidate(player);
            DBCADerivedStats.invalidate(player);
            DBCAHealth.syncMaxBodyFromStats(player, true);
            DBCAKi.syncMaxKiFromStats(player, true);
            DBCAStamina.syncFromStats(player, true);
            DBCAAttributeSyncManager.sendFull(player, player);
            DBCATPSyncManager.sendFull(player);
            DBCACombatStatSyncManager.sendInitial(player);
        }
        catch (Throwable ignored) {}
    }

    /**
     * Mutable countdown paired with the dimension the player died in; remainingTicks is -1 while
     * awaiting the living player and positive once the teleport is scheduled.
     */
    private static final class PendingRespawn
    {
        int remainingTicks;
        final int deathDimension;
        PendingRespawn(int remainingTicks, int deathDimension)
        {
            this.remainingTicks = remainingTicks;
            this.deathDimension = deathDimension;
        }
    }

    /**
     * When an observer starts tracking another player, the tracked player's attributes and hair
     * are sent to that observer only; pairs that are not both server players are ignored.
     */
    @SubscribeEvent
    public void onStartTracking(PlayerEvent.StartTracking event)
    {
        if (event.entityPlayer instanceof EntityPlayerMP && event.target instanceof EntityPlayerMP)
        {
            DBCAAttributeSyncManager.sendFull((EntityPlayerMP) event.target, (EntityPlayerMP) event.entityPlayer);
            DBCAHairSyncService.sendToObserver((EntityPlayerMP) event.target, (EntityPlayerMP) event.entityPlayer);
        }
    }

    /**
     * Sends the respawned player's hair data out by broadcast rather than to a single observer.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void syncHairAfterRespawn(cpw.mods.fml.common.gameevent.PlayerEvent.PlayerRespawnEvent event)
    {
        if (event == null || !(event.player instanceof EntityPlayerMP)) return;
        DBCAHairSyncService.broadcast((EntityPlayerMP) event.player);
    }

    /**
     * Lets the hair service check each server player once per tick, at END.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void syncHairAfterCharacterChanges(TickEvent.PlayerTickEvent event)
    {
        if (event == null || event.phase != TickEvent.Phase.END
                || !(event.player instanceof EntityPlayerMP)) return;
        DBCAHairSyncService.tick((EntityPlayerMP) event.player);
    }

    /**
     * Pays training points for carrying weight: each interval of 60 to 100 ticks accrues weight /
     * (constitution * 20) per tick and pays the whole part at its end, keeping the fraction.
     * Example: weight 50 and constitution 10 give 0.25 per tick, so an 80-tick interval pays 20
     * points.
     */
    @SubscribeEvent
    public void earnTrainingPointsFromWeights(TickEvent.PlayerTickEvent event)
    {
        if (event == null || event.phase != TickEvent.Phase.END
                || !(event.player instanceof EntityPlayerMP)) return;
        EntityPlayerMP player = (EntityPlayerMP) event.player;
        UUID playerId = player.func_110124_au();
        float weight = JRMCoreH.getItemWeight(player);
        // Any of these conditions, such as no weight, a dead player or a non-finite weight, drops
        // the timer and accrued fraction, so training restarts from zero.
        if (player.field_70170_p == null || player.field_70170_p.field_72995_K || !player.func_70089_S()
                || weight <= 0.0F || Float.isInfinite(weight) || Float.isNaN(weight))
        {
            weightTrainingTicks.remove(playerId);
            weightTrainingProgress.remove(playerId);
            return;
        }

        Integer remaining = weightTrainingTicks.get(playerId);
        // The first qualifying tick only starts an interval; nothing accrues on it.
        if (remaining == null)
        {
            weightTrainingTicks.put(playerId, 60 + weightTrainingRandom.nextInt(41));
            weightTrainingProgress.put(playerId, BigDecimal.ZERO);
            return;
        }

        // Constitution is clamped to at least 1 so the divisor is never zero.
        BigInteger constitution = DBCAAttributes.get(player, DBCAAttribute.CON).max(BigInteger.ONE);
        // Float.toString gives the float's short decimal form, so a weight of 0.1 becomes exactly
        // 0.1 rather than its binary expansion; the quotient keeps 24 decimal places, rounded
        // down.
        BigDecimal perTick = new BigDecimal(Float.toString(weight))
                .divide(new BigDecimal(constitution).multiply(BigDecimal.valueOf(20L)),
                        24, RoundingMode.DOWN);
        BigDecimal progress = weightTrainingProgress.get(playerId);
        if (progress == null) progress = BigDecimal.ZERO;
        progress = progress.add(perTick);
        // A counter above 1 just ticks down; the tick that reads 1 still adds its share and then
        // pays out, so an interval started at N accrues on N ticks.
        if (remaining.intValue() > 1)
        {
            weightTrainingTicks.put(playerId, remaining.intValue() - 1);
            weightTrainingProgress.put(playerId, progress);
            return;
        }

        // toBigInteger truncates, so a progress of 20.75 pays 20 and keeps 0.75 for the next
        // interval.
        BigInteger earned = progress.toBigInteger();
        if (earned.signum() > 0)
        {
            DBCATp.addBig(player, earned, true);
            progress = progress.subtract(new BigDecimal(earned));
        }
        weightTrainingProgress.put(playerId, progress);
        // A new random interval starts at once, so accrual continues without another start-up
        // tick.
        weightTrainingTicks.put(playerId, 60 + weightTrainingRandom.nextInt(41));
    }

    /**
     * Drops the per-player weight timer and fraction so a returning player starts a fresh
     * interval.
     */
    @SubscribeEvent
    public void clearWeightTrainingOnLogout(
            cpw.mods.fml.common.gameevent.PlayerEvent.PlayerLoggedOutEvent event)
    {
        if (event == null || event.player == null) return;
        UUID playerId = event.player.func_110124_au();
        weightTrainingTicks.remove(playerId);
        weightTrainingProgress.remove(playerId);
    }

    /**
     * Re-applies the vanilla attack damage gate for the attacking player and
     * logs the attack attempt, including canceled ones.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void logAttackAttempt(AttackEntityEvent event)
    {
        if (event == null || event.entityPlayer == null || event.target == null) return;
        EntityPlayer player = event.entityPlayer;
        IAttributeInstance attackAttribute = player.func_110148_a(SharedMonsterAttributes.field_111264_e);
        // NaN appears in the log when the player has no attack damage attribute; reading the same
        // instance before and after the gate call shows whether the gate changed its value.
        double attackDamageBefore = attackAttribute == null ? Double.NaN : attackAttribute.func_111126_e();
        AttributeManager.ensureVanillaAttackDamageGate(player);
        double attackDamageAfter = attackAttribute == null ? Double.NaN : attackAttribute.func_111126_e();
        // Squared distance, so no square root is taken.
        double distanceSq = player.func_70068_e(event.target);
        DBCACombatDiagnostics.log("attack_attempt", player, event.target, null,
                "distanceSq=" + distanceSq
                + " playerAlive=" + player.func_70089_S()
                + " playerDead=" + player.field_70128_L
                + " targetAlive=" + event.target.func_70089_S()
                + " targetDead=" + event.target.field_70128_L
                + " targetCanAttackWithItem=" + event.target.func_70075_an()
                + " attackDamageBefore=" + attackDamageBefore
                + " attackDamageAfter=" + attackDamageAfter
                + " held=" + DBCACombatDiagnostics.heldItem(player)
                + " canceled=" + event.isCanceled());
    }

    /**
     * Highest priority, so the snapshot is taken before lower-priority listeners change or cancel
     * the event; only attacks whose resolved attacker is a player are logged, but capture is
     * called for every event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void captureCombatResources(LivingAttackEvent event)
    {
        if (event != null && event.entityLiving != null)
        {
            Entity attacker = DBCACombatSources.attacker(event.source);
            if (attacker instanceof EntityPlayer)
            {
                DBCACombatDiagnostics.log("living_attack", attacker, event.entityLiving,
                        event.source, "amount=" + event.ammount
                                + " canceled=" + event.isCanceled());
            }
        }
        DBCACombatAttackSnapshot.capture(event);
    }

    /**
     * Lowest priority and receiving canceled events, so this logs the amount and cancel state
     * after every other listener, pairing with the entry logged at highest priority.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void logLivingAttackResult(LivingAttackEvent event)
    {
        if (event == null || event.entityLiving == null) return;
        Entity attacker = DBCACombatSources.attacker(event.source);
        if (attacker instanceof EntityPlayer)
        {
            DBCACombatDiagnostics.log("living_attack_final", attacker, event.entityLiving,
                    event.source, "amount=" + event.ammount
                            + " canceled=" + event.isCanceled());
        }
    }

    /**
     * Final damage stage on the server: it runs after all other listeners, sees canceled events,
     * and either replaces the native amount with this mod's calculation, cancels it after applying
     * damage itself, or leaves it alone. Client-side and null events return before the try and
     * never reach the snapshot finish.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void applyBigIntegerCombat(LivingHurtEvent event)
    {
        if (event == null || event.entityLiving == null || event.entityLiving.field_70170_p == null
                || event.entityLiving.field_70170_p.field_72995_K) return;
        try {
            EntityPlayer loggingAttacker = DBCACombatSources.playerAttacker(event.source);
            if (!(event.entityLiving instanceof EntityPlayer) && loggingAttacker != null)
            {
                DBCACombatDiagnostics.log("living_hurt_enter", loggingAttacker,
                        event.entityLiving, event.source,
                        "amount=" + event.ammount
                                + " canceled=" + event.isCanceled());
            }
            // A non-player victim whose damage the snapshot reports as already applied gets the
            // native amount zeroed and canceled, so the hit is not dealt twice.
            if (!(event.entityLiving instanceof EntityPlayer)
                    && DBCACombatAttackSnapshot.consumeDirectMobDamage(
                    event.entityLiving, event.source))
            {
                DBCACombatDiagnostics.log(
                        "living_hurt_direct_damage_already_applied", loggingAttacker,
                        event.entityLiving, event.source,
                        "suppressing_duplicate_native_amount=" + event.ammount);
                event.ammount = 0F;
                event.setCanceled(true);
                return;
            }

            // Cancellation by another listener is respected; only a log entry is written.
            if (event.isCanceled())
            {
                if (loggingAttacker != null)
                {
                    DBCACombatDiagnostics.log("living_hurt_already_canceled", loggingAttacker,
                            event.entityLiving, event.source, "amount=" + event.ammount);
                }
                return;
            }

            // Managed shadow dummies keep their own life: damage is computed, passed through the
            // high-damage event, taken from that life, and the native hit is canceled whatever the
            // outcome.
            if (event.entityLiving instanceof EntityNPCshadow)
            {
                EntityNPCshadow dummy = (EntityNPCshadow) event.entityLiving;
                DBCAShadowDummyLife.refresh(dummy);
                // refresh runs first, so the managed check sees the dummy's updated state.
                if (DBCAShadowDummyLife.isManaged(dummy))
                {
                    BigInteger incoming;
                    if (loggingAttacker != null)
                    {
                        DBCACombatAttackService.Attack attack =
                                DBCACombatAttackService.attackFor(loggingAttacker, dummy, event.source);
                        // A gated player attack on a dummy cancels the hit without writing a log
                        // entry.
                        if (attack.gated)
                        {
                            event.ammount = 0F;
                            event.setCanceled(true);
                            return;
                        }
                        incoming = DBCACombatService.calculateVanillaProjectionBig(
                                loggingAttacker, dummy, event.source);
                    }
                    else if (event.ammount > 0F && !Float.isNaN(event.ammount))
                    {
                        // Without a player attacker the native float is rounded up to a whole
                        // number, so 2.1 becomes 3; zero, negative and NaN amounts give zero.
                        incoming = BigDecimal.valueOf(event.ammount)
                                .setScale(0, RoundingMode.CEILING).toBigInteger();
                    }
                    else
                    {
                        incoming = BigInteger.ZERO;
                    }
                    DBCAHighDamageEvent damageEvent =
                            DBCAHighDamageEvent.post(dummy, event.source, incoming);
                    // A listener cancel means no damage; otherwise the listener's possibly changed
                    // amount is applied and the dummy returns how much it took.
                    BigInteger applied = damageEvent.isCanceled()
                            ? BigInteger.ZERO
                            : DBCAShadowDummyLife.damage(dummy, damageEvent.getAmount());
                    // Only a positive applied amount sends the take message and rolls the training
                    // point award.
                    if (applied.signum() > 0)
                    {
                        JRMCoreH.jrmctAll(4, dummy.func_145782_y() + ";take;" + applied);
                        maybeAwardTimeChamberDummyTp(loggingAttacker, dummy);
                    }
                    event.ammount = 0F;
                    event.setCanceled(true);
                    return;
                }
            }

            // Player victims go through the big-number player damage path; the native event is
            // canceled only when that path handled the hit and the death policy agrees, given the
            // handled and fatal flags.
            if (event.entityLiving instanceof EntityPlayer)
            {
                DBCACombatService.Application applied = DBCACombatService.applyPlayerDamage(
                        (EntityPlayer) event.entityLiving, event.source, event.ammount);
                if (applied.handled && DBCADeathPolicy.shouldCancelNativeDamage(
                        applied.handled, applied.fatal))
                {
                    event.ammount = 0F;
                    event.setCanceled(true);
                }
                return;
            }

            EntityPlayer attacker = DBCACombatSources.playerAttacker(event.source);
            // Non-player victims need a resolved player attacker; otherwise native damage passes
            // untouched.
            if (attacker == null || !(event.entityLiving instanceof EntityLivingBase)) return;

            // Custom NPCs keep native handling, with the amount replaced by a validated value when
            // consume returns one.
            if (DBCAStoryLife.isCustomNpc(event.entityLiving))
            {
                Float exact = DBCACustomNpcDamageValidation.consume(
                        event.entityLiving, event.source, event.ammount);
                if (exact != null) event.ammount = exact.floatValue();
                DBCACombatDiagnostics.log("custom_npc_hurt", attacker, event.entityLiving,
                        event.source, "validatedAmount=" + exact
                                + " eventAmount=" + event.ammount);
                return;
            }
            // Other managed story entities are left entirely to native damage.
            if (DBCAStoryLife.isManaged(event.entityLiving)) return;

            DBCACombatAttackService.Attack attack =
                    DBCACombatAttackService.attackFor(attacker, event.entityLiving, event.source);
            // A gated attack is logged with the attacker's release, stamina and ki, and the hit is
            // canceled.
            if (attack.gated)
            {
                DBCACombatDiagnostics.log("attack_gated", attacker, event.entityLiving,
                        event.source, "damage=" + attack.damage
                                + " release=" + DBCAAttributeContext.fromPlayer(attacker).release
                                + " stamina=" + DBCAStamina.getCurStamina(attacker)
                                + " ki=" + DBCAKi.getCurKi(attacker));
                event.ammount = 0F;
                event.setCanceled(true);
                return;
            }

            // A positive projection is offered to high-damage listeners and the result is
            // converted to a vanilla float; a canceled or non-positive listener result cancels the
            // hit, while a projection of zero or less keeps the native amount.
            BigInteger exact = DBCACombatService.calculateVanillaProjectionBig(
                    attacker, event.entityLiving, event.source);
            if (exact.signum() > 0)
            {
                DBCAHighDamageEvent damageEvent =
                        DBCAHighDamageEvent.post(event.entityLiving, event.source, exact);
                if (!damageEvent.isCanceled() && damageEvent.getAmount().signum() > 0)
                {
                    DBCACombatDiagnostics.log("living_hurt_dbca_amount", attacker,
                            event.entityLiving, event.source,
                            "exact=" + exact + " listenerAmount=" + damageEvent.getAmount());
                    event.ammount = DBCACombatService.toVanillaDamage(damageEvent.getAmount());
                }
                else
                {
                    DBCACombatDiagnostics.log("high_damage_event_canceled", attacker,
                            event.entityLiving, event.source,
                            "exact=" + exact + " listenerAmount=" + damageEvent.getAmount()
                                    + " canceled=" + damageEvent.isCanceled());
                    event.ammount = 0F;
                    event.setCanceled(true);
                }
            }
            else
            {
                DBCACombatDiagnostics.log("attack_fallback_native", attacker,
                        event.entityLiving, event.source,
                        "dbcaExact=" + exact + " nativeAmount=" + event.ammount);
            }
        } finally {
            // Runs on every exit from the try, early returns included, so the snapshot for this
            // hit is finished whichever branch was taken.
            DBCACombatAttackSnapshot.finish(event.entityLiving, event.source);
        }
    }

    /**
     * Gives a chance of one training point per damaging dummy hit when attacker and dummy are both
     * in dimension 20 and share the same world. The chance grows with a level derived from the sum
     * of six attributes, each taking the larger of its full and base value; level is capped at
     * 10,000 for a 20% chance, and level 500 gives 1%. Failures are swallowed.
     */
    private void maybeAwardTimeChamberDummyTp(EntityPlayer attacker, EntityNPCshadow dummy)
    {
        if (attacker == null || dummy == null || attacker.field_70170_p == null
                || attacker.field_70170_p.field_72995_K || attacker.field_71093_bK != 20
                || dummy.field_71093_bK != 20 || dummy.field_70170_p != attacker.field_70170_p) return;
        try
        {
            BigInteger[] base = DBCAAttributes.getAll(attacker);
            DBCAAttributeContext context = DBCAAttributeContext.fromPlayer(attacker);
            BigInteger[] full = DBCAFullAttributeService.getAllFullAttributesBig(attacker, context);
            BigInteger totalStats = BigInteger.ZERO;
            // Missing arrays or entries count as zero, so a short or null array still yields a
            // sum.
            for (int i = 0; i < 6; i++)
            {
                BigInteger baseValue = base != null && i < base.length && base[i] != null
                        ? base[i] : BigInteger.ZERO;
                BigInteger fullValue = full != null && i < full.length && full[i] != null
                        ? full[i] : BigInteger.ZERO;
                totalStats = totalStats.add(fullValue.max(baseValue));
            }
            BigInteger level = DBCAStatsScreenMath.levelFromSum(totalStats);
            // A level of zero or less awards nothing.
            if (level.signum() <= 0) return;
            level = level.min(BigInteger.valueOf(10_000L));
            // At the 10,000 cap this is 10,000 * 0.00002 = 0.2, the highest chance the roll can
            // reach.
            double chance = level.doubleValue() * 0.00002D;
            if (shadowDummyRewardRandom.nextDouble() < chance)
                DBCATp.addBig(attacker, BigInteger.ONE, true);
        }
        catch (Throwable ignored) {}
    }
}
