// Stand-in for NPCDBC: EntityAura, the aura entity following its owner (state as fields).
package kamkeel.npcdbc.entity;

import kamkeel.npcdbc.constants.enums.EnumAuraTypes3D;
import kamkeel.npcdbc.data.IAuraData;
import kamkeel.npcdbc.data.aura.Aura;
import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class EntityAura extends Entity {
    public Entity entity;
    public Aura aura;
    public IAuraData auraData;
    public EnumAuraTypes3D type3D;
    public boolean isGUIAura, isCharging, isTransforming, isKaioken, isInKaioken;
    public int color1 = -1;
    public float alpha = 1.0F, size = 1.0F, effectiveSize;
    public boolean hasLightning;
    public int lightningColor = -1, lightningAlpha = 255;
    public final String[] textures = new String[3];

    public EntityAura(World world) { super(world); }

    public void setTexture(int slot, String texture) { textures[slot] = texture; }
}
