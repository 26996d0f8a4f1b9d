/*
 * Returns a player's six base attributes, optionally combined with a fusion partner. When fusion
 * is requested and a distinct partner is found, each attribute takes the smaller of the two
 * players' values. Every attribute except MND is then scaled by JRMCore's per-attribute fusion
 * multiplier and truncated, while MND keeps the plain minimum. The int variant converts each
 * result through the legacy int conversion.
 */
package com.zendarel.dbcadditions.attributes;

import RalveNor.JRMCore.JRMCoreConfig;

import com.zendarel.dbcadditions.utils.DataUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import net.minecraft.entity.player.EntityPlayer;

/**
 * Computes base attribute views without mutating the stored values. Fusion is a
 * projection: its minimum and multiplier are combined in a big-decimal scratch
 * value and never written back to player data.
 */
public final class DBCAAttributeProjection {

    private DBCAAttributeProjection() {
    }

    public static BigInteger[] getBaseAttributesBig(EntityPlayer player, boolean includeFusion) {
        BigInteger[] own = DBCAAttributes.getAll(player);
        // Without fusion, or with a null player, the player's own array is returned as is.
        if (!includeFusion || player == null) return own;

        EntityPlayer partner;
        try {
            // Any failure during the partner lookup is treated as having no partner.
            partner = DataUtils.getFusionPartner(player);
        } catch (Throwable ignored) {
            partner = null;
        }
        if (partner == null || partner == player) return own;

        BigInteger[] other = DBCAAttributes.getAll(partner);
        BigInteger[] fused = new BigInteger[DBCAAttribute.COUNT];
        for (DBCAAttribute attribute : DBCAAttribute.values()) {
            int id = attribute.getId();
            // For example, with own STR 500, partner STR 300 and a multiplier of 1.5, the minimum
            // is 300 and the fused value is 450.
            BigInteger minimum = own[id].min(other[id]);
            if (attribute == DBCAAttribute.MND) {
                fused[id] = minimum;
            } else {
                fused[id] = applyFusionMultiplier(minimum, fusionMultiplier(id));
            }
        }
        return fused;
    }

    /**
     * Lossy boundary for legacy DBC systems and packets.
     */
    public static int[] getBaseAttributesInt(EntityPlayer player, boolean includeFusion) {
        BigInteger[] exact = getBaseAttributesBig(player, includeFusion);
        int[] result = new int[DBCAAttribute.COUNT];
        for (DBCAAttribute attribute : DBCAAttribute.values()) {
            result[attribute.getId()] = DBCAAttributes.toLegacyInt(exact[attribute.getId()]);
        }
        return result;
    }

    private static BigInteger applyFusionMultiplier(BigInteger value, BigDecimal multiplier) {
        // A zero, negative or null value or multiplier gives 0 rather than a scaled result.
        if (value == null || value.signum() <= 0 || multiplier == null || multiplier.signum() <= 0) {
            return BigInteger.ZERO;
        }
        // Truncate toward zero after the multiplication.
        return new BigDecimal(value)
                .multiply(multiplier)
                .setScale(0, RoundingMode.DOWN)
                .toBigIntegerExact();
    }

    private static BigDecimal fusionMultiplier(int attributeId) {
        try {
            float[] values = JRMCoreConfig.fusionAttributeMultis;
            if (values != null && attributeId >= 0 && attributeId < values.length) {
                // Float.toString keeps the short decimal form, so 1.1f becomes exactly 1.1 instead
                // of its full binary expansion.
                return new BigDecimal(Float.toString(values[attributeId]));
            }
        } catch (Throwable ignored) {
        }
        // A missing array, an id beyond its length or a failed read all give a multiplier of 1.
        return BigDecimal.ONE;
    }
}
