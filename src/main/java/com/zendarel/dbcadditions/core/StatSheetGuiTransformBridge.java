package com.zendarel.dbcadditions.core;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.attributes.AttributeLimits;
import com.zendarel.dbcadditions.attributes.DBCAAttribute;
import com.zendarel.dbcadditions.attributes.DBCAAttributeConfig;
import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.data.ClassStatProfile;
import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.network.DBCAClientAttributeState;
import com.zendarel.dbcadditions.packets.DBUPacketRequestStats;
import com.zendarel.dbcadditions.packets.DBUPacketTpRequest;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.stats.DBCAAttributeContext;
import com.zendarel.dbcadditions.stats.DBCAFullAttributeService;
import com.zendarel.dbcadditions.stats.StatManager;
import com.zendarel.dbcadditions.stats.StatType;
import com.zendarel.dbcadditions.utils.DBCAHealth;
import com.zendarel.dbcadditions.utils.DBCANumberFormat;
import com.zendarel.dbcadditions.utils.DBCAStamina;
import com.zendarel.dbcadditions.utils.DBCAStatsScreenMath;
import com.zendarel.dbcadditions.utils.DBCAUpgradeCost;
import com.zendarel.dbcadditions.utils.DBCAUpgradeMath;
import com.zendarel.dbcadditions.utils.DataUtils;
import com.zendarel.dbcadditions.utils.NBTPersistenceBig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.entity.player.EntityPlayer;

/**
 * Applies GUI-only transformations to the stat sheet: label values, tooltips,
 * colors and upgrade button state.
 */
public final class StatSheetGuiTransformBridge {

    /**
     * Reflective handles into the sheet GUI and the font renderer; each is null until a lookup
     * succeeds and is then kept for every later object.
     */
    private static Field F_DYNAMIC_LABELS;
    private static Field F_HOVERABLE_STATIC_LABELS;
    private static Field F_FONT_COLOR_CODES;
    private static Field F_UPGRADE_COUNTER;

    /**
     * Label method handles: setTooltip and updateTooltip are looked up again when a label's class
     * is not compatible with the cached declaring class, and the other two are looked up again
     * whenever setLabel finds any of its four handles missing.
     */
    private static Method M_SET_DISPLAY;
    private static Method M_SET_TOOLTIP;
    private static Method M_UPDATE_TOOLTIP;
    private static Method M_GET_DISPLAY_FORMAT;

    /**
     * F_DISPLAY is shared by getLabelDisplay, setLabel and extractShownValue, so whichever of them
     * resolves it first fixes the class it is declared on.
     */
    private static Field F_DISPLAY;
    private static Field F_DISPLAY_FORMAT;
    private static Field F_TOOLTIP;
    private static Field F_UPGRADE_BUTTONS;

    /**
     * Optional sign, a digit, then digits and separators: in "Level: 1,234" it finds "1,234".
     * Callers delete the separators before parsing, so "1.5" is read as 15.
     */
    private static final Pattern NUM = Pattern.compile("[-+]?\\d[\\d,._]*");

    // Throttles the periodic stats requests sent while the sheet is open.
    private static int lastStatsReqTick = -9999;
    /**
     * Counted in the player's field_70173_aa ticks; the -9999 start lets the first check send at
     * once.
     */
    private static final int STATS_REQ_INTERVAL = 20;

    // Per-tick cache of the full attributes, invalidated when the tick, the
    // player or the client attribute revision changes.
    private static int fullAttrsTick = -1;
    /**
     * The tick starts at -1 and the revision at Long.MIN_VALUE so the first call computes; the
     * player is compared by reference.
     */
    private static BigInteger[] fullAttrsCache;
    private static net.minecraft.entity.player.EntityPlayer fullAttrsPlayer;
    private static long fullAttrsRevision = Long.MIN_VALUE;

    /**
     * Cache of StatManager.computeAll at release 100, keyed like the full-attribute cache plus the
     * release context fingerprint.
     */
    private static int maxReleaseStatsTick = -1;
    private static net.minecraft.entity.player.EntityPlayer maxReleaseStatsPlayer;
    private static long maxReleaseStatsRevision = Long.MIN_VALUE;
    private static long maxReleaseStatsFingerprint = Long.MIN_VALUE;
    private static StatManager.StatSnapshot maxReleaseStatsCache;

    /**
     * The renderer whose palette entry was changed and the value that entry held before; the flag
     * tells whether a saved value exists.
     */
    private static FontRenderer cyanPaletteRenderer;
    private static int originalDarkAquaColor;
    private static boolean hasOriginalDarkAquaColor;

    /**
     * Last text showing a value above 1 per level-like label key, for the player whose UUID is
     * stored alongside.
     */
    private static final Map<String, String> stableProgressionLabels = new HashMap<String, String>();
    private static UUID progressionLabelPlayer;

    private StatSheetGuiTransformBridge() {}

    /**
     * Temporarily replaces the font renderer's dark aqua palette entry (color
     * code 3) while the stat sheet renders; endStatSheetRender restores it.
     */
    public static void beginStatSheetRender() {
        // The original entry is saved only when the renderer changes or nothing is saved yet, so
        // two begin calls in a row keep the true original instead of saving the replacement
        // colour; a missing renderer or a table with four entries or fewer is left alone.
        try {
            final Minecraft mc = Minecraft.func_71410_x();
            final FontRenderer renderer = mc == null ? null : mc.field_71466_p;
            if (renderer == null) return;

            final int[] colours = getFontColorCodes(renderer);
            if (colours == null || colours.length <= 3) return;

            if (cyanPaletteRenderer != renderer || !hasOriginalDarkAquaColor) {
                cyanPaletteRenderer = renderer;
                originalDarkAquaColor = colours[3];
                hasOriginalDarkAquaColor = true;
            }
            // The table is the renderer's own array, so this write affects every string drawn with
            // palette code 3 until endStatSheetRender writes the saved value back.
            colours[3] = 0x6F6F;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Restores only when the current renderer is the one whose entry was saved;
     * hasOriginalDarkAquaColor stays true afterwards, so the next begin on the same renderer keeps
     * the saved value instead of reading the table again.
     */
    public static void endStatSheetRender() {
        try {
            final Minecraft mc = Minecraft.func_71410_x();
            final FontRenderer renderer = mc == null ? null : mc.field_71466_p;
            if (renderer == null || renderer != cyanPaletteRenderer || !hasOriginalDarkAquaColor) return;

            final int[] colours = getFontColorCodes(renderer);
            if (colours != null && colours.length > 3) {
                colours[3] = originalDarkAquaColor;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Finds the colour table as the first int[] field, searching the renderer's class and then its
     * superclasses, whose current value has exactly 32 entries; the field is cached and read again
     * on each call, and any reflection failure yields null.
     */
    private static int[] getFontColorCodes(final FontRenderer renderer) {
        try {
            if (F_FONT_COLOR_CODES == null
                    || !F_FONT_COLOR_CODES.getDeclaringClass().isAssignableFrom(renderer.getClass())) {
                Class<?> type = renderer.getClass();
                while (type != null && F_FONT_COLOR_CODES == null) {
                    for (Field field : type.getDeclaredFields()) {
                        if (field.getType() == int[].class) {
                            field.setAccessible(true);
                            final Object value = field.get(renderer);
                            if (value instanceof int[] && ((int[]) value).length == 32) {
                                F_FONT_COLOR_CODES = field;
                                break;
                            }
                        }
                    }
                    type = type.getSuperclass();
                }
            }
            if (F_FONT_COLOR_CODES == null) return null;

            final Object value = F_FONT_COLOR_CODES.get(renderer);
            return value instanceof int[] ? (int[]) value : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Delegates to JRMCoreH.round and maps a NumberFormatException to 0; other exceptions still
     * reach the caller.
     */
    public static float safeRoundFloat(float d, int decimalPlaces) {
        try {
            return JRMCoreH.round(d, decimalPlaces);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Attribute cap reported to the sheet; unlimited regardless of fusion.
     */
    public static int dbcAttributeLimit(boolean fused) {
        return Integer.MAX_VALUE;
    }

    /**
     * Widens the long so long-valued stats go through the same DBCANumberFormat.formatSheetValue
     * path as BigInteger ones.
     */
    public static String formatLongStat(long value) {
        return DBCANumberFormat.formatSheetValue(BigInteger.valueOf(value));
    }

    /** Enables or disables the upgrade buttons from fusion state, cost, TP and attribute limits. */
    public static void refreshUpgradeState(final Object gui) {
        // Button i is enabled only when the player is not fused, attribute i is below its
        // configured limit and current TP covers the cost of the selected quantity; TP 400 against
        // a cost of 500 disables every button. When no attribute is positive the method returns
        // before touching the buttons, so they keep their previous state.
        try {
            final Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null) return;
            final BigInteger[] attrs = getBigAttributes();
            if (attrs == null || attrs.length < DBCAAttribute.COUNT || !hasPositive(attrs)) return;
            boolean fused = false;
            // A failing isFused check is treated as not fused.
            try { fused = JRMCoreH.isFused(); } catch (Throwable ignored) {}
            final int upgradeCounter = getUpgradeCounter(gui);
            // upgradeCounter is read from the GUI, with 0 when unreadable, and turned into a step
            // count; the cost below is for that many steps at once.
            final BigInteger quantity = DBCAUpgradeMath.quantityBigForMode(upgradeCounter);
            DBCAUpgradeCost.attributeUpgradeCostBigForSteps(attrs, BigInteger.ONE);
            final BigInteger exactCost = DBCAUpgradeCost.attributeUpgradeCostBigForSteps(attrs, quantity);
            final BigInteger tp = currentTp(mc.field_71439_g);
            // A zero or negative cost counts as unaffordable, which disables every button.
            final boolean canAfford = exactCost.signum() > 0 && tp.compareTo(exactCost) >= 0;
            final AttributeLimits limits = DBCAAttributeConfig.getLimits();
            for (int i = 0; i < DBCAAttribute.COUNT; i++) {
                final DBCAAttribute attribute = DBCAAttribute.byId(i);
                // An unknown attribute id or a missing limit gives a null limit, and a null limit
                // makes notMaxed false.
                final BigInteger limit = attribute == null ? null : limits.get(attribute);
                final BigInteger value = safeAttr(attrs, i);
                final boolean notMaxed = limit != null && value.compareTo(limit) < 0;
                final boolean enabled = !fused && notMaxed && canAfford;
                setButtonEnabled(gui, i, enabled);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Takes the first available TP source: tpBig clamped at zero, then tpLong when it is not
     * negative, then the value read from the player; any exception gives zero. applyToStatSheet
     * repeats this order inline.
     */
    private static BigInteger currentTp(final net.minecraft.entity.player.EntityPlayer player) {
        try {
            if (DBCAClientData.tpBig != null) return DBCAClientData.tpBig.max(BigInteger.ZERO);
            if (DBCAClientData.tpLong >= 0L) return BigInteger.valueOf(DBCAClientData.tpLong);
            return DBCAAttributes.getTrainingPoints(player).max(BigInteger.ZERO);
        } catch (Throwable ignored) { return BigInteger.ZERO; }
    }

    /**
     * getField sees only public fields, inherited ones included. The first name that can be set
     * wins and neither existing leaves the button unchanged. The index is the attribute id, so the
     * button array order has to match DBCAAttribute ids.
     */
    private static void setButtonEnabled(final Object gui, final int index, final boolean enabled) {
        try {
            final Object[] buttons = getUpgradeButtons(gui);
            if (buttons == null || index < 0 || index >= buttons.length || buttons[index] == null) return;
            final Object button = buttons[index];
            // SRG field name first, then the deobfuscated name.
            try {
                final Field f = button.getClass().getField("field_146124_l");
                f.setBoolean(button, enabled); return;
            } catch (Throwable ignored) {}
            try {
                final Field f = button.getClass().getField("enabled");
                f.setBoolean(button, enabled);
            } catch (Throwable ignored) {}
        } catch (Throwable ignored) {}
    }

    /**
     * Walks the GUI class and its superclasses for a declared upgradeButtons field and caches it;
     * a value that is not an Object array, such as a List, yields null and no button changes.
     */
    private static Object[] getUpgradeButtons(final Object gui) {
        try {
            if (F_UPGRADE_BUTTONS == null) {
                Class<?> c = gui.getClass();
                while (c != null) {
                    try {
                        F_UPGRADE_BUTTONS = c.getDeclaredField("upgradeButtons");
                        F_UPGRADE_BUTTONS.setAccessible(true);
                        break;
                    } catch (NoSuchFieldException ignored) {
                        c = c.getSuperclass();
                    }
                }
            }
            if (F_UPGRADE_BUTTONS == null) return null;
            final Object v = F_UPGRADE_BUTTONS.get(gui);
            return (v instanceof Object[]) ? (Object[]) v : null;
        } catch (Throwable ignored) { return null; }
    }

    /**
     * Same zero-on-NumberFormatException rule, with the rounding mode passed through; the two
     * double variants below follow it too.
     */
    public static float safeRoundFloatFull(float d, int decimalPlaces, int mode) {
        try {
            return JRMCoreH.round(d, decimalPlaces, mode);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    public static double safeRoundDouble(double d, int decimalPlaces) {
        try {
            return JRMCoreH.round(d, decimalPlaces);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    public static double safeRoundDoubleFull(double d, int decimalPlaces, int mode) {
        try {
            return JRMCoreH.round(d, decimalPlaces, mode);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Resetting lastStatsReqTick makes the onStatSheetTick call below pass its interval check, so
     * opening the sheet sends one TP request plus two stats requests and starts the 20-tick
     * spacing from the current tick.
     */
    public static void onStatSheetInit(Object gui) {
        try {
            DBUPackets.sendToServer(new DBUPacketTpRequest());
            DBUPackets.sendToServer(new DBUPacketRequestStats());
            lastStatsReqTick = -9999;
        } catch (Throwable ignored) {}
        onStatSheetTick(gui);
    }

    /**
     * Uses the player's field_70173_aa value as the tick: with the last request at 100, ticks 101
     * to 119 send nothing, and tick 120 sends one and becomes the new reference.
     */
    public static void onStatSheetTick(Object gui) {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null) return;
            int t = mc.field_71439_g.field_70173_aa;
            if (t - lastStatsReqTick >= STATS_REQ_INTERVAL) {
                lastStatsReqTick = t;
                DBUPackets.sendToServer(new DBUPacketRequestStats());
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Order matters: TP and upgrade-cost labels are written first, then colours are applied once
     * so they hold even when the early return fires. The attribute, calculated, statistics and
     * level labels follow, and a second colour pass restyles the labels rewritten in between.
     * Without a dynamicLabels map, or with an empty one, nothing changes.
     */
    public static void applyToStatSheet(Object gui) {
        try {
            HashMap labels = getDynamicLabels(gui);
            if (labels == null || labels.isEmpty()) return;

            // TP in compact format
            BigInteger tp = BigInteger.ZERO;
            // Same source order as currentTp; a failure in any source leaves TP at zero instead of
            // aborting the pass.
            try {
                if (DBCAClientData.tpBig != null) tp = DBCAClientData.tpBig.max(BigInteger.ZERO);
                else if (DBCAClientData.tpLong >= 0L) tp = BigInteger.valueOf(DBCAClientData.tpLong);
                else {
                    Minecraft mc = Minecraft.func_71410_x();
                    if (mc != null && mc.field_71439_g != null) tp = DBCAAttributes.getTrainingPoints(mc.field_71439_g).max(BigInteger.ZERO);
                }
            } catch (Throwable ignored) {}
            final Object tpLabel = labels.get("tp");
            // setLabel feeds the text through the label's display format when it has one.
            setLabel(tpLabel, "\u00A73" + DBCANumberFormat.formatCompact(tp));
            if (tpLabel != null) {
                final BigInteger earned = DBCAClientData.tpEarned;
                final BigInteger spent = DBCAClientData.tpSpent;
                StringBuilder tooltip = new StringBuilder("TP: ").append(DBCANumberFormat.formatCompact(tp));
                // Earned and spent lines appear only when positive: earned 2,000 with spent 0
                // gives a tooltip with the TP line and the Earned line only.
                if (earned != null && earned.signum() > 0) tooltip.append("\nEarned: ").append(DBCANumberFormat.formatCompact(earned));
                if (spent != null && spent.signum() > 0) tooltip.append("\nSpent: ").append(DBCANumberFormat.formatCompact(spent));
                setTooltip(tpLabel, tooltip.toString());
            }

            // attrs can be null here; the hasPositive check below then stops the
            // attribute-dependent labels.
            final BigInteger[] attrs = getBigAttributes();
            final int upgradeCounter = getUpgradeCounter(gui);
            final BigInteger quantity = DBCAUpgradeMath.quantityBigForMode(upgradeCounter);
            final BigInteger unitCost = DBCAUpgradeCost.attributeUpgradeCostBigForSteps(attrs, BigInteger.ONE);
            final BigInteger exactCost = DBCAUpgradeCost.attributeUpgradeCostBigForSteps(attrs, quantity);
            // The cost label changes only for a positive cost. A quantity of 10 appends " x10"
            // after "TP", a quantity of 1 appends nothing. The tooltip shows the one-step cost,
            // the quantity and the multi-step cost, each from attributeUpgradeCostBigForSteps, so
            // the total is taken from the multi-step call, not multiplied.
            if (exactCost.signum() > 0) {
                final Object upgradeLabel = labels.get("upgradeAmount");
                final String quantityText = quantity.compareTo(BigInteger.ONE) > 0
                        ? " x" + DBCANumberFormat.formatCompact(quantity) : "";
                setLabel(upgradeLabel, "\u00A7e" + DBCANumberFormat.formatCompact(exactCost) + " TP" + quantityText);
                setTooltip(upgradeLabel, "\u00A7eUC: " + DBCANumberFormat.formatCompact(unitCost)
                        + " TP x" + DBCANumberFormat.formatCompact(quantity)
                        + " = " + DBCANumberFormat.formatCompact(exactCost) + " TP");
            }
            colorRemainingStatSheetLabels(gui, labels);
            // With no positive attribute the pass ends after the TP, cost and colour work, so
            // empty data never overwrites the attribute and statistics rows.
            if (!hasPositive(attrs)) return;

            // Class multipliers for attribute ids 0, 1 and 3, each 1.0 when the class profile has
            // no positive entry.
            final float strMul = getAttrMulti(0);
            final float dexMul = getAttrMulti(1);
            final float wilMul = getAttrMulti(3);

            // Attribute rows
            applyModifiedAttributeRows(labels, attrs);
            // Keyed attr_n rows are written first; this scan then rewrites any other label whose
            // text names an attribute.
            applyVisibleAttributeRows(labels, attrs);

            // Calculated stats (class multipliers)
            applyCalculatedStatsLabels(labels);

            // Derived statistics panel
            applyStatisticsPanelLabels(labels, attrs, strMul, dexMul, wilMul);

            // Level header from the sum of all six attributes
            BigInteger sum = BigInteger.ZERO;
            // Null and negative entries add nothing: six attributes of 10 give a sum of 60, which
            // levelFromSum turns into the level shown.
            for (BigInteger b : attrs) if (b != null) sum = sum.add(b.max(BigInteger.ZERO));
            setLabel(labels.get("level"), "\u00A73" + DBCANumberFormat.formatLevel(DBCAStatsScreenMath.levelFromSum(sum)));
            colorRemainingStatSheetLabels(gui, labels);
        } catch (Throwable ignored) {}
    }

    /**
     * For each attribute id, writes the full value from fullAttributesPerTick into label attr_n,
     * with a coloured multiplier suffix when a form multiplier text exists. The tooltip holds the
     * name, description, modified value, exact multiplier and the base value. Nothing changes
     * without a player or with fewer than DBCAAttribute.COUNT full attributes.
     */
    private static void applyModifiedAttributeRows(HashMap labels, BigInteger[] base) {
        final Minecraft mc = Minecraft.func_71410_x();
        final net.minecraft.entity.player.EntityPlayer player = mc == null ? null : mc.field_71439_g;
        if (player == null) return;
        final BigInteger[] modified = fullAttributesPerTick(player);
        if (modified == null || modified.length < DBCAAttribute.COUNT) return;

        final String[] keys = { "attr_0", "attr_1", "attr_2", "attr_3", "attr_4", "attr_5" };
        // Divine takes precedence: a divine player is never treated as legendary, so the §d codes
        // win over §a.
        final boolean divine = JRMCoreH.StusEfctsMe(17) || DataUtils.divine(player);
        final boolean legendary = !divine && DataUtils.legendary(player);
        final DBCAAttributeContext transformContext = liveAttributeContext(player);
        // One builder is reused across rows and cleared at the start of each.
        StringBuilder tooltip = new StringBuilder(160);
        for (int i = 0; i < DBCAAttribute.COUNT; i++) {
            final BigInteger original = safeAttr(base, i);
            final BigInteger value = modified[i] == null ? BigInteger.ZERO : modified[i].max(BigInteger.ZERO);
            String valueColor = attributeValueColor(i, original, value, divine);
            // Legendary forces §a on ids 0, 1 and 3 even when the full value equals the base
            // value.
            if (legendary && isFormScaledAttribute(i)) valueColor = "\u00A7a";
            String primary = DBCANumberFormat.formatAttribute(value);
            String tooltipValue = DBCANumberFormat.formatTooltipValue(value);
            String multiText = DBCAFullAttributeService.activeFormMultiplierText(player, i, transformContext, original);
            String exactMultiText = DBCAFullAttributeService.activeFormMultiplierExactText(player, i, transformContext, original);
            // Row text is the row colour, the formatted value and, when a multiplier text exists,
            // " (xN)" in §d, §a or §6 for divine, legendary or neither.
            setLabel(labels.get(keys[i]), attributeRowValueColor(i, legendary, divine) + primary
                    + (multiText == null ? "" : " " + (divine ? "\u00A7d" : legendary ? "\u00A7a" : "\u00A76")
                    + "(x" + multiText + ")"));

            tooltip.setLength(0);
            tooltip.append("\u00A79");
            // If the name lookup throws, the 1-based fallback reads "Attr 1" for id 0; a failing
            // description lookup just omits that part.
            try { tooltip.append(JRMCoreH.attrNms(1, i)); } catch (Throwable ignored) { tooltip.append("Attr ").append(i + 1); }
            try { tooltip.append("\u00A78: ").append(JRMCoreH.attrDsc(1, i)); } catch (Throwable ignored) {}
            tooltip.append("\n").append(trlOrDefault("Modified", "Modified")).append(": ").append(valueColor).append(tooltipValue);
            if (exactMultiText != null) tooltip.append("\n\u00A76Form multiplier: x").append(exactMultiText).append("\u00A78");
            tooltip.append("\n\u00A78").append(trlOrDefault("Original", "Original")).append(": \u00A7c").append(DBCANumberFormat.formatTooltipValue(original)).append("\u00A78");
            setTooltip(labels.get(keys[i]), tooltip.toString());
        }
    }

    /**
     * Scans every dynamic label with codes stripped and upper-cased, and treats the first of STR:,
     * DEX:, CON:, WIL:, MND: or SPI: it contains as naming that attribute. The number after that
     * name is replaced with the full value, or the base value when full values are missing, and
     * the name part is recoloured §b.
     */
    private static void applyVisibleAttributeRows(final HashMap labels, final BigInteger[] base) {
        if (labels == null || base == null || base.length < DBCAAttribute.COUNT) return;
        final String[] names = { "STR", "DEX", "CON", "WIL", "MND", "SPI" };
        final Minecraft mc = Minecraft.func_71410_x();
        final net.minecraft.entity.player.EntityPlayer player = mc == null ? null : mc.field_71439_g;
        final BigInteger[] modified = player == null ? null : fullAttributesPerTick(player);
        for (Object entryObj : labels.entrySet()) {
            Map.Entry e = (Map.Entry) entryObj;
            Object labelObj = e.getValue();
            final String display = getLabelDisplay(labelObj);
            if (display == null) continue;
            // The regex escape matches the section sign, so each sign and the character after it
            // are removed before matching.
            final String plain = display.replaceAll("\\u00A7.", "").toUpperCase(Locale.ROOT);
            for (int i = 0; i < names.length; i++) {
                final String marker = names[i] + ":";
                if (plain.indexOf(marker) < 0) continue;
                final BigInteger value = modified != null && modified.length > i && modified[i] != null
                        ? modified[i] : safeAttr(base, i);
                final String updated = replaceNamedValue(display, names[i],
                        attributeRowValueColor(i,
                                player != null && !isDivine(player) && DataUtils.legendary(player),
                                player != null && isDivine(player))
                                + DBCANumberFormat.formatAttribute(value.max(BigInteger.ZERO)));
                setLabelRaw(labelObj, colorStatLabelPrefix(updated, "\u00A7b"));
                // Only one attribute is replaced per label even if its text names several.
                break;
            }
        }
    }

    /**
     * Ids other than 0, 1 and 3 are always §4. For those three, divine gives §d, a full value
     * differing from the base gives §a and an equal one gives §4: base 100 and full 150 on id 0
     * give §a.
     */
    private static String attributeValueColor(final int index, final BigInteger original,
            final BigInteger value, final boolean divine) {
        if (index != 0 && index != 1 && index != 3) return "\u00A74";
        if (divine) return "\u00A7d";
        return value != null && original != null && value.compareTo(original) != 0
                ? "\u00A7a" : "\u00A74";
    }

    /**
     * Ids other than 0, 1 and 3 use §b; those three use §d when divine, else §a when legendary,
     * else §3.
     */
    private static String attributeRowValueColor(int index, boolean legendary, boolean divine) {
        if (!isFormScaledAttribute(index)) return "\u00A7b";
        if (divine) return "\u00A7d";
        return legendary ? "\u00A7a" : "\u00A73";
    }

    private static boolean isFormScaledAttribute(final int index) {
        return index == 0 || index == 1 || index == 3;
    }

    private static boolean isDivine(final net.minecraft.entity.player.EntityPlayer player) {
        return JRMCoreH.StusEfctsMe(17) || DataUtils.divine(player);
    }

    /**
     * Reuses the last result while the tick, the player object and DBCAClientData.attrRevision all
     * match, so several rows in one pass share a single computation. The cached array itself is
     * handed out, so callers only read it.
     */
    private static BigInteger[] fullAttributesPerTick(final net.minecraft.entity.player.EntityPlayer player) {
        final int tick = player.field_70173_aa;
        if (fullAttrsCache != null && fullAttrsTick == tick && fullAttrsPlayer == player
                && fullAttrsRevision == DBCAClientData.attrRevision) {
            return fullAttrsCache;
        }
        final BigInteger[] computed = DBCAFullAttributeService.getAllFullAttributesBig(
                player, liveAttributeContext(player));
        fullAttrsTick = tick;
        fullAttrsPlayer = player;
        fullAttrsRevision = DBCAClientData.attrRevision;
        fullAttrsCache = computed;
        return computed;
    }

    /**
     * Builds a fresh context from the player and overlays the JRMCoreH State, State2, Race and
     * Pwrtyp fields plus status flags 5, 13, 19 and 20.
     */
    private static DBCAAttributeContext liveAttributeContext(final net.minecraft.entity.player.EntityPlayer player) {
        return DBCAAttributeContext.fromPlayer(player).withTransformation(
                JRMCoreH.State, JRMCoreH.State2, JRMCoreH.Race, JRMCoreH.Pwrtyp,
                JRMCoreH.StusEfctsMe(5), JRMCoreH.StusEfctsMe(13),
                JRMCoreH.StusEfctsMe(19), JRMCoreH.StusEfctsMe(20));
    }

    /**
     * Returns the fallback when translation throws or yields null or an empty string.
     */
    private static String trlOrDefault(String key, String fallback) {
        try {
            String value = JRMCoreH.trl("jrmc", key);
            return value == null || value.isEmpty() ? fallback : value;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Each stat takes the server-synced DBCAClientData value when present, else the StatManager
     * snapshot, clamped at zero. Values go into keyed labels and are also swapped into any label
     * whose text names them; names and values are then recoloured, and the maximum-release number
     * in each keyed tooltip is replaced by the exact value.
     */
    private static void applyStatisticsPanelLabels(HashMap labels, BigInteger[] attrs, float strMul, float dexMul, float wilMul) {
        if (labels == null || attrs == null || attrs.length < DBCAAttribute.COUNT) return;
        try {
            final Map<String, String> replacements = new HashMap<String, String>();
            final Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null) return;
            final net.minecraft.entity.player.EntityPlayer player = mc.field_71439_g;
            final StatManager.StatSnapshot snapshot = StatManager.getSnapshot(player);

            // Melee prefers meleeFistDamage over the snapshot's MELEE_DAMAGE.
            final BigInteger meleeComputed = DBCAClientData.meleeFistDamage == null
                    ? nonNegative(snapshot.get(StatType.MELEE_DAMAGE))
                    : nonNegative(DBCAClientData.meleeFistDamage);
            final BigInteger defenseComputed = combatValue(DBCAClientData.defenseCombat,
                    snapshot.get(StatType.DEFENSE));
            final BigInteger kiPowerComputed = combatValue(DBCAClientData.kiPowerCombat,
                    snapshot.get(StatType.KI_POWER));
            final BigInteger maxBody = combatValue(DBCAClientData.bodyCombat,
                    snapshot.get(StatType.MAX_BODY));
            final BigInteger maxStamina = combatValue(DBCAClientData.staminaCombat,
                    snapshot.get(StatType.MAX_STAMINA));
            final BigInteger maxKiComputed = combatValue(DBCAClientData.maxKiCombat,
                    snapshot.get(StatType.MAX_ENERGY));
            final BigInteger chargingComputed = combatValue(DBCAClientData.chargingCombat,
                    snapshot.get(StatType.CHARGING_SPEED));
            final BigInteger passiveComputed = combatValue(DBCAClientData.passiveCombat,
                    snapshot.get(StatType.PASSIVE_REGEN));

            // The third argument is the attribute id whose base-versus-full comparison colours the
            // value; only stats sourced from ids 0, 1 and 3 ask for legendary green.
            final String meleeText = statValue(player, attrs, 0, meleeComputed, true);
            final String defenseText = statValue(player, attrs, 1, defenseComputed, true);
            final String passiveText = statValue(player, attrs, 3, passiveComputed, true);
            final String chargingText = statValue(player, attrs, 1, chargingComputed, true);
            final String bodyText = statValue(player, attrs, 2, maxBody, false);
            final String actionTimeText = statValue(player, attrs, 2, maxStamina, false);
            final String kiPowerText = statValue(player, attrs, 3, kiPowerComputed, true);
            final String maxKiText = statValue(player, attrs, 5, maxKiComputed, false);

            setLabel(labels.get("melee"), meleeText);
            setLabel(labels.get("defense"), defenseText);
            setLabel(labels.get("passive"), passiveText);
            setLabel(labels.get("charging"), chargingText);
            setLabel(labels.get("body"), bodyText);
            setLabel(labels.get("actionTime"), actionTimeText);
            setLabel(labels.get("kiPower"), kiPowerText);
            setLabel(labels.get("maxKi"), maxKiText);

            // Name keys for labels that are not keyed: the number after "Melee Dmg:" and similar
            // names gets the same coloured value as the keyed label.
            replacements.put("Melee Dmg", meleeText);
            replacements.put("Defense", defenseText);
            replacements.put("Ki Power", kiPowerText);
            replacements.put("Body", bodyText);
            replacements.put("ActionTime", actionTimeText);
            replacements.put("Max Ki", maxKiText);
            replacements.put("Passive", passiveText);
            replacements.put("Charging", chargingText);
            // Melee+Will shows melee damage plus ki power, coloured by attribute 3 without
            // legendary green.
            replacements.put("Melee+Will", statValue(player, attrs, 3,
                    meleeComputed.add(kiPowerComputed), false));

            for (Object entryObj : labels.entrySet()) {
                Map.Entry e = (Map.Entry) entryObj;
                Object labelObj = e.getValue();
                String current = getLabelDisplay(labelObj);
                if (current == null || current.isEmpty()) continue;
                // A matching replacement drops any text before the last occurrence of the name, so
                // rows lose their leading colour codes here and regain them in the colour passes
                // below.
                String updated = replaceNamedStatValue(current, replacements);
                if (!current.equals(updated)) setLabelRaw(labelObj, updated);
            }
            // Row names get §b after the replacement so that prefix survives; value colours are
            // then remapped to the panel palette.
            colorStatisticsRowLabels(labels);

            colorStatisticsRowValues(labels);
            // Keys without a maximum-release value are skipped, and a tooltip lacking the release
            // marker comes back unchanged, so only matching tooltips are rewritten.
            final Map<String, BigInteger> tipValues = maxReleaseTooltipValues(player);
            for (Object entryObj : labels.entrySet()) {
                Map.Entry e = (Map.Entry) entryObj;
                final BigInteger maxReleaseValue = tipValues.get(String.valueOf(e.getKey()));
                if (maxReleaseValue == null) continue;
                Object labelObj = e.getValue();
                final String tip = getTooltip(labelObj);
                final String updated = replaceMaximumReleaseValue(tip, maxReleaseValue);
                if (updated != null && !updated.equals(tip)) setTooltip(labelObj, updated);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Colours one statistic by comparing base and full values of its source attribute, then maps
     * to the panel palette. With legendaryHighlight on a legendary, non-divine player the result
     * is §a; otherwise a changed value's §a becomes §3, an unchanged value's §4 becomes §b, and
     * divine keeps §d.
     */
    private static String statValue(final net.minecraft.entity.player.EntityPlayer player,
            final BigInteger[] baseAttributes, final int sourceAttribute,
            final BigInteger value, final boolean legendaryHighlight) {
        final BigInteger[] modified = fullAttributesPerTick(player);
        final boolean divine = JRMCoreH.StusEfctsMe(17) || DataUtils.divine(player);
        final String color = attributeValueColor(sourceAttribute, safeAttr(baseAttributes, sourceAttribute),
                safeAttr(modified, sourceAttribute), divine);
        final boolean legendary = !divine && legendaryHighlight && DataUtils.legendary(player);
        return statisticsValueColor(legendary ? "\u00A7a" : color, legendary)
                + DBCANumberFormat.formatSheetValue(nonNegative(value));
    }

    /**
     * Maps attribute-row colors to the statistics panel palette: green becomes
     * dark aqua, red becomes aqua, and legendary green can be kept.
     */
    private static String statisticsValueColor(final String originalColor,
            final boolean preserveLegendaryGreen) {
        if (preserveLegendaryGreen && "\u00A7a".equals(originalColor)) return "\u00A7a";
        if ("\u00A7a".equals(originalColor) || "\u00A72".equals(originalColor)) return "\u00A73";
        if ("\u00A74".equals(originalColor) || "\u00A7c".equals(originalColor)) return "\u00A7b";
        // Codes outside the four mapped ones, such as §d, pass through unchanged.
        return originalColor;
    }

    /** Tooltip values at maximum release, with the computed snapshot cached per tick. */
    private static Map<String, BigInteger> maxReleaseTooltipValues(final net.minecraft.entity.player.EntityPlayer player) {
        // Computes all stats with the player's context raised to release 100 and keeps that
        // snapshot until the player, tick, attribute revision or context fingerprint changes.
        // Melee, defense, passive, charging and ki power prefer synced maximum-release values;
        // body, action time and max ki always come from the snapshot. The map is new on each call
        // and empty for a null player.
        final Map<String, BigInteger> values = new HashMap<String, BigInteger>();
        if (player == null) return values;
        final DBCAAttributeContext current = DBCAAttributeContext.fromPlayer(player);
        final DBCAAttributeContext maximum = current.withRelease(100);
        final int tick = player.field_70173_aa;
        final long revision = DBCAClientData.attrRevision;
        final long fingerprint = maximum.fingerprint();
        StatManager.StatSnapshot snapshot = maxReleaseStatsCache;
        if (snapshot == null || maxReleaseStatsPlayer != player || maxReleaseStatsTick != tick
                || maxReleaseStatsRevision != revision
                || maxReleaseStatsFingerprint != fingerprint) {
            snapshot = StatManager.computeAll(player, maximum);
            maxReleaseStatsCache = snapshot;
            maxReleaseStatsPlayer = player;
            maxReleaseStatsTick = tick;
            maxReleaseStatsRevision = revision;
            maxReleaseStatsFingerprint = fingerprint;
        }
        BigInteger maxReleaseMelee = DBCAClientData.maxReleaseMeleeDamage;
        if (maxReleaseMelee == null) maxReleaseMelee = snapshot.get(StatType.MELEE_DAMAGE);
        values.put("melee", nonNegative(maxReleaseMelee));
        values.put("defense", nonNegative(DBCAClientData.maxReleaseDefenseCombat == null
                ? snapshot.get(StatType.DEFENSE) : DBCAClientData.maxReleaseDefenseCombat));
        values.put("passive", nonNegative(DBCAClientData.maxReleasePassiveCombat == null
                ? snapshot.get(StatType.PASSIVE_REGEN) : DBCAClientData.maxReleasePassiveCombat));
        values.put("charging", nonNegative(DBCAClientData.maxReleaseChargingCombat == null
                ? snapshot.get(StatType.CHARGING_SPEED) : DBCAClientData.maxReleaseChargingCombat));
        values.put("body", nonNegative(snapshot.get(StatType.MAX_BODY)));
        values.put("actionTime", nonNegative(snapshot.get(StatType.MAX_STAMINA)));
        values.put("kiPower", nonNegative(DBCAClientData.maxReleaseKiPowerCombat == null
                ? snapshot.get(StatType.KI_POWER) : DBCAClientData.maxReleaseKiPowerCombat));
        values.put("maxKi", nonNegative(snapshot.get(StatType.MAX_ENERGY)));
        return values;
    }

    /** Returns one exact MAXIMUM RELEASE tooltip value. */
    public static BigInteger maximumReleaseTooltipValue(final net.minecraft.entity.player.EntityPlayer player,
            final String statKey) {
        // A null player or key gives null, and so does a key outside the eight stat keys, which
        // replaceMaximumReleaseValue treats as nothing to replace.
        if (player == null || statKey == null) return null;
        return maxReleaseTooltipValues(player).get(statKey);
    }

    /** Replaces the maximum release number in a tooltip with the exact value for the stat. */
    public static String replaceMaximumReleaseTooltipValue(final String tooltip,
            final net.minecraft.entity.player.EntityPlayer player, final String statKey) {
        // A null exact value from the lookup returns the tooltip as given.
        return replaceMaximumReleaseValue(tooltip, maximumReleaseTooltipValue(player, statKey));
    }

    /**
     * Replaces the number that follows the translated text preceding "%3$s" in
     * StatIncreaseDesc2, including further space-separated number groups on the
     * same line.
     */
    private static String replaceMaximumReleaseValue(final String tooltip, final BigInteger exact) {
        // The marker is the translated template text before its third argument, with codes removed
        // and "/n" and line breaks turned into spaces, searched case-insensitively in the
        // code-free tooltip. Whitespace after it is skipped, then number groups are taken while
        // spaces or tabs on the same line separate them: with marker "Max:", "Max: 1.2M 300K"
        // followed by a line break has "1.2M 300K" replaced and the line break kept.
        if (tooltip == null || exact == null) return tooltip;
        try {
            final String template = JRMCoreH.trl("jrmc", "StatIncreaseDesc2");
            if (template == null) return tooltip;
            final int argument = template.indexOf("%3$s");
            if (argument < 0) return tooltip;
            final String marker = stripColorCodes(template.substring(0, argument))
                    .replace("/n", " ").replace('\n', ' ').trim();
            if (marker.isEmpty()) return tooltip;
            final String visible = stripColorCodes(tooltip);
            final int markerAt = visible.toLowerCase(Locale.ROOT)
                    .indexOf(marker.toLowerCase(Locale.ROOT));
            if (markerAt < 0) return tooltip;
            int valueAt = markerAt + marker.length();
            while (valueAt < visible.length() && Character.isWhitespace(visible.charAt(valueAt))) {
                valueAt++;
            }
            int valueEnd = consumeFormattedNumberGroup(visible, valueAt);
            if (valueEnd == valueAt) return tooltip;
            while (valueEnd < visible.length()) {
                int cursor = valueEnd;
                while (cursor < visible.length() && (visible.charAt(cursor) == ' '
                        || visible.charAt(cursor) == '\t')) cursor++;
                // Another group must follow at least one space or tab; a line break, the end of
                // text or no gap ends the value.
                if (cursor == valueEnd || cursor >= visible.length()
                        || visible.charAt(cursor) == '\n' || visible.charAt(cursor) == '\r') break;
                final int groupEnd = consumeFormattedNumberGroup(visible, cursor);
                if (groupEnd == cursor) break;
                valueEnd = groupEnd;
            }
            // Visible positions are mapped back to the raw tooltip so codes before the number
            // survive while codes inside the replaced span are dropped; a mapping failure leaves
            // the tooltip unchanged.
            final int rawStart = visibleIndexToRawIndex(tooltip, valueAt);
            final int rawEnd = visibleIndexToRawIndex(tooltip, valueEnd);
            if (rawStart < 0 || rawEnd < rawStart) return tooltip;
            return tooltip.substring(0, rawStart) + DBCANumberFormat.formatTooltipValue(exact)
                    + tooltip.substring(rawEnd);
        } catch (Throwable ignored) {
            return tooltip;
        }
    }

    /** Consumes one thousands-separated number and at most one known magnitude suffix. */
    private static int consumeFormattedNumberGroup(final String text, final int start) {
        // Takes digits, commas, dots and underscores, then a directly attached run of letters only
        // if it is a known magnitude suffix: "12.5qa" ends after "qa", "12abc" ends after "12",
        // and text not starting with a digit or separator returns start. A leading sign is not
        // taken.
        if (text == null || start < 0 || start >= text.length()) return start;
        int end = start;
        while (end < text.length()) {
            final char c = text.charAt(end);
            if (!(Character.isDigit(c) || c == ',' || c == '.' || c == '_')) break;
            end++;
        }
        if (end == start) return start;
        int suffixEnd = end;
        while (suffixEnd < text.length() && Character.isLetter(text.charAt(suffixEnd))) suffixEnd++;
        if (suffixEnd > end) {
            final String suffix = text.substring(end, suffixEnd).toUpperCase(Locale.ROOT);
            if (isTooltipMagnitudeSuffix(suffix)) return suffixEnd;
        }
        return end;
    }

    /**
     * Compared after upper-casing, so lower- and mixed-case suffixes match too.
     */
    private static boolean isTooltipMagnitudeSuffix(final String suffix) {
        return "K".equals(suffix) || "M".equals(suffix) || "B".equals(suffix)
                || "T".equals(suffix) || "QA".equals(suffix) || "QI".equals(suffix)
                || "SX".equals(suffix) || "SP".equals(suffix) || "OC".equals(suffix)
                || "NO".equals(suffix) || "DC".equals(suffix) || "UD".equals(suffix)
                || "THOUSAND".equals(suffix) || "MILLION".equals(suffix)
                || "BILLION".equals(suffix) || "TRILLION".equals(suffix)
                || "QUADRILLION".equals(suffix) || "QUINTILLION".equals(suffix)
                || "SEXTILLION".equals(suffix) || "SEPTILLION".equals(suffix)
                || "OCTILLION".equals(suffix) || "NONILLION".equals(suffix)
                || "DECILLION".equals(suffix) || "UNDECILLION".equals(suffix);
    }

    /** Maps a formatting-code-stripped display index back to the original label text. */
    private static int visibleIndexToRawIndex(final String raw, final int visibleIndex) {
        // Counts visible characters, skipping each section sign with the character after it: in
        // "§eAB" visible index 1 maps to raw index 3. An index equal to the visible length maps to
        // raw.length(), a larger one to -1, and a trailing lone sign counts as visible, as in
        // stripColorCodes.
        int visible = 0;
        for (int i = 0; i < raw.length(); i++) {
            final char c = raw.charAt(i);
            if (c == '\u00A7' && i + 1 < raw.length()) {
                i++;
                continue;
            }
            if (visible == visibleIndex) return i;
            visible++;
        }
        return visible == visibleIndex ? raw.length() : -1;
    }

    /**
     * Replacements are applied in turn, each to the previous result; a name absent from the line
     * leaves it unchanged.
     */
    private static String replaceNamedStatValue(String current, Map<String, String> replacements) {
        String out = current;
        for (Map.Entry<String, String> it : replacements.entrySet()) {
            out = replaceNamedValue(out, it.getKey(), it.getValue());
        }
        return out;
    }

    /**
     * Null becomes zero and negatives are clamped to zero.
     */
    private static BigInteger nonNegative(final BigInteger value) {
        return value == null ? BigInteger.ZERO : value.max(BigInteger.ZERO);
    }

    /**
     * The synced value wins whenever it is non-null, even when it is zero.
     */
    private static BigInteger combatValue(final BigInteger synchronizedValue, final BigInteger fallback) {
        return synchronizedValue == null ? nonNegative(fallback) : nonNegative(synchronizedValue);
    }

    /**
     * Finds the last occurrence of the name and the first colon after it, skips spaces and code
     * pairs, then scans to the first digit or sign; the value runs through digits, commas and dots
     * and then up to the next section sign. The result starts at the name: "§bDefense: §31,234
     * pts" with "§3999" becomes "Defense: §3§3999", losing the leading "§b" and the trailing "
     * pts". Missing name, colon or digit leaves the line unchanged.
     */
    private static String replaceNamedValue(String line, String label, String newValue) {
        if (line == null || label == null || newValue == null) return line;
        int idx = line.lastIndexOf(label);
        if (idx < 0) return line;

        int colon = line.indexOf(':', idx + label.length());
        if (colon < 0) return line;
        int pos = colon + 1;

        while (pos < line.length() && line.charAt(pos) == ' ') pos++;
        while (pos + 1 < line.length() && line.charAt(pos) == '\u00A7') pos += 2;

        int valueStart = pos;
        while (valueStart < line.length()) {
            char c = line.charAt(valueStart);
            if ((c >= '0' && c <= '9') || c == '-' || c == '+') break;
            valueStart++;
        }
        if (valueStart >= line.length()) return line;

        int valueEnd = valueStart;
        while (valueEnd < line.length()) {
            char c = line.charAt(valueEnd);
            if ((c >= '0' && c <= '9') || c == ',' || c == '.') valueEnd++;
            else break;
        }
        while (valueEnd < line.length() && line.charAt(valueEnd) != '\u00A7') valueEnd++;
        if (valueEnd <= valueStart) return line;

        return line.substring(idx, valueStart) + newValue + line.substring(valueEnd);
    }

    /**
     * Gives the eight keyed statistic rows a §b name part and keeps their value text.
     */
    private static void colorStatisticsRowLabels(HashMap labels) {
        if (labels == null) return;
        final String[] keys = { "melee", "defense", "passive", "charging", "body", "actionTime", "kiPower", "maxKi" };
        for (String key : keys) {
            final Object label = labels.get(key);
            final String display = getLabelDisplay(label);
            if (display == null) continue;
            final String colored = colorStatLabelPrefix(display, "\u00A7b");
            if (!display.equals(colored)) setLabelRaw(label, colored);
        }
    }
    /**
     * Remaps codes only after the first colon, so the §b names set before stay. Legendary green is
     * kept for melee, defense, passive, charging and ki power on a legendary, non-divine player;
     * otherwise "§bMelee: §a1,000" becomes "§bMelee: §31,000". Labels without a colon, or with
     * nothing after it, are skipped.
     */
    private static void colorStatisticsRowValues(HashMap labels) {
        if (labels == null) return;
        final String[] keys = { "melee", "defense", "passive", "charging", "body", "actionTime", "kiPower", "maxKi", "running", "flying" };
        for (String key : keys) {
            final Object label = labels.get(key);
            final String display = getLabelDisplay(label);
            if (display == null) continue;
            final int colon = display.indexOf(':');
            if (colon < 0 || colon + 1 >= display.length()) continue;
            final Minecraft mc = Minecraft.func_71410_x();
            final net.minecraft.entity.player.EntityPlayer player = mc == null ? null : mc.field_71439_g;
            final boolean preserveLegendaryGreen = player != null && DataUtils.legendary(player)
                    && !isDivine(player)
                    && ("melee".equals(key) || "defense".equals(key) || "passive".equals(key)
                    || "charging".equals(key) || "kiPower".equals(key));
            final String colored = display.substring(0, colon + 1)
                    + remapStatisticsValueColors(display.substring(colon + 1), preserveLegendaryGreen);
            if (!display.equals(colored)) setLabelRaw(label, colored);
        }
    }

    /**
     * Codes are lower-cased first, so "§A" is handled like "§a": §a and §2 become §3, §4 and §c
     * become §b, other codes are kept lower-cased, and a trailing lone sign is copied.
     */
    private static String remapStatisticsValueColors(final String value,
            final boolean preserveLegendaryGreen) {
        if (value == null || value.isEmpty()) return value;
        final StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            if (c == '\u00A7' && i + 1 < value.length()) {
                final char code = Character.toLowerCase(value.charAt(++i));
                if (code == 'a' && preserveLegendaryGreen) out.append("\u00A7a");
                else if (code == 'a' || code == '2') out.append("\u00A73");
                else if (code == '4' || code == 'c') out.append("\u00A7b");
                else out.append('\u00A7').append(code);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Race, form and class get a §b name and a §3 value, release the reverse, and the other listed
     * keys a §b name with their value codes kept; labels already in that form are not rewritten.
     */
    private static void colorRemainingStatSheetLabels(Object gui, HashMap labels) {
        if (labels != null) {
            String[] keys = { "level", "tp", "race", "form", "class", "alignment", "release", "running", "flying", "upgradeAmount" };
            for (String key : keys) {
                Object label = labels.get(key);
                String display = getLabelDisplay(label);
                if (display == null) continue;
                String colored;
                if ("race".equals(key) || "form".equals(key) || "class".equals(key)) {
                    colored = colorStatLabelAndValue(display, "\u00A7b", "\u00A73");
                } else if ("release".equals(key)) {
                    colored = colorStatLabelAndValue(display, "\u00A73", "\u00A7b");
                } else if ("level".equals(key) || "tp".equals(key) || "alignment".equals(key)
                        || "running".equals(key) || "flying".equals(key) || "upgradeAmount".equals(key)) {
                    colored = colorStatLabelPrefix(display, "\u00A7b");
                } else {
                    colored = colorStatLabelPrefix(display);
                }
                if (display.equals(colored)) continue;
                setLabelRaw(label, colored);
            }
        }

        // Static labels are restyled only when their code-free, lower-cased text contains one of
        // the listed words; with a colon after the first character the name part becomes §b,
        // otherwise every code is stripped and §b is put in front.
        for (Object label : getHoverableStaticLabels(gui)) {
            String display = getLabelDisplay(label);
            if (display == null) continue;
            final String plain = display.replaceAll("\\u00A7.", "").trim().toLowerCase(Locale.ROOT);
            if (!plain.contains("attribute") && !plain.contains("stat") && !plain.contains("atributo")
                    && !plain.contains("estad\u00EDstica") && !plain.contains("estadistica")) continue;
            String colored;
            if (display.indexOf(':') > 0) colored = colorStatLabelPrefix(display, "\u00A7b");
            else colored = "\u00A7b" + display.replaceAll("\\u00A7.", "");
            if (!display.equals(colored)) setLabelRaw(label, colored);
        }
    }

    /**
     * Returns the GUI's own list, or an empty list when the GUI is null, the field is absent, its
     * value is not a List or reflection fails.
     */
    private static List getHoverableStaticLabels(Object gui) {
        if (gui == null) return Collections.emptyList();
        try {
            if (F_HOVERABLE_STATIC_LABELS == null) {
                Class<?> c = gui.getClass();
                while (c != null) {
                    try {
                        F_HOVERABLE_STATIC_LABELS = c.getDeclaredField("hoverableStaticLabels");
                        F_HOVERABLE_STATIC_LABELS.setAccessible(true);
                        break;
                    } catch (NoSuchFieldException e) {
                        c = c.getSuperclass();
                    }
                }
            }
            if (F_HOVERABLE_STATIC_LABELS == null) return Collections.emptyList();
            Object value = F_HOVERABLE_STATIC_LABELS.get(gui);
            return value instanceof List ? (List) value : Collections.emptyList();
        } catch (Throwable ignored) {
            return Collections.emptyList();
        }
    }

    /**
     * Defaults to §3 for the name part.
     */
    private static String colorStatLabelPrefix(String line) {
        return colorStatLabelPrefix(line, "\u00A73");
    }

    /**
     * Removes code pairs before the first colon and puts the given colour in front: "§eMelee§r:
     * §a5" with §b gives "§bMelee: §a5". A line without a colon, or starting with one, is returned
     * as is, and a section sign directly before the colon is kept.
     */
    private static String colorStatLabelPrefix(String line, String color) {
        if (line == null) return null;
        int colon = line.indexOf(':');
        if (colon <= 0) return line;
        StringBuilder label = new StringBuilder(colon);
        for (int i = 0; i < colon; i++) {
            char c = line.charAt(i);
            if (c == '\u00A7' && i + 1 < colon) {
                i++;
                continue;
            }
            label.append(c);
        }
        return color + label + line.substring(colon);
    }

    /**
     * Strips every code and rebuilds the line as name colour, name, colon, value colour, value:
     * "§7Race: §fHuman" becomes "§bRace:§3 Human". With no colon, or a colon first, only the value
     * colour and the stripped text remain.
     */
    private static String colorStatLabelAndValue(String line, String labelColor, String valueColor) {
        if (line == null) return null;
        int colon = line.indexOf(':');
        if (colon <= 0) return valueColor + stripColorCodes(line);
        return labelColor + stripColorCodes(line.substring(0, colon)) + ":" + valueColor + stripColorCodes(line.substring(colon + 1));
    }

    /**
     * Reads the display field declared on the label's own class and caches it; a null label, a
     * missing field or a non-String value yields null.
     */
    private static String getLabelDisplay(Object labelObj) {
        if (labelObj == null) return null;
        try {
            if (F_DISPLAY == null) {
                F_DISPLAY = labelObj.getClass().getDeclaredField("display");
                F_DISPLAY.setAccessible(true);
            }
            Object v = F_DISPLAY.get(labelObj);
            return (v instanceof String) ? (String) v : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * For each dynamic label whose lower-cased key contains level, lvl or nivel, keeps the last
     * text showing a value above 1 and puts it back when the label later shows exactly 1: "Level:
     * 45" is remembered and a later "Level: 1" is replaced by it. Other values, 0 and unreadable
     * ones included, are left alone.
     */
    private static void stabilizeProgressionLabels(final HashMap labels) {
        final Minecraft mc = Minecraft.func_71410_x();
        final net.minecraft.entity.player.EntityPlayer player = mc == null ? null : mc.field_71439_g;
        if (player == null || labels == null) return;

        final UUID playerId = player.func_110124_au();
        // A different player UUID clears the remembered texts so one player's level never appears
        // for another.
        if (!playerId.equals(progressionLabelPlayer)) {
            stableProgressionLabels.clear();
            progressionLabelPlayer = playerId;
        }

        for (Object entryObj : labels.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObj;
            final String key = String.valueOf(entry.getKey()).toLowerCase(Locale.ROOT);
            if (key.indexOf("level") < 0 && key.indexOf("lvl") < 0 && key.indexOf("nivel") < 0) continue;

            final Object label = entry.getValue();
            final String displayed = getLabelDisplay(label);
            final int value = displayedProgressionValue(displayed);
            if (value > 1) {
                stableProgressionLabels.put(key, displayed);
            } else if (value == 1) {
                final String stable = stableProgressionLabels.get(key);
                if (stable != null) setLabelRaw(label, stable);
            }
        }
    }

    /**
     * Parses the first number in the code-free text after deleting commas, dots and underscores:
     * "Lv §e1,234" gives 1234. Null text, no number or a value beyond int range gives -1.
     */
    private static int displayedProgressionValue(String displayed) {
        if (displayed == null) return -1;
        final String plain = displayed.replaceAll("\\u00A7.", "");
        final Matcher matcher = NUM.matcher(plain);
        if (!matcher.find()) return -1;
        try {
            return Integer.parseInt(matcher.group().replace(",", "").replace(".", "").replace("_", ""));
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Returns the player's max body only when positive; no player, a null or non-positive value,
     * or a failure gives zero.
     */
    private static BigInteger getMenuMaxBody() {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null) return BigInteger.ZERO;
            BigInteger maxBI = DBCAHealth.getMaxBody(mc.field_71439_g);
            if (maxBI != null && maxBI.signum() > 0) return maxBI;
        } catch (Throwable ignored) {}
        return BigInteger.ZERO;
    }

    /**
     * Same rule as getMenuMaxBody, for max stamina.
     */
    private static BigInteger getMenuMaxStamina() {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null) return BigInteger.ZERO;
            BigInteger maxSta = DBCAStamina.getMaxStamina(mc.field_71439_g);
            if (maxSta != null && maxSta.signum() > 0) return maxSta;
        } catch (Throwable ignored) {}
        return BigInteger.ZERO;
    }

    /**
     * Looks up upgradeCounter declared on the GUI's own class; any failure gives 0, which callers
     * still pass to quantityBigForMode.
     */
    private static int getUpgradeCounter(final Object gui) {
        try {
            if (F_UPGRADE_COUNTER == null) {
                F_UPGRADE_COUNTER = gui.getClass().getDeclaredField("upgradeCounter");
                F_UPGRADE_COUNTER.setAccessible(true);
            }
            return F_UPGRADE_COUNTER.getInt(gui);
        } catch (Throwable ignored) { return 0; }
    }

    /**
     * Returns the GUI's own raw HashMap of label keys to label objects; the field is found by
     * walking superclasses and cached, and a value that is not a HashMap yields null.
     */
    private static HashMap getDynamicLabels(Object gui) {
        try {
            if (F_DYNAMIC_LABELS == null) {
                Class<?> c = gui.getClass();
                while (c != null) {
                    try {
                        F_DYNAMIC_LABELS = c.getDeclaredField("dynamicLabels");
                        F_DYNAMIC_LABELS.setAccessible(true);
                        break;
                    } catch (NoSuchFieldException e) {
                        c = c.getSuperclass();
                    }
                }
            }
            if (F_DYNAMIC_LABELS == null) return null;
            Object v = F_DYNAMIC_LABELS.get(gui);
            return (v instanceof HashMap) ? (HashMap) v : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Resolves setDisplay, getDisplayFormat, display and displayFormat from the label class while
     * any of them is missing. Text goes through the label's format when one is found: format "TP:
     * %s" and value "§3100" render "TP: §3100". setDisplay is preferred over writing the field,
     * and a format String.format rejects throws and leaves the label unchanged.
     */
    private static void setLabel(Object labelObj, String value) {
        if (labelObj == null || value == null) return;
        try {
            if (M_SET_DISPLAY == null || M_GET_DISPLAY_FORMAT == null || F_DISPLAY == null || F_DISPLAY_FORMAT == null) {
                Class<?> c = labelObj.getClass();
                try { M_SET_DISPLAY = c.getMethod("setDisplay", String.class); M_SET_DISPLAY.setAccessible(true); } catch (Throwable ignored) {}
                try { M_GET_DISPLAY_FORMAT = c.getMethod("getDisplayFormat"); M_GET_DISPLAY_FORMAT.setAccessible(true); } catch (Throwable ignored) {}
                try { F_DISPLAY = c.getDeclaredField("display"); F_DISPLAY.setAccessible(true); } catch (Throwable ignored) {}
                try { F_DISPLAY_FORMAT = c.getDeclaredField("displayFormat"); F_DISPLAY_FORMAT.setAccessible(true); } catch (Throwable ignored) {}
            }
            String fmt = null;
            try {
                if (M_GET_DISPLAY_FORMAT != null) {
                    Object f = M_GET_DISPLAY_FORMAT.invoke(labelObj);
                    if (f instanceof String) fmt = (String) f;
                } else if (F_DISPLAY_FORMAT != null) {
                    Object f = F_DISPLAY_FORMAT.get(labelObj);
                    if (f instanceof String) fmt = (String) f;
                }
            } catch (Throwable ignored) {}
            String rendered = (fmt != null) ? String.format(fmt, value) : value;
            if (M_SET_DISPLAY != null) M_SET_DISPLAY.invoke(labelObj, rendered);
            else if (F_DISPLAY != null) F_DISPLAY.set(labelObj, rendered);
        } catch (Throwable ignored) {}
    }

    /**
     * Prefers a public setTooltip(String), otherwise updateTooltip(Object[]); each handle is
     * looked up again when the label class is not compatible with the cached one.
     */
    private static void setTooltip(Object labelObj, String value) {
        if (labelObj == null || value == null) return;
        try {
            final Class<?> type = labelObj.getClass();
            if (M_SET_TOOLTIP == null || !M_SET_TOOLTIP.getDeclaringClass().isAssignableFrom(type)) {
                try { M_SET_TOOLTIP = type.getMethod("setTooltip", String.class); M_SET_TOOLTIP.setAccessible(true); }
                catch (Throwable ignored) { M_SET_TOOLTIP = null; }
            }
            if (M_SET_TOOLTIP != null) { M_SET_TOOLTIP.invoke(labelObj, value); return; }

            if (M_UPDATE_TOOLTIP == null || !M_UPDATE_TOOLTIP.getDeclaringClass().isAssignableFrom(type)) {
                try { M_UPDATE_TOOLTIP = type.getMethod("updateTooltip", Object[].class); M_UPDATE_TOOLTIP.setAccessible(true); }
                catch (Throwable ignored) { M_UPDATE_TOOLTIP = null; }
            }
            // The value is wrapped twice because invoke takes its arguments as an array, so the
            // inner array arrives as the single Object[] parameter.
            if (M_UPDATE_TOOLTIP != null) M_UPDATE_TOOLTIP.invoke(labelObj, new Object[] { new Object[] { value } });
        } catch (Throwable ignored) {}
    }

    /**
     * Reads the raw tooltip string through a cached field found by walking superclasses; anything
     * other than a String yields null.
     */
    private static String getTooltip(final Object labelObj) {
        if (labelObj == null) return null;
        try {
            if (F_TOOLTIP == null) {
                Class<?> c = labelObj.getClass();
                while (c != null) {
                    try { F_TOOLTIP = c.getDeclaredField("tooltip"); F_TOOLTIP.setAccessible(true); break; }
                    catch (NoSuchFieldException e) { c = c.getSuperclass(); }
                }
            }
            if (F_TOOLTIP == null) return null;
            final Object v = F_TOOLTIP.get(labelObj);
            return v instanceof String ? (String) v : null;
        } catch (Throwable ignored) { return null; }
    }

    /**
     * Writes the display field directly, skipping the display format setLabel applies, so callers
     * pass finished text; the field is searched through superclasses on every call, not cached.
     */
    private static void setLabelRaw(Object labelObj, String value) {
        if (labelObj == null || value == null) return;
        try {
            Field display = null;
            Class<?> c = labelObj.getClass();
            while (c != null) {
                try { display = c.getDeclaredField("display"); display.setAccessible(true); break; }
                catch (NoSuchFieldException e) { c = c.getSuperclass(); }
            }
            if (display != null) display.set(labelObj, value);
        } catch (Throwable ignored) {}
    }

    /**
     * Sources in order: the client attribute state snapshot for this player's UUID and
     * func_145782_y value, copied with clone; then DBCAClientData.attrBI, returned as the shared
     * array itself, when any entry is positive; then base attributes from NBTPersistenceBig when
     * any entry is positive. Null means no source had positive data.
     */
    private static BigInteger[] getBigAttributes() {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null) return null;

            // Prefer the client attribute state snapshot for this player.
            final DBCAClientAttributeState.Snapshot snapshot =
                    DBCAClientAttributeState.get(mc.field_71439_g.func_110124_au(), mc.field_71439_g.func_145782_y());
            if (snapshot != null && snapshot.attributes != null && snapshot.attributes.length >= DBCAAttribute.COUNT) {
                return snapshot.attributes.clone();
            }

            if (DBCAClientData.attrBI != null && DBCAClientData.attrBI.length >= DBCAAttribute.COUNT) {
                boolean anyNonZero = false;
                for (BigInteger v : DBCAClientData.attrBI) {
                    if (v != null && v.signum() > 0) { anyNonZero = true; break; }
                }
                if (anyNonZero) return DBCAClientData.attrBI;
            }
            // Fallback: base attributes loaded through NBTPersistenceBig
            BigInteger[] fromNbt = NBTPersistenceBig.loadBaseAttributesBI(mc.field_71439_g);
            if (fromNbt != null) {
                boolean anyNonZero = false;
                for (BigInteger v : fromNbt) {
                    if (v != null && v.signum() > 0) { anyNonZero = true; break; }
                }
                if (anyNonZero) return fromNbt;
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Copies the synced attributes into JRMCoreH.PlyrAttrbts as legacy ints. */
    public static void refreshNativeAttributeMirror() {
        // Skips the write when no attribute is positive, leaving the previous mirror values;
        // otherwise each of the first DBCAAttribute.COUNT entries becomes the clamped value
        // converted by toLegacyInt.
        BigInteger[] synced = getBigAttributes();
        if (synced == null || synced.length < DBCAAttribute.COUNT || !hasPositive(synced)) return;
        try {
            final int[] mirror = JRMCoreH.PlyrAttrbts;
            if (mirror == null || mirror.length < DBCAAttribute.COUNT) return;
            for (int i = 0; i < DBCAAttribute.COUNT; i++) mirror[i] = DBCAAttributes.toLegacyInt(safeAttr(synced, i));
        } catch (Throwable ignored) {}
    }

    /**
     * Only the first DBCAAttribute.COUNT entries count; a null or shorter array gives false.
     */
    private static boolean hasPositive(BigInteger[] attrs) {
        if (attrs == null || attrs.length < DBCAAttribute.COUNT) return false;
        for (int i = 0; i < DBCAAttribute.COUNT; i++) if (attrs[i] != null && attrs[i].signum() > 0) return true;
        return false;
    }

    /**
     * A null array, an out-of-range index or a null entry gives zero, and negatives are clamped to
     * zero.
     */
    private static BigInteger safeAttr(BigInteger[] attrs, int idx) {
        if (attrs == null || idx < 0 || idx >= attrs.length || attrs[idx] == null) return BigInteger.ZERO;
        return attrs[idx].max(BigInteger.ZERO);
    }

    /**
     * Reads the class multiplier for the attribute id; no player, an out-of-range id, a
     * non-positive entry or a failure gives 1.0.
     */
    private static float getAttrMulti(int attrId) {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null) return 1.0F;

            int classId = ClassStatProfile.readClassId(mc.field_71439_g);
            double[] m = ClassStatProfile.getAllMultipliers(classId);
            if (m != null && attrId >= 0 && attrId < m.length && m[attrId] > 0.0) return (float) m[attrId];
        } catch (Throwable ignored) {}
        return 1.0F;
    }

    /**
     * Always returns DBCAAttribute.COUNT ints, zero-filled for null or short input and saturating
     * large values: 5,000,000,000 becomes 2,147,483,647 and negatives become 0.
     */
    private static int[] toLegacyAttrs(BigInteger[] attrs) {
        int[] out = new int[DBCAAttribute.COUNT];
        if (attrs == null) return out;
        for (int i = 0; i < DBCAAttribute.COUNT && i < attrs.length; i++) {
            BigInteger v = attrs[i] == null ? BigInteger.ZERO : attrs[i].max(BigInteger.ZERO);
            long longVal = v.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0 ? Long.MAX_VALUE : v.longValue();
            out[i] = longVal > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) longVal;
        }
        return out;
    }

    /**
     * Negatives become zero; the cap is Long.MAX_VALUE.
     */
    private static BigInteger clamp(long v) {
        BigInteger bi = BigInteger.valueOf(Math.max(0L, v));
        return bi.min(attrLimit());
    }

    /**
     * Fixed-point scaling with six decimals that truncates: base 1,000 with multiplier 1.5 and
     * factor 2 gives round(3.0 × 1,000,000) = 3,000,000, and 1,000 × 3,000,000 / 1,000,000 =
     * 3,000. Non-positive input or result gives zero, and the result is capped at Long.MAX_VALUE.
     */
    private static BigInteger stat(BigInteger base, float attrMulti, double statFactor) {
        if (base == null || base.signum() <= 0) return BigInteger.ZERO;
        long SCALE = 1000000L;
        BigInteger factor = BigInteger.valueOf(Math.round((double) attrMulti * statFactor * SCALE));
        BigInteger out = base.multiply(factor).divide(BigInteger.valueOf(SCALE));
        if (out.signum() <= 0) return BigInteger.ZERO;
        return out.min(attrLimit());
    }

    /**
     * Scales by baseStat × formMul / baseAttr with the same six-decimal fixed point, treating
     * non-positive baseAttr and formMul as 1: attribute 500 with baseAttr 100, baseStat 50 and
     * formMul 2 gives factor 1.0 and result 500.
     */
    private static BigInteger fromBase(BigInteger attrValue, double baseAttr, double baseStat, float formMul) {
        if (attrValue == null || attrValue.signum() <= 0) return BigInteger.ZERO;
        if (baseAttr <= 0.0) baseAttr = 1.0;
        if (formMul <= 0.0F) formMul = 1.0F;
        long SCALE = 1000000L;
        double combined = (baseStat * (double) formMul) / baseAttr;
        BigInteger factor = BigInteger.valueOf(Math.round(combined * (double) SCALE));
        BigInteger out = attrValue.multiply(factor).divide(BigInteger.valueOf(SCALE));
        if (out.signum() <= 0) return BigInteger.ZERO;
        return out.min(attrLimit());
    }

    /**
     * Non-positive input shows as "1.00"; 1.5 gives "1.50", with a dot under Locale.ROOT whatever
     * the user locale.
     */
    private static String formatMul(float v) {
        if (v <= 0.0F) v = 1.0F;
        return String.format(Locale.ROOT, "%.2f", Double.valueOf(v));
    }

    /**
     * Six-decimal fixed point that drops the fraction: base 1,001 with coefficient 0.25 gives
     * factor 250,000 and 1,001 × 250,000 / 1,000,000 = 250.
     */
    private static BigInteger statWithCoef(BigInteger base, double coef) {
        if (base == null || base.signum() <= 0) return BigInteger.ZERO;
        long SCALE = 1000000L;
        BigInteger factor = BigInteger.valueOf(Math.round(coef * SCALE));
        BigInteger out = base.multiply(factor).divide(BigInteger.valueOf(SCALE));
        if (out.signum() <= 0) return BigInteger.ZERO;
        return out.min(attrLimit());
    }

    /**
     * Ratio of the number shown in the label to base, with a non-positive base treated as 1: shown
     * 300 over base 100 gives 3.0; no positive readable number returns the fallback.
     */
    private static double displayedCoef(Object labelObj, long base, double fallback) {
        if (base <= 0L) base = 1L;
        long shown = extractShownValue(labelObj);
        if (shown > 0L) return (double) shown / (double) base;
        return fallback;
    }

    /**
     * Parses the first number in the code-free display text after deleting separators, so "§e1,234
     * TP" gives 1234 and "1.5K" gives 15. A null label or text, no number, or a value beyond long
     * range gives -1.
     */
    private static long extractShownValue(Object labelObj) {
        if (labelObj == null) return -1L;
        try {
            if (F_DISPLAY == null) {
                F_DISPLAY = labelObj.getClass().getDeclaredField("display");
                F_DISPLAY.setAccessible(true);
            }
            Object v = F_DISPLAY.get(labelObj);
            if (!(v instanceof String)) return -1L;
            String s = stripColorCodes((String) v);
            Matcher m = NUM.matcher(s);
            if (!m.find()) return -1L;
            String raw = m.group().replace(",", "").replace(".", "").replace("_", "");
            if (raw.isEmpty()) return -1L;
            return Long.parseLong(raw);
        } catch (Throwable ignored) {
            return -1L;
        }
    }

    /**
     * Null or empty gives an empty string; each section sign is dropped with the character after
     * it, and a trailing lone sign is kept.
     */
    private static String stripColorCodes(String s) {
        if (s == null || s.isEmpty()) return "";
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\u00A7' && i + 1 < s.length()) { i++; continue; }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * Scales the displayed number by longAttr / intAttr with nine decimals: longAttr
     * 5,000,000,000, intAttr 2,147,483,647 and shown 1,000 give ratio 2,328,306,437 and result
     * 2,328. A non-positive intAttr or no positive shown number uses statWithCoef with
     * fallbackCoef.
     */
    private static BigInteger scaleFromDisplayed(Object labelObj, BigInteger longAttr, long intAttr, double fallbackCoef) {
        if (longAttr == null) return BigInteger.ZERO;
        if (intAttr <= 0L) return statWithCoef(longAttr, fallbackCoef);

        long shown = extractShownValue(labelObj);
        if (shown <= 0L) return statWithCoef(longAttr, fallbackCoef);

        long SCALE = 1000000000L;
        BigInteger ratio = longAttr.multiply(BigInteger.valueOf(SCALE)).divide(BigInteger.valueOf(intAttr));
        BigInteger out = BigInteger.valueOf(shown).multiply(ratio).divide(BigInteger.valueOf(SCALE));
        if (out.signum() <= 0) return BigInteger.ZERO;
        return out.min(attrLimit());
    }

    /**
     * The cap used by the scaling helpers, so every result fits in a long.
     */
    private static BigInteger attrLimit() {
        return BigInteger.valueOf(Long.MAX_VALUE);
    }

    // =========================================================================
    // CALCULATED STATS TAB
    // =========================================================================

    private static void applyCalculatedStatsLabels(HashMap labels) {
        // Fills the calculated-stats labels: class name, Ki release percent, the six base
        // attributes coloured by size tier, and class multipliers. mult_str, mult_dex, mult_wil
        // and mult_spi show the class multiplier when it is not exactly 1.0, while mult_con and
        // mult_mnd always show x1. A null multiplier array throws at its first use, leaving the
        // multiplier labels unset.
        if (labels == null) return;
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null) return;

            int classId = ClassStatProfile.readClassId(mc.field_71439_g);
            double[] classMults = ClassStatProfile.getAllMultipliers(classId);
            int releasePct = NBTPersistenceBig.loadReleasePercent(mc.field_71439_g);

            // Each read calls getBigAttributes again, so all six come from whichever source it
            // picks at that moment.
            BigInteger calcStr = positiveOrZero(safeAttr(getBigAttributes(), 0));
            BigInteger calcDex = positiveOrZero(safeAttr(getBigAttributes(), 1));
            BigInteger calcCon = positiveOrZero(safeAttr(getBigAttributes(), 2));
            BigInteger calcWil = positiveOrZero(safeAttr(getBigAttributes(), 3));
            BigInteger calcMnd = positiveOrZero(safeAttr(getBigAttributes(), 4));
            BigInteger calcSpi = positiveOrZero(safeAttr(getBigAttributes(), 5));

            // Class id 0 is coloured §c, 1 §e and every other id §b; the same colour marks
            // non-default multipliers.
            String classColor = (classId == 0) ? "\u00A7c" : (classId == 1 ? "\u00A7e" : "\u00A7b");
            setLabel(labels.get("calc_class_label"), classColor + ClassStatProfile.className(classId));
            setLabel(labels.get("calc_ki_label"), colorForRelease(releasePct) + "Ki: " + releasePct + "%");

            setLabel(labels.get("calc_str"), colorForTier(calcStr) + DBCANumberFormat.formatAttribute(calcStr));
            setLabel(labels.get("calc_dex"), colorForTier(calcDex) + DBCANumberFormat.formatAttribute(calcDex));
            setLabel(labels.get("calc_con"), colorForTier(calcCon) + DBCANumberFormat.formatAttribute(calcCon));
            setLabel(labels.get("calc_wil"), colorForTier(calcWil) + DBCANumberFormat.formatAttribute(calcWil));
            setLabel(labels.get("calc_mnd"), colorForTier(calcMnd) + DBCANumberFormat.formatAttribute(calcMnd));
            setLabel(labels.get("calc_spi"), colorForTier(calcSpi) + DBCANumberFormat.formatAttribute(calcSpi));

            setLabel(labels.get("mult_str"), classMults[0] != 1.0 ? classColor + "x" + fmtMultiplier(classMults[0]) : "\u00A77x1");
            setLabel(labels.get("mult_dex"), classMults[1] != 1.0 ? classColor + "x" + fmtMultiplier(classMults[1]) : "\u00A77x1");
            setLabel(labels.get("mult_con"), "\u00A77x1");
            setLabel(labels.get("mult_wil"), classMults[3] != 1.0 ? classColor + "x" + fmtMultiplier(classMults[3]) : "\u00A77x1");
            setLabel(labels.get("mult_mnd"), "\u00A77x1");
            setLabel(labels.get("mult_spi"), classMults[5] != 1.0 ? classColor + "x" + fmtMultiplier(classMults[5]) : "\u00A77x1");
        } catch (Throwable ignored) {}
    }

    private static BigInteger positiveOrZero(BigInteger v) { return (v != null && v.signum() > 0) ? v : BigInteger.ZERO; }

    /**
     * Whole numbers print without decimals; others use two decimals with trailing zeros and a bare
     * dot trimmed: 1.5 gives "1.50" then "1.5", and 1.999 gives "2.00", then "2.", then "2".
     */
    private static String fmtMultiplier(double v) {
        if (v == Math.floor(v)) return String.valueOf((int) v);
        return String.format(Locale.ROOT, "%.2f", v).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /**
     * Flags 0 to 3 map to 0, 50, 100 and 150; other values are scaled by 50 and clamped into 0 to
     * 150, so 5 gives 150 and -1 gives 0.
     */
    private static int releaseToPercent(int flag) {
        switch (flag) { case 0: return 0; case 1: return 50; case 2: return 100; case 3: return 150; default: return Math.min(Math.max(0, flag * 50), 150); }
    }

    /**
     * 150 and above gives §6, 100 to 149 §b, 1 to 99 §e, and zero or less §7.
     */
    private static String colorForRelease(int releasePct) {
        if (releasePct >= 150) return "\u00A76"; if (releasePct >= 100) return "\u00A7b"; if (releasePct > 0) return "\u00A7e"; return "\u00A77";
    }

    /**
     * Thresholds at 10^12, 10^9, 10^6 and 10^4 pick §6, §c, §e and §a; smaller positive values get
     * §f and null or non-positive ones §7, so 2,500,000 gives §e.
     */
    private static String colorForTier(BigInteger value) {
        if (value == null || value.signum() <= 0) return "\u00A77";
        if (value.compareTo(new BigInteger("1000000000000")) >= 0) return "\u00A76";
        if (value.compareTo(new BigInteger("1000000000")) >= 0) return "\u00A7c";
        if (value.compareTo(new BigInteger("1000000")) >= 0) return "\u00A7e";
        if (value.compareTo(new BigInteger("10000")) >= 0) return "\u00A7a";
        return "\u00A7f";
    }
}
