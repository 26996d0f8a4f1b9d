/*
 * Receives a training-point sync on the client and merges it into the client-side training-point
 * state. Each message carries a session id, a full flag, base and target revisions, and a value.
 * The value is written unsigned when the absolute flag is set and signed otherwise. The handler
 * passes every field to DBCAClientTPState.apply, then acts on the result. On GAP it asks the
 * server for a resend. On APPLIED it copies the merged value and revision into DBCAClientData and
 * pushes the value onto the player's attributes.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.client.DBCAClientPacketExecutor;
import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.network.DBCAClientTPState;
import com.zendarel.dbcadditions.network.DBCAWire;
import com.zendarel.dbcadditions.network.DBCAWireBigInteger;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;

public final class TPSyncMessage implements IMessage
{
    long session;
    boolean full;
    long baseRevision;
    long revision;
    boolean absolute;
    /**
     * Starts at zero so a message made with the no-argument constructor still holds a usable value
     * until fromBytes fills it.
     */
    BigInteger encoded = BigInteger.ZERO;

    public TPSyncMessage()
    {
    }

    public TPSyncMessage(
            final long session,
            final boolean full,
            final long baseRevision,
            final long revision,
            final boolean absolute,
            final BigInteger encoded)
    {
        this.session = session;
        this.full = full;
        this.baseRevision = baseRevision;
        this.revision = revision;
        this.absolute = absolute;
        this.encoded = encoded;
    }

    @Override
    public void toBytes(final ByteBuf buffer)
    {
        // The write order here must match the read order in fromBytes exactly, or every later
        // field is decoded from the wrong bytes.
        buffer.writeLong(this.session);
        buffer.writeBoolean(this.full);
        DBCAWire.writeVarLong(buffer, this.baseRevision);
        DBCAWire.writeVarLong(buffer, this.revision);
        // The flag goes out before the value because the reader picks the unsigned or signed
        // decoder from it.
        buffer.writeBoolean(this.absolute);
        if (this.absolute)
        {
            DBCAWireBigInteger.writeUnsigned(buffer, this.encoded);
        }
        else
        {
            DBCAWireBigInteger.writeSigned(buffer, this.encoded);
        }
    }

    @Override
    public void fromBytes(final ByteBuf buffer)
    {
        this.session = buffer.readLong();
        this.full = buffer.readBoolean();
        this.baseRevision = DBCAWire.readVarLong(buffer);
        this.revision = DBCAWire.readVarLong(buffer);
        this.absolute = buffer.readBoolean();
        this.encoded = this.absolute
                ? DBCAWireBigInteger.readUnsigned(buffer)
                : DBCAWireBigInteger.readSigned(buffer);
    }

    public static final class Handler extends DBUMessageHandler<TPSyncMessage>
    {
        @Override
        public void onClientSide(final TPSyncMessage message)
        {
            final DBCAClientTPState.ApplyResult result = DBCAClientTPState.apply(
                    message.session,
                    message.full,
                    message.baseRevision,
                    message.revision,
                    message.absolute,
                    message.encoded);
            // A GAP result leaves the client values untouched and asks the server for a new
            // snapshot instead.
            if (result == DBCAClientTPState.ApplyResult.GAP)
            {
                DBUPackets.sendToServer(new DBUPacketTpRequest());
                return;
            }
            if (result != DBCAClientTPState.ApplyResult.APPLIED)
            {
                // Snapshots that were not applied leave the client values unchanged.
                return;
            }

            final BigInteger value = DBCAClientTPState.getValue();
            DBCAClientData.tpBig = value;
            // Values above Long.MAX_VALUE are clamped to it for the long copy, so 2^63 is stored
            // as 9223372036854775807 while tpBig keeps the exact number.
            DBCAClientData.tpLong = value.compareTo(
                    BigInteger.valueOf(Long.MAX_VALUE)) > 0
                    ? Long.MAX_VALUE
                    : value.longValue();
            // The revision is read back from the state after apply, so it reflects what was merged
            // rather than the message's own field.
            DBCAClientData.tpRevision = DBCAClientTPState.getRevision();
            final EntityPlayer player = DBCAClientPacketExecutor.getThePlayer();
            // With no current player, only the stored client fields change.
            if (player != null)
            {
                DBCAAttributes.applySynchronizedTrainingPoints(player, value);
            }
        }
    }
}
