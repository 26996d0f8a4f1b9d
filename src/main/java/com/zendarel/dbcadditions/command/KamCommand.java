/*
 * Handles an operator-only /kam command that either assigns a DBCA form by numeric id to a named
 * player or clears that player's form. The root word in args[0] must be "form". The player in
 * args[2] is resolved next, and only then is the mode in args[1] checked, so an unknown player is
 * reported before a bad mode. Each branch wraps the player in a new DBCAPlayer and calls descend
 * or ascendDBAForm on it.
 */
package com.zendarel.dbcadditions.command;

import com.zendarel.dbcadditions.data.DBCAPlayer;
import com.zendarel.dbcadditions.data.forms.DBCAForm;
import com.zendarel.dbcadditions.data.forms.DBCAForms;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;

public class KamCommand extends CommandBase {

    @Override
    public String func_71517_b() {
        return "kam";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/kam form giveid <player> <id>";
    }

    @Override
    public int func_82362_a() {
        return 4;
    }

    @Override
    public List<String> func_71516_a(net.minecraft.command.ICommandSender sender, String[] args) {
        // Completion is positional: the root word, then the mode, then online player names from
        // the server. The fourth argument, the form id, gets no suggestions.
        if (args.length == 1) {
            return func_71530_a(args, new String[] { "form" });
        }
        if (args.length == 2) {
            return func_71530_a(args, new String[] { "giveid", "clear" });
        }
        if (args.length == 3) {
            String[] names = MinecraftServer.func_71276_C().func_71213_z();
            return CommandBase.func_71530_a(args, names);
        }
        return new ArrayList<>();
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // Three arguments are the minimum because even "clear" needs the player name; "giveid"
        // needs a fourth.
        if (args.length < 3) {
            sender.func_145747_a(new ChatComponentText(func_71518_a(sender)));
            return;
        }

        String root = args[0].toLowerCase();
        String mode = args[1].toLowerCase();

        if (!"form".equals(root)) {
            sender.func_145747_a(new ChatComponentText(func_71518_a(sender)));
            return;
        }

        EntityPlayerMP player = func_82359_c(sender, args[2]);
        if (player == null) {
            return;
        }

        if ("clear".equals(mode)) {
            DBCAPlayer data = new DBCAPlayer(player);
            data.descend();
            sender.func_145747_a(new ChatComponentText("Cleared DBCA form for " + player.func_70005_c_()));
            return;
        }

        // "giveid" given only three arguments skips this branch and falls through to the usage
        // message at the end.
        if ("giveid".equals(mode) && args.length >= 4) {
            int formId;
            try {
                formId = Integer.parseInt(args[3]);
            } catch (NumberFormatException e) {
                sender.func_145747_a(new ChatComponentText("Invalid form id: " + args[3]));
                return;
            }

            // The form is looked up before any player data is touched, so "/kam form giveid
            // <player> 999" with no form 999 changes nothing and only reports the missing id.
            DBCAForm form = DBCAForms.getForm(formId);
            if (form == null) {
                sender.func_145747_a(new ChatComponentText("Form ID not found: " + formId));
                return;
            }

            DBCAPlayer data = new DBCAPlayer(player);
            data.ascendDBAForm(formId);
            sender.func_145747_a(new ChatComponentText(
                "Assigned form " + form.getName() + " (" + formId + ") to " + player.func_70005_c_()));
            return;
        }

        sender.func_145747_a(new ChatComponentText(func_71518_a(sender)));
    }
}
