/*
 * Sends the player's skills string to the client. The client writes it into the Skills key of the
 * DBCAData compound inside the player's pres NBT, then calls PlyrSkillsAppend.append. The client
 * player is found through the reflective helpers below. Every failure on the way is swallowed, so
 * a packet that cannot be applied does nothing rather than throwing.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.utils.DataUtils;
import com.zendarel.dbcadditions.utils.PlyrSkillsAppend;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

public class DBUPacketSkillsSync implements IMessage {
    private String skills;

    public DBUPacketSkillsSync() {
    }

    public DBUPacketSkillsSync(String s) {
        // Null becomes an empty string here and again in toBytes, since the no-argument
        // constructor leaves the field null until fromBytes runs.
        this.skills = s == null ? "" : s;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, skills == null ? "" : skills);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.skills = ByteBufUtils.readUTF8String(buf);
    }

    public static class Handler extends DBUMessageHandler<DBUPacketSkillsSync> {
        @Override
        public void onClientSide(DBUPacketSkillsSync message) {
            String skillsData = message == null || message.skills == null ? "" : message.skills;
            try {
                Object mc = dbca_getMinecraft();
                Object p = dbca_getPlayer(mc);
                if (p instanceof EntityPlayer) {
                    NBTTagCompound pres = DataUtils.nbt((EntityPlayer) p, "pres");
                    if (pres != null) {
                        NBTTagCompound dbc = pres.func_74764_b("DBCAData") ? pres.func_74775_l("DBCAData") : new NBTTagCompound();
                        dbc.func_74778_a("Skills", skillsData);
                        pres.func_74782_a("DBCAData", dbc);
                    }
                    // append is still attempted when pres is null, and its failure is caught on
                    // its own.
                    try {
                        PlyrSkillsAppend.append((EntityPlayer) p);
                    } catch (Throwable ignored) {
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }

    // Resolved by reflection so the class loads without client classes
    private static Object dbca_getMinecraft() {
        try {
            Class<?> mcClass = Class.forName("net.minecraft.client.Minecraft");
            try {
                // The named method is tried first and func_71410_x is the fallback when it is
                // absent; any other failure makes this return null.
                return mcClass.getMethod("getMinecraft").invoke(null);
            } catch (NoSuchMethodException ignored) {
                return mcClass.getMethod("func_71410_x").invoke(null);
            }
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Object dbca_getPlayer(Object mc) {
        if (mc == null) {
            return null;
        }
        try {
            // Same order for the player: thePlayer first, then field_71439_g. The result is null
            // when mc is null or both lookups fail.
            return mc.getClass().getField("thePlayer").get(mc);
        } catch (Throwable ignored) {
            try {
                return mc.getClass().getField("field_71439_g").get(mc);
            } catch (Throwable alsoIgnored) {
                return null;
            }
        }
    }
}
