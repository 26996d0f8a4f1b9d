// Stand-in for Minecraft 1.7.10: the server's connection to one player.
package net.minecraft.network;

import net.minecraft.entity.player.EntityPlayerMP;

public class NetHandlerPlayServer {
    public EntityPlayerMP field_147369_b;

    public NetHandlerPlayServer(EntityPlayerMP player) { this.field_147369_b = player; }

    /**
     * This stub only moves and turns the player; Minecraft also sends the client a position
     * packet.
     */
    public void func_147364_a(double x, double y, double z, float yaw, float pitch) {
        field_147369_b.func_70107_b(x, y, z);
        field_147369_b.field_70177_z = yaw;
        field_147369_b.field_70125_A = pitch;
    }
}
