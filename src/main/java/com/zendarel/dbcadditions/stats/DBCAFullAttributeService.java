/*
 * Computes full attribute values as BigInteger. It starts from the projected base attribute, or a
 * caller-supplied override, and layers multipliers on top: the JRMCore racial form tables, the
 * DBC+ race multiplier, God of Destruction, Ultra Instinct or kaioken transformations, DBC+ forms,
 * NPCDBC custom forms and Mind Unleashed. Every public full-value entry point funnels into
 * calculateFullAttributeBig. getCombinedFormMultiplier divides that full value by the
 * race-adjusted base, and the text methods format that ratio for display. DBCAConfig stacking
 * flags decide which form family wins when several are active. Most JRMCore lookups fall back to a
 * neutral value (one, zero or the input) when they throw, so a failed lookup leaves the stat
 * unchanged instead of aborting the calculation.
 */
package com.zendarel.dbcadditions.stats;

import RalveNor.JRMCore.JRMCoreConfig;
import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.server.config.dbc.JGConfigDBCGoD;
import RalveNor.JRMCore.server.config.dbc.JGConfigRaces;
import RalveNor.JRMCore.server.config.dbc.JGConfigUltraInstinct;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.attributes.DBCAAttribute;
import com.zendarel.dbcadditions.attributes.DBCAAttributeProjection;
import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.data.ability.DBCAMindUnleashed;
import com.zendarel.dbcadditions.data.forms.DBCAForm;
import com.zendarel.dbcadditions.data.forms.DBCAFormMastery;
import com.zendarel.dbcadditions.data.forms.DBCAForms;
import com.zendarel.dbcadditions.data.races.DBCARace;
import com.zendarel.dbcadditions.data.races.DBCARaces;
import com.zendarel.dbcadditions.data.skills.DBCASkill;
import com.zendarel.dbcadditions.data.skills.DBCASkills;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcFormMultiplierBridge;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.minecraft.entity.player.EntityPlayer;

/** Reconstructs full DBC attributes from saved-attribute projection plus active external boosts. */
public final class DBCAFullAttributeService
{
	private static final BigDecimal ONE = BigDecimal.ONE;
	/**
	 * Turns a percentage-style config number into a multiplier, e.g. 150 * 0.01 = 1.5.
	 */
	private static final BigDecimal POINT_ZERO_ONE = new BigDecimal("0.01");
	/**
	 * Multiplied against DBCAStatMath.THOUSAND when scaling the flat racial bonus in
	 * standardRaceTransform.
	 */
	private static final BigDecimal POINT_ZERO_ZERO_ONE = new BigDecimal("0.001");

	/**
	 * Static helpers only; the class is never instantiated.
	 */
	private DBCAFullAttributeService()
	{
	}

	/**
	 * A null attribute yields zero. Otherwise a fresh context is built from the player for this
	 * single call.
	 */
	public static java.math.BigInteger getFullAttributeBig(EntityPlayer player, DBCAAttribute attribute)
	{
		if (attribute == null)
		{
			return java.math.BigInteger.ZERO;
		}
		else
		{
			return getFullAttributeBig(player, attribute, DBCAAttributeContext.fromPlayer(player));
		}
	}

	/**
	 * If DBCAAttribute.byId returns null for an id, the overload above returns zero.
	 */
	public static java.math.BigInteger getFullAttributeBig(EntityPlayer player, int attributeId)
	{
		return getFullAttributeBig(player, DBCAAttribute.byId(attributeId));
	}

	public static java.math.BigInteger[] getAllFullAttributesBig(EntityPlayer player)
	{
		return getAllFullAttributesBig(player, DBCAAttributeContext.fromPlayer(player));
	}

	/**
	 * Each slot is filled at the attribute's own id, so the fixed length of 6 requires every
	 * DBCAAttribute id to lie in 0..5. One context is shared by all six calculations, so they all
	 * see the same snapshot of race, state and flags.
	 */
	public static java.math.BigInteger[] getAllFullAttributesBig(EntityPlayer player, DBCAAttributeContext context)
	{
		// A null context is rebuilt from the player rather than rejected.
		if (context == null)
		{
			context = DBCAAttributeContext.fromPlayer(player);
		}

		final java.math.BigInteger[] result = new java.math.BigInteger[6];
		for (final DBCAAttribute attribute : DBCAAttribute.values())
		{
			result[attribute.getId()] = getFullAttributeBig(player, attribute, context);
		}
		return result;
	}

	public static java.math.BigInteger getFullAttributeBig(EntityPlayer player, DBCAAttribute attribute, DBCAAttributeContext context)
	{
		return getFullAttributeBig(player, attribute, context, false);
	}

	public static java.math.BigInteger getFullAttributeBig(EntityPlayer player, DBCAAttribute attribute, DBCAAttributeContext context, boolean ignoreFormMastery)
	{
		return getFullAttributeBig(player, attribute, context, ignoreFormMastery, null);
	}

	/**
	 * A non-null baseOverride replaces the projected base; every multiplier is still applied to
	 * it.
	 */
	public static java.math.BigInteger getFullAttributeBig(EntityPlayer player, DBCAAttribute attribute, DBCAAttributeContext context, boolean ignoreFormMastery, java.math.BigInteger baseOverride)
	{
		return calculateFullAttributeBig(player, attribute, context, ignoreFormMastery, baseOverride);
	}

	/**
	 * CON is not transformation-scaled, so this currently returns only the DBC+ race-adjusted
	 * base, with form mastery included in the call.
	 */
	public static java.math.BigInteger getCombatConstitutionBig(EntityPlayer player, DBCAAttributeContext context)
	{
		return calculateFullAttributeBig(player, DBCAAttribute.CON, context, false, null);
	}

	public static java.math.BigInteger getCombatConstitutionBig(EntityPlayer player, DBCAAttributeContext context, java.math.BigInteger baseOverride)
	{
		return calculateFullAttributeBig(player, DBCAAttribute.CON, context, false, baseOverride);
	}

	/**
	 * Multipliers are applied in this order: JRMCore racial, DBC+ race, then non-racial
	 * transformations, DBC+ form, NPCDBC form and Mind Unleashed. Each step rounds down, so
	 * reordering the steps changes the result. The race 7 Greysian path replaces the final product
	 * with a sum of separate terms.
	 */
	private static java.math.BigInteger calculateFullAttributeBig(EntityPlayer player, DBCAAttribute attribute, DBCAAttributeContext context, boolean ignoreFormMastery, java.math.BigInteger baseOverride)
	{
		if (player == null || attribute == null || context == null)
		{
			return java.math.BigInteger.ZERO;
		}
		else
		{
			final java.math.BigInteger base;
			if (baseOverride != null)
			{
				base = baseOverride;
			}
			else
			{
				final java.math.BigInteger[] baseAttributes = DBCAAttributeProjection.getBaseAttributesBig(player, context.fused);
				base = baseAttributes[attribute.getId()];
			}
			// A null, zero or negative base returns zero before any multiplier, so negative values
			// are never scaled.
			if (base == null || base.signum() <= 0)
			{
				return java.math.BigInteger.ZERO;
			}
			else
			{
				// Attributes other than STR, DEX and WILL get only the DBC+ race multiplier.
				if (!isTransformationScaledAttribute(attribute))
				{
					return DBCAStatMath.nonNegative(applyDbcaRace(base, context));
				}
				else
				{
					final int mirroredNpcdbcFormId = NpcdbcFormMultiplierBridge.activeDbcaMirrorFormId(player);
					final boolean hasNpcdbcNativeForm = NpcdbcFormMultiplierBridge.hasActiveNativeForm(player);
					// A mirrored NPCDBC form id counts only when it is not stale. When it is
					// stale, dbcaFormActive is also false, even if context.dbcaFormId names a real
					// form. Example: race 0, state 2, mirrored id 12, context form 3. The mirror
					// is stale, liveMirroredFormId is -1, dbcaFormId falls back to 3, but no DBC+
					// form is applied.
					final boolean mirrorMatchesLiveNpcdbcAction = !isStaleDbcaMirror(player, context, mirroredNpcdbcFormId);
					final int liveMirroredFormId = mirrorMatchesLiveNpcdbcAction ? mirroredNpcdbcFormId : -1;
					final int dbcaFormId = liveMirroredFormId > 0 ? liveMirroredFormId : context.dbcaFormId;
					final DBCAForm dbcaForm = dbcaFormId > 0 ? DBCAForms.getForm(dbcaFormId) : null;
					final boolean dbcaFormActive = mirrorMatchesLiveNpcdbcAction && dbcaForm != null;
					final boolean jrmcForm = isJrmcRacialFormActive(context);
					// A family is exclusive when it is active and its stack flag is off. Priority
					// is DBC+ first, then NPCDBC, then JRMCore. Example: with a non-stacking DBC+
					// form and a non-stacking JRMCore form both active, dbcaIsPrimary is true and
					// jrmcIsPrimary is false, so the racial table is skipped.
					final boolean dbcaExclusive = dbcaFormActive && !DBCAConfig.DBCAFormsStackWithOtherForms;
					final boolean jrmcExclusive = jrmcForm && !DBCAConfig.JRMCoreFormsStackWithOtherForms;
					final boolean npcdbcExclusive = hasNpcdbcNativeForm && !DBCAConfig.NPCDBCFormsStackWithOtherForms;
					final boolean stackWithOthers = !dbcaExclusive && !jrmcExclusive && !npcdbcExclusive;
					final boolean dbcaIsPrimary = dbcaExclusive;
					final boolean npcdbcIsPrimary = !dbcaExclusive && npcdbcExclusive;
					final boolean jrmcIsPrimary = !dbcaExclusive && !npcdbcExclusive && jrmcExclusive;
					final int racialSkillLevel = racialSkillLevel(context);
					final int mysticLevel = mysticLevel(context);
					// The JRMCore racial table is used only when forms stack or JRMCore is
					// primary. It is dropped below when an NPCDBC form replaces the vanilla state
					// row, or when NPCDBC is primary.
					boolean useJrmcRacialState = stackWithOthers || jrmcIsPrimary;
					if (hasNpcdbcNativeForm && (stackWithOthers || npcdbcIsPrimary) && NpcdbcFormMultiplierBridge.replacesVanillaStateRow(player))
					{
						useJrmcRacialState = false;
					}
					if (npcdbcIsPrimary)
					{
						useJrmcRacialState = false;
					}
					// The racial transform works on the raw base, and the DBC+ race multiplier is
					// then applied to its result.
					java.math.BigInteger value = useJrmcRacialState
							? raceTransform(player, attribute, base, context, racialSkillLevel, mysticLevel, ignoreFormMastery)
							: base;
					value = applyDbcaRace(value, context);
					final boolean applyDbcaForm = dbcaFormActive && (stackWithOthers || dbcaIsPrimary);

					// Kaioken may still stack on an exclusive racial form for races 6 and 7.
					final boolean racialFormAllowsKaioken = context.powerType == 1 && context.kaioken
							&& ((context.race == 6 || context.race == 7) && applyDbcaForm && dbcaForm.canStackWithKaioken()
							|| context.race == 7 && jrmcForm && useJrmcRacialState);

					// When stacking, kaioken is allowed unless an active DBC+ form forbids it.
					// When not stacking, only the racial kaioken exception above applies, and it
					// requires kaioken to be switched on.
					if (stackWithOthers)
					{
						final boolean allowKaiokenStack = !dbcaFormActive || dbcaForm.canStackWithKaioken();
						value = applyNonRacialTransformations(player, value, context, ignoreFormMastery, allowKaiokenStack);
					}
					else if (racialFormAllowsKaioken)
					{
						value = applyKaiokenTransformation(player, value, context, ignoreFormMastery, true);
					}

					if (applyDbcaForm)
					{
						value = applyDbcaForm(player, value, context, ignoreFormMastery, dbcaFormId);
					}

					// The NPCDBC multiplier is looked up per attribute id, so STR, DEX and WILL
					// may each scale differently.
					if (hasNpcdbcNativeForm && (stackWithOthers || npcdbcIsPrimary))
					{
						value = applyNpcdbcCustomForm(player, value, context, attribute.getId(), ignoreFormMastery);
					}

					final boolean activeDbcaGreyForm = dbcaFormActive && DBCAForms.greysianRank(dbcaFormId) > 0;
					// Eligible only for race 7 with either a JRMCore racial form or a DBC+ form of
					// positive greysian rank. It also requires that no other DBC+ form, no NPCDBC
					// form, and no mystic, God or UI state is active. When eligible, the
					// multiplicative value computed above is discarded.
					final boolean greysianRacialLiftEligible = context.race == 7 && (jrmcForm || activeDbcaGreyForm)
							&& (!dbcaFormActive || activeDbcaGreyForm)
							&& !hasNpcdbcNativeForm && !context.mystic && !context.godOfDestruction && !context.ultraInstinct;
					if (greysianRacialLiftEligible)
					{
						// Greysian contributions are summed instead of multiplied.
						final java.math.BigInteger withoutFusionBase = applyDbcaRace(base, context);
						java.math.BigInteger greyBase;
						// The first term is the base under the grey DBC+ form, under the JRMCore
						// racial form, or the plain base, in that preference.
						if (applyDbcaForm && DBCAForms.greysianRank(dbcaFormId) > 0)
						{
							greyBase = applyDbcaForm(player, withoutFusionBase, context, ignoreFormMastery, dbcaFormId);
						}
						else if (useJrmcRacialState && jrmcForm)
						{
							final java.math.BigInteger jrmcRacial = raceTransform(player, attribute, base, context, racialSkillLevel, mysticLevel, ignoreFormMastery);
							greyBase = applyDbcaRace(jrmcRacial, context);
						}
						else
						{
							greyBase = withoutFusionBase;
						}
						DBCAForm greyKaiokenForm = activeDbcaGreyForm ? dbcaForm : null;

						java.math.BigInteger greyLift = greyBase;
						// Kaioken adds its own term rather than multiplying. Example: base 1000,
						// race multiplier 1, grey form x3 gives 3000. Kaioken x2 adds 2000, giving
						// 5000 instead of the 6000 that multiplying would give.
						if (context.kaioken && context.state2 > 0 && (greyKaiokenForm == null || greyKaiokenForm.canStackWithKaioken()))
						{
							final java.math.BigInteger withKaioken = applyKaiokenTransformation(player, withoutFusionBase, context, ignoreFormMastery, true);
							greyLift = greyLift.add(withKaioken);
						}

						// Mind Unleashed also adds a separate term. Continuing the example, a 10%
						// bonus adds 1000 * 1.10 = 1100, for a total of 6100.
						final BigDecimal mindPercent = mindUnleashedBonusPercent(player);
						if (mindPercent.signum() > 0)
						{
							final BigDecimal mindMulti = ONE.add(mindPercent.movePointLeft(2));
							greyLift = greyLift.add(DBCAStatMath.multiplyDown(withoutFusionBase, mindMulti));
						}
						return DBCAStatMath.nonNegative(greyLift);
					}

					// On the normal path, Mind Unleashed multiplies the whole stacked value as the
					// last step.
					value = applyMindUnleashed(player, attribute, value);
					return DBCAStatMath.nonNegative(value);
				}
			}
		}
	}

	/**
	 * Same as the full overload, but with a context built fresh from the player and mastery
	 * included.
	 */
	public static java.math.BigInteger getFullAttributeBig(EntityPlayer player, DBCAAttribute attribute, java.math.BigInteger baseOverride)
	{
		return attribute == null ? java.math.BigInteger.ZERO : getFullAttributeBig(player, attribute, DBCAAttributeContext.fromPlayer(player), false, baseOverride);
	}

	/**
	 * Returns the race-adjusted base without any form multipliers. This is the denominator for
	 * getCombinedFormMultiplier. An id outside the projection array gives null and therefore zero.
	 */
	public static java.math.BigInteger getBaseOnlyAttributeBig(EntityPlayer player, DBCAAttribute attribute, DBCAAttributeContext context)
	{
		if (player == null || attribute == null || context == null)
		{
			return java.math.BigInteger.ZERO;
		}
		else
		{
			final java.math.BigInteger[] baseAttributes = DBCAAttributeProjection.getBaseAttributesBig(player, context.fused);
			final java.math.BigInteger base = attribute.getId() >= 0 && attribute.getId() < baseAttributes.length ? baseAttributes[attribute.getId()] : null;
			return base == null || base.signum() <= 0 ? java.math.BigInteger.ZERO : applyDbcaRace(DBCAStatMath.nonNegative(base), context);
		}
	}

	public static BigDecimal getCombinedFormMultiplier(EntityPlayer player, DBCAAttributeContext context, int attributeId)
	{
		return getCombinedFormMultiplier(player, context, attributeId, null);
	}

	/**
	 * Returns full divided by base-only, rounded half-up to 2 places. Example: base-only 1200 and
	 * full 3000 give 2.50. Out-of-range ids, non-positive values, equal values and any thrown
	 * error all give exactly ONE.
	 */
	public static BigDecimal getCombinedFormMultiplier(EntityPlayer player, DBCAAttributeContext context, int attributeId, java.math.BigInteger baseOverride)
	{
		if (player == null || context == null || attributeId < 0 || attributeId >= 6)
		{
			return ONE;
		}
		else
		{
			try
			{
				final DBCAAttribute attribute = DBCAAttribute.byId(attributeId);
				// With an override, the denominator is derived from the override the same way the
				// full value is, so the ratio compares like with like.
				final java.math.BigInteger baseOnly = baseOverride == null
						? getBaseOnlyAttributeBig(player, attribute, context)
						: applyDbcaRace(DBCAStatMath.nonNegative(baseOverride), context);
				final java.math.BigInteger full = attribute == DBCAAttribute.CON
						? getCombatConstitutionBig(player, context, baseOverride)
						: getFullAttributeBig(player, attribute, context, false, baseOverride);
				if (baseOnly.signum() <= 0 || full.signum() <= 0 || full.compareTo(baseOnly) == 0)
				{
					return ONE;
				}
				return new BigDecimal(full).divide(new BigDecimal(baseOnly), 2, RoundingMode.HALF_UP);
			}
			catch (final Throwable ignored)
			{
				return ONE;
			}
		}
	}

	/**
	 * Only CON produces text here; every other id returns null.
	 */
	public static String combinedMultiplierText(EntityPlayer player, int attributeId)
	{
		if (attributeId != DBCAAttribute.CON.getId())
		{
			return null;
		}
		return combinedMultiplierTextAny(player, attributeId);
	}

	public static String combinedMultiplierTextAny(EntityPlayer player, int attributeId)
	{
		return combinedMultiplierTextAny(player, attributeId, DBCAAttributeContext.fromPlayer(player), null);
	}

	/**
	 * Returns null for a x1 ratio or on any error. Otherwise trailing zeros are trimmed but one
	 * decimal digit is kept. Example: 2.50 becomes "2.5", and 3.00 becomes "3." and then "3.0".
	 */
	public static String combinedMultiplierTextAny(EntityPlayer player, int attributeId, DBCAAttributeContext context, java.math.BigInteger baseOverride)
	{
		try
		{
			final BigDecimal multiplier = getCombinedFormMultiplier(player, context, attributeId, baseOverride);
			// The ratio has scale 2, so compareTo is used instead of equals; 1.00 equals ONE by
			// value but not by scale.
			if (multiplier.compareTo(BigDecimal.ONE) == 0)
			{
				return null;
			}
			String text = multiplier.setScale(2, RoundingMode.HALF_UP).toPlainString();
			if (text.indexOf('.') >= 0)
			{
				text = text.replaceAll("0+$", "");
				if (text.endsWith("."))
				{
					text += "0";
				}
			}
			return text;
		}
		catch (final Throwable ignored)
		{
			return null;
		}
	}

	/** Compact form of the active multiplier text for STR/DEX/WILL. */
	public static String activeFormMultiplierText(EntityPlayer player, int attributeId, DBCAAttributeContext context, java.math.BigInteger baseOverride)
	{
		return compactMultiplierText(activeFormMultiplierExactText(player, attributeId, context, baseOverride));
	}

	/**
	 * For STR, DEX and WILL while kaioken, mystic, UI, God or Mind Unleashed is active, the
	 * computed full/base ratio is shown, because the config table alone would miss those boosts.
	 * Otherwise the JRMCore table text is preferred, with the ratio as the fallback.
	 */
	public static String activeFormMultiplierExactText(EntityPlayer player, int attributeId, DBCAAttributeContext context, java.math.BigInteger baseOverride)
	{
		final boolean nativeRacialForm = context != null && (context.kaioken || context.mystic
				|| context.ultraInstinct || context.godOfDestruction);
		if (player != null && isTransformationScaledAttributeId(attributeId)
				&& (nativeRacialForm || DBCAMindUnleashed.isActive(player)))
		{
			return combinedMultiplierTextAny(player, attributeId, context, baseOverride);
		}

		final String jrmcForm = jrmCoreRacialMultiplierText(context, attributeId);
		return jrmcForm != null ? jrmcForm : combinedMultiplierTextAny(player, attributeId, context, baseOverride);
	}

	/**
	 * Abbreviates large numbers by powers of 1000. Example: "2500000" reaches divisor 1e6 (group
	 * 2), divides to 2.50, strips to 2.5 and returns "2.5M". Values below 1000 and non-numeric
	 * strings are returned exactly as given.
	 */
	private static String compactMultiplierText(String multiplierText)
	{
		if (multiplierText == null || multiplierText.trim().isEmpty())
		{
			return null;
		}
		try
		{
			BigDecimal value = new BigDecimal(multiplierText.trim());
			final BigDecimal absolute = value.abs();
			final BigDecimal thousand = BigDecimal.valueOf(1000L);

			// One short-scale suffix per factor of 1000.
			final String[] suffixes = {"", "K", "M", "B", "T", "Qa", "Qi", "Sx", "Sp", "Oc", "No", "Dc", "Ud", "Dd", "Td", "Qad", "Qid", "Sxd", "Spd", "Ocd", "Nod", "Vg"};
			int group = 0;
			BigDecimal divisor = ONE;
			// The loop stops at the last suffix, so values beyond that range keep the top suffix
			// with a larger leading number.
			while (group + 1 < suffixes.length && absolute.compareTo(divisor.multiply(thousand)) >= 0)
			{
				divisor = divisor.multiply(thousand);
				group++;
			}
			if (group == 0)
			{
				return multiplierText;
			}
			// toPlainString below keeps a stripped value like 1E+1 printed as "10".
			value = value.divide(divisor, 2, RoundingMode.HALF_UP).stripTrailingZeros();
			// Preserve decimal rounding carries, e.g. 999.995K becomes 1M instead of 1000K.
			if (value.abs().compareTo(thousand) >= 0 && group + 1 < suffixes.length)
			{
				value = value.divide(thousand, 2, RoundingMode.HALF_UP).stripTrailingZeros();
				group++;
			}
			return value.toPlainString() + suffixes[group];
		}
		catch (final NumberFormatException ignored)
		{
			return multiplierText;
		}
	}

	/** Returns the active racial transformation multiplier from the JRMCore config table, or null when it is x1. */
	public static String jrmCoreRacialMultiplierText(DBCAAttributeContext context, int attributeId)
	{
		if (context == null || !isTransformationScaledAttributeId(attributeId) || !isJrmcRacialFormActive(context))
		{
			return null;
		}
		final float[][] configured;
		switch (context.race)
		{
			case 0: configured = JRMCoreH.TransHmStBnP; break;
			case 1: configured = JRMCoreH.TransSaiStBnP; break;
			case 2: configured = JRMCoreH.TransHalfSaiStBnP; break;
			case 3: configured = JRMCoreH.TransNaStBnP; break;
			case 4: configured = JRMCoreH.TransFrStBnP; break;
			case 5: configured = JRMCoreH.TransMaStBnP; break;
			case 7: configured = JRMCoreH.TransGreyStBnP; break;
			default: return null;
		}
		final boolean ki = isPowerTypeKi(context.powerType);
		final float[][] table = ki ? configured : JRMCoreH.DoujutsuPowerBonusMulti;
		int row = context.state;
		// For races other than 1, 2 and 4, an active mystic state with a positive mystic skill
		// level reads row 1 instead of the state row.
		final boolean noMysticByRule = context.race == 1 || context.race == 2 || context.race == 4;
		if (!noMysticByRule && mysticLevel(context) > 0 && context.mystic)
		{
			row = 1;
		}
		// percentage clamps the row and column, so an out-of-range state reads the table's last
		// row instead of throwing.
		final BigDecimal multi = DBCAStatMath.decimal(percentage(table, row, attributeId));
		if (multi.compareTo(BigDecimal.ONE) == 0)
		{
			return null;
		}
		return formatMultiplier(multi);
	}

	private static boolean isTransformationScaledAttributeId(int attributeId)
	{
		return attributeId == DBCAAttribute.STR.getId()
				|| attributeId == DBCAAttribute.DEX.getId()
				|| attributeId == DBCAAttribute.WILL.getId();
	}

	private static String formatMultiplier(BigDecimal multiplier)
	{
		String text = multiplier.setScale(2, RoundingMode.HALF_UP).toPlainString();
		if (text.indexOf('.') >= 0)
		{
			text = text.replaceAll("0+$", "");
			if (text.endsWith("."))
			{
				text += "0";
			}
		}
		return text;
	}

	/**
	 * Produces diagnostic text even when no racial form is active, and for any id from 0 to 5.
	 * Here the mystic row swap is skipped only for races 1 and 2.
	 */
	public static String jrmCoreRacialMultiplierDiagnostic(DBCAAttributeContext context, int attributeId)
	{
		if (context == null || attributeId < 0 || attributeId >= 6)
		{
			return null;
		}
		final float[][] configured;
		switch (context.race)
		{
			case 0: configured = JRMCoreH.TransHmStBnP; break;
			case 1: configured = JRMCoreH.TransSaiStBnP; break;
			case 2: configured = JRMCoreH.TransHalfSaiStBnP; break;
			case 3: configured = JRMCoreH.TransNaStBnP; break;
			case 4: configured = JRMCoreH.TransFrStBnP; break;
			case 5: configured = JRMCoreH.TransMaStBnP; break;
			case 7: configured = JRMCoreH.TransGreyStBnP; break;
			default: return null;
		}
		final boolean ki = isPowerTypeKi(context.powerType);
		final float[][] table = ki ? configured : JRMCoreH.DoujutsuPowerBonusMulti;
		int row = context.state;
		if (context.race != 1 && context.race != 2 && mysticLevel(context) > 0 && context.mystic)
		{
			row = 1;
		}

		final BigDecimal multi = DBCAStatMath.decimal(percentage(table, row, attributeId));
		final String value = multi.setScale(2, RoundingMode.HALF_UP).toPlainString();
		return "JRMCore " + (ki ? "racial" : "non-Ki") + " config: race " + context.race
				+ ", state " + context.state + ", row " + row + ", x" + value;
	}

	private static boolean isTransformationScaledAttribute(DBCAAttribute attribute)
	{
		return attribute == DBCAAttribute.STR || attribute == DBCAAttribute.DEX || attribute == DBCAAttribute.WILL;
	}

	/**
	 * Races 1 and 2 take the Saiyan mystic path, and race 4 takes the Arcosian path and then the
	 * reserve multiplier. Ids without a case return the base unchanged.
	 */
	private static java.math.BigInteger raceTransform(EntityPlayer player, DBCAAttribute attribute, java.math.BigInteger base, DBCAAttributeContext context, int racialSkillLevel, int mysticLevel, boolean ignoreFormMastery)
	{
		switch (context.race)
		{
			case 0: return standardRaceTransform(player, attribute, base, context, racialSkillLevel, mysticLevel, 0, JRMCoreH.TransHmStBnP, JRMCoreH.TransHmStBnF, false, false, ignoreFormMastery);
			case 1: return standardRaceTransform(player, attribute, base, context, racialSkillLevel, mysticLevel, 1, JRMCoreH.TransSaiStBnP, JRMCoreH.TransSaiStBnF, true, false, ignoreFormMastery);
			case 2: return standardRaceTransform(player, attribute, base, context, racialSkillLevel, mysticLevel, 2, JRMCoreH.TransHalfSaiStBnP, JRMCoreH.TransHalfSaiStBnF, true, false, ignoreFormMastery);
			case 3: return standardRaceTransform(player, attribute, base, context, racialSkillLevel, mysticLevel, 3, JRMCoreH.TransNaStBnP, JRMCoreH.TransNaStBnF, false, false, ignoreFormMastery);
			case 4:
			{
				final java.math.BigInteger arcosian = standardRaceTransform(player, attribute, base, context, racialSkillLevel, mysticLevel, 4, JRMCoreH.TransFrStBnP, JRMCoreH.TransFrStBnF, false, true, ignoreFormMastery);
				return applyArcosianReserve(arcosian, context);
			}
			case 5: return standardRaceTransform(player, attribute, base, context, racialSkillLevel, mysticLevel, 5, JRMCoreH.TransMaStBnP, JRMCoreH.TransMaStBnF, false, false, ignoreFormMastery);
			case 7: return standardRaceTransform(player, attribute, base, context, racialSkillLevel, mysticLevel, 7, JRMCoreH.TransGreyStBnP, JRMCoreH.TransGreyStBnF, false, false, ignoreFormMastery);
			default: return base;
		}
	}

	/** Applies the DBC+ Mind Unleashed bonus on top of the final STR/DEX/WILL attribute. */
	private static java.math.BigInteger applyMindUnleashed(EntityPlayer player, DBCAAttribute attribute, java.math.BigInteger value)
	{
		if (attribute != DBCAAttribute.STR && attribute != DBCAAttribute.DEX && attribute != DBCAAttribute.WILL
				|| value == null || value.signum() <= 0)
		{
			return value;
		}
		final BigDecimal bonusPercent = mindUnleashedBonusPercent(player);
		if (bonusPercent.signum() <= 0)
		{
			return value;
		}
		final BigDecimal multiplier = ONE.add(bonusPercent.movePointLeft(2));
		return DBCAStatMath.multiplyDown(value, multiplier);
	}

	/**
	 * Returns the live Mind Unleashed bonus percentage: MND times skill level divided by
	 * DBCAConfig.MindUnleashedMndPerPercent, capped at DBCAConfig.MindUnleashedMaxBonusPercent.
	 */
	public static BigDecimal mindUnleashedBonusPercent(EntityPlayer player)
	{
		if (player == null || !DBCAMindUnleashed.isGreysian(player) || !DBCAMindUnleashed.isActive(player))
		{
			return BigDecimal.ZERO;
		}
		final DBCASkill mindUnleashed = DBCASkills.MindUnleashed;
		if (mindUnleashed == null)
		{
			return BigDecimal.ZERO;
		}
		final int mindUnleashedLevel = DBCASkills.getPlayerSkillLevel(DataUtils.getDBCASkills(player), mindUnleashed.getID());
		final java.math.BigInteger mnd = DBCAAttributes.get(player, DBCAAttribute.MND);
		final int divisor = Math.max(1, DBCAConfig.MindUnleashedMndPerPercent);
		final int maxPercent = Math.max(0, DBCAConfig.MindUnleashedMaxBonusPercent);
		if (mindUnleashedLevel <= 0 || mnd.signum() <= 0 || maxPercent == 0)
		{
			return BigDecimal.ZERO;
		}

		final BigDecimal exact = new BigDecimal(mnd)
				.multiply(BigDecimal.valueOf(mindUnleashedLevel))
				.divide(BigDecimal.valueOf(divisor), 12, RoundingMode.DOWN);
		return exact.min(BigDecimal.valueOf(maxPercent));
	}

	/**
	 * Multiplies base by (table percentage x mastery) x (mystic or racial-skill factor), then
	 * compares that with base plus the flat step bonus and keeps the larger, except for MND.
	 */
	private static java.math.BigInteger standardRaceTransform(EntityPlayer player, DBCAAttribute attribute, java.math.BigInteger base, DBCAAttributeContext context, int racialSkillLevel, int mysticLevel, int race, float[][] trP, int[][] trF, boolean isSaiyan, boolean isArk, boolean ignoreFormMastery)
	{
		final boolean ki = isPowerTypeKi(context.powerType);
		final float[][] actualBars = ki ? trP : JRMCoreH.DoujutsuPowerBonusMulti;
		final int[][] actualSteps = ki ? trF : JRMCoreH.DoujutsuPowerBonusFlat;
		// Non-Saiyan, non-Arcosian mystic users read row 1; Saiyans and Arcosians get their mystic
		// rows below.
		final int stateRow = !isSaiyan && !isArk && mysticLevel > 0 && context.mystic ? 1 : context.state;
		// Form mastery is left out under UI or God, or when the caller asks to ignore it.
		BigDecimal mult = (!context.ultraInstinct && !context.godOfDestruction && !ignoreFormMastery)
				? formMastery(player, context.state, 0, race, false, context.mystic, context.ultraInstinct, context.godOfDestruction)
				: ONE;
		// Majin mastery also includes the configured absorption bonus.
		if (race == 5 && !ignoreFormMastery)
		{
			mult = applyMajinAbsorptionMastery(mult, context);
		}

		BigDecimal actual = DBCAStatMath.decimal(percentage(actualBars, stateRow, attribute.getId())).multiply(mult);
		int flatBonus = flat(actualSteps, stateRow, attribute.getId());
		// In base form, the God and UI ignore-base configs neutralise the table percentage to 1.
		// When a mystic multiplier is configured, that multiplier replaces the table percentage,
		// leaving mastery alone in actual.
		if (context.godOfDestruction && ignoreGodBase() && inBaseForm(race, context.state))
		{
			actual = ONE;
		}
		else if (context.ultraInstinct && ignoreUiBase() && inBaseForm(race, context.state))
		{
			actual = ONE;
		}
		else if (mysticLevel > 0 && context.mystic && mysticDamageMultiplier(race) != -1.0F)
		{
			actual = mult;
		}

		final BigDecimal racialSkillBonusPerLevel = racialSkillBonus(race, racialSkillLevel);
		BigDecimal actualMystic = ONE;
		// Non-Ki users keep actualMystic at 1. A -1.0F mystic multiplier means "none configured",
		// so Saiyans and Arcosians read their mystic table row instead.
		if (ki)
		{
			if (mysticLevel > 0 && context.mystic)
			{
				final float regular = mysticDamageMultiplier(race);
				if (isSaiyan)
				{
					final int mysticRow = safeMysticSaiyanRow(racialSkillLevel);
					actualMystic = regular == -1.0F
							? DBCAStatMath.decimal(percentage(actualBars, mysticRow, attribute.getId())).multiply(ONE.add(racialSkillBonusPerLevel))
							: DBCAStatMath.decimal(regular).add(racialSkillBonusPerLevel);
				}
				else if (isArk)
				{
					final int mysticRow = safeMysticArcosianRow();
					actualMystic = regular == -1.0F
							? DBCAStatMath.decimal(percentage(actualBars, mysticRow, attribute.getId())).multiply(ONE.add(racialSkillBonusPerLevel))
							: DBCAStatMath.decimal(regular).add(racialSkillBonusPerLevel);
				}
				else
				{
					actualMystic = (regular == -1.0F ? ONE : DBCAStatMath.decimal(regular)).add(racialSkillBonusPerLevel);
				}
			}
			else
			{
				// Example: a state bonus of 0.05 and racial skill level 3 give 1 + 0.15 = 1.15.
				actualMystic = ONE.add(attributeBonusForState(race, context.state).multiply(BigDecimal.valueOf(racialSkillLevel)));
			}
		}
		// Example: base 1000, actual 1.5 and actualMystic 1 give 1500. A flat bonus of 800 gives
		// 1800 below, and the larger value, 1800, is returned.
		final java.math.BigInteger percentageResults = DBCAStatMath.multiplyDown(base, actual, actualMystic);

		BigDecimal flatContribution;
		int displayedFlatBonus = stateRow;
		if (ki && mysticLevel > 0 && context.mystic && (isSaiyan || isArk))
		{
			displayedFlatBonus = isSaiyan ? safeMysticSaiyanRow(racialSkillLevel) : safeMysticArcosianRow();
			flatContribution = BigDecimal.valueOf(flat(actualSteps, displayedFlatBonus, attribute.getId()))
					.multiply(ONE.add(racialSkillBonusPerLevel));
		}
		else
		{
			flatContribution = BigDecimal.valueOf(flatBonus);
		}
		flatContribution = flatContribution.multiply(DBCAStatMath.THOUSAND).multiply(POINT_ZERO_ZERO_ONE);
		final java.math.BigInteger flatResult = DBCAStatMath.addDecimalDown(base, flatContribution);
		// The zero test uses the state-row flat value even when the mystic branch took
		// flatContribution from another row.
		return attribute == DBCAAttribute.MND || flatBonus == 0 ? percentageResults : DBCAStatMath.max(percentageResults, flatResult);
	}


	/**
	 * Applies only above state 3, at exactly 100 release, with a positive reserve. Any lookup
	 * error leaves the value unchanged.
	 */
	private static java.math.BigInteger applyArcosianReserve(java.math.BigInteger value, DBCAAttributeContext context)
	{
		if (context.state <= 3 || context.release != 100 || context.arcosianReserve <= 0)
		{
			return value;
		}
		try
		{
			final int arcosianFormId = JRMCoreH.getArcosianFormID(context.state, context.mystic, context.ultraInstinct, context.godOfDestruction);
			final float base = JRMCoreConfig.ArcosianPPDamMulti[arcosianFormId];
			final float point = JRMCoreConfig.ArcosianPPDamMultiPoint[arcosianFormId];
			BigDecimal multiplier = DBCAStatMath.decimal(base);
			// A point value of -1.0F means no reserve scaling. Otherwise the multiplier grows by
			// reservePercent x point, for example 2.0 x (1 + 0.5 x 0.4) = 2.4.
			if (point != -1.0F)
			{
				final float reservePercent = JRMCoreH.getArcosianReserveMaxPointPercentage(context.arcosianReserve);
				multiplier = multiplier.multiply(ONE.add(DBCAStatMath.decimal(reservePercent).multiply(DBCAStatMath.decimal(point))));
			}
			return DBCAStatMath.multiplyDown(value, multiplier);
		}
		catch (final Throwable ignored)
		{
			return value;
		}
	}

	/**
	 * For power type 1, God takes precedence over UI, and UI over kaioken, so at most one of the
	 * three applies. Power type 2 then scales by its own state2 row.
	 */
	private static java.math.BigInteger applyNonRacialTransformations(EntityPlayer player, java.math.BigInteger value, DBCAAttributeContext context, boolean ignoreFormMastery, boolean applyKaiokenTransformation)
	{
		if (context.powerType == 1 && context.godOfDestruction)
		{
			final BigDecimal mastery = ignoreFormMastery ? ONE : namedFormMastery(player, "GodOfDestruction", context);
			final BigDecimal multiplier = DBCAStatMath.decimal(JGConfigDBCGoD.CONFIG_GOD_ATTRIBUTE_MULTI)
					.multiply(DBCAStatMath.decimal(safeFloat(JGConfigDBCGoD.CONFIG_GOD_ATTRIBUTE_MULTI_RACE, context.race, 1.0F)))
					.multiply(mastery);
			value = DBCAStatMath.multiplyDown(value, multiplier);
		}
		else if (context.powerType == 1 && context.ultraInstinct)
		{
			try
			{
				final int ui = JRMCoreH.state2UltraInstinct(false, (byte) context.state2);
				final BigDecimal mastery = ignoreFormMastery ? ONE : namedFormMastery(player, "UltraInstict", context);
				// The UI config stores percentages, so a missing entry defaults to 100 and becomes
				// 1.0.
				final BigDecimal multiplier = BigDecimal.valueOf(safeInt(JGConfigUltraInstinct.CONFIG_UI_ATTRIBUTE_MULTI, ui, 100)).multiply(POINT_ZERO_ONE)
						.multiply(DBCAStatMath.decimal(safeFloat(JGConfigUltraInstinct.CONFIG_UI_ATTRIBUTE_MULTI_RACE, ui, context.race, 1.0F)))
						.multiply(mastery);
				value = DBCAStatMath.multiplyDown(value, multiplier);
			}
			catch (final Throwable ignored)
			{
			}
		}
		else if (context.powerType == 1 && context.state2 >= 0 && JRMCoreH.TransKaiDmg != null && context.state2 < JRMCoreH.TransKaiDmg.length && applyKaiokenTransformation)
		{
			// Kaioken is requested here without requiring the kaioken flag, so the state2 row
			// still applies; mastery then stays at one.
			value = applyKaiokenTransformation(player, value, context, ignoreFormMastery, false);
		}

		if (context.powerType == 2 && JRMCoreH.TransGtsDmg != null && context.state2 >= 0 && context.state2 < JRMCoreH.TransGtsDmg.length)
		{
			value = DBCAStatMath.multiplyDown(value, DBCAStatMath.decimal(JRMCoreH.TransGtsDmg[context.state2]));
		}
		return value;
	}

	/** Applies the JRMCore kaioken, Majin, and legendary multipliers. */
	private static java.math.BigInteger applyKaiokenTransformation(EntityPlayer player, java.math.BigInteger value, DBCAAttributeContext context, boolean ignoreFormMastery, boolean requireActiveKaioken)
	{
		if (context == null || context.powerType != 1 || (requireActiveKaioken && !context.kaioken)
				|| context.state2 < 0 || JRMCoreH.TransKaiDmg == null || context.state2 >= JRMCoreH.TransKaiDmg.length)
		{
			return value;
		}
		final BigDecimal mastery = context.state2 > 0 && context.kaioken && !ignoreFormMastery ? namedFormMastery(player, "Kaioken", context) : ONE;
		BigDecimal multiplier = DBCAStatMath.decimal(JRMCoreH.TransKaiDmg[context.state2]).multiply(mastery);
		if (context.majin)
		{
			multiplier = multiplier.add(DBCAStatMath.decimal(JRMCoreConfig.mjn).multiply(POINT_ZERO_ONE));
		}
		if (context.legendary && (legendaryBase(context.race, context.state) || context.race == 6 || context.race == 7 || context.mystic))
		{
			multiplier = multiplier.add(DBCAStatMath.decimal(JRMCoreConfig.lgnd).multiply(POINT_ZERO_ONE));
		}
		return DBCAStatMath.multiplyDown(value, multiplier);
	}

	/**
	 * The id is narrowed to a byte for the lookup. An unknown race or a lookup error leaves the
	 * value unchanged.
	 */
	private static java.math.BigInteger applyDbcaRace(java.math.BigInteger value, DBCAAttributeContext context)
	{
		try
		{
			final DBCARace race = DBCARaces.getRace((byte) context.dbcaRaceId);
			return race == null ? value : DBCAStatMath.multiplyDown(value, DBCAStatMath.decimal(race.getBaseMultiplier()));
		}
		catch (final Throwable ignored)
		{
			return value;
		}
	}

	private static java.math.BigInteger applyDbcaForm(EntityPlayer player, java.math.BigInteger value, DBCAAttributeContext context, boolean ignoreFormMastery)
	{
		return applyDbcaForm(player, value, context, ignoreFormMastery, context.dbcaFormId);
	}

	/**
	 * A form id of 0 or less, a missing form or an error leaves the value unchanged. Mastery
	 * scales the multiplier by (1 + mastery): for example, 2.0 x 1.25 = 2.5.
	 */
	private static java.math.BigInteger applyDbcaForm(EntityPlayer player, java.math.BigInteger value, DBCAAttributeContext context, boolean ignoreFormMastery, int formId)
	{
		if (formId <= 0)
		{
			return value;
		}
		try
		{
			final DBCAForm form = DBCAForms.getForm(formId);
			if (form == null)
			{
				return value;
			}
			BigDecimal multiplier = DBCAStatMath.decimal(form.getMultiplierExact());
			if (!ignoreFormMastery)
			{
				final DBCAFormMastery mastery = form.getMastery(player);
				if (mastery != null)
				{
					multiplier = multiplier.multiply(ONE.add(DBCAStatMath.decimal(mastery.calculateMultiplier())));
				}
			}
			return DBCAStatMath.multiplyDown(value, multiplier);
		}
		catch (final Throwable ignored)
		{
			return value;
		}
	}

	/** Applies the active NPCDBC custom form multiplier for the attribute, if the bridge reports one. */
	private static java.math.BigInteger applyNpcdbcCustomForm(EntityPlayer player, java.math.BigInteger value, DBCAAttributeContext context, int attributeId, boolean ignoreFormMastery)
	{
		try
		{
			final BigDecimal multiplier = NpcdbcFormMultiplierBridge.customFormMultiplier(player, attributeId, !ignoreFormMastery);
			return multiplier == null ? value : DBCAStatMath.multiplyDown(value, multiplier);
		}
		catch (final Throwable ignored)
		{
			return value;
		}
	}


	/**
	 * For races 0 to 5, a mirrored form id that differs from the context's DBC+ form is treated
	 * as stale while the player is in a non-base JRMCore state.
	 */
	private static boolean isStaleDbcaMirror(EntityPlayer player, DBCAAttributeContext context, int mirroredFormId)
	{
		if (player == null || context == null || mirroredFormId <= 0 || mirroredFormId == context.dbcaFormId)
		{
			return false;
		}
		if (context.race >= 0 && context.race <= 5)
		{
			final int neutralState = context.race == 4 ? 4 : 0;
			return context.state >= 0 && context.state != neutralState;
		}
		return false;
	}

	/** Adds the configured Majin absorption bonus to the form mastery for Ki users. */
	private static BigDecimal applyMajinAbsorptionMastery(BigDecimal currentMastery, DBCAAttributeContext context)
	{
		try
		{
			if (!isPowerTypeKi(context.powerType) || context.majinAbsorption.isEmpty()
					|| !JGConfigRaces.CONFIG_MAJIN_ENABLED || !JGConfigRaces.CONFIG_MAJIN_ABSORPTION_ENABLED)
			{
				return currentMastery;
			}
			final int formId = JRMCoreH.getMajinFormID(context.state, context.mystic, context.ultraInstinct, context.godOfDestruction);
			final float absorptionValue = JGConfigRaces.CONFIG_MAJIN_ABSORPTON_ATTRIBUTE_MULTI[formId]
					* JRMCoreH.getMajinAbsorptionValueS(context.majinAbsorption);
			final BigDecimal absorption = DBCAStatMath.decimal(absorptionValue);

			return JGConfigRaces.CONFIG_MAJIN_ABSORPTON_MULTIPLIES_BONUS_ATTRIBUTE_MULTIPLIERS
					? currentMastery.multiply(ONE.add(absorption))
					: currentMastery.add(absorption);
		}
		catch (final Throwable ignored)
		{
			return currentMastery;
		}
	}

	/**
	 * The skill level is reduced by one and floored at zero, so a first-level skill contributes
	 * nothing. Non-Ki power types and errors return 0.
	 */
	private static int racialSkillLevel(DBCAAttributeContext context)
	{
		if (context.powerType != 1)
		{
			return 0;
		}
		try
		{
			return Math.max(0, JRMCoreH.SklLvlX(1, context.racialSkill) - 1);
		}
		catch (final Throwable ignored)
		{
			return 0;
		}
	}

	/**
	 * Returns 0 for non-Ki power types or when the lookup fails, which disables every mystic
	 * branch.
	 */
	private static int mysticLevel(DBCAAttributeContext context)
	{
		if (context.powerType != 1)
		{
			return 0;
		}
		try
		{
			return Math.max(0, JRMCoreH.SklLvl(10, 1, context.skills));
		}
		catch (final Throwable ignored)
		{
			return 0;
		}
	}

	private static BigDecimal formMastery(EntityPlayer player, int state, int state2, int race, boolean kaioken, boolean mystic, boolean ui, boolean god)
	{
		try
		{
			return DBCAStatMath.decimal(JRMCoreH.getFormMasteryAttributeMulti(player, state, state2, race, kaioken, mystic, ui, god));
		}
		catch (final Throwable ignored)
		{
			return ONE;
		}
	}

	private static BigDecimal namedFormMastery(EntityPlayer player, String statName, DBCAAttributeContext context)
	{
		try
		{
			return DBCAStatMath.decimal(JRMCoreH.getFormMasteryAttributeMulti(player, statName, context.state, context.state2, context.race, context.kaioken, context.mystic, context.ultraInstinct, context.godOfDestruction));
		}
		catch (final Throwable ignored)
		{
			return ONE;
		}
	}

	/**
	 * The bonus column is chosen by how many forms the race has, clamped to the row length, and
	 * then multiplied by the skill level.
	 */
	private static BigDecimal racialSkillBonus(int race, int skillLevel)
	{
		try
		{
			final float[][] bonus = JRMCoreConfig.AttibuteBonusPerRacialSkill;
			final int raceSafe = clamp(race, bonus.length);
			final int forms = JRMCoreH.trans[raceSafe].length;
			return DBCAStatMath.decimal(bonus[raceSafe][clamp(forms, bonus[raceSafe].length)]).multiply(BigDecimal.valueOf(skillLevel));
		}
		catch (final Throwable ignored)
		{
			return BigDecimal.ZERO;
		}
	}

	/**
	 * The column is the current state, clamped, so states past the row end reuse the last entry.
	 */
	private static BigDecimal attributeBonusForState(int race, int state)
	{
		try
		{
			final float[][] bonus = JRMCoreConfig.AttibuteBonusPerRacialSkill;
			final int raceSafe = clamp(race, bonus.length);
			return DBCAStatMath.decimal(bonus[raceSafe][clamp(state, bonus[raceSafe].length)]);
		}
		catch (final Throwable ignored)
		{
			return BigDecimal.ZERO;
		}
	}

	/**
	 * The value -1.0F doubles as the error fallback, so a failed lookup behaves like "no mystic
	 * multiplier configured".
	 */
	private static float mysticDamageMultiplier(int race)
	{
		try
		{
			return JRMCoreConfig.MysticDamMulti[clamp(race, JRMCoreConfig.MysticDamMulti.length)];
		}
		catch (final Throwable ignored)
		{
			return -1.0F;
		}
	}

	private static int safeMysticSaiyanRow(int skillLevel)
	{
		try
		{
			return JRMCoreH.mstc_sai(skillLevel);
		}
		catch (final Throwable ignored)
		{
			return 0;
		}
	}

	private static int safeMysticArcosianRow()
	{
		try
		{
			return JRMCoreH.mstc_arc();
		}
		catch (final Throwable ignored)
		{
			return 0;
		}
	}

	/**
	 * If the JRMCore check throws, power type 1 is treated as Ki.
	 */
	private static boolean isPowerTypeKi(int powerType)
	{
		try
		{
			return JRMCoreH.isPowerTypeKi(powerType);
		}
		catch (final Throwable ignored)
		{
			return powerType == 1;
		}
	}

	private static boolean ignoreGodBase()
	{
		try
		{
			return JGConfigDBCGoD.CONFIG_GOD_IGNORE_BASE_CONFIG;
		}
		catch (final Throwable ignored)
		{
			return false;
		}
	}

	private static boolean ignoreUiBase()
	{
		try
		{
			return JGConfigUltraInstinct.CONFIG_UI_IGNORE_BASE_CONFIG;
		}
		catch (final Throwable ignored)
		{
			return false;
		}
	}

	/**
	 * The fallback assumes race 4's base form is state 4 and every other race's is state 0, the
	 * same rule isStaleDbcaMirror uses.
	 */
	private static boolean inBaseForm(int race, int state)
	{
		try
		{
			return JRMCoreH.inBaseForm(race, state);
		}
		catch (final Throwable ignored)
		{
			return race == 4 ? state == 4 : state == 0;
		}
	}

	/** True only while a JRMCore racial form other than the race's base form is active. */
	private static boolean isJrmcRacialFormActive(DBCAAttributeContext context)
	{
		if (context == null)
		{
			return false;
		}
		switch (context.race)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 7:
				// A negative state never counts as an active form.
				return context.state >= 0 && !inBaseForm(context.race, context.state);
			default:
				return false;
		}
	}

	private static boolean legendaryBase(int race, int state)
	{
		try
		{
			return JRMCoreH.lgndb(race, state);
		}
		catch (final Throwable ignored)
		{
			return false;
		}
	}

	/**
	 * Missing tables or rows give a neutral 1.0. Out-of-range indexes clamp to the nearest edge.
	 */
	private static float percentage(float[][] source, int row, int column)
	{
		if (source == null || source.length == 0)
		{
			return 1.0F;
		}
		final float[] values = source[clamp(row, source.length)];
		return values == null || values.length == 0 ? 1.0F : values[clamp(column, values.length)];
	}

	/**
	 * Missing tables or rows give a flat bonus of 0.
	 */
	private static int flat(int[][] source, int row, int column)
	{
		if (source == null || source.length == 0)
		{
			return 0;
		}
		final int[] values = source[clamp(row, source.length)];
		return values == null || values.length == 0 ? 0 : values[clamp(column, values.length)];
	}

	/**
	 * Example: clamp(7, 5) = 4 and clamp(-2, 5) = 0. A length of 0 gives 0, which callers guard by
	 * checking for empty arrays first.
	 */
	private static int clamp(int value, int length)
	{
		if (length <= 0)
		{
			return 0;
		}
		if (value < 0)
		{
			return 0;
		}
		return value >= length ? length - 1 : value;
	}

	/**
	 * Null or empty arrays return the fallback; other indexes are clamped into range.
	 */
	private static int safeInt(int[] source, int index, int fallback)
	{
		return source == null || source.length == 0 ? fallback : source[clamp(index, source.length)];
	}

	private static float safeFloat(float[] source, int index, float fallback)
	{
		return source == null || source.length == 0 ? fallback : source[clamp(index, source.length)];
	}

	private static float safeFloat(float[][] source, int row, int column, float fallback)
	{
		if (source == null || source.length == 0)
		{
			return fallback;
		}
		final float[] values = source[clamp(row, source.length)];
		return values == null || values.length == 0 ? fallback : values[clamp(column, values.length)];
	}
}
