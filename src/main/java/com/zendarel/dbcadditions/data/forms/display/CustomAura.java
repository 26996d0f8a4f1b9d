/*
 * Stores the look of a custom form's aura and converts it to NBT and back. Every setter returns
 * the same instance, which lets read rebuild an aura in one chained expression. Unset fields keep
 * the defaults below.
 */
package com.zendarel.dbcadditions.data.forms.display;

import net.minecraft.nbt.NBTTagCompound;

/**
 * Three-layer aura of a custom form: speed, intensity, a texture and a colour per layer, and a
 * lightning flag. Layers 2 and 3 take layer 1's colour unless persistent colour layers are on.
 */
public class CustomAura {
    /** Number of shells an aura draws; the intensity is spread over them. */
    private static final int LAYERS = 3;

    private int spd = 30;
    /**
     * The default intensity 0.2 gives about 0.067 per shell through adjustAlpha. setAlp stores its
     * value without clamping.
     */
    private float alp = 0.2f;
    private String texL1 = "aura";
    private String texL2 = "aurak";
    private String texL3 = "auragb";
    private int colL1 = 0xFFFFFF;
    private int colL2 = 0xFFFFFF;
    private int colL3 = 0xFFFFFF;
    private boolean persistentColorLayers;
    private boolean lightning;

    public CustomAura() {}

    /**
     * Turns a stored intensity (0..1) into the alpha of one shell. The shells are blended
     * additively, so each gets an equal share: intensity 0.3 gives 0.1 per shell. NaN gives 0.
     */
    public static float adjustAlpha(float intensity) {
        if (Float.isNaN(intensity)) return 0.0f;
        // Out-of-range input is clamped first: 1.5 becomes 1.0 and so 0.333 per shell, and -0.2
        // becomes 0.
        float clamped = Math.max(0.0f, Math.min(1.0f, intensity));
        return clamped / LAYERS;
    }

    public CustomAura setSpd(int spd) {
        this.spd = spd;
        return this;
    }

    public CustomAura setAlp(float alp) {
        this.alp = alp;
        return this;
    }

    public CustomAura setTexL1(String tex) {
        this.texL1 = tex;
        return this;
    }

    public CustomAura setTexL2(String tex) {
        this.texL2 = tex;
        return this;
    }

    public CustomAura setTexL3(String tex) {
        this.texL3 = tex;
        return this;
    }

    public CustomAura setColL1(int color) {
        this.colL1 = color;
        return this;
    }

    public CustomAura setColL2(int color) {
        this.colL2 = color;
        return this;
    }

    public CustomAura setColL3(int color) {
        this.colL3 = color;
        return this;
    }

    public CustomAura setPersistentColorLayers(boolean persistent) {
        this.persistentColorLayers = persistent;
        return this;
    }

    public CustomAura setLightning(boolean lightning) {
        this.lightning = lightning;
        return this;
    }

    /** Written inside the form's NBT, so the aura travels with the form sync. */
    public NBTTagCompound write() {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74768_a("Spd", spd);
        tag.func_74776_a("Alp", alp);
        // Null textures are written as empty strings, so read gets back an empty name rather than
        // null.
        tag.func_74778_a("TexL1", texL1 == null ? "" : texL1);
        tag.func_74778_a("TexL2", texL2 == null ? "" : texL2);
        tag.func_74778_a("TexL3", texL3 == null ? "" : texL3);
        tag.func_74768_a("ColL1", colL1);
        tag.func_74768_a("ColL2", colL2);
        tag.func_74768_a("ColL3", colL3);
        tag.func_74757_a("PersistentColorLayers", persistentColorLayers);
        tag.func_74757_a("Lightning", lightning);
        return tag;
    }

    public static CustomAura read(NBTTagCompound tag) {
        // Every setter is called, so a tag missing a key yields the getter's default for that
        // field, not the constructor's default.
        return new CustomAura().setSpd(tag.func_74762_e("Spd"))
                .setAlp(tag.func_74760_g("Alp"))
                .setTexL1(tag.func_74779_i("TexL1"))
                .setTexL2(tag.func_74779_i("TexL2"))
                .setTexL3(tag.func_74779_i("TexL3"))
                .setColL1(tag.func_74762_e("ColL1"))
                .setColL2(tag.func_74762_e("ColL2"))
                .setColL3(tag.func_74762_e("ColL3"))
                .setPersistentColorLayers(tag.func_74767_n("PersistentColorLayers"))
                .setLightning(tag.func_74767_n("Lightning"));
    }
}
