// Stand-in for Minecraft 1.7.10: runs the commands typed by a sender.
package net.minecraft.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.EnumChatFormatting;

public class ServerCommandManager {
    private final Map<String, ICommand> commands = new HashMap<String, ICommand>();

    public ICommand func_71560_a(ICommand command) {
        // Aliases are not registered here, unlike Minecraft, which maps each one too.
        commands.put(command.func_71517_b(), command);
        return command;
    }


    public int func_71556_a(ICommandSender sender, String line) {
        line = line.trim();
        if (line.startsWith("/")) line = line.substring(1);
        String[] words = line.split(" ");
        ICommand command = commands.get(words[0]);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (command == null) {
            red(sender, new ChatComponentTranslation("commands.generic.notFound"));
            return 0;
        }
        if (!command.func_71519_b(sender)) {
            red(sender, new ChatComponentTranslation("commands.generic.permission"));
            return 0;
        }
        // No Forge command event is posted and selectors are not expanded here, unlike Minecraft.
        try {
            command.func_71515_b(sender, args);
            return 1;
        } catch (WrongUsageException e) {
            red(sender, new ChatComponentTranslation("commands.generic.usage", new ChatComponentTranslation(e.getMessage(), e.func_74844_a())));
        } catch (CommandException e) {
            red(sender, new ChatComponentTranslation(e.getMessage(), e.func_74844_a()));
        } catch (Throwable t) {
            red(sender, new ChatComponentTranslation("commands.generic.exception"));
        }
        return 0;
    }

    private static void red(ICommandSender sender, ChatComponentTranslation message) {
        message.func_150256_b().func_150238_a(EnumChatFormatting.RED);
        sender.func_145747_a(message);
    }
}
