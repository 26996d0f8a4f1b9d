// Stand-in for Minecraft 1.7.10: a block's stored data.
package net.minecraft.tileentity;

public class TileEntity {
    public void func_145845_h() {}
}
