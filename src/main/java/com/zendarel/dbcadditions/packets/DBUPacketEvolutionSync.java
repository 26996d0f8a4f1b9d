/*
 * Sends the client its absorption progress: a BigInteger energy total, the set of unlocked ids,
 * and a map from race id to the required energy and level. BigInteger values travel as decimal
 * strings and are read back through DBCAAbsorptionProgress.parse, and each collection is preceded
 * by its count as an int. The client handler passes all three values to
 * DBCAAbsorptionProgress.acceptClient.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.data.ability.DBCAAbsorptionProgress;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DBUPacketEvolutionSync implements IMessage {
    private BigInteger energy = BigInteger.ZERO;
    private Set<Integer> unlocked = new HashSet<Integer>();
    private Map<Integer, DBCAAbsorptionProgress.Requirement> requirements = new HashMap<Integer, DBCAAbsorptionProgress.Requirement>();

    public DBUPacketEvolutionSync() { }

    /**
     * The arguments are stored as given, so all three must be non-null before toBytes runs.
     */
    public DBUPacketEvolutionSync(BigInteger energy,
                                  Set<Integer> unlocked,
                                  Map<Integer, DBCAAbsorptionProgress.Requirement> requirements) {
        this.energy = energy;
        this.unlocked = unlocked;
        this.requirements = requirements;
    }

    @Override
    public void toBytes(ByteBuf out) {
        // A decimal string keeps the BigInteger exact whatever its size.
        ByteBufUtils.writeUTF8String(out, energy.toString());
        out.writeInt(unlocked.size());
        for (Integer id : unlocked) {
            out.writeInt(id.intValue());
        }
        out.writeInt(requirements.size());
        for (Map.Entry<Integer, DBCAAbsorptionProgress.Requirement> entry : requirements.entrySet()) {
            out.writeInt(entry.getKey().intValue());
            ByteBufUtils.writeUTF8String(out, entry.getValue().energy.toString());
            ByteBufUtils.writeUTF8String(out, entry.getValue().level.toString());
        }
    }

    @Override
    public void fromBytes(ByteBuf in) {
        energy = DBCAAbsorptionProgress.parse(ByteBufUtils.readUTF8String(in));

        // The count is clamped to 0..128: a negative count reads no ids, and a count of 500 reads
        // only 128.
        int unlockedCount = Math.min(128, Math.max(0, in.readInt()));
        for (int i = 0; i < unlockedCount; i++) {
            // The set drops duplicates, so the client can end up with fewer ids than the count.
            unlocked.add(in.readInt());
        }

        // Requirements use the same 0..128 clamp as the unlocked ids.
        int requirementCount = Math.min(128, Math.max(0, in.readInt()));
        for (int i = 0; i < requirementCount; i++) {
            int raceId = in.readInt();
            // Energy is read before level, matching toBytes, and a repeated race id replaces the
            // earlier entry.
            requirements.put(raceId,
                new DBCAAbsorptionProgress.Requirement(
                    DBCAAbsorptionProgress.parse(ByteBufUtils.readUTF8String(in)),
                    DBCAAbsorptionProgress.parse(ByteBufUtils.readUTF8String(in))));
        }
    }

    public static class Handler extends DBUMessageHandler<DBUPacketEvolutionSync> {
        @Override
        public void onClientSide(DBUPacketEvolutionSync message) {
            DBCAAbsorptionProgress.acceptClient(message.energy, message.unlocked, message.requirements);
        }
    }
}
