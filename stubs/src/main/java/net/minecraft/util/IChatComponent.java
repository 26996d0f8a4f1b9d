// Stand-in for Minecraft 1.7.10: a chat message.
package net.minecraft.util;

public interface IChatComponent {
    ChatStyle func_150256_b();

    /** The text as the game shows it, with translation keys resolved. */
    String func_150260_c();
}
