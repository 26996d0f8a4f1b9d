/*
 * Forge event handlers that tie the life logic in DBCAStoryLife to entity events. On world join
 * they flag saga mission NPCs, try to make them persistent and initialize managed entities. When a
 * server player starts tracking a managed entity, its state is synced to that player, and living
 * updates periodically run a cosmetic refresh. Which entities count as managed is decided entirely
 * by DBCAStoryLife.
 */
package com.zendarel.dbcadditions.integration.customnpcs;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Method;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public final class MaxHealthOverrideHandler {
    public static final String NBT_KEY_RAW = "DBCA_NewMaxHealth";
    public static final String NBT_KEY_DOUBLE = "DBCA_NewMaxHealthD";
    public static final String NBT_KEY_LONG = "DBCA_NewMaxHealthL";

    /**
     * LOWEST priority with receiveCanceled makes this run after other listeners, even when one of
     * them cancelled the join. For saga mission NPCs the cancellation is undone so the entity
     * still enters the world.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onEntityJoinWorld(EntityJoinWorldEvent event) {
        if (event == null || !(event.entity instanceof EntityLivingBase)) return;
        EntityLivingBase living = (EntityLivingBase) event.entity;
        if (isSagaMissionNpc(living)) {
            if (event.isCanceled()) event.setCanceled(false);
            // Records the saga flag in the entity's own data and requests persistence before the
            // life checks below.
            living.getEntityData().func_74757_a("dbca:sagaMissionNpc", true);
            makePersistent(living);
        }
        // When a stale death is recovered, initialization is skipped for this join.
        if (DBCAStoryLife.recoverStaleCustomNpcDeath(living)) return;
        if (DBCAStoryLife.isManaged(living)) DBCAStoryLife.initialize(living);
    }

    @SubscribeEvent
    public void onStartTracking(PlayerEvent.StartTracking event) {
        // Only server-side players are synced, and only for entities the life logic manages, so a
        // newly tracking player receives the current values.
        if (event.entityPlayer instanceof EntityPlayerMP && event.target instanceof EntityLivingBase) {
            EntityLivingBase living = (EntityLivingBase) event.target;
            if (DBCAStoryLife.isManaged(living)) DBCAStoryLife.syncTo(living, (EntityPlayerMP) event.entityPlayer);
        }
    }

    @SubscribeEvent
    public void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
        if (event == null || event.entityLiving == null) return;
        EntityLivingBase living = event.entityLiving;
        // The managed check and the cosmetic refresh run only when field_70173_aa is a multiple of
        // 20, not on every update.
        if (living.field_70173_aa % 20 == 0 && DBCAStoryLife.isManaged(living)) DBCAStoryLife.refreshCosmetic(living);
    }

    private static boolean isSagaMissionNpc(EntityLivingBase living) {
        return DBCAStoryLife.isSagaMissionNpc(living);
    }

    /**
     * Walks from the runtime class up through each superclass, trying the three no-argument method
     * names in order at each level. The first call that succeeds returns true. Any failure,
     * whether a missing method, access or an exception from the call, moves on to the next, and
     * false means none worked.
     */
    private static boolean makePersistent(EntityLivingBase living) {
        String[] names = {"func_110163_bv", "enablePersistence", "setPersistenceRequired"};
        for (Class<?> type = living.getClass(); type != null; type = type.getSuperclass()) {
            for (String name : names) {
                try {
                    Method method = type.getDeclaredMethod(name);
                    method.setAccessible(true);
                    method.invoke(living);
                    return true;
                } catch (Throwable ignored) {}
            }
        }
        return false;
    }
}
