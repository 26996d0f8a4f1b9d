// Stand-in for JRMCore: the SAO weapon helpers (plain values, draw nothing).
package RalveNor.JRMCore;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

public class JRMCoreHSAC {
    public static void drawScreen(int x, int y, float partialTicks) {}

    public static int getWeaponDamage(ItemStack stack, int level) { return 0; }

    public static int getWeaponBonus(ItemStack stack, int type) { return 0; }

    public static int getWeaponStatName(ItemStack stack, String stat) { return 0; }

    public static float getDamage(int damage, int str, int dex) { return damage; }

    public static int SAO_getLvlBasedOnDrop(EntityPlayer player) { return 0; }
}
