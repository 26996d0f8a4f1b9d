// Stand-in for JRMCore: a vanity item.
package RalveNor.JRMCore.items;

import net.minecraft.item.Item;

public class ItemVanity extends Item {
}
