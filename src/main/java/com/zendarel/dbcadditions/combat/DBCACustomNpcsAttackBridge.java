/*
 * Feeds a player's outgoing damage through CustomNPCs attribute methods found by reflection, and
 * returns the amount unchanged when they cannot be used. isAttributesActive triggers a one-time
 * resolve. resolve loads the classes without initializing them, checks the AttributesEnabled
 * config field and looks up three methods. active becomes true only when all of that succeeds.
 * applyOutgoing then runs the amount through calculateOutgoing and, when the player has a tracker,
 * applyCrit, converting between BigInteger and float on the way.
 */
package com.zendarel.dbcadditions.combat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import net.minecraft.entity.player.EntityPlayer;

/**
 * Optional reflective bridge to the CustomNPCs attribute pipeline. Lookups are string based so
 * the mod runs without CustomNPCs; when the pipeline is unavailable the amount passes through.
 */
public final class DBCACustomNpcsAttackBridge
{
    private static final String UTIL = "kamkeel.npcs.util.AttributeAttackUtil";
    private static final String CONTROLLER = "kamkeel.npcs.controllers.AttributeController";
    private static final String TRACKER = "kamkeel.npcs.controllers.data.attribute.tracker.PlayerAttributeTracker";
    private static final String CONFIG = "noppes.npcs.config.ConfigMain";

    /**
     * Set before any lookup, so a failed resolution is never retried. Only the synchronized
     * resolve writes these fields.
     */
    private static volatile boolean resolved = false;
    private static boolean active = false;
    private static Method calculateOutgoing;
    private static Method applyCrit;
    private static Method getTracker;

    private DBCACustomNpcsAttackBridge() {}

    public static boolean isAttributesActive()
    {
        if (!resolved)
        {
            resolve();
        }
        return active;
    }

    public static BigInteger applyOutgoing(EntityPlayer attacker, BigInteger amount)
    {
        // Null, zero and negative amounts pass through untouched, as does every amount while the
        // bridge is inactive.
        if (attacker == null || amount == null || amount.signum() <= 0 || !isAttributesActive())
        {
            return amount;
        }
        try
        {
            // Amounts beyond float range are capped first so the float stays finite.
            float value = clampFloat(amount);
            Object computed = calculateOutgoing.invoke(null, attacker, value);
            // A result that is not a Float leaves the previous value in place.
            if (computed instanceof Float)
            {
                value = ((Float) computed).floatValue();
            }
            Object tracker = getTracker.invoke(null, attacker);
            if (tracker != null)
            {
                Object crit = applyCrit.invoke(null, value, tracker);
                if (crit instanceof Float)
                {
                    value = ((Float) crit).floatValue();
                }
            }
            // A non-positive or non-finite result from the pipeline is treated as no damage.
            if (!(value > 0.0F) || Float.isNaN(value) || Float.isInfinite(value))
            {
                return BigInteger.ZERO;
            }
            // Going through Float.toString and rounding up turns 12.3 into 13 and keeps 12.0 at
            // 12.
            return new BigDecimal(Float.toString(value))
                .setScale(0, RoundingMode.CEILING)
                .toBigIntegerExact();
        }
        catch (Throwable ignored)
        {
            // Fail open: if the optional attribute pipeline fails, preserve the original amount.
            return amount;
        }
    }

    private static synchronized void resolve()
    {
        // Rechecked under the lock, because isAttributesActive reads the flag without it.
        if (resolved)
        {
            return;
        }
        resolved = true;
        try
        {
            ClassLoader loader = DBCACustomNpcsAttackBridge.class.getClassLoader();
            // Passing false loads the classes without running their static initializers; a missing
            // class ends in the ClassNotFoundException branch.
            Class<?> util = Class.forName(UTIL, false, loader);
            Class<?> controller = Class.forName(CONTROLLER, false, loader);
            Class<?> tracker = Class.forName(TRACKER, false, loader);
            if (!attributesEnabled(loader))
            {
                return;
            }
            calculateOutgoing = method(util, "calculateOutgoing",
                new Class<?>[] { EntityPlayer.class, float.class });
            applyCrit = method(util, "applyCrit",
                new Class<?>[] { float.class, tracker });
            getTracker = method(controller, "getTracker", new Class<?>[] { EntityPlayer.class });
            if (calculateOutgoing == null || applyCrit == null || getTracker == null)
            {
                return;
            }
            active = true;
        }
        catch (ClassNotFoundException ignored)
        {
            // CustomNPCs attributes are not installed; the bridge stays inactive.
        }
        catch (Throwable ignored)
        {
            // Any other resolution failure also leaves the bridge inactive.
        }
    }

    private static boolean attributesEnabled(ClassLoader loader)
    {
        try
        {
            Class<?> config = Class.forName(CONFIG, false, loader);
            Field field;
            try
            {
                // A public field is tried first, then a non-public one made accessible. The field
                // must be static, and any value other than Boolean true reads as disabled.
                field = config.getField("AttributesEnabled");
            }
            catch (NoSuchFieldException ignored)
            {
                field = config.getDeclaredField("AttributesEnabled");
                field.setAccessible(true);
            }
            Object value = field.get(null);
            return value instanceof Boolean && ((Boolean) value).booleanValue();
        }
        catch (Throwable ignored)
        {
            return false;
        }
    }

    private static Method method(Class<?> type, String name, Class<?>[] parameters)
    {
        try
        {
            // An exact signature match is preferred. Otherwise the first public method with the
            // same name and parameter count whose declared types accept the requested ones is
            // taken, for example applyCrit declared with a supertype of the tracker class. Null
            // means none fit.
            return type.getMethod(name, parameters);
        }
        catch (NoSuchMethodException ignored)
        {
            for (Method candidate : type.getMethods())
            {
                if (!name.equals(candidate.getName())
                    || candidate.getParameterTypes().length != parameters.length)
                {
                    continue;
                }
                boolean compatible = true;
                for (int i = 0; i < parameters.length; i++)
                {
                    Class<?> expected = candidate.getParameterTypes()[i];
                    if (expected != parameters[i] && !expected.isAssignableFrom(parameters[i]))
                    {
                        compatible = false;
                        break;
                    }
                }
                if (compatible)
                {
                    return candidate;
                }
            }
            return null;
        }
    }

    private static float clampFloat(BigInteger amount)
    {
        // The string form of Float.MAX_VALUE gives its exact integer value as the cap.
        BigInteger max = new BigDecimal(Float.toString(Float.MAX_VALUE)).toBigInteger();
        return amount.min(max).floatValue();
    }
}
