/*
 * Carries NPC melee and ki damage that may exceed int range through call sites that only pass ints
 * and floats, and writes scaled spawn values into NPC data. For each attack, a base capture stores
 * the exact double per thread and hands back an int clamped to Integer.MAX_VALUE. A roll or origin
 * capture then maps the caller's int result back onto the exact scale, and a final call turns the
 * stored value into the damage used. Melee runs captureMeleeBase, captureMeleeRoll, optionally
 * captureEnchant, then meleeDamageFloat. Ki runs captureKiBase, captureKiOrigin, then applyNpcKi,
 * all on one thread.
 */
package RalveNor.JRMCore;

import com.zendarel.dbcadditions.integration.customnpcs.DBCAStoryLife;
import com.zendarel.dbcadditions.integration.customnpcs.DBCAStoryLifeMath;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Capture calls store values in thread-locals that the matching consume call reads; each consume
 * call clears its group in finally.
 */
public final class NpcSagaLongBridge {
	/**
	 * Exact melee base as a Double after sanePositive, so it is never NaN, negative or infinite.
	 */
	private static final ThreadLocal MELEE_BASE = new ThreadLocal();

	/**
	 * The int-clamped base handed back to the caller; it is the divisor when a roll is rescaled.
	 */
	private static final ThreadLocal MELEE_LEGACY_BASE = new ThreadLocal();

	/**
	 * The roll on the exact scale; it is absent until captureMeleeRoll runs, and meleeDamageFloat
	 * then uses the int cast.
	 */
	private static final ThreadLocal MELEE_ROLLED = new ThreadLocal();

	/**
	 * Enchant bonus as a Float, added to the rescaled roll.
	 */
	private static final ThreadLocal ENCHANT = new ThreadLocal();

	/**
	 * Exact ki base after sanePositive; applyNpcKi reads it only to decide on the debug pass.
	 */
	private static final ThreadLocal KI_BASE = new ThreadLocal();

	/**
	 * The int-clamped ki base; captureKiOrigin divides the origin by it.
	 */
	private static final ThreadLocal KI_LEGACY_BASE = new ThreadLocal();

	/**
	 * Exact ki damage as a floored Double; applyNpcKi sends it on as a long.
	 */
	private static final ThreadLocal KI_ORIGIN = new ThreadLocal();

	/**
	 * Milliseconds of the last debugAttack call that passed its 250 ms gap.
	 */
	private static volatile long lastAttackPrint;

	/**
	 * Reflective handle to KiDamageLongBridge.LAST_ORIGIN, found on first use by applyNpcKi.
	 */
	private static volatile Field KID_LAST_ORIGIN;

	/**
	 * Reflective handle to KiDamageLongBridge.applyEnergyAttack, found on first use.
	 */
	private static volatile Method KID_APPLY;

	/**
	 * Targets that are not living entities are ignored. Health goes to
	 * DBCAStoryLife.configureSagaMission, while attack and name are written to the NBT compound.
	 */
	public static void applySpawnAttributes(Object target, String chpbRaw, String catRaw, String cat2Raw,
			String npcName, int gm) {
		if (!(target instanceof EntityLivingBase)) {
			return;
		}
		EntityLivingBase ent = (EntityLivingBase) target;
		// Writes go to the compound JRMCoreH.nbt returns, or to the entity's own data when that is
		// null.
		NBTTagCompound nbt = JRMCoreH.nbt(ent);
		if (nbt == null) {
			nbt = ent.getEntityData();
		}
		float mult = JRMCoreM.gm(gm);
		// Written as !(mult > 0) so NaN, zero and negative multipliers all fall back to 1.
		if (!(mult > 0.0f) || Float.isNaN(mult) || Float.isInfinite(mult)) {
			mult = 1.0f;
		}
		// Built from Float.toString so 1.1f scales as 1.1 rather than as its full binary
		// expansion.
		BigDecimal factor = new BigDecimal(Float.toString(mult));
		BigInteger hp = null;
		// Example: "5000" with multiplier 1.1 gives 5500; a blank string skips parsing.
		if (chpbRaw != null && !chpbRaw.trim().isEmpty()) {
			hp = NpcSagaLongBridge.parseScaled(chpbRaw, factor);
		}
		// hp is still null when the raw value is blank or fails to parse.
		if (hp == null) {
			if (chpbRaw != null && !chpbRaw.trim().isEmpty()) {
			}
			// Fall back to the entity's max health when no usable health value was given
			double hf = ent.func_110138_aP();
			if (!(hf > 0.0) || Double.isNaN(hf) || Double.isInfinite(hf)) {
				// Non-positive or non-finite max health falls back to 20.
				hf = 20.0;
			}
			// Truncates toward zero, so 37.9 becomes 37.
			hp = BigDecimal.valueOf(hf).setScale(0, RoundingMode.DOWN).toBigInteger();
		}
		// The exact BigInteger is passed here, never a narrowed copy.
		DBCAStoryLife.configureSagaMission(ent, hp);
		// Any CHP or CHPB values already on the compound are removed; here health is set only
		// through configureSagaMission.
		nbt.func_82580_o("jrmcSpawnInitiatedCHP");
		nbt.func_82580_o("jrmcSpawnInitiatedCHPB");
		if (npcName != null && !npcName.trim().isEmpty()) {
			// The name is stored untrimmed; a blank or null name leaves any earlier IMP value in
			// place.
			nbt.func_74778_a("jrmcSpawnInitiatedIMP", npcName);
		}
		if (catRaw != null && !catRaw.trim().isEmpty()) {
			// Example: "200" with multiplier 1.5 gives 300, stored as 300.0 in CAT and "300" in
			// CATB; an unparsable value writes neither key.
			BigInteger attackBase = NpcSagaLongBridge.parseScaled(catRaw, factor);
			if (attackBase != null) {
				// CAT holds a double copy, capped at Double.MAX_VALUE; CATB keeps the exact
				// decimal digits.
				nbt.func_74780_a("jrmcSpawnInitiatedCAT", finiteDouble(attackBase));
				nbt.func_74778_a("jrmcSpawnInitiatedCATB", attackBase.toString(10));
			}
		}
		// Stored unscaled, and a whitespace-only value is still written.
		if (cat2Raw != null && !cat2Raw.isEmpty()) {
			nbt.func_74778_a("jrmcSpawnInitiatedCMT", cat2Raw);
		}
	}

	/**
	 * Parses with DBCAStoryLifeMath.parseNonNegative, multiplies by factor and truncates toward
	 * zero.
	 */
	private static BigInteger parseScaled(String raw, BigDecimal factor) {
		try {
			BigInteger parsed = DBCAStoryLifeMath.parseNonNegative(raw);
			// For example, "3" with factor 0.5 gives 1, and "1000" with factor 1.5 gives 1500. Any
			// parse error yields null.
			return new BigDecimal(parsed).multiply(factor).setScale(0, RoundingMode.DOWN).toBigIntegerExact();
		} catch (Throwable ignored) {
			return null;
		}
	}

	/**
	 * BigInteger.doubleValue gives Infinity above the double range, which is clamped here;
	 * precision past 2^53 is lost either way.
	 */
	private static double finiteDouble(BigInteger value) {
		double d = value.doubleValue();
		return Double.isInfinite(d) ? Double.MAX_VALUE : d;
	}

	/**
	 * Starts a melee sequence: clears any earlier roll, resets enchant to 0 and returns the base
	 * clamped to int range.
	 */
	public static int captureMeleeBase(double base) {
		// Example: base 5.0E9 stores 5.0E9 and returns 2147483647; base -3 or NaN stores 0.0 and
		// returns 0.
		double safeBase = NpcSagaLongBridge.sanePositive(base);
		int legacy = NpcSagaLongBridge.toInt(safeBase);
		MELEE_BASE.set(safeBase);
		MELEE_LEGACY_BASE.set(legacy);
		// Drops a roll left by an earlier attack, so meleeDamageFloat cannot pair it with this
		// base.
		MELEE_ROLLED.remove();
		ENCHANT.set(Float.valueOf(0.0f));
		return legacy;
	}

	/**
	 * Always returns the roll unchanged, so the caller's int arithmetic is unaffected; only the
	 * stored copy is rescaled.
	 */
	public static int captureMeleeRoll(int rolled) {
		Double base = (Double) MELEE_BASE.get();
		Integer legacyBase = (Integer) MELEE_LEGACY_BASE.get();
		// Without a captured base, the roll is kept as it is.
		if (base == null || legacyBase == null) {
			MELEE_ROLLED.set(Double.valueOf(rolled));
			return rolled;
		}
		double value = rolled;
		// Scale the int-range roll back up to the exact base when the base exceeds int range
		if (base.doubleValue() > Integer.MAX_VALUE && legacyBase.intValue() > 0) {
			// Example: base 5.0E9, legacy base 2147483647 and roll 1073741823 give a ratio of
			// about 0.5 and a stored value of about 2.5E9.
			double ratio = (double) rolled / (double) legacyBase.intValue();
			// Clamping keeps the stored value between 0 and the exact base.
			if (ratio < 0.0) {
				ratio = 0.0;
			}
			if (ratio > 1.0) {
				ratio = 1.0;
			}
			value = base.doubleValue() * ratio;
		}
		MELEE_ROLLED.set(Double.valueOf(value));
		return rolled;
	}

	/**
	 * Must run after captureMeleeBase, which resets the enchant to 0 and would discard a value
	 * stored earlier.
	 */
	public static float captureEnchant(float enchant) {
		ENCHANT.set(Float.valueOf(enchant));
		return enchant;
	}

	/**
	 * The exact total is used only when the base exceeded int range and a roll was captured;
	 * otherwise the legacy cast is returned.
	 */
	public static float meleeDamageFloat(int legacyCast) {
		Double base = (Double) MELEE_BASE.get();
		Double rolled = (Double) MELEE_ROLLED.get();
		Float enchant = (Float) ENCHANT.get();
		try {
			float damage;
			if (base != null && base.doubleValue() > Integer.MAX_VALUE && rolled != null) {
				// Example: roll 2.5E9 plus enchant 10 gives 2500000010.0, which safeFloat turns
				// into the nearest float, about 2.5E9.
				double total = rolled.doubleValue() + (enchant == null ? 0.0 : (double) enchant.floatValue());
				if (total > Integer.MAX_VALUE) {
					NpcSagaLongBridge.debugAttack("melee", base.doubleValue(), total);
				}
				damage = NpcSagaLongBridge.safeFloat(total);
			} else {
				damage = legacyCast;
			}
			return damage;
		} finally {
			// Clearing in finally makes the next attack on this thread start empty even if a step
			// above throws.
			MELEE_BASE.remove();
			MELEE_LEGACY_BASE.remove();
			MELEE_ROLLED.remove();
			ENCHANT.remove();
		}
	}

	public static int captureKiBase(double base) {
		// Same sanitising as the melee base; ki has no enchant step.
		double safeBase = NpcSagaLongBridge.sanePositive(base);
		int legacy = NpcSagaLongBridge.toInt(safeBase);
		KI_BASE.set(safeBase);
		KI_LEGACY_BASE.set(legacy);
		// Drops an origin left by an earlier attack on this thread.
		KI_ORIGIN.remove();
		return legacy;
	}

	/**
	 * The ratio of origin to the legacy base scales the exact base. A NaN, infinite or non-positive
	 * ratio becomes 1, and a base within int range keeps the int value.
	 */
	public static int captureKiOrigin(float origin) {
		Double base = (Double) KI_BASE.get();
		Integer legacyBase = (Integer) KI_LEGACY_BASE.get();
		// The returned int is the origin clamped to int range; the caller always receives this,
		// whatever is stored.
		int legacy = NpcSagaLongBridge.toInt(origin);
		// Without a base, or with a zero legacy base, the clamped origin is stored as it is, which
		// also avoids dividing by zero.
		if (base == null || legacyBase == null || legacyBase.intValue() <= 0) {
			KI_ORIGIN.set((double) legacy);
			return legacy;
		}
		double ratio = (double) origin / (double) legacyBase.intValue();
		if (Double.isNaN(ratio) || Double.isInfinite(ratio) || ratio <= 0.0) {
			ratio = 1.0;
		}
		// Example: base 4.0E9, legacy base 2147483647 and origin 1.0737418E9 give a ratio near 0.5
		// and a stored value near 2.0E9.
		double value = base.doubleValue() <= Integer.MAX_VALUE ? (double) legacy : base.doubleValue() * ratio;
		if (value > 0.0) {
			value = Math.floor(value);
		}
		KI_ORIGIN.set(value);
		return legacy;
	}

	public static void applyNpcKi(Object base) {
		// Read before the try so the finally block clears state on every path, including early
		// returns and failures.
		Double originBoxed = (Double) KI_ORIGIN.get();
		Double baseKi = (Double) KI_BASE.get();
		try {
			if (base == null || originBoxed == null) {
				return;
			}
			// Example: a stored 3.0E9 becomes 3000000000L; NaN, zero or negative gives 0, and
			// nothing is applied.
			long packet = NpcSagaLongBridge.toLongPositive(originBoxed.doubleValue());
			if (packet <= 0L) {
				return;
			}
			// Hand the exact damage to KiDamageLongBridge through its thread-local, looked up reflectively
			Class<?> bridge = Class.forName("RalveNor.JRMCore.KiDamageLongBridge");
			// Cached in volatile statics; if two threads race, the lookup simply runs twice.
			Field originField = KID_LAST_ORIGIN;
			if (originField == null) {
				originField = bridge.getDeclaredField("LAST_ORIGIN");
				originField.setAccessible(true);
				KID_LAST_ORIGIN = originField;
			}
			Object threadLocal = originField.get(null);
			// If the field holds no ThreadLocal, applyEnergyAttack is still called, without the
			// exact value.
			if (threadLocal instanceof ThreadLocal) {
				((ThreadLocal) threadLocal).set(Long.valueOf(packet));
			}
			Method apply = KID_APPLY;
			if (apply == null) {
				// getMethod finds public methods only, and the null receiver below needs a static
				// method.
				apply = bridge.getMethod("applyEnergyAttack", Object.class);
				KID_APPLY = apply;
			}
			apply.invoke(null, base);
			// && binds tighter than ||, so a packet above int range takes this branch on its own.
			if (baseKi != null && baseKi.doubleValue() > Integer.MAX_VALUE || packet > Integer.MAX_VALUE) {
				NpcSagaLongBridge.debugAttack("ki", baseKi == null ? 0.0 : baseKi.doubleValue(), packet);
			}
		} catch (Throwable throwable) {
			return;
		} finally {
			KI_BASE.remove();
			KI_LEGACY_BASE.remove();
			KI_ORIGIN.remove();
		}
	}

	/**
	 * Half of rand + 1, at least 1. The long addition keeps Integer.MAX_VALUE from wrapping: it
	 * gives 1073741824, 5 gives 3 and 0 gives 1.
	 */
	public static int safeRandomBound(int rand) {
		int next = (int) ((float) ((long) rand + 1L) * 0.5f);
		return next < 1 ? 1 : next;
	}

	private static void debugAttack(String mode, double base, double output) {
		long now = System.currentTimeMillis();
		if (now - lastAttackPrint > 250L) {
			lastAttackPrint = now;
		}
	}

	/**
	 * NaN and non-positive values become 0, and infinity becomes Double.MAX_VALUE.
	 */
	private static double sanePositive(double value) {
		if (Double.isNaN(value) || value <= 0.0) {
			return 0.0;
		}
		if (Double.isInfinite(value)) {
			return Double.MAX_VALUE;
		}
		return value;
	}

	/**
	 * Clamps to int range instead of relying on the cast; NaN gives 0.
	 */
	private static int toInt(double value) {
		if (Double.isNaN(value)) {
			return 0;
		}
		if (value >= Integer.MAX_VALUE) {
			return Integer.MAX_VALUE;
		}
		if (value <= Integer.MIN_VALUE) {
			return Integer.MIN_VALUE;
		}
		return (int) value;
	}

	/**
	 * Fractions truncate, so 7.9 gives 7; 1.0E19 gives Long.MAX_VALUE.
	 */
	private static long toLongPositive(double value) {
		if (Double.isNaN(value) || value <= 0.0) {
			return 0L;
		}
		if (value >= Long.MAX_VALUE) {
			return Long.MAX_VALUE;
		}
		return (long) value;
	}

	/**
	 * Zero or negative gives 0, and 1.0E39 gives Float.MAX_VALUE.
	 */
	private static float safeFloat(double value) {
		if (Double.isNaN(value) || value <= 0.0) {
			return 0.0f;
		}
		if (value >= Float.MAX_VALUE) {
			return Float.MAX_VALUE;
		}
		return (float) value;
	}

	/**
	 * Values at or above 2^63 print as Long.MAX_VALUE followed by "+".
	 */
	private static String whole(double value) {
		if (value >= Long.MAX_VALUE) {
			return "9223372036854775807+";
		}
		return Long.toString((long) value);
	}
}
