/*
 * Lets an operator read or change a player's Training Points, held as BigInteger through DBCATp.
 * func_71515_b checks the action word against ACTIONS. For set, add and spend it parses the amount
 * from args[1] before resolving the optional player in args[2], while get takes the player from
 * args[1]. Each successful path ends in report, which pushes the target's stats through
 * DBCATPSyncManager.sendStats and echoes the balance with earned and spent totals from
 * DBCAAttributes.
 */
package com.zendarel.dbcadditions.command;

import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.network.DBCATPSyncManager;
import com.zendarel.dbcadditions.utils.DBCANumberFormat;
import com.zendarel.dbcadditions.utils.DBCATp;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * Admin command for inspecting and editing a player's DBCA Training Points
 * through {@link DBCATp}.
 * <pre>
 *   /dbcatp get [player]
 *   /dbcatp set &lt;amount&gt; [player]
 *   /dbcatp add &lt;amount&gt; [player]
 *   /dbcatp spend &lt;amount&gt; [player]
 * </pre>
 * Amounts are parsed by {@link DBCANumberFormat#parseHumanNumber}. Requires op level 4.
 */
public final class TpCommand extends CommandBase {

    /**
     * Serves both as the whitelist checked in func_71515_b and as the first-argument completions,
     * so an action added here must also be handled in the branches below.
     */
    private static final List<String> ACTIONS = Arrays.asList("get", "set", "add", "spend");

    @Override
    public String func_71517_b() {
        return "dbcatp";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/dbcatp <get> [player] | /dbcatp <set|add|spend> <amount> [player]";
    }

    @Override
    public int func_82362_a() {
        return 4; // op
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (args.length < 1) {
            message(sender, func_71518_a(sender), EnumChatFormatting.RED);
            return;
        }

        // Lowercasing makes "SET" and "set" equivalent; completion uses equalsIgnoreCase for the
        // same effect.
        String action = args[0].toLowerCase();
        if (!ACTIONS.contains(action)) {
            message(sender, func_71518_a(sender), EnumChatFormatting.RED);
            return;
        }

        if ("get".equals(action)) {
            EntityPlayerMP target = resolveTarget(sender, args, 1);
            if (target == null) return;
            report(sender, target);
            return;
        }

        // Every action other than get needs an amount in args[1]. The amount is parsed before the
        // target is resolved, so "/dbcatp add abc <player>" reports the bad amount without looking
        // up the player.
        if (args.length < 2) {
            message(sender, func_71518_a(sender), EnumChatFormatting.RED);
            return;
        }
        BigInteger amount = parseAmount(sender, args[1]);
        if (amount == null) return;
        EntityPlayerMP target = resolveTarget(sender, args, 2);
        if (target == null) return;

        if ("set".equals(action)) {
            // The sender first sees the requested amount, then report shows the balance as read
            // back from DBCATp.
            DBCATp.setBig(target, amount, true);
            message(sender, EnumChatFormatting.GREEN + "Set " + target.func_70005_c_()
                    + " TP to " + DBCANumberFormat.formatCompact(amount) + ".");
            report(sender, target);
        } else if ("add".equals(action)) {
            BigInteger result = DBCATp.addBig(target, amount, true);
            message(sender, EnumChatFormatting.GREEN + "Added "
                    + DBCANumberFormat.formatCompact(amount) + " to " + target.func_70005_c_()
                    + " (now " + DBCANumberFormat.formatCompact(result) + ").");
            report(sender, target);
        } else { // spend
            // When this returns false, the else branch prints the balance against the requested
            // amount and report is not called, so no stats are synced.
            boolean spent = DBCATp.spendBig(target, amount, true);
            if (spent) {
                message(sender, EnumChatFormatting.GREEN + "Spent "
                        + DBCANumberFormat.formatCompact(amount) + " from "
                        + target.func_70005_c_() + " (remaining "
                        + DBCANumberFormat.formatCompact(DBCATp.getBig(target)) + ").");
                report(sender, target);
            } else {
                message(sender, EnumChatFormatting.RED + target.func_70005_c_()
                        + " only has " + DBCANumberFormat.formatCompact(DBCATp.getBig(target))
                        + " TP, not enough for " + DBCANumberFormat.formatCompact(amount) + ".");
            }
        }
    }

    /** Resolves {@code args[index]} as a player, defaulting to the sender. null on failure. */
    private EntityPlayerMP resolveTarget(ICommandSender sender, String[] args, int index) {
        // With no player argument the sender must itself be a player; a CommandException from
        // func_71521_c is not caught here and propagates out of func_71515_b.
        if (index >= args.length) {
            return func_71521_c(sender);
        }
        try {
            return func_82359_c(sender, args[index]);
        } catch (CommandException ex) {
            message(sender, ex.getLocalizedMessage(), EnumChatFormatting.RED);
            return null;
        }
    }

    /** Parses a human amount token; null on failure (error already sent). */
    private BigInteger parseAmount(ICommandSender sender, String token) {
        try {
            BigInteger value = DBCANumberFormat.parseHumanNumber(token);
            // Zero passes and only negatives are refused, so "/dbcatp set 0 <player>" is accepted.
            if (value.signum() < 0) {
                message(sender, "Amount must be non-negative.", EnumChatFormatting.RED);
                return null;
            }
            return value;
        } catch (NumberFormatException ex) {
            message(sender, "'" + token + "' is not a valid amount.", EnumChatFormatting.RED);
            return null;
        }
    }

    private void report(ICommandSender sender, EntityPlayerMP target) {
        // Syncing runs before the chat line, so every report, including a plain get, also pushes
        // the target's current stats.
        DBCATPSyncManager.sendStats(target);
        message(sender, EnumChatFormatting.AQUA + target.func_70005_c_() + " TP: "
                + EnumChatFormatting.WHITE + DBCANumberFormat.formatCompact(DBCATp.getBig(target))
                + EnumChatFormatting.GRAY
                + "  (earned " + DBCANumberFormat.formatCompact(DBCAAttributes.getTrainingPointsEarned(target))
                + "  spent " + DBCANumberFormat.formatCompact(DBCAAttributes.getTrainingPointsSpent(target)) + ")");
    }

    private void message(ICommandSender sender, String text) {
        sender.func_145747_a(new ChatComponentText(text));
    }

    private void message(ICommandSender sender, String text, EnumChatFormatting color) {
        sender.func_145747_a(new ChatComponentText(color + text));
    }

    @Override
    public List<String> func_71516_a(ICommandSender sender, String[] args) {
        if (args.length == 1) {
            return func_71530_a(args, ACTIONS.toArray(new String[0]));
        }
        String[] players = getPlayerNames().toArray(new String[0]);
        // Player names complete only the last slot: args[1] for get and args[2] for the others, so
        // the amount slot of set, add and spend gets no suggestions.
        if (args.length == 2 && "get".equalsIgnoreCase(args[0])) {
            return func_71530_a(args, players);
        }
        if (args.length == 3 && !"get".equalsIgnoreCase(args[0])) {
            return func_71530_a(args, players);
        }
        return Collections.emptyList();
    }

    private List<String> getPlayerNames() {
        List<String> names = new ArrayList<>();
        MinecraftServer server = MinecraftServer.func_71276_C();
        // With no server or no configuration manager this returns an empty list, so completion
        // yields nothing instead of failing.
        if (server == null || server.func_71203_ab() == null) return names;
        @SuppressWarnings("unchecked")
        List<Object> list = server.func_71203_ab().field_72404_b;
        // field_72404_b is read as a raw list, so each element is checked as EntityPlayerMP before
        // its name is taken.
        for (Object o : list) {
            if (o instanceof EntityPlayerMP) {
                names.add(((EntityPlayerMP) o).func_70005_c_());
            }
        }
        return names;
    }
}
