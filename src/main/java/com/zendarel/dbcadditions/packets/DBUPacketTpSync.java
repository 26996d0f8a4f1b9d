/*
 * Pushes a training-point total from server to client as a long plus an optional decimal string
 * for values beyond long range. The handler stores both forms in DBCAClientData and uses the
 * string when one is present. It then applies the big value to the local player's attributes. The
 * client game and its player are found by reflection, and errors at that stage are ignored after
 * the stored values have already been updated.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.data.DBCAClientData;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import net.minecraft.entity.player.EntityPlayer;

public class DBUPacketTpSync implements IMessage {

    /**
     * Long form, capped at Long.MAX_VALUE; it is the only value sent when tpBig is null.
     */
    long    tp;
    String  tpBig;


    public DBUPacketTpSync() {}

    public DBUPacketTpSync(long tp) {
        this.tp = tp;
        this.tpBig = null;
    }

    public DBUPacketTpSync(BigInteger tpBig) {
        // Null or negative input becomes zero. A value past long range keeps its exact text in
        // tpBig while tp saturates, so 2^70 sends tp as Long.MAX_VALUE.
        BigInteger accepted = tpBig == null || tpBig.signum() < 0 ? BigInteger.ZERO : tpBig;
        this.tpBig = accepted.toString(10);
        this.tp    = accepted.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0
                ? Long.MAX_VALUE
                : accepted.longValue();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeLong(this.tp);
        boolean hasBig = this.tpBig != null;
        // A boolean flag comes before the optional string so fromBytes knows whether an int length
        // and bytes follow.
        buf.writeBoolean(hasBig);
        if (hasBig) {
            byte[] b = this.tpBig.getBytes(StandardCharsets.UTF_8);
            buf.writeInt(b.length);
            buf.writeBytes(b);
        }
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.tp = buf.readLong();
        boolean hasBig = buf.readBoolean();
        if (hasBig) {
            int len = buf.readInt();
            // The length is checked against MAX_BIG_BYTES and the remaining bytes before
            // allocating, so a corrupt prefix fails before any bytes are read.
            if (len < 0 || len > MAX_BIG_BYTES || len > buf.readableBytes()) {
                throw new IllegalArgumentException("Invalid BigInteger TP payload length: " + len);
            }
            byte[] b = new byte[len];
            buf.readBytes(b);
            this.tpBig = new String(b, StandardCharsets.UTF_8);
        } else {
            this.tpBig = null;
        }
    }

    private static final int MAX_BIG_BYTES = 4096;

    public static class Handler extends DBUMessageHandler<DBUPacketTpSync> {
        @Override
        public void onClientSide(DBUPacketTpSync msg) {
            // A negative long is clamped to zero before it is stored or used as the fallback.
            long value = Math.max(0L, msg.tp);
            DBCAClientData.tpLong = value;

            if (msg.tpBig != null) {
                try {
                    DBCAClientData.tpBig = new BigInteger(msg.tpBig).max(BigInteger.ZERO);
                } catch (NumberFormatException e) {
                    DBCAClientData.tpBig = BigInteger.valueOf(value);
                }
            } else {
                DBCAClientData.tpBig = BigInteger.valueOf(value);
            }

            // Errors from the reflection or from applying the points are ignored, and the values
            // stored above stay in place.
            try {
                final Object mc = dbca_getMinecraft();
                if (mc != null) {
                    final Object player = dbca_getPlayer(mc);
                    if (player instanceof EntityPlayer) {
                        DBCAAttributes.applySynchronizedTrainingPoints(
                                (EntityPlayer) player,
                                DBCAClientData.tpBig);
                    }
                }
            } catch (Throwable ignored) {}
        }
    }

    private static Object dbca_getMinecraft() {
        try {
            // Tries the readable method name first and falls back to the alternate name only when
            // it is absent; any other failure, such as the class not loading, returns null.
            final Class<?> cls = Class.forName("net.minecraft.client.Minecraft");
            try { return cls.getMethod("getMinecraft").invoke(null); }
            catch (NoSuchMethodException ignored) {}
            return cls.getMethod("func_71410_x").invoke(null);
        } catch (Throwable ignored) { return null; }
    }

    private static Object dbca_getPlayer(Object mc) {
        if (mc == null) return null;
        // Tries each field name in turn and returns null if neither resolves.
        try { return mc.getClass().getField("thePlayer").get(mc); } catch (Throwable ignored) {}
        try { return mc.getClass().getField("field_71439_g").get(mc); } catch (Throwable ignored) {}
        return null;
    }
}
