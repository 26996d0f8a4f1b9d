/*
 * Resolves a player's current release value, clamped to 0..150, by trying sources in order. On the
 * client it first uses the entry for the player's name in the parallel JRMCoreH.plyrs and dat10
 * arrays. Next it reads the jrmcRelease byte in the player's "pres" data compound, and finally it
 * falls back to the static JRMCoreH.curRelease. Failures in the first two sources are swallowed so
 * that the next one is tried.
 */
package com.zendarel.dbcadditions.utils;

import RalveNor.JRMCore.JRMCoreH;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

public final class DBCARelease {
    private static final int MAX_RELEASE = 150;

    private DBCARelease() {
    }

    public static int getLiveRelease(EntityPlayer player) {
        if (player == null) {
            return normalize(JRMCoreH.curRelease);
        }

        if (player.field_70170_p != null && player.field_70170_p.field_72995_K) {
            try {
                String[] players = JRMCoreH.plyrs;
                String[] releases = JRMCoreH.dat10;
                String name = player.func_70005_c_();
                if (players != null && releases != null && name != null) {
                    // Names and entries are matched by index, so the scan is bounded by the
                    // shorter array.
                    int count = Math.min(players.length, releases.length);
                    for (int i = 0; i < count; i++) {
                        if (name.equals(players[i]) && releases[i] != null) {
                            // Only the text before the first ';' is parsed, so "75;…" gives 75. A
                            // non-numeric entry throws and falls through to the data compound.
                            return normalize(Integer.parseInt(releases[i].split(";", 2)[0].trim()));
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        try {
            NBTTagCompound pres = DataUtils.nbt(player, "pres");
            if (pres != null && pres.func_74764_b("jrmcRelease")) {
                // & 255 reads the byte as unsigned, so a stored -56 is read as 200 and then clamps
                // to 150.
                return normalize(pres.func_74771_c("jrmcRelease") & 255);
            }
        } catch (Throwable ignored) {
        }

        return normalize(JRMCoreH.curRelease);
    }

    /**
     * Values 128..150 wrap to negative bytes, so 150 becomes -106; masking with & 255, as above,
     * recovers them.
     */
    public static byte getLiveReleaseByte(EntityPlayer player) {
        return (byte) getLiveRelease(player);
    }

    private static int normalize(int value) {
        return Math.max(0, Math.min(MAX_RELEASE, value));
    }
}
