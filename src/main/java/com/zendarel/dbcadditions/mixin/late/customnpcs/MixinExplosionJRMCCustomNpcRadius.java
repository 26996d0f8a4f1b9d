/*
 * Replaces the damage an ExplosionJRMC deals to CustomNPCs NPCs with an exact BigInteger scaled by
 * distance; other entities get the native call unchanged. The exact value is remembered against
 * the damage source through DBCAKiTechnique. The native attack then receives a float no smaller
 * than the native damage and no smaller than 1.
 */
package com.zendarel.dbcadditions.mixin.late.customnpcs;

import RalveNor.JRMCore.entity.ExplosionJRMC;

import com.zendarel.dbcadditions.combat.DBCAKiTechnique;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import net.minecraft.entity.Entity;
import net.minecraft.util.DamageSource;
import net.minecraft.world.Explosion;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = ExplosionJRMC.class, remap = false, priority = 2100)
public abstract class MixinExplosionJRMCCustomNpcRadius {
    @Redirect(method = {"func_77278_a", "doExplosionA"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/entity/Entity;func_70097_a(Lnet/minecraft/util/DamageSource;F)Z"), require = 1)
    private boolean dbca$applyExactRadiusToCustomNpc(Entity target, DamageSource source, float nativeDamage) {
        if (!(target instanceof EntityNPCInterface)) {
            return target.func_70097_a(source, nativeDamage);
        }
        Explosion self = (Explosion) (Object) this;
        BigInteger baseDamage = DBCAKiTechnique.damageForProjectile(self.field_77283_e);
        // A missing or non-positive base damage, or a field_77280_f that is not positive
        // (including NaN), falls back to the native damage.
        if (baseDamage == null || baseDamage.signum() <= 0 || !(self.field_77280_f > 0.0F)) {
            return target.func_70097_a(source, nativeDamage);
        }
        double normalized = target.func_70011_f(self.field_77284_b, self.field_77285_c, self.field_77282_d) / (double) self.field_77280_f;
        // Targets at or beyond field_77280_f from the point (field_77284_b, field_77285_c,
        // field_77282_d) take no damage, and the call reports false.
        if (!(normalized < 1.0D)) return false;
        // The coefficient is (1 - normalized) / 1.25, truncated to 32 decimals. For example, a
        // base damage of 1000 at half the radius gives 0.5 / 1.25 = 0.4 and an exact 400.
        BigDecimal coefficient = BigDecimal.valueOf(1.0D - Math.max(0.0D, normalized)).divide(new BigDecimal("1.25"), 32, RoundingMode.DOWN);
        BigInteger exact = new BigDecimal(baseDamage).multiply(coefficient).setScale(0, RoundingMode.DOWN).toBigInteger();
        // Truncation can give 0 near the edge, which also counts as no hit.
        if (exact.signum() <= 0) return false;
        DBCAKiTechnique.rememberDamageSource(source, exact);
        float wrapper = DBCAKiTechnique.boundedFloat(exact);
        return target.func_70097_a(source, Math.max(nativeDamage, Math.max(1.0F, wrapper)));
    }
}
