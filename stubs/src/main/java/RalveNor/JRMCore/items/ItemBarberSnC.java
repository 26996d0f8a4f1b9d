// Stand-in for JRMCore: the barber scissors; keeps whom they are used on.
package RalveNor.JRMCore.items;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;

public class ItemBarberSnC extends Item {
    public static EntityPlayer barberTarget;
}
