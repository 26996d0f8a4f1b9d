// Stand-in for DBC: the dino meat food.
package RalveNor.DragonBC.common.Items;

import RalveNor.JRMCore.JRMCoreH;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemFood;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class ItemDinoMeat extends ItemFood {
    public ItemDinoMeat(int heal, float saturation, boolean wolfMeat) {
        super(heal, saturation, wolfMeat);
        ((Item) this).func_77625_d(16);
    }

    public void func_77849_c(ItemStack stack, World world, EntityPlayer player) {
        JRMCoreH.stat(player, 0, 0, 0, 0, 0, 0, 0.0F);
    }
}
