// Stand-in for Minecraft 1.7.10: a block type.
package net.minecraft.block;

public class Block {
}
