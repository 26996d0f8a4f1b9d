// Stand-in for Minecraft 1.7.10: a stack of items (item, size, damage, NBT); item ids in NBT are numbered in order of first use.
package net.minecraft.item;

import java.util.ArrayList;
import java.util.List;

import com.google.common.collect.Multimap;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;

public final class ItemStack {
    private static final List<Item> ITEM_IDS = new ArrayList<Item>();

    public int field_77994_a;
    private final Item item;
    private int damage;
    public NBTTagCompound field_77990_d;

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int size) { this(item, size, 0); }
    public ItemStack(Item item, int size, int damage) {
        this.item = item;
        this.field_77994_a = size;
        this.damage = damage;
    }

    public Item func_77973_b() { return item; }
    public int func_77960_j() { return damage; }
    public String func_77977_a() { return item.func_77667_c(this); }
    public ItemStack func_77946_l() {
        ItemStack s = new ItemStack(item, field_77994_a, damage);
        if (field_77990_d != null) s.field_77990_d = (NBTTagCompound) field_77990_d.func_74737_b();
        return s;
    }

    public int func_77976_d() { return item.func_77639_j(); }
    public NBTTagCompound func_77978_p() { return field_77990_d; }
    public Multimap func_111283_C() { return item.func_111205_h(); }

    /**
     * Does nothing here; Minecraft adds damage and breaks the stack past its maximum.
     */
    public void func_77972_a(int amount, EntityLivingBase entity) {}

    public ItemStack func_77979_a(int amount) {
        ItemStack part = func_77946_l();
        // Capped at the stack size; Minecraft splits off the full amount even past it.
        part.field_77994_a = Math.min(amount, field_77994_a);
        field_77994_a -= part.field_77994_a;
        return part;
    }

    public NBTTagCompound func_77955_b(NBTTagCompound tag) {
        synchronized (ITEM_IDS) {
            if (!ITEM_IDS.contains(item)) ITEM_IDS.add(item);
            // Minecraft writes the item registry id here, while this index holds only within one
            // run.
            tag.func_74777_a("id", (short) ITEM_IDS.indexOf(item));
        }
        tag.func_74774_a("Count", (byte) field_77994_a);
        tag.func_74777_a("Damage", (short) damage);
        if (field_77990_d != null) tag.func_74782_a("tag", field_77990_d.func_74737_b());
        return tag;
    }

    public static ItemStack func_77949_a(NBTTagCompound tag) {
        int id = tag.func_74765_d("id");
        Item item;
        synchronized (ITEM_IDS) {
            item = id >= 0 && id < ITEM_IDS.size() ? ITEM_IDS.get(id) : null;
        }
        if (item == null) return null;
        ItemStack s = new ItemStack(item, tag.func_74771_c("Count"), tag.func_74765_d("Damage"));
        if (tag.func_150297_b("tag", 10)) s.field_77990_d = tag.func_74775_l("tag");
        return s;
    }
}
