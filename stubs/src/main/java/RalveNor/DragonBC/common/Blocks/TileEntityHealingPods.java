// Stand-in for DBC: the healing pod tile entity (plain update).
package RalveNor.DragonBC.common.Blocks;

import RalveNor.JRMCore.JRMCoreH;

import net.minecraft.entity.Entity;
import net.minecraft.tileentity.TileEntity;

public class TileEntityHealingPods extends TileEntity {
    public void func_145845_h() {
        JRMCoreH.stat((Entity) null, 0, 0, 0, 0, 0, 0, 0.0F);
    }
}
