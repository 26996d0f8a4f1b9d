/*
 * Serves as the base for this mod's message handlers. onMessage queues each incoming message onto
 * the client or server task queue of DBCANetworkTasks, and the queued task calls onClientSide or
 * onServerSide, whose defaults do nothing.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.network.DBCANetworkTasks;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import net.minecraft.entity.player.EntityPlayerMP;

public class DBUMessageHandler<T extends IMessage> implements IMessageHandler<T, IMessage> {

    @Override
    public IMessage onMessage(final T message, final MessageContext ctx) {

        if (ctx.side.isClient()) {
            DBCANetworkTasks.enqueueClient(new Runnable() {
                public void run() {
                    // Exceptions thrown by a subclass are swallowed so they never reach the task
                    // queue.
                    try {
                        DBUMessageHandler.this.onClientSide(message);
                    } catch (Throwable t) {
                    }
                }
            });
        } else if (ctx.side.isServer()) {
            // The sending player is read from the context now, before the task runs later.
            final EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            DBCANetworkTasks.enqueueServer(new Runnable() {
                public void run() {
                    try {
                        DBUMessageHandler.this.onServerSide(player, message);
                    } catch (Throwable t) {
                    }
                }
            });
        }
        // No reply message is sent.
        return null;
    }

    public void onClientSide(T message) {}
    public void onServerSide(EntityPlayerMP player, T message) {}

}
