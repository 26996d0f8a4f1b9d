/*
 * Routes the Long.parseLong calls made inside EntityEnergyAtt.getPower(Entity) through
 * EnergyAttackPowerFormula.parseTermOrZero, so each string term that method parses yields whatever
 * that parser returns instead.
 */
package com.zendarel.dbcadditions.mixin.late;

import RalveNor.JRMCore.entity.EntityEnergyAtt;

import com.zendarel.dbcadditions.combat.EnergyAttackPowerFormula;

import net.minecraft.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = EntityEnergyAtt.class, remap = false, priority = 1100)
public abstract class MixinEntityEnergyAttSafeFormula {

    /**
     * With require = 0, the mixin still applies without error when getPower holds no matching
     * parseLong call.
     */
    @Redirect(
        method = "getPower(Lnet/minecraft/entity/Entity;)J",
        at = @At(
            value = "INVOKE",
            target = "Ljava/lang/Long;parseLong(Ljava/lang/String;)J"),
        require = 0,
        remap = false)
    private long dbca_parseKiPowerFormulaTerm(String raw, Entity attacker) {
        return EnergyAttackPowerFormula.parseTermOrZero(raw);
    }
}
