// Stand-in for CustomNPCs: NpcEvent, the script events of an NPC (only the damaged event).
package noppes.npcs.scripted.event;

import net.minecraft.entity.Entity;
import net.minecraft.util.DamageSource;
import noppes.npcs.api.entity.ICustomNpc;

public class NpcEvent {
    public final ICustomNpc npc;

    public NpcEvent(ICustomNpc npc) { this.npc = npc; }

    public static class DamagedEvent extends NpcEvent {
        public final Entity source;
        public final DamageSource damageSource;
        public float damage;

        public DamagedEvent(ICustomNpc npc, Entity source, float damage, DamageSource damageSource) {
            super(npc);
            this.source = source;
            this.damage = damage;
            this.damageSource = damageSource;
        }
    }
}
