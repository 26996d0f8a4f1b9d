/*
 * Lets the six racial form damage multipliers in the DBC server config accept percentages far
 * beyond int range, and widens the per-race attribute bonus table for extra races. At the head of
 * init, the raw string rows are read and any last token larger than Integer.MAX_VALUE in absolute
 * value is stored in thread-local state. During init, Integer.parseInt on those exact tokens
 * returns an int limit instead of throwing. At the tail, the captured rows are parsed as
 * BigDecimal, clamped, and written into the active and backup multiplier arrays and back into the
 * config. The thread-local state is then cleared.
 */
package com.zendarel.dbcadditions.mixin.late;

import RalveNor.JRMCore.JRMCoreConfig;
import RalveNor.JRMCore.JRMCoreH;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.common.config.Property;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = JRMCoreConfig.class, remap = false)
public class MixinJRMCoreConfig {

    /**
     * Config category that holds every key below.
     */
    @Unique
    private static final String DBCA_FORM_MULTIPLIER_CATEGORY = "DBC Server Sided Configs";
    /**
     * Order matters: index i lines up with the i-th array in values and backups in the tail hook,
     * and index 0 is the Saiyan key used by the row-3 special case.
     */
    @Unique
    private static final String[] DBCA_FORM_MULTIPLIER_KEYS = new String[]{
        "Racial Skill Saiyan - Damage multiplier",
        "Racial Skill Half-Saiyan - Damage multiplier",
        "Racial Skill Arcosian - Damage multiplier",
        "Racial Skill Human - Damage multiplier",
        "Racial Skill Namekian - Damage multiplier",
        "Racial Skill Majin - Damage multiplier"
    };
    /**
     * Upper bound on a form percent; after the 0.01 scale, 100000000000 percent becomes a
     * multiplier of 1000000000.
     */
    @Unique
    private static final double DBCA_MAX_FORM_PERCENT = 100000000000D;
    /**
     * Raw rows per key, captured at the head of init before the stock code runs; cleared in the
     * finally block of the tail hook.
     */
    @Unique
    private static final ThreadLocal<Map<String, String[]>> DBCA_ORIGINAL_FORM_LINES = new ThreadLocal<Map<String, String[]>>();
    /**
     * Exact token strings too large for an int; the parseInt redirect matches incoming strings
     * against these.
     */
    @Unique
    private static final ThreadLocal<Set<String>> DBCA_LARGE_FORM_TOKENS = new ThreadLocal<Set<String>>();

    @ModifyVariable(
        method = "init",
        at = @At("STORE"),
        name = "AttibuteBonusPerRacialSkillFinals",
        require = 1
    )
    private static double[][] dbca_extendAttributeBonusFinals(final double[][] finals) {
        // A table that already has a row for every race in JRMCoreH.Races is returned unchanged.
        final int raceCount = JRMCoreH.Races.length;
        if (finals.length >= raceCount) {
            return finals;
        }
        final double[][] extended = new double[raceCount][];
        System.arraycopy(finals, 0, extended, 0, finals.length);
        for (int raceId = finals.length; raceId < raceCount; raceId++) {
            // Each added race gets one zero per racial form of that race plus one per non-racial
            // form; 4 racial and 3 non-racial forms give a row of 7 zeros.
            final int formCount = JRMCoreH.trans[raceId].length + JRMCoreConfig.NON_RACIAL_FORMS.length;
            extended[raceId] = new double[formCount];
            Arrays.fill(extended[raceId], 0D);
        }
        return extended;
    }

    @Inject(method = "init", at = @At("HEAD"), remap = false)
    private static void dbca_captureNativeFormMultipliers(final Configuration config, final CallbackInfo ci) {
        final Map<String, String[]> lines = new HashMap<String, String[]>();
        final Set<String> largeTokens = new HashSet<String>();
        try {
            // Loads the file so the raw rows can be read before stock parsing; any failure still
            // installs whatever was collected up to that point.
            config.load();
            for (final String key : DBCA_FORM_MULTIPLIER_KEYS) {
                // Missing keys are skipped, so the get below never creates an entry with its empty
                // default here.
                if (!config.hasKey(DBCA_FORM_MULTIPLIER_CATEGORY, key)) {
                    continue;
                }
                final Property property = config.get(DBCA_FORM_MULTIPLIER_CATEGORY, key, new String[0]);
                final String[] rows = property.getStringList();
                if (rows == null || rows.length == 0) {
                    continue;
                }
                // A clone is stored so later edits to the property's list cannot change the
                // captured rows.
                lines.put(key, rows.clone());
                for (final String row : rows) {
                    final String token = dbca$lastToken(row);
                    if (token == null) {
                        continue;
                    }
                    try {
                        // Only magnitude counts: 3000000000 and -3000000000 both count as large,
                        // and non-numeric tokens are skipped.
                        if (new BigDecimal(token).abs().compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) > 0) {
                            largeTokens.add(token);
                        }
                    } catch (final NumberFormatException ignored) {
                    }
                }
            }
        } catch (final Throwable ignored) {
        }
        // Installed on the calling thread, which the parseInt redirect and the tail hook read from
        // during the same init.
        DBCA_ORIGINAL_FORM_LINES.set(lines);
        DBCA_LARGE_FORM_TOKENS.set(largeTokens);
    }

    /**
     * Every Integer.parseInt call inside init passes through here, not only the form rows; require
     * = 0 lets init run unchanged if no call matches.
     */
    @Redirect(
        method = "init",
        at = @At(
            value = "INVOKE",
            target = "Ljava/lang/Integer;parseInt(Ljava/lang/String;)I"
        ),
        remap = false,
        require = 0
    )
    private static int dbca_parseLargeFormPercent(final String value) {
        final Set<String> largeTokens = DBCA_LARGE_FORM_TOKENS.get();
        if (largeTokens != null && largeTokens.contains(value)) {
            // A remembered token becomes the int limit of its sign: 5000000000 gives 2147483647
            // and -5000000000 gives -2147483648. Any other string parses as before and can still
            // throw.
            return value.startsWith("-") ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        }
        return Integer.parseInt(value);
    }

    @Inject(method = "init", at = @At("TAIL"), remap = false)
    private static void dbca_restoreExpandedNativeFormMultipliers(final Configuration config, final CallbackInfo ci) {
        // Rows from the head hook are used first; when none were captured for a key, the row list
        // currently in the config is used instead.
        final Map<String, String[]> capturedLines = DBCA_ORIGINAL_FORM_LINES.get();
        try {
            // Entry i of values and of backups belongs to key i of DBCA_FORM_MULTIPLIER_KEYS.
            final float[][][] values = new float[][][]{
                JRMCoreH.TransSaiStBnP,
                JRMCoreH.TransHalfSaiStBnP,
                JRMCoreH.TransFrStBnP,
                JRMCoreH.TransHmStBnP,
                JRMCoreH.TransNaStBnP,
                JRMCoreH.TransMaStBnP
            };
            final float[][][] backups = new float[][][]{
                JRMCoreH.TransSaiStBnPO,
                JRMCoreH.TransHalfSaiStBnPO,
                JRMCoreH.TransFrStBnPO,
                JRMCoreH.TransHmStBnPO,
                JRMCoreH.TransNaStBnPO,
                JRMCoreH.TransMaStBnPO
            };

            for (int race = 0; race < DBCA_FORM_MULTIPLIER_KEYS.length; race++) {
                final String key = DBCA_FORM_MULTIPLIER_KEYS[race];
                final String[] original = capturedLines == null ? null : capturedLines.get(key);
                final Property property = config.get(DBCA_FORM_MULTIPLIER_CATEGORY, key, new String[0]);
                String[] source = original;
                if (source == null || source.length == 0) {
                    source = property.getStringList();
                }
                if (source == null) {
                    continue;
                }

                // sourceLines receives the normalized percents, while source keeps the raw text
                // for token lookups.
                final String[] sourceLines = source.clone();
                final float[][] active = values[race];
                final float[][] backup = backups[race];

                for (int form = 0; form < source.length; form++) {
                    final String rawLine = source[form];
                    final String token = dbca$lastToken(rawLine);
                    if (token == null) {
                        continue;
                    }

                    BigDecimal percent;
                    try {
                        // The percent is rounded to a whole number (150.5 becomes 151) and then
                        // clamped to the range 10 through DBCA_MAX_FORM_PERCENT.
                        percent = new BigDecimal(token).setScale(0, RoundingMode.HALF_UP);
                    } catch (final NumberFormatException ignored) {
                        continue;
                    }

                    if (percent.compareTo(BigDecimal.TEN) < 0) {
                        percent = BigDecimal.TEN;
                    }
                    final BigDecimal max = BigDecimal.valueOf(DBCA_MAX_FORM_PERCENT);
                    if (percent.compareTo(max) > 0) {
                        percent = max;
                    }

                    // Rows past the end of the active array, or null rows, are not applied, but
                    // their config text is still normalized.
                    if (form < active.length && active[form] != null) {
                        for (int attribute = 0; attribute < active[form].length; attribute++) {
                            // The percent becomes a multiplier applied to every attribute of the
                            // form, so 250 gives about 2.5.
                            float value = percent.floatValue() * 0.01F;
                            // Saiyan form row 3 keeps a reduced second attribute
                            if (race == 0 && form == 3 && attribute == 1) {
                                value *= 0.88F;
                            }
                            active[form][attribute] = value;
                            // The backup array gets the same value wherever it has a matching
                            // slot.
                            if (backup != null && form < backup.length && backup[form] != null
                                && attribute < backup[form].length) {
                                backup[form][attribute] = value;
                            }
                        }
                    }

                    // Only the last occurrence of the token is replaced and the text before it is
                    // kept, so "Form A 150.5" becomes "Form A 151".
                    final int tokenIndex = rawLine == null ? -1 : rawLine.lastIndexOf(token);
                    if (tokenIndex >= 0) {
                        sourceLines[form] = rawLine.substring(0, tokenIndex) + percent.toPlainString();
                    }
                }

                // The comment and normalized rows are written for each key that has a row list,
                // and the file is saved once after all keys.
                property.comment =
                        "Server Sided! Values are percentages (10% to 100000000000%). 100000000000% equals a x1000000000 form multiplier. High values can cause glitches.";
                property.set(sourceLines);
            }

            config.save();
        } catch (final Throwable ignored) {
        } finally {
            // The thread-locals are cleared even when anything above throws, so a later init on
            // this thread starts from empty state.
            DBCA_ORIGINAL_FORM_LINES.remove();
            DBCA_LARGE_FORM_TOKENS.remove();
        }
    }

    /**
     * Returns the text after the last space of the trimmed row, so "  Form A 200 " gives "200".
     * Null, blank and single-word rows return null.
     */
    @Unique
    private static String dbca$lastToken(final String raw) {
        if (raw == null) {
            return null;
        }
        final String trimmed = raw.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        final int space = trimmed.lastIndexOf(' ');
        return space < 0 ? null : trimmed.substring(space + 1).trim();
    }
}
