// Stand-in for NPCDBC: DBCLockOn, the lock-on packets (Sync sets or clears the player's lock-on target).
package kamkeel.npcdbc.network.packets.player;

import java.io.IOException;

import io.netty.buffer.ByteBuf;
import kamkeel.npcdbc.data.dbcdata.DBCData;
import kamkeel.npcdbc.network.AbstractPacket;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;

public class DBCLockOn {
    public static class Sync extends AbstractPacket {
        private boolean remove;
        private int entityId;

        public Sync() {}

        public Sync(EntityLivingBase target) {
            this.remove = target == null;
            this.entityId = target == null ? -1 : target.func_145782_y();
        }

        public void sendData(ByteBuf out) throws IOException {
            out.writeBoolean(remove);
            if (!remove) out.writeInt(entityId);
        }

        public void receiveData(ByteBuf in, EntityPlayer player) throws IOException {
            boolean rm = in.readBoolean();
            Entity target = rm ? null : player.field_70170_p.func_73045_a(in.readInt());
            DBCData.get(player).lockOn = target instanceof EntityLivingBase ? (EntityLivingBase) target : null;
        }
    }
}
