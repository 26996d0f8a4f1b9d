// Stand-in for Forge/FML: registers items; they are kept by name so they can be looked up.
package cpw.mods.fml.common.registry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cpw.mods.fml.common.IWorldGenerator;
import net.minecraft.item.Item;

public class GameRegistry {
    private static final Map<String, Item> items = new LinkedHashMap<String, Item>();

    public static void registerItem(Item item, String name) {
        if (items.containsKey(name)) throw new IllegalArgumentException("Item " + name + " is already registered");
        items.put(name, item);
    }


    /** The registered world generators, run on each new chunk. */
    public static final List<IWorldGenerator> worldGenerators = new ArrayList<IWorldGenerator>();

    /**
     * The weight is ignored and generators run in the order added, whereas Forge orders them by
     * weight.
     */
    public static void registerWorldGenerator(IWorldGenerator generator, int modGenerationWeight) { worldGenerators.add(generator); }
}
