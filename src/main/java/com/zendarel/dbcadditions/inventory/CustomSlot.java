/*
 * Slot that accepts only ItemPotara stacks, and only at indexes 0 and 1. It refuses both placing
 * and taking while DBCAPlayer reports an active Potara fusion. The placement check uses the player
 * stored at construction, and the take check uses the player passed in.
 */
package com.zendarel.dbcadditions.inventory;

import com.zendarel.dbcadditions.data.DBCAPlayer;
import com.zendarel.dbcadditions.items.ItemPotara;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;

public class CustomSlot extends Slot{

	IInventory inv;
	private EntityPlayer player;
	
	public CustomSlot(IInventory inv, int index, int posX, int posY, EntityPlayer player) {
		super(inv, index, posX, posY);
		this.inv=inv;
		this.player=player;
	}
	
	
	@Override
	public int func_75219_a() 
	{
		return 1;
	}
	// Potara slots may not be changed while a Potara fusion is active.
	@Override
	public boolean func_82869_a(EntityPlayer player){

		DBCAPlayer.get(player);
		if (DBCAPlayer.hasActivePotaraFusion(player)) {
			return false;
		}
		
		return super.func_82869_a(player);
		
	}
	
	@Override
	public boolean func_75214_a(ItemStack stack) {

		// Disable interaction when active (fusion in place)
		DBCAPlayer.get(player);
		if (DBCAPlayer.hasActivePotaraFusion(player)) {
			return false;
		}
	    
		// Any other index rejects every stack, Potara included.
		if (this.getSlotIndex()!=0&&this.getSlotIndex()!=1) {
			return false;
		}
		
	    if( stack.func_77973_b() instanceof ItemPotara ) {
	        return true;
	    } else {
		    return false;
		}
	}
	
	
}
