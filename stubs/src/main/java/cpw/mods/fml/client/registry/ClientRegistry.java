// Stand-in for Forge/FML: registers key bindings; they are kept in a list.
package cpw.mods.fml.client.registry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.settings.KeyBinding;

public class ClientRegistry {
    private static final List<KeyBinding> KEYS = new ArrayList<KeyBinding>();

    /**
     * The key is only kept in this list, while FML also adds it to the game's key binding
     * settings.
     */
    public static void registerKeyBinding(KeyBinding key) { KEYS.add(key); }
}
