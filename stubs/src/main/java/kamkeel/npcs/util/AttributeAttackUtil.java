// Stand-in for CustomNPCs (attributes add-on): AttributeAttackUtil; without item attributes the damage passes unchanged.
package kamkeel.npcs.util;

import kamkeel.npcs.controllers.data.attribute.tracker.PlayerAttributeTracker;
import net.minecraft.entity.player.EntityPlayer;

public class AttributeAttackUtil {
    public static float calculateOutgoing(EntityPlayer attacker, float damage) { return damage; }

    public static float applyCrit(float damage, PlayerAttributeTracker tracker) { return damage; }
}
