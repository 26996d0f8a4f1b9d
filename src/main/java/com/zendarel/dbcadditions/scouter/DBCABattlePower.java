/*
 * Computes a battle-power number as a BigInteger for creatures and players, plus a short display
 * string for such numbers. Creatures derive one attribute from max health and feed it into a
 * weighted sum. Players use their attribute values: a weighted, release-scaled sum for Ki power
 * types and a plain sum with skill and level terms for Chakra. Any failure, null entity or other
 * power type yields one, so callers always get a positive result.
 */
package com.zendarel.dbcadditions.scouter;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.attributes.DBCAAttribute;
import com.zendarel.dbcadditions.attributes.DBCAAttributeProjection;
import com.zendarel.dbcadditions.stats.DBCAAttributeContext;
import com.zendarel.dbcadditions.stats.DBCAFullAttributeService;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.player.EntityPlayer;

public final class DBCABattlePower
{
    private static final BigInteger TWO = BigInteger.valueOf(2);
    private static final BigInteger FIVE = BigInteger.valueOf(5);
    private static final BigInteger TEN = BigInteger.valueOf(10);
    private static final BigInteger FOUR = BigInteger.valueOf(4);
    private static final BigInteger SIX = BigInteger.valueOf(6);
    private static final BigInteger HUNDRED = BigInteger.valueOf(100);
    private static final BigInteger ONE_HUNDRED_MILLION = BigInteger.valueOf(100000000L);
    private static final BigDecimal ONE_THOUSAND_720TH = BigDecimal.valueOf(0.001388);

    private DBCABattlePower()
    {
    }

    /**
     * Entities that are neither creatures nor players score one. Players go through this overload
     * with no ID and power type 1, so the Chakra level term is zero for them.
     */
    public static BigInteger bpcBig(final Entity entity)
    {
        if (entity == null)
        {
            return BigInteger.ONE;
        }
        if (entity instanceof EntityCreature)
        {
            return creaturePower((EntityCreature)entity);
        }
        if (entity instanceof EntityPlayer)
        {
            final EntityPlayer player = (EntityPlayer)entity;
            return playerPower(player, null, (byte)1);
        }
        return BigInteger.ONE;
    }

    public static BigInteger bpcBig(final EntityPlayer player, final String playerID, final byte powerType)
    {
        return playerPower(player, playerID, powerType);
    }

    private static BigInteger playerPower(final EntityPlayer player, final String playerID, final byte powerType)
    {
        if (player == null)
        {
            return BigInteger.ONE;
        }
        try
        {
            final DBCAAttributeContext context = DBCAAttributeContext.fromPlayer(player);
            final BigInteger[] base = DBCAAttributeProjection.getBaseAttributesBig(player, context.fused);
            // STR, DEX and WILL use full attribute values, while CON, MND and SPI are read from
            // the base array.
            final BigInteger sr = DBCAFullAttributeService.getFullAttributeBig(player, DBCAAttribute.STR, context);
            final BigInteger de = DBCAFullAttributeService.getFullAttributeBig(player, DBCAAttribute.DEX, context);
            final BigInteger wi = DBCAFullAttributeService.getFullAttributeBig(player, DBCAAttribute.WILL, context);
            final BigInteger co = safe(base, DBCAAttribute.CON);
            final BigInteger mi = safe(base, DBCAAttribute.MND);
            final BigInteger cc = safe(base, DBCAAttribute.SPI);

            if (JRMCoreH.isPowerTypeKi(context.powerType))
            {
                // The weighted sum is 10·STR + 4·DEX + 6·CON + 10·WILL + 5·SPI. For example, with
                // every attribute at 10 it is 350. In BPMode 1 that becomes 175·3·3 = 1575, and a
                // release of 50 then gives 787.
                BigInteger res = sr.multiply(TEN).add(de.multiply(FOUR)).add(co.multiply(SIX)).add(wi.multiply(TEN))
                        .add(cc.multiply(FIVE));
                res = res.max(TWO);
                if (JRMCoreH.BPMode == 1)
                {
                    res = res.divide(TWO).multiply(res.divide(HUNDRED)).multiply(res.divide(HUNDRED));
                }
                // Release is applied as a percentage after the mode step, and the result is
                // floored at five.
                res = res.multiply(BigInteger.valueOf(context.release)).divide(HUNDRED);
                return res.max(FIVE);
            }
            if (JRMCoreH.isPowerTypeChakra(context.powerType))
            {
                final BigInteger f = sr.add(de).add(co);
                final BigInteger m = wi.add(mi).add(cc);
                final BigInteger n = skillPoints(context);
                final BigInteger level = BigInteger.valueOf(playerLevel(playerID));
                // The level is multiplied by the constant and truncated, so level 1000 adds 1
                // (1.388 rounded down). The attribute and skill sums are then added on top.
                final BigInteger b = new BigDecimal(level).multiply(ONE_THOUSAND_720TH)
                        .setScale(0, RoundingMode.DOWN).toBigInteger()
                        .add(f).add(m).add(n);
                return b.max(BigInteger.ONE);
            }
            return BigInteger.ONE;
        }
        catch (final Throwable ignored)
        {
            return BigInteger.ONE;
        }
    }

    private static BigInteger creaturePower(final EntityCreature creature)
    {
        try
        {
            final double maxHealth = creature.func_110138_aP();
            final double increment = JRMCoreH.statInc(1, 2, 1, 0, 0, 0.0F);
            // The shared attribute is max health divided by the stat increment, rounded down. It
            // is zero when the increment is not positive, which avoids a division by zero.
            final BigInteger atr = increment > 0.0D
                    ? BigDecimal.valueOf(maxHealth).divide(BigDecimal.valueOf(increment), 0, RoundingMode.DOWN)
                    .toBigInteger()
                    : BigInteger.ZERO;
            // This sums to 35 times the attribute. For example, an attribute of 4 gives 140, and
            // BPMode 1 squares it by half: 140·70 = 19600.
            BigInteger res = atr.multiply(TEN).add(atr.multiply(FOUR)).add(atr.multiply(SIX)).add(atr.multiply(TEN))
                    .add(atr.multiply(FIVE));
            res = res.max(TWO);
            if (JRMCoreH.BPMode == 1)
            {
                res = res.multiply(res.divide(TWO));
            }
            return res.max(BigInteger.ONE);
        }
        catch (final Throwable ignored)
        {
            return BigInteger.ONE;
        }
    }

    private static BigInteger skillPoints(final DBCAAttributeContext context)
    {
        BigInteger total = BigInteger.ZERO;
        for (final String skill : context.skills)
        {
            // Entries that are null, two characters or shorter, or that contain "pty" are skipped.
            // Others are parsed from the third character and count five each, so "ab3" adds 15.
            // Unparsable entries are ignored.
            if (skill == null || skill.length() <= 2 || skill.contains("pty"))
            {
                continue;
            }
            try
            {
                total = total.add(
                        BigInteger.valueOf(Integer.parseInt(skill.substring(2)) * 5L));
            }
            catch (final Throwable ignored)
            {
            }
        }
        return total;
    }

    private static int playerLevel(final String playerID)
    {
        if (playerID == null || playerID.isEmpty())
        {
            return 0;
        }
        try
        {
            // The level is the first semicolon-separated field of the stored data. Negative values
            // and any error give zero.
            final String[] parts = JRMCoreH.data(playerID, 0, "0;0").split(";");
            return Math.max(0, Integer.parseInt(parts[0]));
        }
        catch (final Throwable ignored)
        {
            return 0;
        }
    }

    private static BigInteger safe(final BigInteger[] array, final DBCAAttribute attribute)
    {
        // Missing arrays, out-of-range attribute IDs, null slots and negative values all read as
        // zero.
        if (array == null || attribute == null || attribute.getId() >= array.length)
        {
            return BigInteger.ZERO;
        }
        final BigInteger value = array[attribute.getId()];
        return value == null || value.signum() < 0 ? BigInteger.ZERO : value;
    }

    public static String numSepShortBig(final BigInteger value)
    {
        // Null and negative values display as "0". Values above one hundred million use the long
        // form from createString, and smaller ones are digit-grouped as a long.
        if (value == null || value.signum() < 0)
        {
            return "0";
        }
        if (value.compareTo(ONE_HUNDRED_MILLION) > 0)
        {
            return JRMCoreH.createString(value);
        }
        return JRMCoreH.numSep(value.longValue());
    }
}
