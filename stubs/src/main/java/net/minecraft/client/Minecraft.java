// Stand-in for Minecraft 1.7.10: the client, with its player and world; it draws nothing.
package net.minecraft.client;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.client.resources.SimpleReloadableResourceManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public EntityClientPlayerMP field_71439_g;
    public WorldClient field_71441_e;
    public int field_71443_c = 854;
    public int field_71440_d = 480;
    public FontRenderer field_71466_p = new FontRenderer();

    public GuiScreen field_71462_r;
    public final TextureManager field_71446_o = new TextureManager();
    public final EntityRenderer field_71460_t = new EntityRenderer();
    public final GameSettings field_71474_y = new GameSettings();
    private final SimpleReloadableResourceManager resourceManager = new SimpleReloadableResourceManager();

    public static Minecraft func_71410_x() { return INSTANCE; }
    public IResourceManager func_110442_L() { return resourceManager; }
    public TextureManager func_110434_K() { return field_71446_o; }

    /**
     * Runs the task at once on any thread, where Minecraft queues calls from other threads for its
     * main thread.
     */
    public ListenableFuture func_152344_a(Runnable task) {
        task.run();
        return Futures.immediateFuture(null);
    }

    /**
     * With no world loaded, a null screen stays null here, where Minecraft would open the main
     * menu instead.
     */
    public void func_147108_a(GuiScreen screen) {
        if (field_71462_r != null) field_71462_r.func_146281_b();
        field_71462_r = screen;
        if (screen != null) {
            ScaledResolution res = new ScaledResolution(this, field_71443_c, field_71440_d);
            screen.func_146280_a(this, res.func_78326_a(), res.func_78328_b());
        }
    }
}
