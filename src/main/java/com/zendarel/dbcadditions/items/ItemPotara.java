/*
 * Item named by a color: "red" gives "potara_red" and "dbcadditions:potara_red", and each instance
 * joins DBCAdditions.CREATIVE_TAB.
 */
package com.zendarel.dbcadditions.items;

import com.zendarel.dbcadditions.DBCAdditions;

import net.minecraft.item.Item;

public class ItemPotara extends Item {
	public String color;

	public ItemPotara(String color) {
		this.func_77625_d(2);
	this.color=color;
    this.func_77655_b("potara_" + color);
    this.func_111206_d("dbcadditions:potara_" + color);
    this.func_77637_a(DBCAdditions.CREATIVE_TAB);
   
	}

}
