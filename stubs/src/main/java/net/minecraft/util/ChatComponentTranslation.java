// Stand-in for Minecraft 1.7.10: a chat message given as a translation key and its arguments.
package net.minecraft.util;

public class ChatComponentTranslation implements IChatComponent {
    private final String key;
    private final Object[] args;
    private final ChatStyle style = new ChatStyle();

    public ChatComponentTranslation(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    public ChatStyle func_150256_b() { return style; }

    public String func_150260_c() {
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof IChatComponent ? ((IChatComponent) args[i]).func_150260_c() : args[i];
        return StatCollector.func_74837_a(key, shown);
    }

    /**
     * This stub gives only the key; Minecraft's toString gives a debug form with key, arguments,
     * siblings and style.
     */
    @Override
    public String toString() { return key; }
}
