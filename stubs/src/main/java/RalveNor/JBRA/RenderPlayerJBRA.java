// Stand-in for JBRA: the player renderer (draws nothing); the per-player state getters give 0.
package RalveNor.JBRA;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.entity.player.EntityPlayer;

public class RenderPlayerJBRA extends RenderPlayer {
    public ModelBipedDBC modelMain = new ModelBipedDBC(0.0F);

    public void renderEquippedItemsJBRA(AbstractClientPlayer player, float partialTicks) {
        modelMain.field_78112_f.func_78794_c(0.0625F);
    }

    /** Armor pass: -1 draws nothing for the pass. */
    protected int func_77032_a(AbstractClientPlayer player, int pass, float partialTicks) { return -1; }

    /**
     * Draws no first-person arm: this empty override replaces RenderPlayer's, which renders the
     * player's right arm in first person.
     */
    public void func_82441_a(EntityPlayer player) {}

    public int getState(String player) { return 0; }
    public int getStateChange(String player) { return 0; }
    public int getState2Change(String player) { return 0; }
    public int getBendtime(String player) { return 0; }
    public int getAuratime(String player) { return 0; }
    public int getAuratype(String player) { return 0; }
}
