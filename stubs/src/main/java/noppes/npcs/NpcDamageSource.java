// Stand-in for CustomNPCs: NpcDamageSource, damage dealt by an NPC.
package noppes.npcs;

import net.minecraft.entity.Entity;
import net.minecraft.util.DamageSource;
import noppes.npcs.entity.EntityNPCInterface;

public class NpcDamageSource extends DamageSource {
    private final EntityNPCInterface npc;

    public NpcDamageSource(String type, EntityNPCInterface npc) {
        super(type);
        this.npc = npc;
    }

    @Override
    public Entity func_76346_g() { return npc; }
}
