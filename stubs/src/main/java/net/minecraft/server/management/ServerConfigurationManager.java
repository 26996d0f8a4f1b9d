// Stand-in for Minecraft 1.7.10: the list of players on the server and its operators.
package net.minecraft.server.management;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import cpw.mods.fml.common.FMLCommonHandler;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.Teleporter;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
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

    /**
     * Forge also resends the player's respawn data, abilities and effects to the client; this stub
     * only moves the player between the two worlds' lists and fires the changed-dimension event.
     */
    public void transferPlayerToDimension(EntityPlayerMP player, int dimension, Teleporter teleporter) {
        WorldServer target = server.func_71218_a(dimension);
        if (target == null || target.field_73011_w.field_76574_g != dimension) return;
        int from = player.field_71093_bK;
        World old = player.field_70170_p;
        if (old != null) {
            old.field_72996_f.remove(player);
            old.field_73010_i.remove(player);
        }
        player.field_71093_bK = dimension;
        player.field_70170_p = target;
        teleporter.func_77185_a(player, player.field_70165_t, player.field_70163_u, player.field_70161_v, player.field_70177_z);
        target.func_72838_d(player);
        FMLCommonHandler.instance().firePlayerChangedDimensionEvent(player, from, dimension);
    }
}
