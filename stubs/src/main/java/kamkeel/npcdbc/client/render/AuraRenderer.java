// Stand-in for NPCDBC: AuraRenderer (draws nothing).
package kamkeel.npcdbc.client.render;

import kamkeel.npcdbc.entity.EntityAura;

public class AuraRenderer {
    public void renderAura(EntityAura aura, float partialTicks) {}
}
