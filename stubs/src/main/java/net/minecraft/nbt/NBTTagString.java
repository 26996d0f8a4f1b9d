// Stand-in for Minecraft 1.7.10: a string NBT tag.
package net.minecraft.nbt;

public class NBTTagString extends NBTBase {
    private final String value;

    /**
     * A null value is accepted here; Minecraft's constructor throws IllegalArgumentException.
     */
    public NBTTagString(String value) { this.value = value; }

    public byte func_74732_a() { return 8; }
    public NBTBase func_74737_b() { return new NBTTagString(value); }
    public String func_150285_a_() { return value; }
}
