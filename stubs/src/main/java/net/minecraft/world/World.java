// Stand-in for Minecraft 1.7.10: a world that holds its entities and players.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.ChunkCoordinates;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;

public abstract class World {
    public final boolean field_72995_K;
    public final WorldProvider field_73011_w;
    public final List field_72996_f = new ArrayList();
    public final List field_73010_i = new ArrayList();
    public final Random field_73012_v = new Random();
    private long worldTime;
    private final long seed = field_73012_v.nextLong();
    private final ChunkCoordinates spawn = new ChunkCoordinates(0, 64, 0);

    protected World(WorldProvider provider, boolean remote) {
        this.field_73011_w = provider;
        this.field_72995_K = remote;
        provider.func_76558_a(this);
    }

    public boolean func_72838_d(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(entity, this))) return false;
        entity.field_70170_p = this;
        entity.field_71093_bK = field_73011_w.field_76574_g;
        if (entity instanceof EntityPlayer) field_73010_i.add(entity);
        field_72996_f.add(entity);
        return true;
    }

    public Entity func_73045_a(int id) {
        for (Object o : field_72996_f) if (((Entity) o).func_145782_y() == id) return (Entity) o;
        return null;
    }


    public long func_72905_C() { return seed; }
    public ChunkCoordinates func_72861_E() { return new ChunkCoordinates(spawn.field_71574_a, spawn.field_71572_b, spawn.field_71573_c); }

    /**
     * Boxes are built here from each entity's position, width and height; Minecraft uses the
     * entity's own bounding box.
     */
    public List func_72872_a(Class type, AxisAlignedBB box) {
        List out = new ArrayList();
        for (Object o : field_72996_f) {
            Entity e = (Entity) o;
            double w = e.field_70130_N / 2.0D;
            AxisAlignedBB own = AxisAlignedBB.func_72330_a(e.field_70165_t - w, e.field_70163_u, e.field_70161_v - w,
                    e.field_70165_t + w, e.field_70163_u + e.field_70131_O, e.field_70161_v + w);
            if (type.isInstance(e) && own.func_72326_a(box)) out.add(e);
        }
        return out;
    }

    /**
     * Always empty here, so nothing collides; Minecraft returns the boxes of blocks and entities
     * in the area.
     */
    public List func_72945_a(Entity entity, AxisAlignedBB box) { return new ArrayList(); }

    /**
     * Every block reads as air here; Minecraft reads the loaded chunk.
     */
    public Block func_147439_a(int x, int y, int z) { return Blocks.field_150350_a; }
    public void func_72869_a(String particle, double x, double y, double z, double vx, double vy, double vz) {}
    public void func_72956_a(Entity entity, String sound, float volume, float pitch) {}
    public void func_72960_a(Entity entity, byte state) {}
    public long func_82737_E() { return worldTime; }

    public EntityPlayer func_72924_a(String name) {
        for (Object o : field_73010_i) if (((EntityPlayer) o).func_70005_c_().equals(name)) return (EntityPlayer) o;
        return null;
    }
}
