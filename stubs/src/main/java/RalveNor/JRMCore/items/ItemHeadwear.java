// Stand-in for JRMCore: a headwear item.
package RalveNor.JRMCore.items;

import net.minecraft.item.Item;

public class ItemHeadwear extends Item {
}
