/*
 * Passes a long damage value from a caller to a projectile on the same thread through a
 * thread-local that applyEnergyAttack reads once and clears. The value is written reflectively
 * through a setDamage(double) method in the class hierarchy, otherwise a damage field, and is also
 * copied into damageOriginal when present.
 */
package RalveNor.JRMCore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class KiDamageLongBridge {
	public static final ThreadLocal<Long> LAST_ORIGIN = new ThreadLocal<Long>();

	private KiDamageLongBridge() {
	}

	public static void applyEnergyAttack(Object projectile) {
		Long value = LAST_ORIGIN.get();
		// Cleared before any check, so a rejected or unused value never carries over to a later
		// call on this thread.
		LAST_ORIGIN.remove();

		// Zero or negative values leave the projectile unchanged.
		if (projectile == null || value == null || value.longValue() <= 0L) {
			return;
		}

		double damage = value.longValue();

		try {
			Method setter = findSetter(projectile.getClass());

			if (setter != null) {
				setter.setAccessible(true);
				setter.invoke(projectile, Double.valueOf(damage));
			} else {
				Field damageField = findField(projectile.getClass(), "damage");

				if (damageField == null) {
					return;
				}

				damageField.setAccessible(true);
				damageField.setDouble(projectile, damage);
			}

			Field originalField = findField(projectile.getClass(), "damageOriginal");

			if (originalField != null) {
				originalField.setAccessible(true);
				originalField.setDouble(projectile, damage);
			}
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Returns the first declared setDamage(double) walking up through superclasses, private ones
	 * included, or null.
	 */
	private static Method findSetter(Class<?> type) {
		Class<?> current = type;

		while (current != null) {
			try {
				return current.getDeclaredMethod("setDamage", new Class[] { Double.TYPE });
			} catch (NoSuchMethodException ignored) {
				current = current.getSuperclass();
			}
		}

		return null;
	}

	private static Field findField(Class<?> type, String name) {
		Class<?> current = type;

		while (current != null) {
			try {
				return current.getDeclaredField(name);
			} catch (NoSuchFieldException ignored) {
				current = current.getSuperclass();
			}
		}

		return null;
	}
}
