// Stand-in for JRMCore: a bodysuit item.
package RalveNor.JRMCore.items;

import net.minecraft.item.Item;

public class ItemBodysuit extends Item {
}
