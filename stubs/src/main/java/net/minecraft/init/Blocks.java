// Stand-in for Minecraft 1.7.10: the vanilla blocks.
package net.minecraft.init;

import net.minecraft.block.Block;

public class Blocks {
    public static final Block field_150350_a = new Block();
    public static final Block field_150348_b = new Block();
    public static final Block field_150349_c = new Block();
    public static final Block field_150346_d = new Block();
    public static final Block field_150357_h = new Block();
}
