// Stand-in for CustomNPCs: PlayerData, a player's mod data; save() stores its DBC form info in the player's NBT.
package noppes.npcs.controllers.data;

import java.util.Map;
import java.util.WeakHashMap;

import kamkeel.npcdbc.data.PlayerDBCInfo;
import net.minecraft.entity.player.EntityPlayer;

public class PlayerData {
    private static final Map<EntityPlayer, PlayerData> DATA = new WeakHashMap<EntityPlayer, PlayerData>();
    private static final String KEY = "CustomNPCsDBCInfo";

    public final EntityPlayer player;
    public final PlayerDBCInfo dbcInfo = new PlayerDBCInfo();

    private PlayerData(EntityPlayer player) {
        this.player = player;
        if (player.getEntityData().func_74764_b(KEY)) dbcInfo.readFromNBT(player.getEntityData().func_74775_l(KEY));
    }

    public static synchronized PlayerData get(EntityPlayer player) {
        if (player == null) return null;
        PlayerData data = DATA.get(player);
        if (data == null) {
            data = new PlayerData(player);
            DATA.put(player, data);
        }
        return data;
    }

    public void save() {
        player.getEntityData().func_74782_a(KEY, dbcInfo.writeToNBT());
    }
}
