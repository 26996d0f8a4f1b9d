/*
 * Adjusts what JRMCore's HUD bars show on the client. The rage bar uses the higher of the synced
 * and native transform charge. The BP or SL number becomes the full BigInteger battle power once
 * it passes int range. The ki bar's leading number is compacted and gains MND or EN suffixes. The
 * DMG and KI labels of custom techniques show exact values. Each rewritten string is re-centred on
 * the original string's midpoint.
 */
package com.zendarel.dbcadditions.mixin.late.gui;

import RalveNor.JRMCore.JRMCoreGuiBars;
import RalveNor.JRMCore.JRMCoreGuiScreen;
import RalveNor.JRMCore.JRMCoreH;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.zendarel.dbcadditions.client.DBCANativeTransformCharge;
import com.zendarel.dbcadditions.combat.DBCAKiTechnique;
import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.data.ability.DBCAAbsorptionProgress;
import com.zendarel.dbcadditions.data.ability.DBCAMindUnleashed;
import com.zendarel.dbcadditions.data.races.DBCARaces;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcCompat;
import com.zendarel.dbcadditions.scouter.DBCABattlePower;
import com.zendarel.dbcadditions.utils.DBCANumberFormat;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.math.BigInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.entity.player.EntityPlayer;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = JRMCoreGuiBars.class, remap = false)
public abstract class MixinJRMCoreGuiBars {
    /**
     * Battle powers at or below this already fit the original int-based text and are left alone.
     */
    private static final BigInteger INT_MAX = BigInteger.valueOf(Integer.MAX_VALUE);

    /**
     * require = 0 keeps the mod loading even if renderRageBar no longer reads TransSaiCurRg.
     */
    @ModifyExpressionValue(
            method = "renderRageBar",
            at = @At(
                    value = "FIELD",
                    target = "LRalveNor/JRMCore/JRMCoreH;TransSaiCurRg:B",
                    opcode = Opcodes.GETSTATIC),
            require = 0)
    private byte dbca$showNativeFormCharge(byte synchronizedCharge) {
        int nativeCharge = DBCANativeTransformCharge.getPercent();
        // The synced byte is read unsigned and clamped to 0..100, so a stored 200 gives 100
        // instead of -56. The larger value wins, e.g. synced 30 with native 70 draws 70.
        int syncedPercent = Math.max(0, Math.min(100, Byte.toUnsignedInt(synchronizedCharge)));
        return (byte) Math.max(syncedPercent, nativeCharge);
    }

    @Redirect(
            method = "kiBarHelper",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/FontRenderer;func_78276_b(Ljava/lang/String;III)I"),
            require = -1)
    private static int dbca$drawBp(FontRenderer fr, String text, int x, int y, int color) {
        String out = text;
        int idx = out.indexOf("BP ");
        String marker = "BP ";
        // SL is searched only when the text has no BP marker.
        if (idx < 0) {
            idx = out.indexOf("SL ");
            marker = "SL ";
        }
        if (idx >= 0) {
            // The number runs over digits, commas and dots after the marker, e.g. "BP 1,234.5 x"
            // stops at the space.
            int numberStart = idx + marker.length();
            int numberEnd = numberStart;
            while (numberEnd < out.length() && (Character.isDigit(out.charAt(numberEnd)) || out.charAt(numberEnd) == ',' || out.charAt(numberEnd) == '.')) numberEnd++;
            if (numberEnd > numberStart) {
                EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
                if (player != null) {
                    BigInteger bp = DBCABattlePower.bpcBig(player, player.func_70005_c_(), JRMCoreH.Pwrtyp);
                    // Only values above Integer.MAX_VALUE are rewritten, since smaller ones are
                    // already shown correctly.
                    if (bp.compareTo(INT_MAX) > 0) {
                        int replacementEnd = numberEnd;
                        int suffixStart = replacementEnd;
                        while (suffixStart < out.length() && Character.isWhitespace(out.charAt(suffixStart))) suffixStart++;
                        int suffixEnd = suffixStart;
                        while (suffixEnd < out.length() && Character.isLetter(out.charAt(suffixEnd))) suffixEnd++;
                        // A scale word that follows the number is pulled into the replaced span,
                        // so the old unit is not left after the new formatted number.
                        if (suffixEnd > suffixStart && (DBCANumberFormat.isLongScaleName(out.substring(suffixStart, suffixEnd))
                                || DBCANumberFormat.isShortScaleName(out.substring(suffixStart, suffixEnd)))) {
                            replacementEnd = suffixEnd;
                        }
                        out = out.substring(0, numberStart) + DBCANumberFormat.formatLongScale(bp) + out.substring(replacementEnd);
                    }
                }
            }
        }
        // The text is always drawn, unchanged when no marker, number, player or large value was
        // found.
        return fr.func_78276_b(out, x, y, color);
    }

    @Redirect(
            method = "renderKiBar",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/FontRenderer;func_78276_b(Ljava/lang/String;III)I"),
            require = 1)
    private static int dbca$drawMindReserve(FontRenderer fr, String text, int x, int y, int color) {
        // The leading number is compacted first, and the MND and EN suffixes are appended after
        // it.
        String out = dbca$compactLeadingValue(text);
        try {
            EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
            boolean greysian = player != null && DBCAMindUnleashed.isGreysian(player);
            boolean bioAndroid = player != null && dbca$isBioAndroid(player);
            if (text != null && player != null && greysian) {
                BigInteger currentMnd = DBCAClientData.mindUnleashedCurrent;
                // A value not yet received from the server shows as zero.
                if (currentMnd == null) currentMnd = BigInteger.ZERO;
                out = out + " (MND: " + DBCANumberFormat.formatCompact(currentMnd) + ")";
            }
            if (text != null && player != null && bioAndroid) {
                out = out + " (EN:" + DBCANumberFormat.formatCompact(DBCAAbsorptionProgress.energy(player)) + ")";
            }
            // When the text changed, x moves so the new string stays centred where the original
            // was. For example, x 100 with original width 40 and new width 60 gives centre 120 and
            // x 90.
            if (text != null && !out.equals(text)) {
                int originalCenter = x + fr.func_78256_a(text) / 2;
                x = originalCenter - fr.func_78256_a(out) / 2;
            }
        } catch (Throwable ignored) {
        }
        // An error above leaves out and x as far as they got, and the text is still drawn.
        return fr.func_78276_b(out, x, y, color);
    }

    /**
     * Tries this mod's race data, then the DBCARaces check, then the JRMC race for the local
     * player, then NPCDBC if it is loaded; the first match returns true.
     */
    private static boolean dbca$isBioAndroid(EntityPlayer player) {
        if (DataUtils.isBioAndroidRace(player)) return true;
        if (DBCARaces.isRace(player, DBCARaces.BIO_ANDROID)) return true;
        try {
            // The synced JRMC race is only used as a fallback for the local player.
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null && mc.field_71439_g == player && JRMCoreH.Race == 6) return true;
        } catch (Throwable ignored) {
        }
        return NpcdbcCompat.isLoaded() && NpcdbcCompat.isPlayerNpcdbcBioAndroid(player);
    }

    /**
     * Collects the digits at the start of text, skipping a comma or dot only when a digit follows
     * it. For example, "1,234,567 / 2,000,000" collects 1234567 and stops at the space.
     */
    private static String dbca$compactLeadingValue(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringBuilder digits = new StringBuilder(text.length());
        int end = 0;
        while (end < text.length()) {
            char current = text.charAt(end);
            if (Character.isDigit(current)) {
                digits.append(current);
                end++;
                continue;
            }
            if ((current == ',' || current == '.') && end + 1 < text.length()
                    && Character.isDigit(text.charAt(end + 1))) {
                end++;
                continue;
            }
            break;
        }
        // Text that does not start with a digit is returned unchanged, including null and empty
        // text.
        if (digits.length() == 0) {
            return text;
        }
        int suffixStart = end;
        while (suffixStart < text.length() && Character.isWhitespace(text.charAt(suffixStart))) {
            suffixStart++;
        }
        int suffixEnd = suffixStart;
        while (suffixEnd < text.length() && Character.isLetter(text.charAt(suffixEnd))) {
            suffixEnd++;
        }
        if (suffixEnd > suffixStart && (
                DBCANumberFormat.isShortScaleName(text.substring(suffixStart, suffixEnd))
                || DBCANumberFormat.isLongScaleName(text.substring(suffixStart, suffixEnd)))) {
            // A scale word after the number means the value is already compacted, so it is left as
            // it is.
            return text;
        }
        BigInteger value = new BigInteger(digits.toString());
        // Everything after the number, starting at its first non-number character, is kept
        // verbatim.
        return DBCANumberFormat.formatCompact(value) + text.substring(end);
    }

    @Redirect(
            method = "renderEnChrgBar",
            at = @At(
                    value = "INVOKE",
                    target = "LRalveNor/JRMCore/JRMCoreGuiScreen;drawStringWithBorder(Lnet/minecraft/client/gui/FontRenderer;Ljava/lang/String;III)V"),
            require = 3)
    private void dbca$drawExactTechniqueValue(FontRenderer fr, String text, int x, int y, int color) {
        String out = text;
        try {
            // Only these two label kinds are rewritten; other strings in renderEnChrgBar pass
            // through unchanged.
            boolean damageLabel = text != null && text.endsWith(" (DMG)");
            boolean costLabel = text != null && text.endsWith(" (KI)");
            if (damageLabel || costLabel) {
                EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
                // The slot, charge and release bytes are read unsigned so values above 127 stay
                // positive.
                int selected = Byte.toUnsignedInt(JRMCoreH.EnAtSlct);
                String[] technique = JRMCoreH.tech(selected);
                // Techniques that are not custom keep the original text and position.
                if (player != null && DBCAKiTechnique.isCustomTechnique(technique)) {
                    DBCAKiTechnique.Values values = DBCAKiTechnique.calculate(player, technique,
                            Byte.toUnsignedInt(JRMCoreH.chrgPrc), Byte.toUnsignedInt(JRMCoreH.curRelease));
                    BigInteger exact = damageLabel ? values.damage : values.cost;
                    out = DBCANumberFormat.formatDamage(exact) + (damageLabel ? " (DMG)" : " (KI)");
                    int centre = x + fr.func_78256_a(text) / 2;
                    x = centre - fr.func_78256_a(out) / 2;
                }
            }
        } catch (Throwable ignored) {
        }
        // The text is always drawn, falling back to the original text and x if anything above
        // threw.
        JRMCoreGuiScreen.drawStringWithBorder(fr, out, x, y, color);
    }
}
