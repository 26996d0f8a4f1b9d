// Stand-in for Minecraft 1.7.10: the client's own player with its connection.
package net.minecraft.client.entity;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.World;

public class EntityClientPlayerMP extends EntityPlayerSP {
    public EntityClientPlayerMP(World world, GameProfile profile) { super(world, profile); }

    public boolean func_70003_b(int level, String command) { return level <= 0; }
}
