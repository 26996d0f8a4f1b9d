// Stand-in for Minecraft 1.7.10: a player with a name, UUID, world, position, inventory and a chat log.
package net.minecraft.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import cpw.mods.fml.common.network.NetworkRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.ContainerPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.FoodStats;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public abstract class EntityPlayer extends EntityLivingBase implements ICommandSender {
    public InventoryPlayer field_71071_by = new InventoryPlayer(this);
    public PlayerCapabilities field_71075_bZ = new PlayerCapabilities();
    public Container field_71069_bz;
    public Container field_71070_bA;
    private final GameProfile field_146106_i;
    private final FoodStats foodStats = new FoodStats();
    /** What this player was sent in chat, oldest first. */
    public final List<IChatComponent> chatLog = new ArrayList<IChatComponent>();

    public EntityPlayer(World world, GameProfile profile) {
        super(world);
        this.field_146106_i = profile;
        this.field_96093_i = profile.getId();
        this.field_71069_bz = new ContainerPlayer(field_71071_by, world == null || !world.field_72995_K, this);
        this.field_71070_bA = field_71069_bz;
    }

    public GameProfile func_146103_bH() { return field_146106_i; }

    @Override
    public String func_70005_c_() { return field_146106_i.getName(); }

    public String getDisplayName() { return func_70005_c_(); }

    /**
     * Messages only collect in chatLog here; in Minecraft the server player sends them to the
     * client.
     */
    public void func_145747_a(IChatComponent message) { chatLog.add(message); }

    public float func_70047_e() { return 0.12F; }

    public FoodStats func_71024_bL() { return foodStats; }
    public ItemStack func_71045_bC() { return field_71071_by.func_70448_g(); }

    @Override
    public ItemStack func_70694_bm() { return field_71071_by.func_70448_g(); }

    public void openGui(Object mod, int modGuiId, World world, int x, int y, int z) {
        if (this instanceof EntityPlayerMP) {
            Container c = NetworkRegistry.INSTANCE.getRemoteGuiContainer(mod, (EntityPlayerMP) this, modGuiId, world, x, y, z);
            if (c == null) return;
            field_71070_bA = c;
            EntityPlayer local = Minecraft.func_71410_x().field_71439_g;
            // The client side opens by a direct call on the local player with the same UUID, not
            // by a network packet as in Forge.
            if (local != null && local.func_110124_au().equals(func_110124_au())) local.openGui(mod, modGuiId, local.field_70170_p, x, y, z);
        } else {
            Object gui = NetworkRegistry.INSTANCE.getLocalGuiContainer(mod, this, modGuiId, world, x, y, z);
            if (gui instanceof net.minecraft.client.gui.GuiScreen) Minecraft.func_71410_x().func_147108_a((net.minecraft.client.gui.GuiScreen) gui);
        }
    }
}
