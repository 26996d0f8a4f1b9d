/*
 * Sends a snapshot of thirteen melee and max-release combat stats from server to client, where the
 * handler copies them into static DBCAClientData fields. Each packet carries the session id from
 * DBCAAttributeSyncManager and a revision. The client keeps the last accepted pair and discards
 * older snapshots from the same session, so a late packet cannot overwrite newer values. Every
 * stat is clamped to zero or above both when the packet is built and when it is received, matching
 * the unsigned wire encoding.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.network.DBCAAttributeSyncManager;
import com.zendarel.dbcadditions.network.DBCAWire;
import com.zendarel.dbcadditions.network.DBCAWireBigInteger;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.math.BigInteger;

public final class DBUPacketMeleeStatSync implements IMessage {
    /**
     * Identifies the attribute session; when it changes, the client treats its stored revision as
     * no longer comparable.
     */
    private long sessionId;
    /**
     * Ordering key within a session; the constructor clamps it to zero or more.
     */
    private long revision;
    private BigInteger damage = BigInteger.ZERO;
    private BigInteger maxReleaseDamage = BigInteger.ZERO;
    private BigInteger maxReleaseDefense = BigInteger.ZERO;
    private BigInteger maxReleasePassive = BigInteger.ZERO;
    private BigInteger maxReleaseCharging = BigInteger.ZERO;
    private BigInteger maxReleaseKiPower = BigInteger.ZERO;
    private BigInteger defense = BigInteger.ZERO;
    private BigInteger passive = BigInteger.ZERO;
    private BigInteger charging = BigInteger.ZERO;
    private BigInteger body = BigInteger.ZERO;
    private BigInteger stamina = BigInteger.ZERO;
    private BigInteger kiPower = BigInteger.ZERO;
    private BigInteger maxKi = BigInteger.ZERO;

    public DBUPacketMeleeStatSync() {}

    public DBUPacketMeleeStatSync(long revision, BigInteger damage,
        BigInteger maxReleaseDamage, BigInteger maxReleaseDefense,
        BigInteger maxReleasePassive, BigInteger maxReleaseCharging,
        BigInteger maxReleaseKiPower, BigInteger defense, BigInteger passive,
        BigInteger charging, BigInteger body, BigInteger stamina,
        BigInteger kiPower, BigInteger maxKi) {
        // The session id is read when the packet is built, not when it is sent, so a packet built
        // before a session change carries the old id.
        sessionId = DBCAAttributeSyncManager.getSessionId();
        this.revision = Math.max(0L, revision);
        this.damage = safe(damage);
        this.maxReleaseDamage = safe(maxReleaseDamage);
        this.maxReleaseDefense = safe(maxReleaseDefense);
        this.maxReleasePassive = safe(maxReleasePassive);
        this.maxReleaseCharging = safe(maxReleaseCharging);
        this.maxReleaseKiPower = safe(maxReleaseKiPower);
        this.defense = safe(defense);
        this.passive = safe(passive);
        this.charging = safe(charging);
        this.body = safe(body);
        this.stamina = safe(stamina);
        this.kiPower = safe(kiPower);
        this.maxKi = safe(maxKi);
    }

    @Override public void toBytes(ByteBuf buffer) {
        // The session id is written as a fixed 8-byte long and the revision as a var-long;
        // fromBytes must read all fields in exactly this order.
        buffer.writeLong(sessionId);
        DBCAWire.writeVarLong(buffer, revision);
        DBCAWireBigInteger.writeUnsigned(buffer, damage);
        DBCAWireBigInteger.writeUnsigned(buffer, maxReleaseDamage);
        DBCAWireBigInteger.writeUnsigned(buffer, maxReleaseDefense);
        DBCAWireBigInteger.writeUnsigned(buffer, maxReleasePassive);
        DBCAWireBigInteger.writeUnsigned(buffer, maxReleaseCharging);
        DBCAWireBigInteger.writeUnsigned(buffer, maxReleaseKiPower);
        DBCAWireBigInteger.writeUnsigned(buffer, defense);
        DBCAWireBigInteger.writeUnsigned(buffer, passive);
        DBCAWireBigInteger.writeUnsigned(buffer, charging);
        DBCAWireBigInteger.writeUnsigned(buffer, body);
        DBCAWireBigInteger.writeUnsigned(buffer, stamina);
        DBCAWireBigInteger.writeUnsigned(buffer, kiPower);
        DBCAWireBigInteger.writeUnsigned(buffer, maxKi);
    }

    @Override public void fromBytes(ByteBuf buffer) {
        sessionId = buffer.readLong();
        revision = DBCAWire.readVarLong(buffer);
        damage = DBCAWireBigInteger.readUnsigned(buffer);
        maxReleaseDamage = DBCAWireBigInteger.readUnsigned(buffer);
        maxReleaseDefense = DBCAWireBigInteger.readUnsigned(buffer);
        maxReleasePassive = DBCAWireBigInteger.readUnsigned(buffer);
        maxReleaseCharging = DBCAWireBigInteger.readUnsigned(buffer);
        maxReleaseKiPower = DBCAWireBigInteger.readUnsigned(buffer);
        defense = DBCAWireBigInteger.readUnsigned(buffer);
        passive = DBCAWireBigInteger.readUnsigned(buffer);
        charging = DBCAWireBigInteger.readUnsigned(buffer);
        body = DBCAWireBigInteger.readUnsigned(buffer);
        stamina = DBCAWireBigInteger.readUnsigned(buffer);
        kiPower = DBCAWireBigInteger.readUnsigned(buffer);
        maxKi = DBCAWireBigInteger.readUnsigned(buffer);
    }

    public static final class Handler extends DBUMessageHandler<DBUPacketMeleeStatSync> {
        @Override
        public void onClientSide(DBUPacketMeleeStatSync message) {
            // A new session resets the stored revision to zero so its first snapshot is accepted.
            // For example, with session A stored at revision 7, a packet from session B at
            // revision 3 resets the counter and applies.
            if (message.sessionId != DBCAClientData.meleeCombatSessionId) {
                DBCAClientData.meleeCombatSessionId = message.sessionId;
                DBCAClientData.meleeDamageRevision = 0L;
            }
            // Only strictly older revisions are dropped and equal ones re-apply. At stored
            // revision 7, revision 5 is ignored and revision 7 is applied again.
            if (message.revision < DBCAClientData.meleeDamageRevision) return;
            DBCAClientData.meleeDamageRevision = message.revision;
            // Values are clamped again here because fromBytes assigns decoded numbers without the
            // constructor's check.
            DBCAClientData.meleeFistDamage = safe(message.damage);
            DBCAClientData.maxReleaseMeleeDamage = safe(message.maxReleaseDamage);
            DBCAClientData.maxReleaseDefenseCombat = safe(message.maxReleaseDefense);
            DBCAClientData.maxReleasePassiveCombat = safe(message.maxReleasePassive);
            DBCAClientData.maxReleaseChargingCombat = safe(message.maxReleaseCharging);
            DBCAClientData.maxReleaseKiPowerCombat = safe(message.maxReleaseKiPower);
            DBCAClientData.defenseCombat = safe(message.defense);
            DBCAClientData.passiveCombat = safe(message.passive);
            DBCAClientData.chargingCombat = safe(message.charging);
            DBCAClientData.bodyCombat = safe(message.body);
            DBCAClientData.staminaCombat = safe(message.stamina);
            DBCAClientData.kiPowerCombat = safe(message.kiPower);
            DBCAClientData.maxKiCombat = safe(message.maxKi);
        }
    }

    /**
     * Maps null and negative values to zero; for example, -5 becomes 0 and 12 stays 12.
     */
    private static BigInteger safe(BigInteger value) {
        return value == null ? BigInteger.ZERO : value.max(BigInteger.ZERO);
    }
}
