// Stand-in for JRMCore: a training weight item.
package RalveNor.JRMCore.items;

import net.minecraft.item.Item;

public class ItemWeight extends Item {
}
