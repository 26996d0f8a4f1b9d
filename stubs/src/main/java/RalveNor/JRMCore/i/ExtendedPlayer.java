// Stand-in for JRMCore: ExtendedPlayer, the properties registered on the player; its values live in the player's persisted NBT.
package RalveNor.JRMCore.i;

import RalveNor.JRMCore.JRMCoreH;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.InventoryBasic;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;
import net.minecraftforge.common.IExtendedEntityProperties;

public class ExtendedPlayer implements IExtendedEntityProperties {
    private static final String EXT_PROP_NAME = "JRMCoreEP";

    private final EntityPlayer player;
    private NBTTagCompound playerNBT;
    public IInventory inventory = new InventoryBasic("JRMCore", false, 10);

    public ExtendedPlayer(EntityPlayer player) {
        this.player = player;
        this.playerNBT = JRMCoreH.nbt(player, "pres");
    }

    public static ExtendedPlayer get(EntityPlayer player) {
        ExtendedPlayer props = (ExtendedPlayer) player.getExtendedProperties(EXT_PROP_NAME);
        if (props == null) {
            props = new ExtendedPlayer(player);
            player.registerExtendedProperties(EXT_PROP_NAME, props);
        }
        return props;
    }

    public int getBlocking() { return playerNBT.func_74762_e("jrmcBlocking"); }

    public String getHairCode() { return playerNBT.func_74764_b("jrmcDNSH") ? playerNBT.func_74779_i("jrmcDNSH") : null; }

    /** The 56-group hair colour code, null when unset; kept where the mod's HairColorRetriever reads its NBT copy. */
    public String getHairColorCode() { return playerNBT.func_74764_b("dbcadditions_hairColorCode") ? playerNBT.func_74779_i("dbcadditions_hairColorCode") : null; }

    public void setHairColorCode(String code, EntityPlayer player) { playerNBT.func_74778_a("dbcadditions_hairColorCode", code); }

    public void onUpdate() {}

    public void saveNBTData(NBTTagCompound compound) {}

    public void loadNBTData(NBTTagCompound compound) {}

    public void init(Entity entity, World world) {}
}
