/*
 * Registers the /dbcaformeditor server command, which needs permission level 4. For a player
 * sender it opens the custom form editor screen through Forge's openGui and confirms in chat;
 * console and other non-player senders only get a chat reply.
 */
package com.zendarel.dbcadditions.command;

import com.zendarel.dbcadditions.DBCAdditions;
import com.zendarel.dbcadditions.utils.DBCAI18n;

import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;

public final class CustomFormEditorCommand extends CommandBase {
   public static final boolean ENABLED = true;

   public String func_71517_b() {
      return "dbcaformeditor";
   }

   public String func_71518_a(ICommandSender sender) {
      return "/dbcaformeditor";
   }

   public int func_82362_a() {
      return 4;
   }

   /**
    * No tab completion is offered for this command.
    */
   public List<String> func_71516_a(ICommandSender sender, String[] args) {
      return null;
   }

   public void func_71515_b(ICommandSender sender, String[] args) {
      if (!(sender instanceof EntityPlayerMP)) {
         sender.func_145747_a(DBCAI18n.chat("Open this editor in-game."));
      } else {
         EntityPlayerMP player = (EntityPlayerMP)sender;
         // The mod's GUI handler chooses the screen by id 10000, and the player's position fields
         // are truncated to ints because openGui takes block coordinates.
         player.openGui(DBCAdditions.instance, 10000, player.field_70170_p, (int)player.field_70165_t, (int)player.field_70163_u, (int)player.field_70161_v);
         player.func_145747_a(DBCAI18n.chat("[DBCAdditions] Command received; opening the custom form editor..."));
      }
   }
}
