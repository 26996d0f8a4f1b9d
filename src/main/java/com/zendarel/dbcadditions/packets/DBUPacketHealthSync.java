/*
 * Sends the player's current and maximum body values as unsigned big integers plus a death flag to
 * the client. The client handler mirrors them into DBCAClientHealthCache, JRMCoreH and the player
 * through DBCAHealth, then scales the player's func_110138_aP value by the current-to-max ratio. A
 * non-positive max on the wire makes the handler fall back to the max that DBCAHealth reports for
 * the player.
 */
package com.zendarel.dbcadditions.packets;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.client.DBCAClientHealthCache;
import com.zendarel.dbcadditions.client.DBCAClientPacketExecutor;
import com.zendarel.dbcadditions.network.DBCAWireBigInteger;
import com.zendarel.dbcadditions.utils.DBCAHealth;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;

public class DBUPacketHealthSync implements IMessage {

    private BigInteger curBody;
    private BigInteger maxBody;
    private boolean deathTransition;

    public DBUPacketHealthSync() {}

    public DBUPacketHealthSync(BigInteger curBody, BigInteger maxBody) {
        this(curBody, maxBody, false);
    }

    public DBUPacketHealthSync(BigInteger curBody, BigInteger maxBody, boolean deathTransition) {
        this.curBody = curBody == null ? BigInteger.ZERO : curBody;
        this.maxBody = maxBody == null ? BigInteger.ZERO : maxBody;
        this.deathTransition = deathTransition;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // A malformed payload becomes zero current, zero max and no death flag, instead of letting
        // an exception escape decoding.
        try {
            this.curBody = DBCAWireBigInteger.readUnsigned(buf);
            this.maxBody = DBCAWireBigInteger.readUnsigned(buf);
            this.deathTransition = buf.readBoolean();
        } catch (Throwable ignored) {
            this.curBody = BigInteger.ZERO;
            this.maxBody = BigInteger.ZERO;
            this.deathTransition = false;
        }
    }

    @Override
    public void toBytes(ByteBuf buf) {
        DBCAWireBigInteger.writeUnsigned(buf, curBody);
        DBCAWireBigInteger.writeUnsigned(buf, maxBody);
        buf.writeBoolean(deathTransition);
    }

    public BigInteger getCurBody() {
        return curBody;
    }

    public BigInteger getMaxBody() {
        return maxBody;
    }

    public static class ClientHandler extends DBUMessageHandler<DBUPacketHealthSync> {

        @Override
        public void onClientSide(DBUPacketHealthSync message) {
            EntityPlayer player = DBCAClientPacketExecutor.getThePlayer();
            if (player == null) return;

            // Negative max values are clamped to zero, so the checks below only need to test the
            // sign.
            BigInteger syncedMax = message.getMaxBody() == null ? BigInteger.ZERO : message.getMaxBody().max(BigInteger.ZERO);
            DBCAClientHealthCache.updateHealth(message.getCurBody(), syncedMax);
            // Failures while writing into JRMCoreH are swallowed so the local updates below still
            // run.
            try {
                JRMCoreH.setCurBody(message.getCurBody());
                JRMCoreH.setMaxBody(syncedMax);
            } catch (Throwable ignored) {}

            DBCAHealth.setCurBody(player, message.getCurBody(), false);
            // When the server sent no usable max, the locally known max is used and the cache is
            // refreshed with it.
            BigInteger realMax = syncedMax.signum() > 0 ? syncedMax : DBCAHealth.getMaxBody(player);
            if (syncedMax.signum() <= 0) {
                DBCAClientHealthCache.updateHealth(message.getCurBody(), realMax);
            }

            float healthPercent = 0.0F;
            if (realMax.signum() > 0 && message.getCurBody().signum() > 0) {
                // The ratio is taken in whole percent. Current 250 of max 1000 gives 25, which
                // becomes 0.25F. Current 5 of 1000 gives 0 and lands in the zero branch below. A
                // current value at or above max gives 1.0F.
                healthPercent = realMax.compareTo(message.getCurBody()) <= 0
                    ? 1.0F
                    : message.getCurBody().multiply(BigInteger.valueOf(100L)).divide(realMax).intValue() / 100.0F;
            }
            if (healthPercent <= 0.0F) {
                // A zero ratio without the death flag leaves the player untouched. With the flag,
                // func_70645_a is called only while field_70128_L is false, then health is forced
                // to zero and the screen is closed.
                if (!message.deathTransition) return;
                if (!player.field_70128_L)
                    player.func_70645_a(DamageSource.field_76377_j);
                DBCAClientPacketExecutor.setClientPlayerHealth(player, 0.0F);
                DBCAClientPacketExecutor.closeScreenIfClientPlayer(player);
                return;
            }
            if (player.field_70128_L) return;
            player.func_70606_j(healthPercent * player.func_110138_aP());
        }
    }
}
