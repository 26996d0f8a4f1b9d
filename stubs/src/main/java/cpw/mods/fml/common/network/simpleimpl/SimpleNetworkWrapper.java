// Stand-in for Forge: a message channel. Single player in one process: a message is written with
package cpw.mods.fml.common.network.simpleimpl;

// toBytes into a real ByteBuf, read back with fromBytes and handed to the other side's handler.
import java.util.HashMap;
import java.util.Map;

import cpw.mods.fml.relauncher.Side;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public class SimpleNetworkWrapper {
    private static final class Registration {
        final IMessageHandler handler;
        final Class<? extends IMessage> type;
        final int discriminator;

        Registration(IMessageHandler handler, Class<? extends IMessage> type, int discriminator) {
            this.handler = handler;
            this.type = type;
            this.discriminator = discriminator;
        }
    }

    private final String name;
    private final Map<Side, Map<Class<?>, Registration>> byType = new HashMap<Side, Map<Class<?>, Registration>>();
    private final Map<Side, Map<Integer, Registration>> byId = new HashMap<Side, Map<Integer, Registration>>();

    public SimpleNetworkWrapper(String name) {
        this.name = name;
        for (Side s : Side.values()) {
            byType.put(s, new HashMap<Class<?>, Registration>());
            byId.put(s, new HashMap<Integer, Registration>());
        }
    }

    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(
            Class<? extends IMessageHandler<REQ, REPLY>> handler, Class<REQ> type, int discriminator, Side side) {
        try {
            Registration r = new Registration(handler.newInstance(), type, discriminator);
            byType.get(side).put(type, r);
            byId.get(side).put(discriminator, r);
        } catch (Exception e) {
            throw new RuntimeException("Cannot register " + handler.getName() + " on " + name, e);
        }
    }

    private void deliver(IMessage message, Side to, EntityPlayerMP sender) {
        Registration r = byType.get(to).get(message.getClass());
        if (r == null) throw new IllegalArgumentException(message.getClass().getName() + " is not registered for " + to + " on " + name);
        ByteBuf buf = Unpooled.buffer();
        buf.writeByte(r.discriminator);
        message.toBytes(buf);
        Registration in = byId.get(to).get((int) buf.readByte());
        try {
            IMessage copy = in.type.newInstance();
            copy.fromBytes(buf);
            IMessage reply = in.handler.onMessage(copy, new MessageContext(to, sender == null ? null : sender.field_71135_a));
            // A reply is delivered straight back within the same call rather than sent over a
            // connection as in Forge.
            if (reply != null) deliver(reply, to == Side.SERVER ? Side.CLIENT : Side.SERVER, sender);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean isLocal(EntityPlayer player) {
        Minecraft mc = Minecraft.func_71410_x();
        return mc.field_71439_g != null && player != null && mc.field_71439_g.func_110124_au().equals(player.func_110124_au());
    }

    /**
     * Only the player playing in this process receives anything; messages to any other player are
     * dropped, whereas Forge sends to any connected player.
     */
    public void sendTo(IMessage message, EntityPlayerMP player) {
        if (isLocal(player)) deliver(message, Side.CLIENT, player);
    }

    /**
     * Delivered once to the local client whatever the number of players, where Forge sends a copy
     * to each player.
     */
    public void sendToAll(IMessage message) { deliver(message, Side.CLIENT, null); }

    public void sendToAllAround(IMessage message, cpw.mods.fml.common.network.NetworkRegistry.TargetPoint point) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null) return;
        for (Object o : server.func_71203_ab().field_72404_b) {
            EntityPlayerMP p = (EntityPlayerMP) o;
            double dx = p.field_70165_t - point.x, dy = p.field_70163_u - point.y, dz = p.field_70161_v - point.z;
            if (p.field_71093_bK == point.dimension && dx * dx + dy * dy + dz * dz < point.range * point.range) sendTo(message, p);
        }
    }

    public void sendToServer(IMessage message) {
        EntityPlayer local = Minecraft.func_71410_x().field_71439_g;
        deliver(message, Side.SERVER, local == null ? null : MinecraftServer.func_71276_C().func_71203_ab().func_152612_a(local.func_70005_c_()));
    }
}
