/*
 * Reaches NPCDBC's combat classes only through reflection, looking each class up by name on every
 * call, so any missing class, member or failure ends as a no-op, null or false. take reads and
 * clears the static lastSetDamage holder on DBCUtils and copies it into a Snapshot.
 * fireKnockoutEvent turns such a snapshot into a knockout event and dispatches it.
 * publishNpcDamage and recordDamage push damage back into NPCDBC, and scaleExactDamage maps
 * NPCDBC's float result onto an exact BigInteger. Fields are looked up as public first, then as
 * declared fields made accessible.
 */
package com.zendarel.dbcadditions.combat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * Reflection bridge to NPCDBC's transient combat state, events and damage
 * bookkeeping. Every call is a no-op when NPCDBC is absent.
 */
public final class DBCANpcdbcCombatBridge {
    private static final String UTILS = "kamkeel.npcdbc.util.DBCUtils";
    private static final String LAST_DAMAGE = "lastSetDamage";
    private static final String NPC_LAST_DAMAGE = "npcLastSetDamage";

    private DBCANpcdbcCombatBridge() {
    }

    /** Publishes positive final damage to NPCDBC's npcLastSetDamage field. */
    public static void publishNpcDamage(float finalDamage) {
        // NaN fails the <= test, so it is rejected separately; positive infinity still passes and
        // is published.
        if (finalDamage <= 0F || Float.isNaN(finalDamage)) return;
        try {
            ClassLoader loader = DBCANpcdbcCombatBridge.class.getClassLoader();
            // Passing false means this lookup alone does not run the class's static
            // initialisation.
            Class<?> utils = Class.forName(UTILS, false, loader);
            // The field is static, so the target is null; a field of an incompatible type makes
            // set throw, and the catch absorbs it.
            field(utils, NPC_LAST_DAMAGE).set(null, Float.valueOf(finalDamage));
        } catch (Throwable ignored) {
            // NPCDBC is optional.
        }
    }

    /**
     * Synchronized so concurrent callers of take cannot both read one holder. Because the holder
     * is consumed, a second call returns null until NPCDBC stores a new one.
     */
    public static synchronized Snapshot take() {
        try {
            ClassLoader loader = DBCANpcdbcCombatBridge.class.getClassLoader();
            Class<?> utils = Class.forName(UTILS, false, loader);
            Field holderField = field(utils, LAST_DAMAGE);
            Object holder = holderField.get(null);
            if (holder == null) return null;
            // The holder is cleared before its fields are read, so a failure while reading still
            // consumes it.
            holderField.set(null, null);
            // A missing field throws and the whole call returns null; a field holding a non-Number
            // value reads as 0.
            float damage = number(holder, "damage").floatValue();
            int stamina = number(holder, "stamina").intValue();
            int ki = number(holder, "ki").intValue();
            boolean ko = booleanValue(holder, "ko");
            Object source = objectValue(holder, "source");
            // Negative stamina or ki values become 0 before they are widened into the snapshot's
            // BigIntegers.
            return new Snapshot(damage, Math.max(0, stamina), Math.max(0, ki), ko, source);
        } catch (ClassNotFoundException ignored) {
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Finds getIPlayer, the event constructor and onKnockoutEvent by shape rather than exact
     * signature, taking the first member whose parameters accept the given arguments. Returns true
     * only when the hook returns Boolean true, and returns false for non-knockout snapshots.
     */
    public static boolean fireKnockoutEvent(Object player, Snapshot snapshot) {
        if (player == null || snapshot == null || !snapshot.knockout) return false;
        try {
            ClassLoader loader = DBCANpcdbcCombatBridge.class.getClassLoader();
            Class<?> playerUtil = Class.forName("kamkeel.npcdbc.util.PlayerDataUtil", false, loader);
            Object nativePlayer = null;
            for (Method method : playerUtil.getMethods()) {
                if ("getIPlayer".equals(method.getName()) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(player)) {
                    nativePlayer = method.invoke(null, player);
                    break;
                }
            }
            if (nativePlayer == null) return false;
            Class<?> eventType = Class.forName(
                    "kamkeel.npcdbc.scripted.DBCPlayerEvent$KnockoutEvent", false, loader);
            Object event = null;
            for (Constructor<?> constructor : eventType.getConstructors()) {
                Class<?>[] params = constructor.getParameterTypes();
                // A null source matches any second parameter type, since null is then passed as
                // the argument.
                if (params.length == 2 && params[0].isInstance(nativePlayer)
                        && (snapshot.source == null || params[1].isInstance(snapshot.source))) {
                    event = constructor.newInstance(nativePlayer, snapshot.source);
                    break;
                }
            }
            if (event == null) return false;
            Class<?> hooks = Class.forName("kamkeel.npcdbc.scripted.DBCEventHooks", false, loader);
            for (Method method : hooks.getMethods()) {
                if ("onKnockoutEvent".equals(method.getName()) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    Object result = method.invoke(null, event);
                    // Any non-Boolean result, including null from a void method, counts as false.
                    return result instanceof Boolean && ((Boolean) result).booleanValue();
                }
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Passes the exact damage, capped at Double.MAX_VALUE, to NPCDBC's
     * DBCEffectController.recordDamage.
     */
    public static void recordDamage(Object player, BigInteger finalDamage) {
        if (player == null || finalDamage == null || finalDamage.signum() <= 0) return;
        try {
            ClassLoader loader = DBCANpcdbcCombatBridge.class.getClassLoader();
            Class<?> effectType = Class.forName("kamkeel.npcdbc.controllers.DBCEffectController", false, loader);
            Object effect = effectType.getMethod("getInstance").invoke(null);
            if (effect == null) return;
            // The comparison runs in BigDecimal because doubleValue returns Infinity past the
            // double range; for example, 10^400 is sent as Double.MAX_VALUE.
            double value = new BigDecimal(finalDamage).compareTo(BigDecimal.valueOf(Double.MAX_VALUE)) > 0
                    ? Double.MAX_VALUE : finalDamage.doubleValue();
            for (Method method : effectType.getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                // Only the first recordDamage method taking a player-compatible object and a
                // double or Double is invoked.
                if ("recordDamage".equals(method.getName()) && params.length == 2
                        && params[0].isInstance(player)
                        && (params[1] == double.class || params[1] == Double.class)) {
                    method.invoke(effect, player, Double.valueOf(value));
                    return;
                }
            }
        } catch (Throwable ignored) {
            // NPCDBC is optional.
        }
    }

    /**
     * Scales the exact incoming damage by the ratio of NPCDBC's final float
     * damage to its raw input, rounding up. Without a raw input the final
     * damage itself is returned, rounded up.
     */
    public static BigInteger scaleExactDamage(BigInteger exactIncoming, BigInteger npcdbcInput,
                                              float npcdbcFinal) {
        BigInteger incoming = nonNegative(exactIncoming);
        BigInteger normalisingInput = nonNegative(npcdbcInput);
        if (npcdbcFinal <= 0F || Float.isNaN(npcdbcFinal)) return BigInteger.ZERO;
        // Float.toString gives the float's shortest decimal, so 12.5F becomes exactly 12.5.
        BigDecimal resultRatio = new BigDecimal(Float.toString(npcdbcFinal));
        if (normalisingInput.signum() <= 0) {
            // Example: a final damage of 12.3 with no input returns 13.
            return resultRatio.setScale(0, RoundingMode.CEILING).toBigIntegerExact();
        }
        // Example: incoming 10^30, input 1000 and final 500 give 10^30 × 500 / 1000 = 5 × 10^29,
        // rounded up. The result is at least 1, even when the exact incoming damage is 0.
        return new BigDecimal(incoming).multiply(resultRatio)
                .divide(new BigDecimal(normalisingInput), 0, RoundingMode.CEILING)
                .toBigIntegerExact().max(BigInteger.ONE);
    }

    private static Number number(Object holder, String name) throws Exception {
        Object value = field(holder.getClass(), name).get(holder);
        return value instanceof Number ? (Number) value : Integer.valueOf(0);
    }

    private static boolean booleanValue(Object holder, String name) throws Exception {
        Object value = field(holder.getClass(), name).get(holder);
        return value instanceof Boolean && ((Boolean) value).booleanValue();
    }

    private static Object objectValue(Object holder, String name) throws Exception {
        return field(holder.getClass(), name).get(holder);
    }

    /**
     * getField also finds inherited public fields; the declared-field fallback searches only the
     * given class and forces access.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field;
        try {
            field = type.getField(name);
        } catch (NoSuchFieldException ignored) {
            field = type.getDeclaredField(name);
            field.setAccessible(true);
        }
        return field;
    }

    /**
     * Immutable copy of one consumed NPCDBC damage record, with stamina and ki already clamped to
     * non-negative ints before widening.
     */
    public static final class Snapshot {
        public final float damage;
        public final BigInteger staminaCost;
        public final BigInteger kiCost;
        public final boolean knockout;
        public final Object source;

        private Snapshot(float damage, int stamina, int ki, boolean knockout, Object source) {
            this.damage = damage;
            this.staminaCost = BigInteger.valueOf(stamina);
            this.kiCost = BigInteger.valueOf(ki);
            this.knockout = knockout;
            this.source = source;
        }

        /**
         * Copies every value except the knockout flag, so fireKnockoutEvent returns false for the
         * copy.
         */
        public Snapshot withoutKnockout() {
            return new Snapshot(damage, staminaCost.intValue(), kiCost.intValue(), false, source);
        }
    }

    private static BigInteger nonNegative(BigInteger value) {
        return value == null || value.signum() < 0 ? BigInteger.ZERO : value;
    }
}
