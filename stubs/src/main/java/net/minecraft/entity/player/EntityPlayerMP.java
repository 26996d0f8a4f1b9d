// Stand-in for Minecraft 1.7.10: the server's player.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.inventory.Container;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.WorldServer;

public class EntityPlayerMP extends EntityPlayer {
    public final MinecraftServer field_71133_b;
    public NetHandlerPlayServer field_71135_a;

    public EntityPlayerMP(MinecraftServer server, WorldServer world, GameProfile profile) {
        super(world, profile);
        this.field_71133_b = server;
        this.field_71135_a = new NetHandlerPlayServer(this);
    }

    public WorldServer func_71121_q() { return (WorldServer) field_70170_p; }

    public boolean func_70003_b(int level, String command) {
        // Ignores level and command; Minecraft also checks the op level and lets anyone use tell,
        // help and me.
        return field_71133_b != null && field_71133_b.func_71203_ab().isOp(func_146103_bH());
    }

    public void func_71120_a(Container container) {}
    public void func_71113_k() {}
}
