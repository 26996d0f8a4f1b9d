// Stand-in for Minecraft 1.7.10: the client's own player.
package net.minecraft.client.entity;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.World;

public class EntityPlayerSP extends AbstractClientPlayer {
    public EntityPlayerSP(World world, GameProfile profile) { super(world, profile); }

    @Override
    public void func_70071_h_() { super.func_70071_h_(); }

    public boolean func_70003_b(int level, String command) { return level <= 0; }
}
