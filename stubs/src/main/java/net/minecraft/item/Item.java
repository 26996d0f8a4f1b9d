// Stand-in for Minecraft 1.7.10: an item type.
package net.minecraft.item;

public class Item {
    protected int field_77777_bU = 64;
    private String unlocalizedName;

    public Item func_77655_b(String name) { this.unlocalizedName = name; return this; }
    public String func_77658_a() { return "item." + unlocalizedName; }
    public String func_77667_c(ItemStack stack) { return func_77658_a(); }
    public Item func_77625_d(int size) { this.field_77777_bU = size; return this; }
    public int func_77639_j() { return field_77777_bU; }
}
