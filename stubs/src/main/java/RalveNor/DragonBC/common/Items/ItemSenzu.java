// Stand-in for DBC: the senzu bean.
package RalveNor.DragonBC.common.Items;

import RalveNor.JRMCore.JRMCoreH;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class ItemSenzu extends Item {
    public ItemSenzu() { ((Item) this).func_77625_d(16); }

    public void func_77615_a(ItemStack stack, World world, EntityPlayer player, int timeLeft) {
        JRMCoreH.setInt(0, player, "jrmcBdy");
        JRMCoreH.setInt(0, player, "jrmcEnrgy");
        JRMCoreH.setInt(0, player, "jrmcStamina");
        JRMCoreH.setInt(0, player, "jrmcRelease");
        player.func_70606_j(player.func_110138_aP());
    }
}
