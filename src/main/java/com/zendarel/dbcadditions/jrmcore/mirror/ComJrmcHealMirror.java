/*
 * Implements the /jrmcheal command and a set of static helpers that set or shift a player's body,
 * energy and stamina as BigInteger values, so amounts are not limited to int range. Each change
 * computes the stat's maximum with JRMCoreHMirror.statBig from the player's attribute array, power
 * type, race and class. It writes the new value to the DBCA store for that stat, then writes an
 * int-capped copy into the matching JRMCore int field. The command path parses arguments, resolves
 * the target player, clamps results between zero and the maximum, may refill vanilla health and
 * food, and reports back in chat.
 */
package com.zendarel.dbcadditions.jrmcore.mirror;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.utils.DBCAHealth;
import com.zendarel.dbcadditions.utils.DBCAKi;
import com.zendarel.dbcadditions.utils.DBCANumberFormat;
import com.zendarel.dbcadditions.utils.DBCAStamina;

import java.math.BigInteger;
import java.util.Locale;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

public class ComJrmcHealMirror {

    /**
     * Heal command handler that supports uncapped BigInteger values.
     * Usage: /jrmcheal <energy|body|stamina|food|all> [amount] [player]
     * or /jrmcheal <bodyDelta> <energyDelta> <player>
     */
    public static void handleHealBig(ICommandSender sender, String[] args) {
        // Rejects null, empty or over-long argument lists before any index is read, since no
        // accepted form has more than three tokens.
        if (args == null || args.length < 1 || args.length > 3) {
            usage(sender);
            return;
        }

        // Three arguments: explicit body and energy deltas followed by a player name
        if (args.length == 3) {
            // Both leading tokens must parse as amounts for the delta form; if either fails,
            // tryParseAmount yields null and the arguments fall through to the named-type form
            // below.
            BigInteger body = tryParseAmount(args[0]);
            BigInteger energy = tryParseAmount(args[1]);
            if (body != null && energy != null) {
                EntityPlayerMP target = resolvePlayer(sender, args[2]);
                if (target == null) return;
                // Apply deltas
                applyDeltas(target, body, energy, null);
                // The message reports the requested deltas, not the values actually applied after
                // clamping to zero and the maximum.
                sender.func_145747_a(new ChatComponentText(EnumChatFormatting.GREEN + "Adjusted Body by " + formatAmount(body) + " and Energy by " + formatAmount(energy) + " for " + target.func_70005_c_() + "."));
                return;
            }
        }

        // Locale.ROOT keeps the lowercasing independent of the server's default locale, so the
        // type names compare reliably.
        String type = args[0].toLowerCase(Locale.ROOT);
        boolean healEnergy = "energy".equals(type);
        boolean healBody = "body".equals(type);
        boolean healStamina = "stamina".equals(type);
        boolean feedFood = "food".equals(type);
        boolean healAll = "all".equals(type);

        if (!healEnergy && !healBody && !healStamina && !feedFood && !healAll) {
            usage(sender);
            return;
        }

        BigInteger amount;
        try {
            // A missing amount becomes zero, which adjusted treats as "fill to maximum"; for food
            // only the sign of the amount matters.
            amount = (args.length > 1) ? DBCANumberFormat.parseHumanNumber(args[1]) : BigInteger.ZERO;
        } catch (NumberFormatException invalidAmount) {
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Invalid amount. Use an integer with an optional suffix, such as -5B or 2T."));
            return;
        }

        // resolvePlayer already sends its own error message, so a null result just ends the
        // command.
        EntityPlayerMP player = (args.length > 2)
            ? resolvePlayer(sender, args[2])
            : resolvePlayer(sender, null);
        if (player == null) return;

        if (healBody || healAll || healStamina || feedFood || healEnergy) {
            // All three maxima and current values are read before any stat is written, even when
            // only one stat is being changed.
            int[] plyrAttrbts = JRMCoreH.PlyrAttrbts(player);
            byte pwr = JRMCoreH.getByte(player, "jrmcPwrtyp");
            byte race = JRMCoreH.getByte(player, "jrmcRace");
            byte cls = JRMCoreH.getByte(player, "jrmcClass");

            // Body and stamina both use attribute index 2 and differ only in the fourth argument
            // (2 versus 3); energy uses index 5 and passes the ki skill level as its last
            // argument.
            BigInteger maxBody = JRMCoreHMirror.statBig(player, 2, pwr, 2, plyrAttrbts[2], race, cls, 0f);
            BigInteger currentBody = DBCAHealth.getCurBody(player);
            BigInteger maxKi = JRMCoreHMirror.statBig(player, 5, pwr, 5, plyrAttrbts[5], race, cls, JRMCoreH.SklLvl_KiBs(player, pwr));
            BigInteger currentKi = DBCAKi.getCurKi(player);
            BigInteger maxStamina = JRMCoreHMirror.statBig(player, 2, pwr, 3, plyrAttrbts[2], race, cls, 0f);
            BigInteger currentStamina = DBCAStamina.getCurStamina(player);

            if (healBody || healAll) {
                // For example, current 300 and max 1000: an amount of 900 gives 1200, clamped to
                // 1000; -500 gives 0; and 0 fills straight to 1000.
                BigInteger newBody = adjusted(currentBody, maxBody, amount);
                DBCAHealth.setCurBody(player, newBody, true);
                // The DBCA store keeps the full value, while the JRMCore int field only gets the
                // copy capped by capToInt.
                JRMCoreH.setInt(JRMCoreHMirror.capToInt(newBody), player, "jrmcBdy");
            }
            if (healEnergy || healAll) {
                BigInteger newKi = adjusted(currentKi, maxKi, amount);
                DBCAKi.setCurKi(player, newKi, true);
                JRMCoreH.setInt(JRMCoreHMirror.capToInt(newKi), player, "jrmcEnrgy");
            }
            if (healStamina || healAll) {
                BigInteger newStamina = adjusted(currentStamina, maxStamina, amount);
                DBCAStamina.setCurStamina(player, newStamina, true);
                JRMCoreH.setInt(JRMCoreHMirror.capToInt(newStamina), player, "jrmcStamina");
            }

            // Vanilla health is refilled only for a non-negative amount, and zero counts, so the
            // default "fill" also heals hearts while a negative body amount leaves them as they
            // are.
            if ((healBody || healAll) && amount.signum() >= 0) {
                player.func_70691_i(player.func_110138_aP());
            }
            if ((feedFood || healAll) && amount.signum() >= 0) {
                // Adds 20 food with a 0.9 saturation modifier to the player's food stats; a
                // negative amount skips this.
                player.func_71024_bL().func_75122_a(20, 0.9f);
            }

            // A zero amount is reported as "to maximum", and any other amount is echoed as typed
            // rather than as the clamped result.
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.GREEN + "Updated " + type + " for " + player.func_70005_c_() +
                (amount.signum() == 0 ? " to maximum." : " by " + formatAmount(amount) + ".")));
        }
    }
    
    // Resolve a player by name. If name is null, default to sender if it is a player.
    private static EntityPlayerMP resolvePlayer(ICommandSender sender, String name) {
        // A named lookup goes through CommandBase, whose CommandException for an unknown name is
        // caught below and relayed to the sender. Without a name, only a player sender can target
        // itself.
        try {
            if (name != null) {
                return CommandBase.func_82359_c(sender, name);
            }
            if (sender instanceof EntityPlayerMP) {
                return (EntityPlayerMP) sender;
            }
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "A player name is required when running jrmcheal from the console."));
            return null;
        } catch (CommandException invalidPlayer) {
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + invalidPlayer.getLocalizedMessage()));
            return null;
        }
    }
    
    /**
     * The attribute array and the three bytes are read once, and each non-null delta is then
     * applied independently with adjustedDelta.
     */
    private static void applyDeltas(EntityPlayerMP player, BigInteger body, BigInteger energy, BigInteger stamina) {
        int[] plyrAttrbts = JRMCoreH.PlyrAttrbts(player);
        byte pwr = JRMCoreH.getByte(player, "jrmcPwrtyp");
        byte race = JRMCoreH.getByte(player, "jrmcRace");
        byte cls = JRMCoreH.getByte(player, "jrmcClass");
        if (body != null) {
            BigInteger max = JRMCoreHMirror.statBig(player, 2, pwr, 2, plyrAttrbts[2], race, cls, 0f);
            BigInteger cur = DBCAHealth.getCurBody(player);
            BigInteger after = adjustedDelta(cur, max, body);
            DBCAHealth.setCurBody(player, after, true);
            JRMCoreH.setInt(JRMCoreHMirror.capToInt(after), player, "jrmcBdy");
        }
        if (energy != null) {
            BigInteger max = JRMCoreHMirror.statBig(player, 5, pwr, 5, plyrAttrbts[5], race, cls, JRMCoreH.SklLvl_KiBs(player, pwr));
            BigInteger cur = DBCAKi.getCurKi(player);
            BigInteger after = adjustedDelta(cur, max, energy);
            DBCAKi.setCurKi(player, after, true);
            JRMCoreH.setInt(JRMCoreHMirror.capToInt(after), player, "jrmcEnrgy");
        }
        if (stamina != null) {
            BigInteger max = JRMCoreHMirror.statBig(player, 2, pwr, 3, plyrAttrbts[2], race, cls, 0f);
            BigInteger cur = DBCAStamina.getCurStamina(player);
            BigInteger after = adjustedDelta(cur, max, stamina);
            DBCAStamina.setCurStamina(player, after, true);
            JRMCoreH.setInt(JRMCoreHMirror.capToInt(after), player, "jrmcStamina");
        }
        // Restore vanilla health when the body delta is positive
        if (body != null && body.signum() > 0) {
            player.func_70691_i(player.func_110138_aP());
        }
    }
    
    /**
     * A zero delta only pulls the current value back into the range from zero to the maximum, for
     * example current 1500 and max 1000 give 1000, instead of filling it. A negative maximum is
     * treated as zero.
     */
    private static BigInteger adjustedDelta(BigInteger current, BigInteger max, BigInteger delta) {
        if (delta.signum() == 0) {
            return current.max(BigInteger.ZERO).min(max.max(BigInteger.ZERO));
        }
        return current.add(delta).max(BigInteger.ZERO).min(max.max(BigInteger.ZERO));
    }
    
    /**
     * Any RuntimeException from the parser becomes null, so the caller can try another
     * interpretation instead of aborting.
     */
    private static BigInteger tryParseAmount(String token) {
        try {
            return DBCANumberFormat.parseHumanNumber(token);
        } catch (RuntimeException ignored) {
            return null;
        }
    }
    
    /**
     * Negative amounts are negated before formatting and given a leading minus, so the formatter
     * is only handed non-negative values here.
     */
    private static String formatAmount(BigInteger amount) {
        // Keep short formatting for messages
        if (amount.signum() < 0) {
            return "-" + DBCANumberFormat.format(amount.negate(), 2, true);
        }
        return DBCANumberFormat.format(amount, 2, true);
    }

    /**
     * Zero is the "fill" signal and returns the maximum, floored at zero. Otherwise the sum is
     * clamped, for example current 50, max 200 and amount -80 give 0.
     */
    private static BigInteger adjusted(BigInteger current, BigInteger max, BigInteger amount) {
        if (amount.signum() == 0) {
            return max.max(BigInteger.ZERO);
        }
        return current.add(amount).max(BigInteger.ZERO).min(max.max(BigInteger.ZERO));
    }

    private static void usage(ICommandSender sender) {
        sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Usage: /jrmcheal <energy|body|stamina|food|all> [amount] [player]"));
        // The second usage line shows both the named-type form and the three-token delta form.
        sender.func_145747_a(new ChatComponentText(EnumChatFormatting.GRAY + "Amounts accept negative BigInteger suffixes, e.g. /jrmcheal body -5B T or /jrmcheal -5B -5b T (Body, Energy)."));
    }
    
    /**
     * Parse amount string supporting BigInteger units
     */
    public static BigInteger parseAmount(String amountStr) {
        // Null, empty or unparseable input all give zero. Unlike tryParseAmount, only
        // NumberFormatException is caught here.
        if (amountStr == null || amountStr.isEmpty()) {
            return BigInteger.ZERO;
        }
        try {
            return DBCANumberFormat.parseHumanNumber(amountStr);
        } catch (NumberFormatException e) {
            return BigInteger.ZERO;
        }
    }
    
    /**
     * Heal body to its maximum
     */
    public static void healBodyToMax(EntityPlayer player) {
        if (player == null) return;
        int[] plyrAttrbts = JRMCoreH.PlyrAttrbts(player);
        byte pwr = JRMCoreH.getByte(player, "jrmcPwrtyp");
        byte race = JRMCoreH.getByte(player, "jrmcRace");
        byte cls = JRMCoreH.getByte(player, "jrmcClass");
        // The maximum is written to both stores directly, with no reading of the current value and
        // no clamping step.
        BigInteger maxBody = JRMCoreHMirror.statBig(player, 2, pwr, 2, plyrAttrbts[2], race, cls, 0f);
        
        DBCAHealth.setCurBody(player, maxBody, true);
        JRMCoreH.setInt(JRMCoreHMirror.capToInt(maxBody), player, "jrmcBdy");
        
        // Also sync vanilla health
        player.func_70691_i(player.func_110138_aP());
    }
    
    /**
     * Heal energy to its maximum
     */
    public static void healEnergyToMax(EntityPlayer player) {
        if (player == null) return;
        int[] plyrAttrbts = JRMCoreH.PlyrAttrbts(player);
        byte pwr = JRMCoreH.getByte(player, "jrmcPwrtyp");
        byte race = JRMCoreH.getByte(player, "jrmcRace");
        byte cls = JRMCoreH.getByte(player, "jrmcClass");
        // The energy maximum includes the ki skill level, matching the command's energy
        // calculation.
        BigInteger maxEnergy = JRMCoreHMirror.statBig(player, 5, pwr, 5, plyrAttrbts[5], race, cls, JRMCoreH.SklLvl_KiBs(player, pwr));
        
        DBCAKi.setCurKi(player, maxEnergy, true);
        JRMCoreH.setInt(JRMCoreHMirror.capToInt(maxEnergy), player, "jrmcEnrgy");
    }
    
    /**
     * Heal stamina to its maximum
     */
    public static void healStaminaToMax(EntityPlayer player) {
        if (player == null) return;
        int[] plyrAttrbts = JRMCoreH.PlyrAttrbts(player);
        byte pwr = JRMCoreH.getByte(player, "jrmcPwrtyp");
        byte race = JRMCoreH.getByte(player, "jrmcRace");
        byte cls = JRMCoreH.getByte(player, "jrmcClass");
        // The stamina maximum uses the same attribute as body but stat selector 3.
        BigInteger maxStamina = JRMCoreHMirror.statBig(player, 2, pwr, 3, plyrAttrbts[2], race, cls, 0f);
        
        DBCAStamina.setCurStamina(player, maxStamina, true);
        JRMCoreH.setInt(JRMCoreHMirror.capToInt(maxStamina), player, "jrmcStamina");
    }
    
    /**
     * Heal body, energy and stamina to their maximum
     */
    public static void healAllToMax(EntityPlayer player) {
        // Runs in the order body, energy, stamina, each looking up its own maximum, and then adds
        // 20 food with a 0.9 saturation modifier.
        healBodyToMax(player);
        healEnergyToMax(player);
        healStaminaToMax(player);
        // Also refill the food level
        player.func_71024_bL().func_75122_a(20, 0.9f);
    }
    
    /**
     * Add to body by BigInteger amount
     */
    public static void addBody(EntityPlayer player, BigInteger amount) {
        // Null player or amount returns without changes.
        if (player == null || amount == null) return;
        
        BigInteger currentBody = DBCAHealth.getCurBody(player);
        int[] plyrAttrbts = JRMCoreH.PlyrAttrbts(player);
        byte pwr = JRMCoreH.getByte(player, "jrmcPwrtyp");
        byte race = JRMCoreH.getByte(player, "jrmcRace");
        byte cls = JRMCoreH.getByte(player, "jrmcClass");
        BigInteger maxBody = JRMCoreHMirror.statBig(player, 2, pwr, 2, plyrAttrbts[2], race, cls, 0f);
        
        // Only the upper bound is applied here, so the result is capped at the maximum with no
        // floor at zero. For example, current 100, max 1000 and amount -300 store -200.
        BigInteger newBody = currentBody.add(amount).min(maxBody);
        
        DBCAHealth.setCurBody(player, newBody, true);
        JRMCoreH.setInt(JRMCoreHMirror.capToInt(newBody), player, "jrmcBdy");
    }
    
    /**
     * Add to energy by BigInteger amount
     */
    public static void addEnergy(EntityPlayer player, BigInteger amount) {
        if (player == null || amount == null) return;
        
        BigInteger currentEnergy = DBCAKi.getCurKi(player);
        int[] plyrAttrbts = JRMCoreH.PlyrAttrbts(player);
        byte pwr = JRMCoreH.getByte(player, "jrmcPwrtyp");
        byte race = JRMCoreH.getByte(player, "jrmcRace");
        byte cls = JRMCoreH.getByte(player, "jrmcClass");
        BigInteger maxEnergy = JRMCoreHMirror.statBig(player, 5, pwr, 5, plyrAttrbts[5], race, cls, JRMCoreH.SklLvl_KiBs(player, pwr));
        
        // Same rule as addBody: the sum is capped at the energy maximum, and nothing sets a lower
        // bound.
        BigInteger newEnergy = currentEnergy.add(amount).min(maxEnergy);
        
        DBCAKi.setCurKi(player, newEnergy, true);
        JRMCoreH.setInt(JRMCoreHMirror.capToInt(newEnergy), player, "jrmcEnrgy");
    }
    
    /**
     * Add to stamina by BigInteger amount
     */
    public static void addStamina(EntityPlayer player, BigInteger amount) {
        if (player == null || amount == null) return;
        
        BigInteger currentStamina = DBCAStamina.getCurStamina(player);
        int[] plyrAttrbts = JRMCoreH.PlyrAttrbts(player);
        byte pwr = JRMCoreH.getByte(player, "jrmcPwrtyp");
        byte race = JRMCoreH.getByte(player, "jrmcRace");
        byte cls = JRMCoreH.getByte(player, "jrmcClass");
        BigInteger maxStamina = JRMCoreHMirror.statBig(player, 2, pwr, 3, plyrAttrbts[2], race, cls, 0f);
        
        // Same rule for stamina: capped at the maximum only, then mirrored into the int field
        // through capToInt.
        BigInteger newStamina = currentStamina.add(amount).min(maxStamina);
        
        DBCAStamina.setCurStamina(player, newStamina, true);
        JRMCoreH.setInt(JRMCoreHMirror.capToInt(newStamina), player, "jrmcStamina");
    }
}
