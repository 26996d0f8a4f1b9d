// Stand-in for Minecraft 1.7.10: the client options and key bindings.
package net.minecraft.client.settings;

public class GameSettings {
    public KeyBinding field_74312_F = new KeyBinding("key.attack", -100, "key.categories.gameplay");
    public int field_74320_O;
}
