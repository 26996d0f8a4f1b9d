// Stand-in for CustomNPCs: EntityNPCInterface, the NPC living entity with its stats.
package noppes.npcs.entity;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityCreature;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import noppes.npcs.DataStats;
import noppes.npcs.NpcDamageSource;
import noppes.npcs.api.entity.ICustomNpc;
import noppes.npcs.scripted.event.NpcEvent;

public abstract class EntityNPCInterface extends EntityCreature {
    public DataStats stats = new DataStats();
    public final ICustomNpc wrappedNPC = new Wrapper(this);

    /** The script wrapper is a public class, as CustomNPCs' is, so scripts' reflection can call it. */
    public static class Wrapper implements ICustomNpc {
        private final EntityNPCInterface npc;

        public Wrapper(EntityNPCInterface npc) { this.npc = npc; }

        public EntityNPCInterface getMCEntity() { return npc; }
    }

    public EntityNPCInterface(World world) { super(world); }

    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        float damage = stats.resistances.applyResistance(source, amount);
        // No script receives this event here, so event.damage stays the resisted amount;
        // CustomNPCs hands it to the NPC's scripts, which can change the damage or cancel the hit.
        NpcEvent.DamagedEvent event = new NpcEvent.DamagedEvent(wrappedNPC, source == null ? null : source.func_76346_g(), damage, source);
        return super.func_70097_a(source, event.damage);
    }

    public boolean func_70652_k(Entity target) {
        return target.func_70097_a(new NpcDamageSource("mob", this), (float) stats.getAttackStrength());
    }
}
