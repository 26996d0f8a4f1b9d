/*
 * Moves the shadow dummy's health tracking into DBCAShadowDummyLife. Once the constructor returns,
 * the int maxHealth is set to Integer.MAX_VALUE, and the dummy is registered with its summoner and
 * maxBody. On each living update, the field is reset at the head while the dummy is managed.
 * DBCAShadowDummyLife.refresh then runs at the tail.
 */
package com.zendarel.dbcadditions.mixin.late.jrmcore;

import RalveNor.JRMCore.entity.EntityNPCshadow;

import com.zendarel.dbcadditions.combat.DBCAShadowDummyLife;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands the JRMC shadow dummy's health to {@link DBCAShadowDummyLife} and keeps
 * the native int health field pinned at its maximum while managed.
 */
@Mixin(value = EntityNPCshadow.class, remap = false)
public abstract class MixinEntityNPCshadowBigHealth {
    /**
     * This mixin only ever writes this field, always with Integer.MAX_VALUE.
     */
    @Shadow private int maxHealth;

    @Inject(
            method = "<init>(Lnet/minecraft/world/World;Lnet/minecraft/entity/player/EntityPlayer;IILnet/minecraft/entity/EntityLivingBase;)V",
            at = @At("RETURN"), require = 1, remap = false)
    private void dbca$initializeBigHealth(World world, EntityPlayer summoner, int maxBody, int melee,
                                          EntityLivingBase target, CallbackInfo ci) {
        maxHealth = Integer.MAX_VALUE;
        DBCAShadowDummyLife.initialize((EntityNPCshadow) (Object) this, summoner, maxBody);
    }

    /**
     * Both method names are listed with require = 0. The hook applies to whichever exists, and
     * loading does not fail if neither matches.
     */
    @Inject(method = {"onLivingUpdate()V", "func_70636_d()V"}, at = @At("HEAD"), require = 0, remap = false)
    private void dbca$protectNativeHealthField(CallbackInfo ci) {
        EntityNPCshadow shadow = (EntityNPCshadow) (Object) this;
        // Only dummies that DBCAShadowDummyLife reports as managed get the field reset.
        if (DBCAShadowDummyLife.isManaged(shadow)) { maxHealth = Integer.MAX_VALUE; }
    }

    @Inject(method = {"onLivingUpdate()V", "func_70636_d()V"}, at = @At("TAIL"), require = 0, remap = false)
    private void dbca$refreshBigHealth(CallbackInfo ci) {
        // Refresh is called for every shadow, managed or not, after the native update has run.
        DBCAShadowDummyLife.refresh((EntityNPCshadow) (Object) this);
    }

}
