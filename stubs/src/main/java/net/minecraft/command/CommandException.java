// Stand-in for Minecraft 1.7.10: a command's error, shown to the sender in red.
package net.minecraft.command;

public class CommandException extends RuntimeException {
    private final Object[] errorObjects;

    public CommandException(String message, Object... args) {
        super(message);
        this.errorObjects = args;
    }

    public Object[] func_74844_a() { return errorObjects; }
}
