/*
 * Keeps arbitrary-size integer values per player under string names, attached to the player as
 * Forge extended properties under KEY. Values are saved as an NBT list of key/value compounds
 * holding base-10 text, and are reloaded by parsing that text back.
 */
package com.zendarel.dbcadditions.data;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.World;
import net.minecraftforge.common.IExtendedEntityProperties;

public class DBCABigProps implements IExtendedEntityProperties {

    public static final String KEY = "DBCABigStatProps";
    private static final String NBT = "bigstats";

    private final EntityPlayer player;

    private final Map<String, BigInteger> values = new HashMap<>();

    public DBCABigProps(EntityPlayer player) {
        this.player = player;
    }

    public static void register(EntityPlayer player) {
        // Registers only when nothing is stored under KEY yet, so calling it repeatedly keeps the
        // first instance and its values.
        if (player.getExtendedProperties(KEY) == null) {
            player.registerExtendedProperties(KEY, new DBCABigProps(player));
        }
    }

    /**
     * Casts whatever the player holds under KEY, so register must have run for this player first.
     */
    public static DBCABigProps get(EntityPlayer p) {
        return (DBCABigProps) p.getExtendedProperties(KEY);
    }

    public BigInteger get(String name) {
        return values.get(name);
    }

    public BigInteger getOrDefault(String name, BigInteger fallback) {
        BigInteger v = values.get(name);
        return v != null ? v : fallback;
    }

    public void set(String name, BigInteger v) {
        values.put(name, v);
    }

    /**
     * Hands out the live map itself; changes made through it change what saveNBTData writes.
     */
    public Map<String, BigInteger> getValues() {
        return values;
    }

    /**
     * Replaces the whole contents: existing names not present in m are dropped.
     */
    public void setAll(Map<String, BigInteger> m) {
        values.clear();
        values.putAll(m);
    }

    @Override
    public void saveNBTData(NBTTagCompound compound) {
        NBTTagList list = new NBTTagList();
        for (Map.Entry<String, BigInteger> e : values.entrySet()) {
            NBTTagCompound entry = new NBTTagCompound();
            entry.func_74778_a("k", e.getKey());
            // A null value is stored as the text "0", so after a reload it comes back as
            // BigInteger.ZERO instead of null.
            entry.func_74778_a("v", e.getValue() == null ? "0" : e.getValue().toString(10));
            list.func_74742_a(entry);
        }
        compound.func_74782_a(NBT, list);
    }

    @Override
    public void loadNBTData(NBTTagCompound compound) {
        // Cleared first so names saved earlier but absent from this compound don't survive the
        // load.
        values.clear();
        // Type 10 asks for a list of compound tags, matching the entries written by saveNBTData.
        NBTTagList list = compound.func_150295_c(NBT, 10);
        for (int i = 0; i < list.func_74745_c(); i++) {
            NBTTagCompound entry = list.func_150305_b(i);
            try {
                // An entry whose value text can't be parsed as a base-10 integer is skipped alone;
                // the rest of the list still loads.
                values.put(entry.func_74779_i("k"),
                        new BigInteger(entry.func_74779_i("v"), 10));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    @Override
    public void init(Entity entity, World world) {
    }

    public EntityPlayer getPlayer() {
        return player;
    }
}
