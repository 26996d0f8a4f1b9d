/*
 * Replaces JRMCore's long-based number text in its screen draw method with BigInteger values
 * computed by DBCA, so training points, Mind and technique damage and cost show their full values.
 * The Redirect hooks replace chosen numSep and techNCHS calls, which they find by ordinal inside
 * slices bounded by reads of the curTP and techNCCostP fields. The ModifyArg hooks rewrite the
 * string passed to FontRenderer just before it is drawn. The listed-technique cost redirect stores
 * its result in dbca$lastListedTechnique, and the damage hook drawn after it reads that result, so
 * the two depend on that call order within one draw pass. Most hooks return JRMCore's own text
 * when there is no client player, the calculation throws, or the result is not positive.
 */
package com.zendarel.dbcadditions.mixin.late.gui;

import RalveNor.JRMCore.JRMCoreGuiScreen;
import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.attributes.DBCAMindPool;
import com.zendarel.dbcadditions.combat.DBCAKiTechnique;
import com.zendarel.dbcadditions.utils.DBCANumberFormat;
import com.zendarel.dbcadditions.utils.DBCATp;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.Slice;

/**
 * JRMCore formats technique values and training points through
 * numSep(long). These values are instead computed as BigInteger and
 * formatted here, switching to a compact format for large numbers.
 */
@Mixin(value = JRMCoreGuiScreen.class, remap = false)
public abstract class MixinJRMCoreGuiScreenBigTechniqueValues {

    /**
     * Magnitudes at or above this switch to DBCANumberFormat's compact form; smaller ones keep
     * JRMCore's digit grouping.
     */
    private static final BigInteger COMPACT_THRESHOLD = new BigInteger("500000000");

    /**
     * techCrt, name and owner hold the Attack Creator's current fields read by dbca$editorDraft,
     * and guiID selects the screen, with 13 checked for the Attack Creator.
     */
    @Shadow public static int[] techCrt;
    @Shadow public static String name;
    @Shadow public static String owner;
    @Shadow public int guiID;

    /**
     * Set on every call of the first techNCHS redirect, even to null, so a failed calculation
     * cannot leave an earlier technique's damage in place.
     */
    @Unique private DBCAKiTechnique.Values dbca$lastListedTechnique;

    /**
     * Targets used for injection points and slices; DRAW_STRING is FontRenderer's draw call taking
     * text, x, y and colour.
     */
    private static final String CUR_TP =
            "LRalveNor/JRMCore/JRMCoreH;curTP:I";
    private static final String TECH_COST =
            "LRalveNor/JRMCore/JRMCoreH;techNCCostP:[I";
    private static final String NUM_SEP =
            "LRalveNor/JRMCore/JRMCoreH;numSep(J)Ljava/lang/String;";
    private static final String DRAW_STRING =
            "Lnet/minecraft/client/gui/FontRenderer;func_78276_b(Ljava/lang/String;III)I";
    private static final String TECH_NCHS =
            "LRalveNor/JRMCore/JRMCoreH;techNCHS([Ljava/lang/String;)Ljava/lang/String;";

    // ── Skill-menu training points ──────────────────────────────────────
    @Redirect(
            method = "func_73863_a(IIF)V",
            at = @At(target = NUM_SEP, value = "INVOKE", ordinal = 0),
            slice = @Slice(
                    from = @At(target = CUR_TP, value = "FIELD", ordinal = 3),
                    to   = @At(target = CUR_TP, value = "FIELD", ordinal = 4)),
            require = 1
    )
    private String dbca$formatSkillMenuTrainingPoints(long legacyValue) {
        // Targets the first numSep call between the fourth and fifth reads of curTP; the legacy
        // long is only shown when there is no player or the BigInteger lookup throws.
        EntityPlayer player = dbca$clientPlayer();
        if (player == null) return JRMCoreH.numSep(legacyValue);
        try {
            return dbca$formatGuiNumber(DBCAAttributes.getTrainingPoints(player));
        } catch (Throwable ignored) {
            return JRMCoreH.numSep(legacyValue);
        }
    }

    // ── Skill-menu available Mind ───────────────────────────────────────
    @Redirect(
            method = "func_73863_a(IIF)V",
            at = @At(target = NUM_SEP, value = "INVOKE", ordinal = 1),
            slice = @Slice(
                    from = @At(target = CUR_TP, value = "FIELD", ordinal = 3),
                    to   = @At(target = CUR_TP, value = "FIELD", ordinal = 4)),
            require = 1
    )
    private String dbca$formatAvailableMind(long mind) {
        // Second numSep in the same slice; unlike the training-point hook, the fallback still goes
        // through dbca$formatGuiNumber, so a large legacy value is also compacted.
        EntityPlayer player = dbca$clientPlayer();
        if (player == null) return dbca$formatGuiNumber(BigInteger.valueOf(mind));
        try {
            return dbca$formatGuiNumber(DBCAMindPool.getAvailableMind(player));
        } catch (Throwable ignored) {
            return dbca$formatGuiNumber(BigInteger.valueOf(mind));
        }
    }

    // ── Attack Creator current training points ──────────────────────────
    @Redirect(
            method = "func_73863_a(IIF)V",
            at = @At(target = NUM_SEP, value = "INVOKE", ordinal = 0),
            slice = @Slice(
                    from = @At(target = TECH_COST, value = "FIELD", ordinal = 2),
                    to   = @At(target = CUR_TP, value = "FIELD", ordinal = 7)),
            require = 1
    )
    private String dbca$formatEditorCurrentTp(long legacyValue) {
        // Slice runs from the third techNCCostP read to the eighth curTP read; the first numSep
        // there is the editor's current training points.
        EntityPlayer player = dbca$clientPlayer();
        if (player == null) return JRMCoreH.numSep(legacyValue);
        try {
            return dbca$formatGuiNumber(DBCAAttributes.getTrainingPoints(player));
        } catch (Throwable ignored) {
            return JRMCoreH.numSep(legacyValue);
        }
    }

    @Redirect(
            method = "func_73863_a(IIF)V",
            at = @At(target = NUM_SEP, value = "INVOKE", ordinal = 1),
            slice = @Slice(
                    from = @At(target = TECH_COST, value = "FIELD", ordinal = 2),
                    to   = @At(target = CUR_TP, value = "FIELD", ordinal = 7)),
            require = 1
    )
    private String dbca$formatEditorCost(long cost) {
        // The cost is only available as a long, so it is just reformatted: 1234 goes through
        // numSep and 600000000 is compacted.
        return dbca$formatGuiNumber(BigInteger.valueOf(cost));
    }

    // Remembers the listed technique's values so its damage line can be rewritten next.
    @Redirect(
            method = "func_73863_a(IIF)V",
            at = @At(target = TECH_NCHS, value = "INVOKE", ordinal = 0),
            require = 1
    )
    private String dbca$formatListedTechniqueCost(String[] rawTechnique) {
        // Null when there is no player or the technique cannot be converted or calculated.
        DBCAKiTechnique.Values exact = dbca$calculate(rawTechnique);
        dbca$lastListedTechnique = exact;
        // A zero or negative cost keeps JRMCore's own techNCHS text.
        if (exact != null && exact.cost.signum() > 0) return dbca$formatGuiNumber(exact.cost);
        return JRMCoreH.techNCHS(rawTechnique);
    }

    // Rewrites only the value of the listed technique's damage line; the label is left intact.
    @ModifyArg(
            method = "func_73863_a(IIF)V",
            at = @At(target = DRAW_STRING, value = "INVOKE", ordinal = 1),
            slice = @Slice(
                    from = @At(target = TECH_NCHS, value = "INVOKE", ordinal = 0)),
            index = 0,
            require = 1
    )
    private String dbca$formatListedTechniqueDamage(String text) {
        // Hooks the second draw call after the first techNCHS call, and only text containing
        // "damage:" in any case is changed.
        if (dbca$isDamageLine(text)
                && dbca$lastListedTechnique != null
                && dbca$lastListedTechnique.damage.signum() > 0) {
            return dbca$replaceValueAfterColon(text, dbca$lastListedTechnique.damage);
        }
        return text;
    }

    // Attack Creator (GUI 13): damage, energy cost and TP current/cost lines.
    @ModifyArg(
            method = "func_73863_a(IIF)V",
            at = @At(target = DRAW_STRING, value = "INVOKE"),
            index = 0,
            require = 1
    )
    private String dbca$formatAttackCreatorBigIntegerValues(String text) {
        // This hook has no ordinal and so sees every drawn string in the method; anything outside
        // GUI 13, or any line not matched below, passes through unchanged.
        if (text == null || guiID != 13) return text;
        DBCAKiTechnique.Values exact = null;
        if (dbca$isDamageLine(text)) {
            // The draft is rebuilt from techCrt for each matching line, so the shown damage
            // follows the editor's current fields.
            exact = dbca$calculateEditorDraft();
            return exact == null || exact.damage.signum() <= 0
                    ? text
                    : dbca$replaceValueAfterColon(text, exact.damage);
        }
        if (dbca$isEnergyCostLine(text)) {
            exact = dbca$calculateEditorDraft();
            return exact == null || exact.cost.signum() <= 0
                    ? text
                    : dbca$replaceValueAfterColon(text, exact.cost);
        }
        // The TP line is matched case-insensitively; it carries two numbers split by a slash.
        if (!text.toLowerCase(Locale.ROOT).contains("tp current/cost:")) return text;
        EntityPlayer player = dbca$clientPlayer();
        BigInteger tp = player == null ? null : DBCATp.getBig(player);
        BigInteger cost = DBCAKiTechnique.trainingPointCost(dbca$editorDraft(), false);
        // No player, or a negative cost from trainingPointCost, leaves the line as drawn.
        if (tp == null || cost.signum() < 0) return text;
        return dbca$replaceCurrentAndCost(text, tp, cost);
    }

    // Editor technique cost.
    @Redirect(
            method = "func_73863_a(IIF)V",
            at = @At(target = TECH_NCHS, value = "INVOKE", ordinal = 1),
            require = 1
    )
    private String dbca$formatEditorTechniqueCost(String[] rawTechnique) {
        // Same as the listed-technique redirect, but the result is not stored because no damage
        // hook reads it.
        DBCAKiTechnique.Values exact = dbca$calculate(rawTechnique);
        if (exact != null && exact.cost.signum() > 0) return dbca$formatGuiNumber(exact.cost);
        return JRMCoreH.techNCHS(rawTechnique);
    }

    @Unique
    private static EntityPlayer dbca$clientPlayer() {
        // Null when Minecraft has no instance or no client player, which every caller treats as a
        // reason to fall back.
        Minecraft minecraft = Minecraft.func_71410_x();
        return minecraft == null ? null : minecraft.field_71439_g;
    }

    @Unique
    private static String dbca$formatGuiNumber(BigInteger value) {
        // A null value is shown as "0".
        if (value == null) return "0";
        // The absolute value is compared, so -600000000 is compacted like 600000000, while
        // 499999999 fits in a long (bitLength under 63) and goes through numSep.
        return value.abs().compareTo(COMPACT_THRESHOLD) >= 0
                ? DBCANumberFormat.formatCompact(value)
                : (value.bitLength() < 63 ? JRMCoreH.numSep(value.longValue()) : DBCANumberFormat.formatCompact(value));
    }

    @Unique
    private DBCAKiTechnique.Values dbca$calculate(String[] raw) {
        EntityPlayer player = dbca$clientPlayer();
        if (player == null || raw == null) return null;
        try {
            // Arrays with more than 19 entries are taken as already converted; shorter ones go
            // through tech_conv, which is given a copy rather than the caller's array.
            String[] technique = raw.length > 19 ? Arrays.copyOf(raw, raw.length)
                    : JRMCoreH.tech_conv(Arrays.copyOf(raw, raw.length));
            // A conversion result of 19 entries or fewer is rejected, and any throwable in the
            // block also returns null so callers use JRMCore's text.
            if (technique == null || technique.length <= 19) return null;
            return DBCAKiTechnique.calculate(player, technique, 50, 100);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Unique
    private DBCAKiTechnique.Values dbca$calculateEditorDraft() {
        String[] raw = dbca$editorDraft();
        return raw == null ? null : dbca$calculate(raw);
    }

    /**
     * Builds a raw technique array from the Attack Creator's current fields:
     * index 0 is the name, 2 the owner, the rest come from techCrt.
     */
    @Unique
    private String[] dbca$editorDraft() {
        // Needs at least 15 ints in techCrt; the draft always has exactly 15 entries.
        if (techCrt == null || techCrt.length < 15) return null;
        String[] raw = new String[15];
        raw[0] = name == null ? "" : name;
        // Slots 0 and 2 come from the name and owner strings, so techCrt[0] and techCrt[2] are
        // never read.
        raw[1] = Integer.toString(techCrt[1]);
        raw[2] = owner == null ? "" : owner;
        for (int index = 3; index < raw.length; index++) raw[index] = Integer.toString(techCrt[index]);
        return raw;
    }

    @Unique private static boolean dbca$isDamageLine(String text) {
        return text != null && text.toLowerCase(Locale.ROOT).contains("damage:");
    }

    @Unique private static boolean dbca$isEnergyCostLine(String text) {
        return text != null && text.toLowerCase(Locale.ROOT).contains("energy cost:");
    }

    @Unique
    private static String dbca$replaceCurrentAndCost(String text, BigInteger current, BigInteger cost) {
        // Example: "TP current/cost: §a1,234/§c56" keeps "TP current/cost: §a", puts in the
        // current value up to the slash, keeps "/§c", then replaces "56" with the cost.
        int colon = text.indexOf(':');
        int slash = colon < 0 ? -1 : text.indexOf('/', colon + 1);
        if (slash < 0) return text;
        int currentStart = colon + 1;
        while (currentStart < slash) {
            char c = text.charAt(currentStart);
            if (Character.isWhitespace(c)) {
                currentStart++;
            } else if (c == '§' && currentStart + 1 < slash) {
                currentStart += 2;
            } else {
                break;
            }
        }
        int costStart = slash + 1;
        while (costStart < text.length()) {
            char c = text.charAt(costStart);
            if (Character.isWhitespace(c)) {
                costStart++;
            } else if (c == '§' && costStart + 1 < text.length()) {
                costStart += 2;
            } else {
                break;
            }
        }
        int costEnd = costStart;
        while (costEnd < text.length()) {
            char c = text.charAt(costEnd);
            // The cost number ends at the first character that is not a digit, comma or dot.
            if (!Character.isDigit(c) && c != ',' && c != '.') break;
            costEnd++;
        }
        // With nothing before the slash or no digits after it, the line is left as is.
        if (currentStart >= slash || costStart == costEnd) return text;
        return text.substring(0, currentStart) + dbca$formatGuiNumber(current)
                + text.substring(slash, costStart) + dbca$formatGuiNumber(cost)
                + text.substring(costEnd);
    }

    @Unique
    private static String dbca$replaceValueAfterColon(String text, BigInteger value) {
        if (text == null || value == null) return text;
        // Only the number after the first colon is replaced: "Damage: §f12,345 ki" becomes
        // "Damage: §f" plus the formatted value plus " ki".
        int colon = text.indexOf(':');
        if (colon < 0) return text;
        int start = colon + 1;
        while (start < text.length()) {
            char c = text.charAt(start);
            if (Character.isWhitespace(c)) {
                start++;
                continue;
            }
            if (c == '§' && start + 1 < text.length()) {
                start += 2;
                continue;
            }
            break;
        }
        int end = start;
        while (end < text.length()) {
            char c = text.charAt(end);
            if (!Character.isDigit(c) && c != ',' && c != '.') break;
            end++;
        }
        // No digits after the colon, spaces and formatting codes means there is nothing to
        // replace.
        if (end == start) return text;
        return text.substring(0, start) + dbca$formatGuiNumber(value) + text.substring(end);
    }
}
