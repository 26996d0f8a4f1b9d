// Stand-in for CustomNPCs (attributes add-on): AttributeController, one attribute tracker per player.
package kamkeel.npcs.controllers;

import java.util.Map;
import java.util.WeakHashMap;

import kamkeel.npcs.controllers.data.attribute.tracker.PlayerAttributeTracker;
import net.minecraft.entity.player.EntityPlayer;

public class AttributeController {
    private static final Map<EntityPlayer, PlayerAttributeTracker> TRACKERS = new WeakHashMap<EntityPlayer, PlayerAttributeTracker>();

    public static synchronized PlayerAttributeTracker getTracker(EntityPlayer player) {
        PlayerAttributeTracker t = TRACKERS.get(player);
        if (t == null) {
            t = new PlayerAttributeTracker();
            TRACKERS.put(player, t);
        }
        return t;
    }
}
