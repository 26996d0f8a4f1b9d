// Stand-in for Minecraft 1.7.10: a world that holds its entities and players.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;

public abstract class World {
    public final boolean field_72995_K;
    public final WorldProvider field_73011_w;
    public final List field_72996_f = new ArrayList();
    public final List field_73010_i = new ArrayList();
    public final Random field_73012_v = new Random();
    private long worldTime;

    protected World(WorldProvider provider, boolean remote) {
        this.field_73011_w = provider;
        this.field_72995_K = remote;
        provider.field_76579_a = this;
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

    public long func_72820_D() { return worldTime; }
    public void func_72877_b(long time) { worldTime = time; }
}
