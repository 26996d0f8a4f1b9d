// Stand-in for CustomNPCs: the client event handler (only the first-person model).
package noppes.npcs.client;

import net.minecraft.client.model.ModelBiped;

public class ClientEventHandler {
    public static ModelBiped firstPersonModel;
}
