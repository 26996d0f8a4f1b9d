// Stand-in for Minecraft 1.7.10: a player with a name, UUID, world, position, inventory and a chat log.
package net.minecraft.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public abstract class EntityPlayer extends EntityLivingBase implements ICommandSender {
    public InventoryPlayer field_71071_by = new InventoryPlayer(this);
    private final GameProfile field_146106_i;
    /** What this player was sent in chat, oldest first. */
    public final List<IChatComponent> chatLog = new ArrayList<IChatComponent>();

    public EntityPlayer(World world, GameProfile profile) {
        super(world);
        this.field_146106_i = profile;
        this.field_96093_i = profile.getId();
    }

    public GameProfile func_146103_bH() { return field_146106_i; }

    @Override
    public String func_70005_c_() { return field_146106_i.getName(); }

    public void func_145747_a(IChatComponent message) { chatLog.add(message); }

    public boolean func_70093_af() { return sneaking; }
    public void func_70095_a(boolean value) { sneaking = value; }
    private boolean sneaking;

    @Override
    public ItemStack func_70694_bm() { return field_71071_by.func_70448_g(); }
}
