// Stand-in for NPCDBC: DBCEffectController, records the damage players take.
package kamkeel.npcdbc.controllers;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.player.EntityPlayer;

public class DBCEffectController {
    private static final DBCEffectController INSTANCE = new DBCEffectController();
    public final Map<EntityPlayer, Double> lastDamage = new WeakHashMap<EntityPlayer, Double>();

    public static DBCEffectController getInstance() { return INSTANCE; }

    public void recordDamage(EntityPlayer player, double damage) { lastDamage.put(player, damage); }
}
