// Stand-in for Minecraft 1.7.10: an item type.
package net.minecraft.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class Item {
    /**
     * The constants carry no harvest level, durability or damage, unlike Minecraft's.
     */
    public enum ToolMaterial { WOOD, STONE, IRON, EMERALD, GOLD }

    protected int field_77777_bU = 64;
    private String unlocalizedName;
    private CreativeTabs tab;
    protected String iconString;

    public Item func_77655_b(String name) { this.unlocalizedName = name; return this; }
    public String func_77658_a() { return "item." + unlocalizedName; }
    public String func_77667_c(ItemStack stack) { return func_77658_a(); }
    public Item func_77637_a(CreativeTabs tab) { this.tab = tab; return this; }
    public Item func_111206_d(String name) { this.iconString = name; return this; }
    public Item func_77625_d(int size) { this.field_77777_bU = size; return this; }
    public int func_77639_j() { return field_77777_bU; }
    public Multimap func_111205_h() { return HashMultimap.create(); }

    public void func_77615_a(ItemStack stack, World world, EntityPlayer player, int timeLeft) {}

    public String getArmorTexture(ItemStack stack, Entity entity, int slot, String type) { return null; }
    public ModelBiped getArmorModel(EntityLivingBase entity, ItemStack stack, int slot) { return null; }
}
