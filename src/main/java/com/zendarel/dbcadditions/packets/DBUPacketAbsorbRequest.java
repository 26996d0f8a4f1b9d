/*
 * Sends a client-to-server request to arm, start or stop a Bio-Android absorption. It is encoded
 * as an operation byte, the absorbing flag, a target entity id and the grabber name. The server
 * handler branches on the operation, and the stop path ends by broadcasting a DBUPacketAbsorbSync
 * with absorbing false to the sender's world.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.data.ability.AbilityData;
import com.zendarel.dbcadditions.data.ability.DBCAAbilities;
import com.zendarel.dbcadditions.utils.DBCAI18n;
import com.zendarel.dbcadditions.utils.DataUtils;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

public class DBUPacketAbsorbRequest implements IMessage {
    private static final byte STOP = 0;
    private static final byte ARM = 1;
    private static final byte LOCK_TARGET = 2;
    private static final byte LEGACY_START = 3;
    private static final byte TRIGGER_ARMED = 4;

    String grabberName;
    int grabbedID;
    boolean absorbing;
    byte operation;

    public DBUPacketAbsorbRequest() {}

    public DBUPacketAbsorbRequest(String grabberName, int grabbedID, boolean absorbing) {
        this.grabberName = grabberName;
        this.grabbedID = grabbedID;
        this.absorbing = absorbing;
        // The operation comes from the legacy arguments: absorbing with any negative id such as -1
        // gives ARM, absorbing with id 42 gives LEGACY_START, and not absorbing gives STOP
        // whatever the id.
        this.operation = absorbing ? (grabbedID < 0 ? ARM : LEGACY_START) : STOP;
    }

    /**
     * Builds the request that arms and at once tries a nearby target; the TRIGGER_ARMED branch of
     * the handler never reads the id.
     */
    public static DBUPacketAbsorbRequest trigger(String playerName) {
        DBUPacketAbsorbRequest packet = new DBUPacketAbsorbRequest();
        packet.grabberName = playerName;
        packet.grabbedID = -1;
        packet.absorbing = true;
        packet.operation = TRIGGER_ARMED;
        return packet;
    }

    @Override
    public void toBytes(ByteBuf buffer) {
        buffer.writeByte(operation);
        buffer.writeBoolean(this.absorbing);
        buffer.writeInt(this.grabbedID);
        // A null name is sent as an empty string.
        ByteBufUtils.writeUTF8String(buffer, this.grabberName == null ? "" : this.grabberName);
    }

    @Override
    public void fromBytes(ByteBuf buffer) {
        operation = buffer.readByte();
        this.absorbing = buffer.readBoolean();
        this.grabbedID = buffer.readInt();
        this.grabberName = ByteBufUtils.readUTF8String(buffer);
    }

    public static class Handler extends DBUMessageHandler<DBUPacketAbsorbRequest> {
        @Override
        public void onServerSide(EntityPlayerMP sender, DBUPacketAbsorbRequest message) {
            if (sender == null || sender.field_70170_p == null) return;
            String senderName = sender.func_70005_c_();

            if (message.operation == TRIGGER_ARMED) {
                // An absorption already running makes a repeat trigger a silent no-op.
                if (DBCAAbilities.isAbsorbing(sender)) return;
                if (!DataUtils.isBioAndroidRace(sender)) {
                    sender.func_145747_a(DBCAI18n.chat("§cAbsorption is only available to Bio-Androids."));
                    return;
                }
                if (DBCAAbilities.coolingDown(sender)) {
                    sender.func_145747_a(DBCAI18n.chat("§cAbsorption is still on cooldown."));
                    return;
                }
                DBCAAbilities.armAbsorption(sender);
                // If no target starts, the arm is undone so a failed trigger leaves the player
                // unarmed.
                if (!DBCAAbilities.startAbsorptionOnNearbyTarget(sender)) {
                    DBCAAbilities.disarmAbsorption(sender);
                    sender.func_145747_a(DBCAI18n.chat("§cCould not absorb: get within 5 blocks of a living NPC or mob (not a player). Also check the cooldown."));
                }
                return;
            }

            // LOCK_TARGET is accepted but does nothing on the server.
            if (message.operation == LOCK_TARGET) return;
            if (message.operation != STOP && message.absorbing) {
                if (message.operation == ARM) {
                    // ARM silently does nothing while cooling down or for other races.
                    if (!DBCAAbilities.coolingDown(sender) && DataUtils.isBioAndroidRace(sender)) {
                        DBCAAbilities.armAbsorption(sender);
                    }
                    return;
                }
                if (message.operation == LEGACY_START) {
                    DBCAAbilities.armAbsorption(sender);
                    DBCAAbilities.startAbsorptionOnNearbyTarget(sender);
                    return;
                }
                // Any other operation byte with absorbing true is dropped.
                return;
            }

            // Reached for STOP or any message with absorbing false; the absorbing state is read
            // before disarming.
            boolean wasAbsorbing = DBCAAbilities.isAbsorbing(sender);
            DBCAAbilities.disarmAbsorption(sender);
            int targetId = -1;
            // The target id for the broadcast comes from the live map entry, falling back to the
            // id in the request; clients treat -1 as nothing running.
            AbilityData existing = DBCAAbilities.AbsorbingMap.get(senderName);
            if (existing != null) targetId = existing.target;
            else targetId = message.grabbedID;
            if (wasAbsorbing) DBCAAbilities.stopAbsorbing(sender);
            DBUPackets.sendToAll(new DBUPacketAbsorbSync(senderName, targetId, false), sender.field_70170_p);
        }
    }
}
