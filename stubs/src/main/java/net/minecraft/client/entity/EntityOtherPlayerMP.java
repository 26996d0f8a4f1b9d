// Stand-in for Minecraft 1.7.10: another player as the client sees it.
package net.minecraft.client.entity;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.World;

public class EntityOtherPlayerMP extends AbstractClientPlayer {
    public EntityOtherPlayerMP(World world, GameProfile profile) { super(world, profile); }

    public boolean func_70003_b(int level, String command) { return false; }
}
