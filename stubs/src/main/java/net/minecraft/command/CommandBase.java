// Stand-in for Minecraft 1.7.10: the base of commands and their helpers.
package net.minecraft.command;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public abstract class CommandBase implements ICommand {
    public int func_82362_a() { return 4; }

    public List func_71514_a() { return null; }

    public boolean func_71519_b(ICommandSender sender) { return sender.func_70003_b(func_82362_a(), func_71517_b()); }

    public List func_71516_a(ICommandSender sender, String[] args) { return null; }

    public boolean func_82358_a(String[] args, int index) { return false; }

    public static EntityPlayerMP func_71521_c(ICommandSender sender) {
        if (sender instanceof EntityPlayerMP) return (EntityPlayerMP) sender;
        throw new PlayerNotFoundException();
    }

    public static EntityPlayerMP func_82359_c(ICommandSender sender, String name) {
        EntityPlayerMP p = MinecraftServer.func_71276_C().func_71203_ab().func_152612_a(name);
        if (p == null) throw new PlayerNotFoundException();
        return p;
    }

    public static List func_71530_a(String[] args, String... options) {
        String last = args[args.length - 1];
        List<String> out = new ArrayList<String>();
        for (String o : options) if (o.regionMatches(true, 0, last, 0, last.length())) out.add(o);
        return out;
    }

    public int compareTo(Object o) { return func_71517_b().compareTo(((ICommand) o).func_71517_b()); }
}
