// Stand-in for DBC: the aura entity; keeps its mode, type and owner.
package RalveNor.DragonBC.common.Npcs;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class EntityAura2 extends Entity {
    public int kettleMode;
    private byte bol6;
    private String mot = "";

    public EntityAura2(World world) { super(world); }

    public byte getBol6() { return bol6; }

    public String getmot() { return mot; }
}
