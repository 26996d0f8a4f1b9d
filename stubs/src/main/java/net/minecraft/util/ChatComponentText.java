// Stand-in for Minecraft 1.7.10: a chat message of plain text.
package net.minecraft.util;

public class ChatComponentText implements IChatComponent {
    private final String text;
    private final ChatStyle style = new ChatStyle();

    public ChatComponentText(String text) { this.text = text; }

    public ChatStyle func_150256_b() { return style; }
    public String func_150260_c() { return text; }

    /**
     * This stub gives only the text; Minecraft's toString gives a debug form with text, siblings
     * and style.
     */
    @Override
    public String toString() { return text; }
}
