/*
 * Server-side handling of Potara fusion on top of JRMCore's own fusion data. Potara ownership is
 * found by scanning each player's DBCA extended inventory. Once JRMCore has fused two players,
 * activateFromCompletedFusion checks both sides agree, rewrites the fusion time, blends hair, sets
 * each player's PotaraFusion flag and broadcasts it. tick later reverses the hair blend and clears
 * the flag once the player is no longer fused. Every entry point returns early on the client world
 * and swallows exceptions.
 */
package com.zendarel.dbcadditions.data;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.hair.FusionHairColorEngine;
import com.zendarel.dbcadditions.items.ItemPotara;
import com.zendarel.dbcadditions.packets.DBUPacketPotaraFusionSync;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.AxisAlignedBB;

public final class PotaraFusionService {
    private PotaraFusionService() {
    }

    /**
     * Walks every slot of the player's DBCA inventory and stops at the first ItemPotara; a null
     * player, missing properties or inventory, or any exception all count as false.
     */
    public static boolean hasEquippedPotara(EntityPlayer player) {
        if (player == null) return false;
        try {
            DBCAPlayerEProperties props = DBCAPlayerEProperties.get(player);
            if (props == null || props.inventory == null) return false;
            for (int i = 0; i < props.inventory.func_70302_i_(); ++i) {
                ItemStack stack = props.inventory.func_70301_a(i);
                if (stack != null && stack.func_77973_b() instanceof ItemPotara) return true;
            }
        } catch (Throwable t) {
            return false;
        }
        return false;
    }

    /**
     * Returns true on the first nearby player who is not the caller, not already fused, wears a
     * Potara, has a "pres" compound with player setting 4 enabled, matches the caller's JRMCore
     * race and has the same DBARace; otherwise false.
     */
    public static boolean hasNearbyEligiblePotaraPartner(EntityPlayer player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return false;
        if (!hasEquippedPotara(player) || JRMCoreH.isFused(player)) return false;
        try {
            // Searches players inside the caller's bounding box grown by 3.0 on each axis.
            AxisAlignedBB bb = player.field_70121_D.func_72314_b(3.0D, 3.0D, 3.0D);
            List<?> nearby = player.field_70170_p.func_72872_a(EntityPlayer.class, bb);
            int race = JRMCoreH.getByte(player, "jrmcRace");
            DBCAPlayer us = DBCAPlayer.get(player);
            for (Object value : nearby) {
                if (!(value instanceof EntityPlayer)) continue;
                EntityPlayer other = (EntityPlayer) value;
                if (other == player || JRMCoreH.isFused(other) || !hasEquippedPotara(other)) continue;
                NBTTagCompound oExt = DataUtils.nbt(other, "pres");
                if (oExt == null || !JRMCoreH.PlyrSettingsB(oExt, 4)) continue;
                if (!JRMCoreH.race_match(race, JRMCoreH.getByte(other, "jrmcRace"))) continue;
                DBCAPlayer them = DBCAPlayer.get(other);
                if (us.DBARace != them.DBARace) continue;
                return true;
            }
        } catch (Throwable t) {
            return false;
        }
        return false;
    }

    public static void activateFromCompletedFusion(EntityPlayer leader) {
        if (leader == null || leader.field_70170_p == null || leader.field_70170_p.field_72995_K) return;
        try {
            NBTTagCompound leaderExt = DataUtils.nbt(leader, "pres");
            if (leaderExt == null) return;
            String fusion = leaderExt.func_74779_i("jrmcFuzion");
            // Expects exactly three comma-separated parts, leader name, partner name and time, and
            // only the player named first proceeds, compared case-insensitively.
            String[] parts = fusion.split(",");
            if (parts.length != 3) return;
            if (!parts[0].equalsIgnoreCase(leader.func_70005_c_())) return;
            if (!JRMCoreH.isFused(leader) || !hasEquippedPotara(leader)) return;

            EntityPlayer other = JRMCoreH.getPlayerForUsername(MinecraftServer.func_71276_C(), parts[1]);
            if (other == null || !hasEquippedPotara(other) || !JRMCoreH.isFused(other)) return;

            NBTTagCompound otherExt = DataUtils.nbt(other, "pres");
            if (otherExt == null) return;
            String otherFusion = otherExt.func_74779_i("jrmcFuzion");
            String[] otherParts = otherFusion.split(",");
            // The partner's own fusion text must name the same leader and partner, so both records
            // agree before anything is changed.
            if (otherParts.length != 3 || !otherParts[0].equalsIgnoreCase(parts[0]) || !otherParts[1].equalsIgnoreCase(parts[1])) return;

            DBCAPlayer a = DBCAPlayer.get(leader);
            DBCAPlayer b = DBCAPlayer.get(other);
            // Skips only when both flags are already set; if just one is set the whole activation
            // runs again and re-blends the hair.
            if (a.PotaraFusion && b.PotaraFusion) return;

            // Example: PotaraTime 5 gives max(1, 5) * 12 = 60; a setting of 0 or less is raised to
            // 1, giving 12.
            long configuredTime = Math.max(1L, DBCAConfig.PotaraTime);
            long fusionTime = configuredTime * 12L;
            // The min caps the time written into the text at Integer.MAX_VALUE for very large
            // configured values. Both players receive the identical string.
            String fused = parts[0] + "," + parts[1] + "," + Math.min(Integer.MAX_VALUE, fusionTime);
            leaderExt.func_74778_a("jrmcFuzion", fused);
            otherExt.func_74778_a("jrmcFuzion", fused);

            FusionHairColorEngine.applyFusionBlend(leader, other);

            a.setPotaraFusion(true);
            b.setPotaraFusion(true);
            syncClientState(leader, true);
            syncClientState(other, true);
        } catch (Throwable t) {
        }
    }

    /**
     * Does nothing while the player is still fused. Afterwards the hair blend is restored if the
     * flag is set or a saved original exists; the flag is cleared and broadcast only when it was
     * set, so a leftover saved original is restored quietly.
     */
    public static void tick(EntityPlayer player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        try {
            DBCAPlayer data = DBCAPlayer.get(player);
            if (JRMCoreH.isFused(player)) return;
            if (data.PotaraFusion || FusionHairColorEngine.hasSavedOriginal(player)) {
                FusionHairColorEngine.restoreFusionBlend(player);
                if (data.PotaraFusion) {
                    data.setPotaraFusion(false);
                    syncClientState(player, false);
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Broadcasts the player's name and fusion state to all clients, from the server side only;
     * send failures are ignored.
     */
    public static void syncClientState(EntityPlayer player, boolean active) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        try {
            DBUPackets.sendToAll(new DBUPacketPotaraFusionSync(player.func_70005_c_(), active));
        } catch (Throwable ignored) {
        }
    }
}
