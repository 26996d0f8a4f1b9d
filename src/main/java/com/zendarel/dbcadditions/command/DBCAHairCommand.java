/*
 * Implements /dbcahair to copy, paste or reset the four hair color groups (A, B, C, N) stored in a
 * player's JRMCore pres NBT compound. The dispatch method takes the target from args[1] or from
 * the sending player, then routes by mode. Copy saves the four values into an in-memory clipboard
 * keyed by the target's UUID, paste writes that saved set back, and reset deletes the keys. A
 * value of -1 stands for an absent key throughout, so an absent color stays absent after copy and
 * paste.
 */
package com.zendarel.dbcadditions.command;

import RalveNor.JRMCore.JRMCoreH;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;

public class DBCAHairCommand extends CommandBase {
   /**
    * Static, so saved sets are shared by all senders; a later copy of the same player overwrites
    * its entry, and entries are never removed here.
    */
   private static final Map<UUID, DBCAHairCommand.HairColorData> clipboard = new HashMap();

   public String func_71517_b() {
      return "dbcahair";
   }

   public String func_71518_a(ICommandSender sender) {
      return "/dbcahair <copy|paste|reset> [player]";
   }

   public int func_82362_a() {
      return 4;
   }

   public List<String> func_71516_a(ICommandSender sender, String[] args) {
      if (args.length == 1) {
         return func_71530_a(args, new String[]{"copy", "paste", "reset"});
      } else {
         // The second argument completes from the server's func_71213_z(); later arguments get no
         // suggestions.
         return args.length == 2 ? func_71530_a(args, MinecraftServer.func_71276_C().func_71213_z()) : new ArrayList();
      }
   }

   public void func_71515_b(ICommandSender sender, String[] args) {
      if (args.length < 1) {
         sender.func_145747_a(new ChatComponentText(this.func_71518_a(sender)));
      } else {
         String mode = args[0].toLowerCase();
         EntityPlayerMP targetPlayer;
         // With a player argument the console can target anyone; without one, the sender must
         // itself be a player.
         if (args.length >= 2) {
            targetPlayer = func_82359_c(sender, args[1]);
         } else {
            if (!(sender instanceof EntityPlayerMP)) {
               sender.func_145747_a(new ChatComponentText("§cYou must specify a player when running from console."));
               return;
            }

            targetPlayer = (EntityPlayerMP)sender;
         }

         if (targetPlayer != null) {
            UUID targetUUID = targetPlayer.func_110124_au();
            // An unknown mode only prints the usage text, after the target has already been
            // resolved.
            switch(mode) {
            case "copy":
               this.copyHairColors(targetPlayer, sender, targetUUID);
               break;
            case "paste":
               this.pasteHairColors(targetPlayer, sender, targetUUID);
               break;
            case "reset":
               this.resetHairColors(targetPlayer, sender);
               break;
            default:
               sender.func_145747_a(new ChatComponentText(this.func_71518_a(sender)));
            }

         }
      }
   }

   /**
    * Missing keys are copied as -1, and the saved set replaces any earlier one stored for this
    * UUID.
    */
   private void copyHairColors(EntityPlayer player, ICommandSender sender, UUID targetUUID) {
      NBTTagCompound pres = JRMCoreH.nbt(player, "pres");
      if (pres == null) {
         sender.func_145747_a(new ChatComponentText("§cCould not access player data for " + player.func_70005_c_()));
      } else {
         DBCAHairCommand.HairColorData data = new DBCAHairCommand.HairColorData();
         data.colorA = this.getHairColor(pres, "HairColorA");
         data.colorB = this.getHairColor(pres, "HairColorB");
         data.colorC = this.getHairColor(pres, "HairColorC");
         data.colorN = this.getHairColor(pres, "HairColorN");
         // Keyed by the copied player's UUID, and paste looks up its own target's UUID, so paste
         // restores colors copied earlier from that same player rather than moving them between
         // players.
         clipboard.put(targetUUID, data);
         String senderName = sender instanceof EntityPlayer ? ((EntityPlayer)sender).func_70005_c_() : "Console";
         sender.func_145747_a(new ChatComponentText("§aCopied hair colors from §e" + player.func_70005_c_() + "§a: A=" + this.formatColor(data.colorA) + ", B=" + this.formatColor(data.colorB) + ", C=" + this.formatColor(data.colorC) + ", N=" + this.formatColor(data.colorN)));
      }
   }

   private void pasteHairColors(EntityPlayer player, ICommandSender sender, UUID targetUUID) {
      DBCAHairCommand.HairColorData data = clipboard.get(targetUUID);
      if (data == null) {
         sender.func_145747_a(new ChatComponentText("§cNo hair colors copied for §e" + player.func_70005_c_() + "§c. Use /dbcahair copy first."));
      } else {
         NBTTagCompound pres = JRMCoreH.nbt(player, "pres");
         if (pres == null) {
            sender.func_145747_a(new ChatComponentText("§cCould not access player data for " + player.func_70005_c_()));
         } else {
            // Writing -1 through setHairColor removes the key, so a group that was absent at copy
            // time is cleared again.
            this.setHairColor(pres, "HairColorA", data.colorA);
            this.setHairColor(pres, "HairColorB", data.colorB);
            this.setHairColor(pres, "HairColorC", data.colorC);
            this.setHairColor(pres, "HairColorN", data.colorN);
            sender.func_145747_a(new ChatComponentText("§aPasted hair colors to §e" + player.func_70005_c_() + "§a: A=" + this.formatColor(data.colorA) + ", B=" + this.formatColor(data.colorB) + ", C=" + this.formatColor(data.colorC) + ", N=" + this.formatColor(data.colorN)));
         }
      }
   }

   /**
    * Removes the four keys outright and leaves the clipboard untouched.
    */
   private void resetHairColors(EntityPlayer player, ICommandSender sender) {
      NBTTagCompound pres = JRMCoreH.nbt(player, "pres");
      if (pres == null) {
         sender.func_145747_a(new ChatComponentText("§cCould not access player data for " + player.func_70005_c_()));
      } else {
         this.removeHairColor(pres, "HairColorA");
         this.removeHairColor(pres, "HairColorB");
         this.removeHairColor(pres, "HairColorC");
         this.removeHairColor(pres, "HairColorN");
         sender.func_145747_a(new ChatComponentText("§aReset all hair color groups for §e" + player.func_70005_c_()));
      }
   }

   /**
    * A missing key reads as -1, which matches the default in HairColorData and the removal rule in
    * setHairColor.
    */
   private int getHairColor(NBTTagCompound nbt, String key) {
      return nbt.func_74764_b(key) ? nbt.func_74762_e(key) : -1;
   }

   // A negative color means "default", so the key is removed instead of stored
   private void setHairColor(NBTTagCompound nbt, String key, int color) {
      if (color >= 0) {
         nbt.func_74768_a(key, color);
      } else {
         nbt.func_82580_o(key);
      }

   }

   private void removeHairColor(NBTTagCompound nbt, String key) {
      nbt.func_82580_o(key);
   }

   private String formatColor(int color) {
      if (color < 0) {
         return "§7default§r";
      } else {
         // Prints the value twice as uppercase hex padded to six digits, each followed by §r; for
         // example, 16746496 gives FF8800. Values above 0xFFFFFF print more digits.
         return String.format("§#%06X§r#%06X", color, color);
      }
   }

   /**
    * Holds one saved set of the four groups; -1 in any field means that key was absent.
    */
   private static class HairColorData {
      int colorA = -1;
      int colorB = -1;
      int colorC = -1;
      int colorN = -1;
   }
}
