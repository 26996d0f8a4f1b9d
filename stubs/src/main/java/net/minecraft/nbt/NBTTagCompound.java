// Stand-in for Minecraft 1.7.10: a compound NBT tag that stores and returns what is put in it.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class NBTTagCompound extends NBTBase {
    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    static byte idOf(Object v) {
        if (v instanceof Byte) return 1;
        if (v instanceof Short) return 2;
        if (v instanceof Integer) return 3;
        if (v instanceof Long) return 4;
        if (v instanceof Float) return 5;
        if (v instanceof Double) return 6;
        if (v instanceof byte[]) return 7;
        if (v instanceof String) return 8;
        if (v instanceof NBTBase) return ((NBTBase) v).func_74732_a();
        if (v instanceof int[]) return 11;
        return 0;
    }

    static Object copyValue(Object v) {
        if (v instanceof NBTBase) return ((NBTBase) v).func_74737_b();
        if (v instanceof byte[]) return ((byte[]) v).clone();
        if (v instanceof int[]) return ((int[]) v).clone();
        return v;
    }

    private Number num(String key) {
        Object v = map.get(key);
        return v instanceof Number ? (Number) v : 0;
    }

    public byte func_74732_a() { return 10; }

    public NBTBase func_74737_b() {
        NBTTagCompound c = new NBTTagCompound();
        for (Map.Entry<String, Object> e : map.entrySet()) c.map.put(e.getKey(), copyValue(e.getValue()));
        return c;
    }

    public Set<String> func_150296_c() { return map.keySet(); }
    public boolean func_74764_b(String key) { return map.containsKey(key); }
    public boolean func_150297_b(String key, int type) {
        Object v = map.get(key);
        if (v == null) return false;
        byte id = idOf(v);
        return id == type || (type == 99 && id >= 1 && id <= 6);
    }
    public void func_82580_o(String key) { map.remove(key); }
    public byte func_150299_b(String key) { Object v = map.get(key); return v == null ? 0 : idOf(v); }

    public void func_74774_a(String key, byte v) { map.put(key, v); }
    public void func_74777_a(String key, short v) { map.put(key, v); }
    public void func_74768_a(String key, int v) { map.put(key, v); }
    public void func_74772_a(String key, long v) { map.put(key, v); }
    public void func_74776_a(String key, float v) { map.put(key, v); }
    public void func_74780_a(String key, double v) { map.put(key, v); }
    public void func_74778_a(String key, String v) { map.put(key, v); }
    public void func_74757_a(String key, boolean v) { map.put(key, (byte) (v ? 1 : 0)); }
    public void func_74773_a(String key, byte[] v) { map.put(key, v); }
    public void func_74783_a(String key, int[] v) { map.put(key, v); }
    public void func_74782_a(String key, NBTBase v) { map.put(key, NBTTagCompound.unwrap(v)); }

    static Object unwrap(NBTBase v) {
        if (v instanceof NBTValue) return ((NBTValue) v).value;
        if (v instanceof NBTTagString) return ((NBTTagString) v).func_150285_a_();
        return v;
    }

    public byte func_74771_c(String key) { return num(key).byteValue(); }
    public short func_74765_d(String key) { return num(key).shortValue(); }
    public int func_74762_e(String key) { return num(key).intValue(); }
    public long func_74763_f(String key) { return num(key).longValue(); }
    public float func_74760_g(String key) { return num(key).floatValue(); }
    public double func_74769_h(String key) { return num(key).doubleValue(); }
    public boolean func_74767_n(String key) { return num(key).byteValue() != 0; }
    public String func_74779_i(String key) { Object v = map.get(key); return v instanceof String ? (String) v : ""; }
    /**
     * A value of another type gives an empty array here; Minecraft throws a ReportedException.
     */
    public byte[] func_74770_j(String key) { Object v = map.get(key); return v instanceof byte[] ? (byte[]) v : new byte[0]; }
    public int[] func_74759_k(String key) { Object v = map.get(key); return v instanceof int[] ? (int[]) v : new int[0]; }
    public NBTBase func_74781_a(String key) {
        Object v = map.get(key);
        // Primitives and strings come back in a new NBTValue each call, not the tag object that
        // was put, as Minecraft would return.
        return v == null ? null : v instanceof NBTBase ? (NBTBase) v : new NBTValue(v);
    }
    public NBTTagCompound func_74775_l(String key) {
        Object v = map.get(key);
        // A value of another type gives an empty compound here; Minecraft throws a
        // ReportedException.
        return v instanceof NBTTagCompound ? (NBTTagCompound) v : new NBTTagCompound();
    }
    public NBTTagList func_150295_c(String key, int type) {
        Object v = map.get(key);
        if (v instanceof NBTTagList && (((NBTTagList) v).func_74745_c() == 0 || ((NBTTagList) v).func_150303_d() == type)) return (NBTTagList) v;
        return new NBTTagList();
    }

    @Override
    public boolean equals(Object o) { return o instanceof NBTTagCompound && toString().equals(o.toString()); }

    @Override
    public int hashCode() { return toString().hashCode(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append(e.getKey()).append(':').append(NBTValue.text(e.getValue()));
        }
        return sb.append('}').toString();
    }
}
