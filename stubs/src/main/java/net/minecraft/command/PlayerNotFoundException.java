// Stand-in for Minecraft 1.7.10: a command named no online player.
package net.minecraft.command;

public class PlayerNotFoundException extends CommandException {
    public PlayerNotFoundException() { super("commands.generic.player.notFound"); }
}
