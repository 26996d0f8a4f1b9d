// Stand-in for Minecraft 1.7.10: a player's abilities.
package net.minecraft.entity.player;

public class PlayerCapabilities {
    public boolean field_75098_d;
    public boolean field_75100_b;
}
