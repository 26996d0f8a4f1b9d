/*
 * Creates and registers the six Potara items and keeps each one in a static field for other code
 * to use. The fields stay null until registerItems has run.
 */
package com.zendarel.dbcadditions.items;

import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.item.Item;

/**
 * The mod's items: the six Potara earrings, one per color.
 */
public class ItemsDBCUtils {

	public static Item potara_yellow;
	public static Item potara_green;
	public static Item potara_blue;
	public static Item potara_red;
	public static Item potara_pink;
	public static Item potara_white;

	/**
	 * Builds the earrings and registers each under its own name (potara_<color>). Called once,
	 * at pre-init, after the creative tab exists.
	 */
	public static void registerItems() {
		potara_yellow = register(new ItemPotara("yellow"));
		potara_green = register(new ItemPotara("green"));
		potara_blue = register(new ItemPotara("blue"));
		potara_red = register(new ItemPotara("red"));
		potara_pink = register(new ItemPotara("pink"));
		potara_white = register(new ItemPotara("white"));
	}

	private static Item register(ItemPotara item) {
		// The registry name is "potara_" plus the item's color, so new ItemPotara("red") becomes
		// potara_red. The same instance is handed back for the field assignment.
		GameRegistry.registerItem(item, "potara_" + item.color);
		return item;
	}
}
