/*
 * A client-side visual entity bound to a player by name. Each tick it advances its age, looks up
 * the player in its world, follows the player's position and kills itself once the owner is gone
 * or its life runs out. It stores rendering settings (three layer colours and textures, alpha,
 * speed, vertical offset, lightning colour) for AuraEntityRender to read. It registers no watched
 * data and saves nothing to NBT, so it lasts only while loaded.
 */
package com.zendarel.dbcadditions.entities;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

/**
 * A short-lived aura puff around a player: it follows the player by name, ages one step per tick
 * and dies when its light living time is reached. Nothing is saved.
 */
public class AuraEntity extends Entity {
    /**
     * Read directly by the renderer, which draws a bolt on ticks where age is a multiple of 3.
     */
    public boolean hasLightning;
    public float lightningColorR = 1.0F;
    public float lightningColorG = 1.0F;
    public float lightningColorB = 1.0F;
    public float lightningColorA = 1.0F;
    private final String playerName;
    /**
     * All three layers start as the constructor colour. The second and third are used only when
     * persistentColorLayers is on.
     */
    private int col;
    private int colL2;
    private int colL3;
    private boolean persistentColorLayers;
    private String tex = "aura";
    private String texL2;
    private String texL3;
    private float alp;
    private float renderYOffset;
    /**
     * Used here only to set the life span through getLightLivingTime.
     */
    private int spd;
    private boolean inner;
    /**
     * Counts ticks since spawn; the renderer's fade and growth depend on it.
     */
    private int age;

    public AuraEntity(World world, String playerName, int color, float alpha, float renderYOffset, int speed,
                      boolean inner) {
        super(world);
        this.playerName = playerName;
        this.col = color;
        this.colL2 = color;
        this.colL3 = color;
        this.alp = alpha;
        this.renderYOffset = renderYOffset;
        this.spd = speed;
        this.inner = inner;
    }

    /**
     * No watched data is registered.
     */
    protected void func_70088_a() {
    }

    /**
     * Reading and writing NBT do nothing, so a saved aura would come back with default settings.
     */
    protected void func_70037_a(NBTTagCompound tag) {
    }

    protected void func_70014_b(NBTTagCompound tag) {
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        // Age rises before the check, so with speed 30 (life 15) the aura is removed on its 15th
        // tick.
        age++;
        EntityPlayer owner = owner();
        // It also dies as soon as the named player is missing from its world, for example after a
        // dimension change or logout.
        if (owner == null || age >= getLightLivingTime()) {
            func_70106_y();
            return;
        }
        // Placed exactly on the owner. The visual lift is added later, at render time, through
        // renderYOffset.
        func_70107_b(owner.field_70165_t, owner.field_70163_u, owner.field_70161_v);
    }

    private EntityPlayer owner() {
        if (field_70170_p == null || playerName == null) return null;
        // Scans the world's whole player list every tick and casts each entry to EntityPlayer.
        for (Object entry : field_70170_p.field_73010_i) {
            EntityPlayer player = (EntityPlayer) entry;
            if (playerName.equals(player.func_70005_c_())) return player;
        }
        return null;
    }

    public int getAge() {
        return age;
    }

    /** Ticks the aura shines: half its speed value, at least 5 (speed 30 gives 15). */
    public int getLightLivingTime() {
        // Uses integer division: speed 9 gives 4, which is raised to 5.
        return Math.max(5, spd / 2);
    }

    public String getTex() {
        return tex;
    }

    public String getTexL2() {
        return texL2;
    }

    public String getTexL3() {
        return texL3;
    }

    public void setTex(String texture) {
        this.tex = texture;
    }

    public void setTexL2(String texture) {
        this.texL2 = texture;
    }

    public void setTexL3(String texture) {
        this.texL3 = texture;
    }

    public void setCol(int color) {
        this.col = color;
    }

    public void setColL2(int color) {
        this.colL2 = color;
    }

    public void setColL3(int color) {
        this.colL3 = color;
    }

    /** When off, the second and third layers take the main color. */
    public void setPersistentColorLayers(boolean persistent) {
        this.persistentColorLayers = persistent;
    }

    public void setAlp(float alpha) {
        this.alp = alpha;
    }

    public void setRenderYOffset(float offset) {
        this.renderYOffset = offset;
    }

    public void setSpd(int speed) {
        this.spd = speed;
    }

    public void setInner(boolean inner) {
        this.inner = inner;
    }

    public int getCol() {
        return col;
    }

    public int getColL2() {
        // With persistence off, setColL2 has no visible effect until persistence is turned on.
        return persistentColorLayers ? colL2 : col;
    }

    public int getColL3() {
        return persistentColorLayers ? colL3 : col;
    }

    public float getAlp() {
        return alp;
    }

    public float getRenderYOffset() {
        return renderYOffset;
    }

    public boolean isInner() {
        return inner;
    }
}
