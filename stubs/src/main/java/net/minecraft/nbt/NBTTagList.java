// Stand-in for Minecraft 1.7.10: an NBT list tag.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends NBTBase {
    private final List<Object> list = new ArrayList<Object>();

    public byte func_74732_a() { return 9; }

    public NBTBase func_74737_b() {
        NBTTagList l = new NBTTagList();
        for (Object o : list) l.list.add(NBTTagCompound.copyValue(o));
        return l;
    }

    public int func_150303_d() { return list.isEmpty() ? 0 : NBTTagCompound.idOf(list.get(0)); }
    /**
     * Any tag is added in this stub; Minecraft refuses a tag whose type differs from the type of
     * the list's first tag.
     */
    public void func_74742_a(NBTBase tag) { list.add(NBTTagCompound.unwrap(tag)); }
    public int func_74745_c() { return list.size(); }
    public NBTTagCompound func_150305_b(int i) {
        Object o = i >= 0 && i < list.size() ? list.get(i) : null;
        return o instanceof NBTTagCompound ? (NBTTagCompound) o : new NBTTagCompound();
    }
    public String func_150307_f(int i) {
        Object o = i >= 0 && i < list.size() ? list.get(i) : null;
        return o instanceof String ? (String) o : "";
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) sb.append(i > 0 ? "," : "").append(i).append(':').append(NBTValue.text(list.get(i)));
        return sb.append(']').toString();
    }
}
