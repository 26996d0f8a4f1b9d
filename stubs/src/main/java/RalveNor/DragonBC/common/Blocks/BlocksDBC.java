// Stand-in for DBC: its blocks.
package RalveNor.DragonBC.common.Blocks;

import net.minecraft.block.Block;

public class BlocksDBC {
    public static Block BlockNamekGrass = new Block();
    public static Block BlockNamekDirt = new Block();
}
