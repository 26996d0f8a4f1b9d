// Stand-in for Minecraft 1.7.10: the list of players on the server and its operators.
package net.minecraft.server.management;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public class ServerConfigurationManager {
    private final MinecraftServer server;
    public final List field_72404_b = new ArrayList();
    private final Set<UUID> operators = new HashSet<UUID>();

    public ServerConfigurationManager(MinecraftServer server) { this.server = server; }

    public void func_152605_a(GameProfile profile) { operators.add(profile.getId()); }

    public boolean isOp(GameProfile profile) { return operators.contains(profile.getId()); }

    public EntityPlayerMP func_152612_a(String name) {
        for (Object o : field_72404_b) {
            EntityPlayerMP p = (EntityPlayerMP) o;
            if (p.func_70005_c_().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    public String[] func_72369_d() {
        String[] names = new String[field_72404_b.size()];
        for (int i = 0; i < names.length; i++) names[i] = ((EntityPlayerMP) field_72404_b.get(i)).func_70005_c_();
        return names;
    }
}
