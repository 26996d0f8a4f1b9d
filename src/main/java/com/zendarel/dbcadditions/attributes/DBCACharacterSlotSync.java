/*
 * Keeps server-side per-player state that watches the persisted "pres" compound for a change of
 * profile identity or of the attribute source values, then asks DBCAAttributes to reload the
 * active profile. Before reloading it waits until a fingerprint of that source, plus any pending
 * writes, stays identical across consecutive ticks. initialize or the first tick records a
 * baseline, and tick drives detection and reload. captureLegacyWrite queues attribute writes made
 * during a profile switch so the reload includes them, and forget drops the entry. All public
 * methods synchronize on the class, and a successful reload refreshes stats, pools and sync
 * packets.
 */
package com.zendarel.dbcadditions.attributes;

import com.zendarel.dbcadditions.combat.DBCACombatService;
import com.zendarel.dbcadditions.network.DBCAAttributeSyncManager;
import com.zendarel.dbcadditions.network.DBCACombatStatSyncManager;
import com.zendarel.dbcadditions.network.DBCATPSyncManager;
import com.zendarel.dbcadditions.stats.AttributeManager;
import com.zendarel.dbcadditions.stats.DBCADerivedStats;
import com.zendarel.dbcadditions.stats.StatManager;
import com.zendarel.dbcadditions.utils.DBCAHealth;
import com.zendarel.dbcadditions.utils.DBCAKi;
import com.zendarel.dbcadditions.utils.DBCAStamina;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.math.BigInteger;
import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Tracks the active character profile per player and reloads the active
 * attribute profile once the persisted source data has stayed unchanged for a
 * few ticks after a profile switch or source change.
 */
public final class DBCACharacterSlotSync {
    /** Number of consecutive unchanged ticks required before reloading. */
    private static final int STABLE_TICKS_REQUIRED = 2;

    /**
     * Weak keys let an entry disappear with its player object; entries are created by initialize
     * or lazily by the first tick.
     */
    private static final Map<EntityPlayer, State> STATES = new WeakHashMap<EntityPlayer, State>();

    private DBCACharacterSlotSync() {
    }

    public static synchronized void initialize(EntityPlayer player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        NBTTagCompound persisted = DataUtils.nbt(player, "pres");
        State state = new State();
        state.lastProfile = DBCAAttributeSerializer.profileIdentity(persisted);
        // The State is new, so its pending map is empty and the baseline fingerprint has no
        // pending- entries.
        state.lastSourceFingerprint = sourceFingerprint(persisted, state.pendingWrites);
        STATES.put(player, state);
    }

    public static synchronized void forget(EntityPlayer player) {
        if (player != null) STATES.remove(player);
    }

    /**
     * Records a legacy attribute write made while the active profile differs
     * from the last known one, so it is applied on the next reload.
     *
     * @return true if the write was captured as pending
     */
    public static synchronized boolean captureLegacyWrite(EntityPlayer player, DBCAAttribute attribute,
            BigInteger requestedInternal) {
        if (player == null || attribute == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return false;
        String current = DBCAAttributeSerializer.profileIdentity(DataUtils.nbt(player, "pres"));
        State state = STATES.get(player);
        // Nothing is captured when there is no state, the last profile is unknown, or the profile
        // is unchanged; in those cases the caller must handle the write itself.
        if (state == null || state.lastProfile == null || state.lastProfile.equals(current)) return false;
        // Pending writes are cleared only when the pending profile differs, so several writes
        // during one switch accumulate; a second write to the same attribute replaces the first.
        beginPending(state, current);
        state.pendingWrites.put(attribute,
                requestedInternal == null ? BigInteger.ZERO : requestedInternal.max(BigInteger.ZERO));
        return true;
    }

    public static synchronized void tick(EntityPlayer player) {
        if (!(player instanceof EntityPlayerMP) || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        NBTTagCompound persisted = DataUtils.nbt(player, "pres");
        String current = DBCAAttributeSerializer.profileIdentity(persisted);
        State state = STATES.get(player);
        // The first tick without state only records a baseline and never reloads.
        if (state == null) {
            state = new State();
            state.lastProfile = current;
            state.lastSourceFingerprint = sourceFingerprint(persisted, state.pendingWrites);
            STATES.put(player, state);
            return;
        }

        // A null lastProfile never counts as a profile change.
        boolean profileChanged = state.lastProfile != null && !state.lastProfile.equals(current);
        /*
         * A changed source only needs a reload when the active profile no
         * longer matches it or the serializer reports that a reload is needed.
         */
        String sourceFingerprint = sourceFingerprint(persisted, state.pendingWrites);
        boolean sourceChanged = !sourceFingerprint.equals(state.lastSourceFingerprint);
        // && binds tighter than ||, so a profile change alone is enough, while a source change
        // also needs a mismatch with the active profile or a reload flag from the serializer.
        boolean activeSourceMismatch = profileChanged || sourceChanged
                && (!DBCAAttributes.matchesActiveProfile(player)
                        || DBCAAttributeSerializer.needsActiveProfileReload(persisted));
        // With nothing pending, the baseline advances so later changes are measured against this
        // tick.
        if (!profileChanged && !activeSourceMismatch && state.pendingWrites.isEmpty()) {
            state.lastProfile = current;
            state.lastSourceFingerprint = sourceFingerprint;
            return;
        }

        // lastSourceFingerprint is not advanced while a reload is pending, so the detected change
        // keeps counting on later ticks.
        beginPending(state, current);
        /*
         * Wait until the source stays unchanged for enough ticks; any change
         * resets the count.
         */
        String fingerprint = sourceFingerprint(persisted, state.pendingWrites);
        // The fingerprint includes pending writes, so a newly captured write also restarts the
        // wait. For example, the first pending tick differs from "" and sets the count to 0, the
        // next identical tick sets 1, and the third sets 2, which triggers the reload.
        if (fingerprint.equals(state.stableFingerprint)) {
            state.stableTicks++;
        } else {
            state.stableFingerprint = fingerprint;
            state.stableTicks = 0;
        }
        if (state.stableTicks < STABLE_TICKS_REQUIRED) return;

        // When the reload reports false, pending writes are dropped without a stats refresh;
        // lastSourceFingerprint stays old, so an unresolved source change can start a new pending
        // cycle.
        if (!DBCAAttributes.reloadActiveProfile(player, state.pendingWrites)) {
            state.lastProfile = current;
            state.clearPending();
            return;
        }
        /* Refill pools and resend stats for the reloaded profile. */
        refreshAllStats((EntityPlayerMP) player);
        state.lastProfile = current;
        state.clearPending();
        // This is recomputed after clearPending so the baseline has no pending entries, which
        // matches what later ticks compute when nothing is queued.
        state.lastSourceFingerprint = sourceFingerprint(persisted, state.pendingWrites);
    }

    private static void beginPending(State state, String current) {
        // When the same profile is still pending, the stability count and the queued writes are
        // kept.
        if (state.pendingProfile == null || !state.pendingProfile.equals(current)) {
            state.pendingProfile = current;
            state.pendingWrites.clear();
            // Resetting the stable fingerprint makes the next tick's comparison start a fresh
            // count.
            state.stableFingerprint = "";
            state.stableTicks = 0;
        }
    }

    /**
     * Builds a string from the profile identity, the legacy attribute values,
     * TP, class, the stored exact attribute profile and any pending writes.
     */
    private static String sourceFingerprint(NBTTagCompound persisted,
            Map<DBCAAttribute, BigInteger> pendingWrites) {
        // When persisted is null, each legacy value is written as "?" and the TP, class and
        // exact-profile sections are skipped.
        StringBuilder value = new StringBuilder(192)
                .append(DBCAAttributeSerializer.profileIdentity(persisted));
        for (DBCAAttribute attribute : DBCAAttribute.values()) {
            value.append('|').append(attribute.getLegacyNbtKey()).append('=')
                    .append(persisted == null ? "?" : Integer.toString(persisted.func_74762_e(attribute.getLegacyNbtKey())));
        }
        if (persisted != null) {
            // Raw values are appended as text, so any change to TP, class or the stored exact
            // profile changes the string and restarts the stability wait.
            value.append("|tp=").append(persisted.func_74762_e("jrmctpInt"))
                    .append("|class=").append(String.valueOf(persisted.func_74781_a("jrmcClass")));
            /* 10 is the NBT compound tag type. */
            NBTTagCompound canonical = persisted.func_150297_b("DBCAAttributes", 10)
                    ? persisted.func_74775_l("DBCAAttributes") : null;
            value.append("|exactProfile=")
                    .append(canonical == null ? "?" : canonical.func_74779_i("dbca:profile"));
            if (canonical != null) {
                for (DBCAAttribute attribute : DBCAAttribute.values()) {
                    value.append("|exact-").append(attribute.name()).append('=')
                            .append(canonical.func_74779_i(attribute.getNbtKey()));
                }
            }
        }
        // Enum order is fixed, so the same pending map always produces the same text.
        for (DBCAAttribute attribute : DBCAAttribute.values()) {
            BigInteger pending = pendingWrites.get(attribute);
            if (pending != null) {
                value.append("|pending-").append(attribute.name()).append('=')
                        .append(pending.toString(10));
            }
        }
        return value.toString();
    }

    private static void refreshAllStats(EntityPlayerMP player) {
        // The invalidate calls come before recalculation so the following health, ki and stamina
        // calls start from the reloaded profile rather than cached values. The sync packets are
        // sent last.
        try {
            StatManager.invalidate(player);
            DBCADerivedStats.invalidate(player);
            StatManager.onStatRecalculation(player);
            AttributeManager.syncToAttributes(player);
            DBCAHealth.refillBodyAfterReset(player);
            DBCAHealth.syncMaxBodyFromStats(player, true);
            DBCAKi.setCurKi(player, DBCAKi.getMaxKi(player), true);
            DBCAKi.syncMaxKiFromStats(player, true);
            DBCAStamina.setCurStamina(player, DBCAStamina.getMaxStamina(player), true);
            DBCAStamina.syncFromStats(player, true);
            DBCACombatService.updateCosmeticHealth(player, DBCAHealth.getCurBody(player), DBCAHealth.getMaxBody(player));
            DBCAAttributeSyncManager.sendFullCurrent(player, player);
            DBCATPSyncManager.sendFull(player);
            DBCACombatStatSyncManager.sendInitial(player);
        } catch (Throwable ignored) {
            /* Refresh failures are ignored. */
        }
    }

    /**
     * lastProfile and lastSourceFingerprint form the baseline. pendingProfile, stableFingerprint,
     * stableTicks and pendingWrites describe a reload in progress.
     */
    private static final class State {
        String lastProfile;
        String pendingProfile;
        String stableFingerprint = "";
        String lastSourceFingerprint = "";
        int stableTicks;
        final EnumMap<DBCAAttribute, BigInteger> pendingWrites
                = new EnumMap<DBCAAttribute, BigInteger>(DBCAAttribute.class);

        /**
         * Only the pending fields are reset; tick sets lastProfile and lastSourceFingerprint
         * itself.
         */
        void clearPending() {
            pendingProfile = null;
            stableFingerprint = "";
            stableTicks = 0;
            pendingWrites.clear();
        }
    }
}
