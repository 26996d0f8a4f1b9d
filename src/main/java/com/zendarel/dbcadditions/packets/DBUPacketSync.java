/*
 * An empty message: both serialisation methods write and read nothing, and its handler adds
 * nothing to DBUMessageHandler. Only the type and its registration exist.
 */
package com.zendarel.dbcadditions.packets;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

/**
 * Server-to-client sync (discriminator 8). Nothing in the mod sends it or names what it carries,
 * so it is the bare message its registration needs: no payload, and its client side does
 * nothing. The state it could hold already travels in its own packets (forms, skills, masteries,
 * Potara fusion).
 */
public class DBUPacketSync implements IMessage {

    public DBUPacketSync() {
    }

    @Override
    public void toBytes(ByteBuf buffer) {
    }

    @Override
    public void fromBytes(ByteBuf buffer) {
    }

    public static class Handler extends DBUMessageHandler<DBUPacketSync> {
    }

}
