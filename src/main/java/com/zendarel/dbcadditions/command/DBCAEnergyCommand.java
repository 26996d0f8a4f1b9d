/*
 * Implements /dbcaenergy so operators can read or add to a Bio-Android player's stored energy. The
 * dispatch method checks the action and the amount. resolveTarget picks the named player or the
 * sender, requireBioAndroid rejects other races, and the balance is read or added through
 * DBCAAbsorptionProgress. Tab completion offers the two actions first, then online player names at
 * the player position of each action.
 */
package com.zendarel.dbcadditions.command;

import com.zendarel.dbcadditions.data.ability.DBCAAbsorptionProgress;
import com.zendarel.dbcadditions.utils.DBCAI18n;
import com.zendarel.dbcadditions.utils.DBCANumberFormat;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

public final class DBCAEnergyCommand extends CommandBase {
   /**
    * Used both for validation and for tab completion; the action is lowercased before matching, so
    * GET is accepted too.
    */
   private static final List<String> ACTIONS = Arrays.asList("get", "give");

   public String func_71517_b() {
      return "dbcaenergy";
   }

   public String func_71518_a(ICommandSender sender) {
      return "/dbcaenergy get [player] | /dbcaenergy give <amount> [player]";
   }

   public int func_82362_a() {
      return 4;
   }

   public void func_71515_b(ICommandSender sender, String[] args) {
      if (args.length < 1) {
         sender.func_145747_a(DBCAI18n.chat("§cUsage: /dbcaenergy get [player] | /dbcaenergy give <amount> [player]"));
      } else {
         String action = args[0].toLowerCase();
         if (!ACTIONS.contains(action)) {
            sender.func_145747_a(DBCAI18n.chat("§cUsage: /dbcaenergy get [player] | /dbcaenergy give <amount> [player]"));
         } else {
            // For get the optional player is args[1]; for give the amount is args[1] and the
            // optional player is args[2].
            if ("get".equals(action)) {
               EntityPlayerMP target = this.resolveTarget(sender, args, 1);
               if (target != null && this.requireBioAndroid(sender, target)) {
                  this.report(sender, target);
               }

            } else if (args.length < 2) {
               sender.func_145747_a(DBCAI18n.chat("§cUsage: /dbcaenergy get [player] | /dbcaenergy give <amount> [player]"));
            } else {
               BigInteger amount;
               try {
                  // A parse failure reports the raw argument and ends the command before any
                  // target lookup.
                  amount = DBCANumberFormat.parseHumanNumber(args[1]);
               } catch (NumberFormatException exception) {
                  sender.func_145747_a(DBCAI18n.chat("§cInvalid amount: %s", new Object[]{args[1]}));
                  return;
               }

               // Zero and negative amounts are rejected before the target is resolved, so no
               // energy changes.
               if (amount.signum() <= 0) {
                  sender.func_145747_a(DBCAI18n.chat("§cAmount must be greater than zero."));
               } else {
                  EntityPlayerMP target = this.resolveTarget(sender, args, 2);
                  if (target != null && this.requireBioAndroid(sender, target)) {
                     // addEnergy returns the new balance, which both messages show in compact
                     // form.
                     BigInteger balance = DBCAAbsorptionProgress.addEnergy(target, amount);
                     sender.func_145747_a(DBCAI18n.chat("§aGave %s EN to %s. Total: %s EN.", new Object[]{DBCANumberFormat.formatCompact(amount), target.func_70005_c_(), DBCANumberFormat.formatCompact(balance)}));
                     // The target is told separately only when someone else ran the command, so a
                     // player targeting themself gets a single message.
                     if (target != sender) {
                        target.func_145747_a(DBCAI18n.chat("§aYou received %s EN. Total: %s EN.", new Object[]{DBCANumberFormat.formatCompact(amount), DBCANumberFormat.formatCompact(balance)}));
                     }

                  }
               }
            }
         }
      }
   }

   private EntityPlayerMP resolveTarget(ICommandSender sender, String[] args, int index) {
      try {
         // A name at index is looked up with func_82359_c; with no name, func_71521_c(sender) is
         // used. A CommandException becomes a red chat message and null, and callers stop on null.
         return index < args.length ? func_82359_c(sender, args[index]) : func_71521_c(sender);
      } catch (CommandException exception) {
         this.message(sender, exception.getLocalizedMessage(), EnumChatFormatting.RED);
         return null;
      }
   }

   private boolean requireBioAndroid(ICommandSender sender, EntityPlayer target) {
      if (!DataUtils.isBioAndroidRace(target)) {
         sender.func_145747_a(DBCAI18n.chat("§c%s is not a Bio-Android; their energy was not changed.", new Object[]{target.func_70005_c_()}));
         return false;
      } else {
         return true;
      }
   }

   private void report(ICommandSender sender, EntityPlayer target) {
      sender.func_145747_a(DBCAI18n.chat("§b%s has §f%s EN.", new Object[]{target.func_70005_c_(), DBCANumberFormat.formatCompact(DBCAAbsorptionProgress.energy(target))}));
   }

   private void message(ICommandSender sender, String text, EnumChatFormatting color) {
      sender.func_145747_a(new ChatComponentText(color + text));
   }

   public List<String> func_71516_a(ICommandSender sender, String[] args) {
      if (args.length == 1) {
         return func_71530_a(args, ACTIONS.toArray(new String[0]));
      } else if ((args.length != 2 || !"get".equalsIgnoreCase(args[0])) && (args.length != 3 || !"give".equalsIgnoreCase(args[0]))) {
         return Collections.emptyList();
      } else {
         List<String> names = this.getPlayerNames();
         return func_71530_a(args, names.toArray(new String[0]));
      }
   }

   /**
    * Collects the names of the EntityPlayerMP entries in func_71203_ab().field_72404_b. When there
    * is no server, or that object is null, it returns an empty list.
    */
   private List<String> getPlayerNames() {
      List<String> names = new ArrayList();
      MinecraftServer server = MinecraftServer.func_71276_C();
      if (server != null && server.func_71203_ab() != null) {
         for(Object candidate : server.func_71203_ab().field_72404_b) {
            if (candidate instanceof EntityPlayerMP) {
               names.add(((EntityPlayerMP)candidate).func_70005_c_());
            }
         }
      }

      return names;
   }
}
