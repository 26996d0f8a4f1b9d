// Stand-in for CustomNPCs: GuiNPCInterface, the base screen (draws nothing, has no sub screen or text fields).
package noppes.npcs.client.gui.util;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.EntityLivingBase;

public abstract class GuiNPCInterface extends GuiScreen {
    /**
     * Null here, as getTextField below is too; CustomNPCs returns the open sub screen and the text
     * field with that id.
     */
    public SubGuiInterface getSubGui() { return null; }

    public GuiNpcTextField getTextField(int id) { return null; }

    public void drawNpc(EntityLivingBase entity, int x, int y, int zoom, int rotation, float scale, float yaw, float pitch) {
        RenderManager.field_78727_a.func_147940_a(entity, 0.0D, 0.0D, 0.0D, 0.0F, 1.0F);
    }
}
