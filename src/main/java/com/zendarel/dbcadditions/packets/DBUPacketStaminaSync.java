/*
 * Carries a player's current and maximum stamina from server to client as unsigned big integers,
 * and the handler copies both into the client health cache. Both ends use the same fixed order,
 * current then maximum, so reordering either side breaks decoding.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.client.DBCAClientHealthCache;
import com.zendarel.dbcadditions.client.DBCAClientPacketExecutor;
import com.zendarel.dbcadditions.network.DBCAWireBigInteger;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;

public class DBUPacketStaminaSync implements IMessage {

    private BigInteger curStamina;
    private BigInteger maxStamina;

    public DBUPacketStaminaSync() {}

    public DBUPacketStaminaSync(BigInteger curStamina, BigInteger maxStamina) {
        // Null inputs become zero, so a message built here always has two values to write.
        this.curStamina = curStamina == null ? BigInteger.ZERO : curStamina;
        this.maxStamina = maxStamina == null ? BigInteger.ZERO : maxStamina;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        try {
            curStamina = DBCAWireBigInteger.readUnsigned(buf);
            maxStamina = DBCAWireBigInteger.readUnsigned(buf);
        } catch (Throwable t) {
            curStamina = BigInteger.ZERO;
            maxStamina = BigInteger.ZERO;
        }
    }

    @Override
    public void toBytes(ByteBuf buf) {
        DBCAWireBigInteger.writeUnsigned(buf, curStamina);
        DBCAWireBigInteger.writeUnsigned(buf, maxStamina);
    }

    public static class ClientHandler extends DBUMessageHandler<DBUPacketStaminaSync> {
        @Override
        public void onClientSide(DBUPacketStaminaSync m) {
            EntityPlayer player = DBCAClientPacketExecutor.getThePlayer();
            // Nothing is stored until a client player exists.
            if (player == null) return;

            DBCAClientHealthCache.setCurStamina(m.curStamina);
            DBCAClientHealthCache.setMaxStamina(m.maxStamina);
        }
    }
}
