// Stand-in for NPCDBC: the client event handler (aura spawning; draws nothing).
package kamkeel.npcdbc.client;

import kamkeel.npcdbc.config.ConfigDBCClient;
import kamkeel.npcdbc.data.aura.Aura;
import net.minecraft.entity.Entity;

public class ClientEventHandler {
    public static void entityAura(Entity entity, Aura aura) {
        boolean revamp = ConfigDBCClient.RevampAura;
    }
}
