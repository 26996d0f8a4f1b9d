/*
 * Hooks JRMCoreGuiScreen in two places so that big DBCA values reach the stat panel. The first
 * hook rewrites every string drawn through the font renderer in drawDetails. It does this with the
 * static DBCADisplayBridge state: the attrBig array and the statQueue head. The second hook reads
 * the title of the first detailList row and maps it to a stat key. It passes that key, the tooltip
 * and the local player to StatSheetGuiTransformBridge. Both hooks return their input unchanged
 * when data is missing or a lookup fails.
 */
package com.zendarel.dbcadditions.mixin.late.gui;

import RalveNor.JRMCore.JRMCoreGuiScreen;
import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.core.StatSheetGuiTransformBridge;
import com.zendarel.dbcadditions.stats.DBCADisplayBridge;
import com.zendarel.dbcadditions.utils.BigGuiNumber;

import java.math.BigInteger;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Rewrites the stat panel rows drawn through {@code func_78276_b} so values beyond the int range show in full,
 * and keeps the maximum release tooltip value in line with the DBCA value.
 */
@Mixin(value = JRMCoreGuiScreen.class, remap = false)
public abstract class MixinJRMCoreGuiScreen_AttributePanelBig {

    /**
     * Shadowed detail rows of the screen; dbca$currentStatKey reads only the first row and expects
     * an Object[] whose element 0 is the panel title.
     */
    @Shadow
    protected static List detailList;

    /**
     * Upper bound of the native int display; the queue and fallback passes only push values
     * strictly above it into the text.
     */
    private static final BigInteger INT_MAX = BigInteger.valueOf(Integer.MAX_VALUE);

    /** Same order as {@link DBCADisplayBridge#attrBig}. */
    private static final String[] LABELS = new String[]{ "STR:", "DEX:", "CON:", "WIL:", "MND:", "SPI:" };

    @ModifyArg(
            method = "drawDetails(Ljava/lang/String;Ljava/lang/String;IIIILnet/minecraft/client/gui/FontRenderer;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/FontRenderer;func_78276_b(Ljava/lang/String;III)I"),
            index = 0,
            require = -1
    )
    private static String dbca$modifyString(String text) {
        // Three passes run in order: labelled attribute rows, then one queued stat value for rows
        // without a label, then a fallback that tries each attrBig value above INT_MAX and stops
        // at the first one that changes the text.
        String out = text;
        for (int i = 0; i < LABELS.length; i++) {
            out = BigGuiNumber.replaceAfterLabel(out, LABELS[i], DBCADisplayBridge.attrBig[i]);
        }
        // The label check uses the original text, so a row that carried a label is kept out of the
        // queue pass even after the first pass rewrote it.
        if (!dbca$isAttributeLine(text)) {
            BigInteger b = DBCADisplayBridge.statQueue.peek();
            if (b != null && b.compareTo(INT_MAX) > 0) {
                // A replacement is detected by reference, so only a different String instance
                // returned by the helper counts as a match.
                String repl = BigGuiNumber.replaceTrailingIfMatches(out, b);
                if (repl != out) {
                    out = repl;
                    // The head is removed only after it has been applied, so queued values are
                    // used in drawing order, and a value that matches no row stays at the head for
                    // later calls.
                    DBCADisplayBridge.statQueue.poll();
                }
            }
        }
        for (int i = 0; i < DBCADisplayBridge.attrBig.length; i++) {
            BigInteger bv = DBCADisplayBridge.attrBig[i];
            if (bv == null) {
                continue;
            }
            if (bv.compareTo(INT_MAX) <= 0) {
                continue;
            }
            String repl = BigGuiNumber.replaceTrailingIfMatches(out, bv);
            if (repl != out) {
                out = repl;
                break;
            }
        }
        return out;
    }

    private static boolean dbca$isAttributeLine(String text) {
        if (text == null) {
            return false;
        }
        for (String label : LABELS) {
            if (text.contains(label)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the maximum release value in the stat tooltip for the stat shown in the current details panel.
     */
    @ModifyArg(
            method = "drawDetails(IILnet/minecraft/client/gui/FontRenderer;)V",
            at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;txt(Ljava/lang/String;Ljava/lang/String;IZIII)I"),
            index = 1,
            require = 0
    )
    private String dbca$syncNativeMaximumRelease(String tooltip) {
        // The tooltip is returned unchanged when there is no client or no local player, because
        // the bridge call needs that player.
        if (tooltip == null || Minecraft.func_71410_x() == null || Minecraft.func_71410_x().field_71439_g == null) {
            return tooltip;
        }
        try {
            String key = dbca$currentStatKey();
            if (key == null) {
                return tooltip;
            }
            EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
            return StatSheetGuiTransformBridge.replaceMaximumReleaseTooltipValue(tooltip, player, key);
        } catch (Throwable ignored) {
            return tooltip;
        }
    }

    /**
     * Passive and Charging are tried first, in both translated and English form. After that, each
     * name in JRMCoreH.attrStat for the current power type is tried, and the first matching index
     * wins. Null is returned when the list, the row or the title is missing, or when nothing
     * matches.
     */
    private static String dbca$currentStatKey() {
        if (detailList == null || detailList.isEmpty()) {
            return null;
        }
        Object first = detailList.get(0);
        if (!(first instanceof Object[])) {
            return null;
        }
        Object[] row = (Object[]) first;
        if (row.length == 0 || !(row[0] instanceof String)) {
            return null;
        }

        String title = dbca$stripColors((String) row[0]).trim();
        if (title.isEmpty()) {
            return null;
        }

        // Any failure while reading JRMCoreH state, such as a power type that indexes outside
        // attrStat, yields null, and the tooltip is left as drawn.
        try {
            if (dbca$startsWithLabel(title, JRMCoreH.trl("jrmc", "Passive"))
                    || dbca$startsWithLabel(title, "Passive")) {
                return "passive";
            }
            if (dbca$startsWithLabel(title, JRMCoreH.trl("jrmc", "Charging"))
                    || dbca$startsWithLabel(title, "Charging")) {
                return "charging";
            }

            int pwrTyp = JRMCoreH.Pwrtyp;
            String[] attrStat = JRMCoreH.attrStat[pwrTyp];
            for (int i = 0; i < attrStat.length; i++) {
                if (dbca$startsWithLabel(title, JRMCoreH.trl("jrmc", attrStat[i]))) {
                    return dbca$statTooltipKeyForIndex(i);
                }
            }
        } catch (Throwable ignored) {
            return null;
        }
        return null;
    }

    /**
     * Indexes above 5 have no tooltip key and give null, which leaves the tooltip unchanged.
     */
    private static String dbca$statTooltipKeyForIndex(int statIndex) {
        switch (statIndex) {
            case 0:
                return "melee";
            case 1:
                return "defense";
            case 2:
                return "body";
            case 3:
                return "actionTime";
            case 4:
                return "kiPower";
            case 5:
                return "maxKi";
            default:
                return null;
        }
    }

    /**
     * Case-insensitive prefix test using Locale.ROOT; the label is stripped of colour codes first,
     * and a label that is empty after stripping never matches, so a title Passive: 12 matches the
     * label §aPassive.
     */
    private static boolean dbca$startsWithLabel(String title, String label) {
        if (title == null || label == null || label.isEmpty()) {
            return false;
        }
        String visibleLabel = dbca$stripColors(label).trim();
        return !visibleLabel.isEmpty()
                && title.toLowerCase(Locale.ROOT).startsWith(visibleLabel.toLowerCase(Locale.ROOT));
    }

    /**
     * Drops each section sign together with the character after it, so §cSTR becomes STR; a
     * section sign at the very end is kept because nothing follows it.
     */
    private static String dbca$stripColors(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00A7' && i + 1 < text.length()) {
                i++;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
