/*
 * Carries the server-to-client state of one player's absorption: the grabber name, the target
 * entity id, an absorbing flag and the confirmed fraction. The client handler either stops the
 * grabber's absorption, starting the local cooldown when appropriate, or starts or updates it in
 * DBCAAbilities.AbsorbingMap and draws a particle line from target to grabber. The client world
 * and player are fetched by reflection through the Minecraft class, so nothing here names
 * client-only types.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.data.ability.AbilityData;
import com.zendarel.dbcadditions.data.ability.DBCAAbilities;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class DBUPacketAbsorbSync implements IMessage {

    String grabberName;
    int grabbedID;
    boolean absorbing;
    /**
     * Progress value copied into the map entry on each absorbing sync; particles are drawn only
     * while it is above zero.
     */
    float confirmedFraction;

    public DBUPacketAbsorbSync() {}

    public DBUPacketAbsorbSync(String grabberName, int grabbedID, boolean absorbing) {
        // The three-argument form sends a fraction of 0.
        this(grabberName, grabbedID, absorbing, 0);
    }

    public DBUPacketAbsorbSync(String grabberName, int grabbedID, boolean absorbing, float confirmedFraction) {
        this.grabberName = grabberName;
        this.grabbedID = grabbedID;
        this.absorbing = absorbing;
        this.confirmedFraction = confirmedFraction;
    }

    @Override
    public void toBytes(ByteBuf buffer) {
        buffer.writeBoolean(this.absorbing);
        buffer.writeInt(this.grabbedID);
        buffer.writeFloat(this.confirmedFraction);
        ByteBufUtils.writeUTF8String(buffer, this.grabberName == null ? "" : this.grabberName);
    }

    @Override
    public void fromBytes(ByteBuf buffer) {
        this.absorbing = buffer.readBoolean();
        this.grabbedID = buffer.readInt();
        this.confirmedFraction = buffer.readFloat();
        this.grabberName = ByteBufUtils.readUTF8String(buffer);
    }

    public static class Handler extends DBUMessageHandler<DBUPacketAbsorbSync> {
        @Override
        public void onClientSide(DBUPacketAbsorbSync message) {
            World world = dbca_clientWorld();
            EntityPlayer localPlayer = dbca_clientPlayer();
            // If the world cannot be fetched the message is dropped.
            if (world == null) {
                return;
            }
            // The grabber is found by name in the client world; a stop for a grabber not found
            // there changes nothing.
            EntityPlayer grabber = world.func_72924_a(message.grabberName);
            // The local cooldown starts only if this client's own player was channeling, so a
            // repeated stop does not restart it. Negative config values become 0. A stop that
            // ends an absorption carries its target id, a stop with nothing running carries -1;
            // the map entry cannot tell, as in single player the server has already removed it.
            if (!message.absorbing) {
                boolean wasChanneling = grabber != null && message.grabbedID != -1;
                if (grabber != null && grabber == localPlayer && wasChanneling) {
                    DBCAClientData.absorbCooldown = Math.max(0, DBCAConfig.AbsorbCooldownTicks);
                }
                if (grabber != null) DBCAAbilities.stopAbsorbing(grabber);
                return;
            }
            // Starting needs both the grabber in this world and a real target id.
            if (grabber == null || message.grabbedID == -1) return;
            AbilityData current = DBCAAbilities.AbsorbingMap.get(message.grabberName);
            // A new entry is made only when none exists or the target changed, so repeated syncs
            // for the same target keep the first clientStartTick.
            if (current == null || current.target != message.grabbedID) {
                DBCAAbilities.startAbsorbing(grabber, message.grabbedID);
                current = DBCAAbilities.AbsorbingMap.get(message.grabberName);
                if (current != null) current.clientStartTick = grabber.field_70173_aa;
            }
            // The fraction is refreshed on every absorbing sync, new entry or not.
            if (current != null) current.confirmedFraction = message.confirmedFraction;
            if (message.confirmedFraction > 0 && world.func_73045_a(message.grabbedID) != null) {
                Entity victim = world.func_73045_a(message.grabbedID);
                int particleCount = 10;
                for (int i = 0; i < particleCount; i++) {
                    // Ten points at t = 0.0 to 0.9 run from the target's position at half height
                    // toward the grabber's; i = 5 gives the midpoint, and the last point stops
                    // short of the grabber.
                    double t = i / 10.0D;
                    world.func_72869_a("reddust",
                            victim.field_70165_t + (grabber.field_70165_t - victim.field_70165_t) * t,
                            victim.field_70163_u + victim.field_70131_O * 0.5 + (grabber.field_70163_u + grabber.field_70131_O * 0.5 - victim.field_70163_u - victim.field_70131_O * 0.5) * t,
                            victim.field_70161_v + (grabber.field_70161_v - victim.field_70161_v) * t,
                            0.8D, 0.1D, 0.1D);
                }
            }
        }
    }

    /**
     * Tries getMinecraft, then func_71410_x only if the first method is missing; any other failure
     * yields null.
     */
    private static Object dbca_getMinecraft() {
        try {
            Class<?> mc = Class.forName("net.minecraft.client.Minecraft");
            try {
                return mc.getMethod("getMinecraft").invoke(null);
            } catch (NoSuchMethodException ignored) {
                return mc.getMethod("func_71410_x").invoke(null);
            }
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Looks up a public field by the first name, then the second; a null instance or two failed
     * lookups give null.
     */
    private static Object dbca_getField(Object instance, String deobfName, String srgName) {
        if (instance == null) return null;
        try {
            return instance.getClass().getField(deobfName).get(instance);
        } catch (Throwable ignored) {
            try {
                return instance.getClass().getField(srgName).get(instance);
            } catch (Throwable ignored2) {
                return null;
            }
        }
    }

    /**
     * Null unless the fetched field holds a World.
     */
    private static World dbca_clientWorld() {
        Object mc = dbca_getMinecraft();
        Object w = dbca_getField(mc, "theWorld", "field_71441_e");
        return w instanceof World ? (World) w : null;
    }

    /**
     * Null unless the fetched field holds an EntityPlayer.
     */
    private static EntityPlayer dbca_clientPlayer() {
        Object mc = dbca_getMinecraft();
        Object p = dbca_getField(mc, "thePlayer", "field_71439_g");
        return p instanceof EntityPlayer ? (EntityPlayer) p : null;
    }
}
