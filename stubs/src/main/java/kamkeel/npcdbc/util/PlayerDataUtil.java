// Stand-in for NPCDBC: PlayerDataUtil, lookups of a player's or NPC's DBC data.
package kamkeel.npcdbc.util;

import kamkeel.npcdbc.data.IAuraData;
import kamkeel.npcdbc.data.PlayerDBCInfo;
import kamkeel.npcdbc.data.dbcdata.DBCData;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import noppes.npcs.api.entity.IPlayer;
import noppes.npcs.controllers.data.PlayerData;

public class PlayerDataUtil {
    public static IAuraData getAuraData(Entity entity) {
        return entity instanceof EntityPlayer ? DBCData.get((EntityPlayer) entity) : null;
    }

    public static boolean useStencilBuffer(Entity entity) {
        return entity instanceof EntityPlayer && DBCData.get((EntityPlayer) entity).useStencilBuffer;
    }

    public static PlayerDBCInfo getDBCInfo(EntityPlayer player) {
        return player == null ? null : PlayerData.get(player).dbcInfo;
    }

    public static void sendFormDBCInfo(EntityPlayerMP player, boolean all) {}

    public static IPlayer getIPlayer(final EntityPlayer player) {
        return new IPlayer() {
            public EntityPlayer getMCEntity() { return player; }
        };
    }
}
