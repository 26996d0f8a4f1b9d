// Stand-in for DBC: the senzu bean.
package RalveNor.DragonBC.common.Items;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class ItemSenzu extends Item {
    public void func_77615_a(ItemStack stack, World world, EntityPlayer player, int timeLeft) {}
}
