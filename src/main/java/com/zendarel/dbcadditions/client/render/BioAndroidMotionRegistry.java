/*
 * Keeps the latest BioAndroidMotion for each player, so a snapshot prepared once can be read back
 * by whatever later draws that player. Calling put with a null motion clears the player's entry.
 */
package com.zendarel.dbcadditions.client.render;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.player.EntityPlayer;

/**
 * The last motion prepared for each player. Weak keys drop players that are no longer referenced.
 */
public final class BioAndroidMotionRegistry {
    private final Map<EntityPlayer, BioAndroidMotion> motions = new WeakHashMap<EntityPlayer, BioAndroidMotion>();

    public void put(EntityPlayer player, BioAndroidMotion motion) {
        if (player == null) return;
        // A null motion removes the entry rather than storing null, so get returns the fallback
        // for that player.
        if (motion == null) {
            motions.remove(player);
        } else {
            motions.put(player, motion);
        }
    }

    /** The player's motion, or the fallback for a null player or one not prepared yet. */
    public BioAndroidMotion get(EntityPlayer player, BioAndroidMotion fallback) {
        BioAndroidMotion motion = player == null ? null : motions.get(player);
        return motion != null ? motion : fallback;
    }

    public void remove(EntityPlayer player) {
        if (player != null) motions.remove(player);
    }
}
