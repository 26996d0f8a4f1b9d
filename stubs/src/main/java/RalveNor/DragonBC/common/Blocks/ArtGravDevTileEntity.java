// Stand-in for DBC: the artificial gravity device's tile entity; the gravity it applies is kept in its NBT.
package RalveNor.DragonBC.common.Blocks;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;

public class ArtGravDevTileEntity extends TileEntity {
    public float gravity = 1.0F;

    public void func_145839_a(NBTTagCompound tag) {
        if (tag.func_74764_b("gravity")) gravity = tag.func_74760_g("gravity");
    }

}
