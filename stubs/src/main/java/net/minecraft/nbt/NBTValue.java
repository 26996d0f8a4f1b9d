// Stand-in for Minecraft 1.7.10: one plain value of a compound (number, string or array) seen as a tag.
package net.minecraft.nbt;

import java.util.Arrays;

final class NBTValue extends NBTBase {
    final Object value;

    NBTValue(Object value) { this.value = value; }

    public byte func_74732_a() { return NBTTagCompound.idOf(value); }

    public NBTBase func_74737_b() { return new NBTValue(NBTTagCompound.copyValue(value)); }

    static String text(Object v) {
        if (v instanceof Byte) return v + "b";
        if (v instanceof Short) return v + "s";
        if (v instanceof Long) return v + "L";
        if (v instanceof Float) return v + "f";
        if (v instanceof Double) return v + "d";
        if (v instanceof String) return "\"" + v + "\"";
        if (v instanceof byte[]) return "[" + ((byte[]) v).length + " bytes]";
        // Gives [1,2,3]; Minecraft's int array tag writes a comma after each value, as [1,2,3,].
        if (v instanceof int[]) return Arrays.toString((int[]) v).replace(" ", "");
        return String.valueOf(v);
    }

    @Override
    public String toString() { return text(value); }
}
