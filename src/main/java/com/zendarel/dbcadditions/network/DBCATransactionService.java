/*
 * Raises one attribute for TP: checks the request, clamps the target to the configured limit,
 * prices only the gain left after clamping, takes that TP and then stores the new level. Each
 * failure returns a Result; the cap, cost and TP failures also tell the player in chat why nothing
 * changed. On success the new TP balance is published first, then the player's attribute state is
 * sent.
 */
package com.zendarel.dbcadditions.network;

import com.zendarel.dbcadditions.attributes.DBCAAttribute;
import com.zendarel.dbcadditions.attributes.DBCAAttributeConfig;
import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.utils.DBCATp;
import com.zendarel.dbcadditions.utils.DBCAUpgradeCost;
import com.zendarel.dbcadditions.utils.DBCAUpgradeMath;

import java.math.BigInteger;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;

/** Server-side service that spends TP to raise attributes. */
public final class DBCATransactionService {

    public enum Result { SUCCESS, INVALID, AT_CAP, INSUFFICIENT_TP }

    /**
     * Millisecond time of each player's latest request, used only for the 100 ms rate limit.
     */
    private static final ConcurrentHashMap<UUID, Long> LAST_TRANSACTION = new ConcurrentHashMap<>();

    private DBCATransactionService() {
    }

    /** Overload taking an int quantity. */
    public static Result spendForAttribute(EntityPlayerMP player, int attributeId,
                                           int requestedQuantity) {
        return spendForAttribute(player, attributeId, BigInteger.valueOf(requestedQuantity));
    }

    /**
     * Raises the attribute by the requested quantity, clamped to the configured limit, and charges
     * the TP cost of the accepted gain. Requests arriving within 100 ms of the player's previous
     * request are rejected.
     */
    public static Result spendForAttribute(EntityPlayerMP player, int attributeId,
                                           BigInteger requestedQuantity) {
        DBCAAttribute attribute = DBCAAttribute.byId(attributeId);
        if (player == null || attribute == null || !validQuantity(requestedQuantity)) {
            return Result.INVALID;
        }
        long now = System.currentTimeMillis();
        // The time is stored before the check, so a rejected request also restarts the 100 ms
        // window, and requests that fail later still count.
        Long previousTime = LAST_TRANSACTION.put(player.func_110124_au(), now);
        if (previousTime != null && now - previousTime < 100L) {
            return Result.INVALID;
        }

        BigInteger current = DBCAAttributes.get(player, attribute);
        // Example: level 10, request 5, limit 12 gives requested 15, accepted 12 and a gain of 2,
        // and only those 2 steps are priced.
        BigInteger requested = current.add(requestedQuantity);
        BigInteger accepted = DBCAAttributeConfig.getLimits().clamp(attribute, requested);
        BigInteger actualGain = accepted.subtract(current);
        if (actualGain.signum() <= 0) {
            notify(player, "§c" + attribute.name() + " is already at the maximum allowed level.");
            return Result.AT_CAP;
        }
        // The price depends on the player's whole attribute map as well as the gain.
        BigInteger cost = DBCAUpgradeCost.attributeUpgradeCostBigForSteps(
                DBCAAttributes.getAll(player), actualGain);
        // A non-positive cost is refused, so a raise is never granted without a charge.
        if (cost.signum() <= 0) {
            notify(player, "§cUnable to calculate the upgrade cost for " + attribute.name() + ".");
            return Result.INVALID;
        }
        if (!DBCATp.spendBig(player, cost, false)) {
            notify(player, "§cNot enough TP to raise " + attribute.name()
                    + " (requires " + cost + " TP).");
            return Result.INSUFFICIENT_TP;
        }
        // The level is written only after the TP was taken, so a failed spend leaves the attribute
        // untouched.
        DBCAAttributes.set(player, attribute, accepted);
        DBCATPSyncManager.publish(player);
        DBCAAttributeSyncManager.sendFullCurrent(player, player);
        return Result.SUCCESS;
    }

    private static void notify(EntityPlayerMP player, String message) {
        if (player == null || message == null) return;
        try {
            player.func_145747_a(new ChatComponentText(message));
        } catch (Throwable ignored) {
            // Failing to deliver the chat message does not affect the transaction.
        }
    }

    private static boolean validQuantity(BigInteger quantity) {
        return DBCAUpgradeMath.isSupportedQuantity(quantity);
    }
}
