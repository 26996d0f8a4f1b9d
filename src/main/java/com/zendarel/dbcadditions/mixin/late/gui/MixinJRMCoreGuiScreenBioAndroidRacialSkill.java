package com.zendarel.dbcadditions.mixin.late.gui;

import RalveNor.JRMCore.JRMCoreGuiScreen;
import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.data.ability.DBCAAbsorptionProgress;
import com.zendarel.dbcadditions.utils.DBCANumberFormat;

import java.math.BigInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Slice;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

/**
 * Adjusts the racial skill section of the JRMCore skill screen for the custom Bio-Android and
 * Greysian races: raises or lowers the racial skill level cap, shows Bio-Android upgrade costs
 * as energy instead of TP/mind, and colours skill labels and cost rows.
 */
@Mixin(value = JRMCoreGuiScreen.class, remap = false)
public abstract class MixinJRMCoreGuiScreenBioAndroidRacialSkill {

    /**
     * Y of the most recently recoloured skill label, so a cost string drawn on the same row
     * can be coloured to match.
     *
     * <p>{@link Integer#MIN_VALUE} means no label has been seen yet.
     */
    @Unique
    private int dbca_skillRowY = Integer.MIN_VALUE;

    /**
     * Greysian racial skill cap.
     */
    @Unique
    private static final int DBCA_GREYSIAN_MAX_RACIAL_SKILL = 3;

    /**
     * Every Bio-Android rewrite below is gated on this. It needs race 6, custom races enabled and
     * an existing client player.
     */
    @Unique
    private static boolean dbca_isBioAndroid() {
        return JRMCoreH.Race == 6 && DBCAConfig.CustomRaces
                && Minecraft.func_71410_x().field_71439_g != null;
    }

    @Unique
    private static boolean dbca_isGreysian() {
        return JRMCoreH.Race == 7 && DBCAConfig.CustomRaces
                && Minecraft.func_71410_x().field_71439_g != null;
    }

    /**
     * Replace the racial skill level cap of 5 used between the first {@code skillTPCost_X} call
     * and the {@code PlyrSkillY} read.
     */
    @ModifyConstant(
            method = {"drawScreen", "func_73863_a"},
            constant = @Constant(intValue = 5),
            slice = @Slice(
                    from = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;skillTPCost_X(Ljava/lang/String;I[[I)I", ordinal = 0),
                    to = @At(value = "FIELD", target = "LRalveNor/JRMCore/JRMCoreH;PlyrSkillY:Ljava/lang/String;", ordinal = 0)
            ),
            require = 2,
            allow = 2)
    private int dbca_bioAndroidRacialSkillCap(int original) {
        // The slice must hold exactly two uses of 5 (require and allow are both 2). Both get the
        // same cap, so the level check and the cost check keep agreeing.
        if (dbca_isBioAndroid()) return dbca_maxRacialSkill();
        if (dbca_isGreysian()) return DBCA_GREYSIAN_MAX_RACIAL_SKILL;
        return original;
    }

    /**
     * For Bio-Androids, swap the native {@code "TP:... M:..."} cost row for the energy cost and
     * shift x so the row keeps its right edge. Any skill cost text is drawn cyan.
     */
    @ModifyArgs(
            method = {"drawScreen", "func_73863_a"},
            slice = @Slice(
                    from = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;skillTPCost_X(Ljava/lang/String;I[[I)I", ordinal = 0),
                    to = @At(value = "FIELD", target = "LRalveNor/JRMCore/JRMCoreH;PlyrSkillY:Ljava/lang/String;", ordinal = 0)
            ),
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/FontRenderer;func_78276_b(Ljava/lang/String;III)I"),
            require = 0
    )
    private void dbca_drawBioAndroidEnergyRow(Args args) {
        // Arguments are read before any change, so the width of the original text is still
        // available for the x shift.
        String s = args.get(0);
        String replaced = s;
        boolean replaceEnergyCost = dbca_isBioAndroid()
                && dbca_isNativeCostRow(s);
        if (replaceEnergyCost) {
            replaced = dbca_bioAndroidEnergyCostText();
            FontRenderer fr = Minecraft.func_71410_x().field_71466_p;
            int x = (Integer) args.get(1);
            if (fr != null) {
                // Keeps the right edge where the native row ended, then nudges 4 pixels left.
                // Example: native width 60 and new width 40 move x right by 16.
                x += fr.func_78256_a(s) - fr.func_78256_a(replaced) - 4;
                args.set(1, x);
            }
        }
        // Applies to every cost row, not only Bio-Android ones. Old codes are stripped first so an
        // earlier colour cannot override cyan.
        if (dbca_isSkillCost(replaced)) replaced = "\u00A7b" + dbca_stripFormatting(replaced);
        // Only writes back when the text actually changed.
        if (!replaced.equals(s)) args.set(0, replaced);
    }

    /**
     * Colour the first label drawn between the available mind readout and the first
     * {@code skillTPCost_X} call.
     */
    @ModifyArgs(
            method = {"drawScreen", "func_73863_a"},
            slice = @Slice(
                    from = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;skillSlot_AvailableMindLeft()I"),
                    to = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;skillTPCost_X(Ljava/lang/String;I[[I)I", ordinal = 0)
            ),
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/FontRenderer;func_78276_b(Ljava/lang/String;III)I", ordinal = 0),
            require = 0
    )
    private void dbca_colorPlyrSkillXLabel(Args args) {
        dbca_colorSkillLabel(args);
    }

    /**
     * Colour skill labels drawn after the {@code PlyrSkillY} read, and colour cost text that is
     * drawn on the same row as the last recoloured label.
     */
    @ModifyArgs(
            method = {"drawScreen", "func_73863_a"},
            slice = @Slice(
                    from = @At(value = "FIELD", target = "LRalveNor/JRMCore/JRMCoreH;PlyrSkillY:Ljava/lang/String;"),
                    to = @At(value = "CONSTANT", args = "stringValue=TP and Mind Cost:", ordinal = 0)
            ),
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/FontRenderer;func_78276_b(Ljava/lang/String;III)I"),
            require = 0
    )
    private void dbca_colorPlyrSkillYAndListRows(Args args) {
        String s = args.get(0);
        if (s == null) return;
        int y = (Integer) args.get(2);
        String colored = dbca_formatSkillLabel(s);
        if (colored != null) {
            args.set(0, colored);
            // Only label rows set the remembered Y. A cost string counts as the same row only if
            // drawn at exactly this y.
            dbca_skillRowY = y;
        } else if (y == dbca_skillRowY && dbca_isSkillCost(s)) {
            args.set(0, "\u00A7b" + dbca_stripFormatting(s));
        }
    }

    @Unique
    private void dbca_colorSkillLabel(Args args) {
        String s = args.get(0);
        if (s == null) return;
        String colored = dbca_formatSkillLabel(s);
        if (colored == null) return;
        args.set(0, colored);
        dbca_skillRowY = (Integer) args.get(2);
    }

    /**
     * Replace the {@code "TP and Mind Cost:"} heading with the Bio-Android's current energy.
     */
    @ModifyConstant(
            method = {"drawScreen", "func_73863_a"},
            constant = @Constant(stringValue = "TP and Mind Cost:"),
            require = 0
    )
    private String dbca_bioAndroidEnergyHeading(String original) {
        if (!dbca_isBioAndroid()) return original;
        EntityPlayer p = Minecraft.func_71410_x().field_71439_g;
        // Fallback when no client player is available at call time.
        if (p == null) return "EN: 0";
        return "EN: " + DBCANumberFormat.formatCompact(DBCAAbsorptionProgress.energy(p));
    }

    @Unique
    private static boolean dbca_isNativeCostRow(String s) {
        // Needs both the "TP:" prefix and a " M:" part. A row with only one of them keeps its
        // native text.
        return s != null && s.startsWith("TP:") && s.indexOf(" M:") >= 0;
    }

    /**
     * Returns {@code "name (Lvl: n)"} style labels with a cyan name and dark cyan level,
     * or null if the text is not a skill label.
     */
    @Unique
    private static String dbca_formatSkillLabel(String s) {
        String plain = dbca_stripFormatting(s).trim();
        int levelStart = plain.lastIndexOf('(');
        // A '(' at index 0 means there is no name before the level, so it is rejected. The text
        // must also end with ')'.
        if (levelStart <= 0 || !plain.endsWith(")")) return null;
        String level = plain.substring(levelStart);
        String levelInner = level.substring(1).trim();
        // Prefixes are matched case-insensitively, so each spelling shown here is accepted.
        boolean isLevelText = levelInner.regionMatches(true, 0, "Lvl:", 0, 4)
                || levelInner.regionMatches(true, 0, "Level:", 0, 6)
                || levelInner.regionMatches(true, 0, "Nivel:", 0, 6)
                || levelInner.regionMatches(true, 0, "Niv.:", 0, 5);
        if (!isLevelText) return null;
        String name = plain.substring(0, levelStart).trim();
        if (name.isEmpty()) return null;
        // Example: "Ki Sense (Lvl: 3)" becomes cyan "Ki Sense" followed by dark cyan "(Lvl: 3)".
        return "\u00A7b" + name + " \u00A73" + level;
    }

    @Unique
    private static boolean dbca_isSkillCost(String s) {
        String plain = dbca_stripFormatting(s).trim();
        // "Maxed" and "UpgradeLocked" rows are coloured like costs even though they carry no
        // number.
        return plain.startsWith("TP:")
                || plain.startsWith("EN:")
                || plain.equalsIgnoreCase("Maxed")
                || plain.equalsIgnoreCase("UpgradeLocked");
    }

    /**
     * Removes section-sign formatting codes.
     */
    @Unique
    private static String dbca_stripFormatting(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A section sign and the character after it are both dropped. A lone trailing section
            // sign is kept.
            if (c == '\u00A7' && i + 1 < s.length()) {
                i++;
                continue;
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * Build the energy cost row for the next upgrade level, read from {@code PlyrSkillX}.
     * Costs of 100000 and above use the compact number format.
     */
    @Unique
    private static String dbca_bioAndroidEnergyCostText() {
        int currentLevel = 0;
        try {
            String skill = JRMCoreH.PlyrSkillX;
            // The level is the integer after the first two characters. Negative values clamp to 0.
            if (skill != null && skill.length() > 2) currentLevel = Math.max(0, Integer.parseInt(skill.substring(2)));
        } catch (Throwable ignored) { currentLevel = 0; }
        BigInteger cost = DBCAConfig.getBioAndroidUpgradeEnergyCost(currentLevel + 1);
        // Example: a cost of 99999 is shown in full, while 100000 uses the compact format.
        String en = cost.compareTo(BigInteger.valueOf(100_000L)) >= 0
                ? DBCANumberFormat.formatCompact(cost)
                : cost.toString();
        // The " M:5" part is fixed and is not taken from the native row.
        return "EN:" + en + " M:5";
    }

    /**
     * Bio-Android racial skill cap.
     */
    @Unique
    private static int dbca_maxRacialSkill() {
        // Returned where the slice compares against 5, so Bio-Androids get 8 levels instead.
        return 8;
    }


}
