/*
 * Takes over JRMCoreH's damage entry points for players in worlds whose field_72995_K flag is
 * false. Untyped and typed damage go through DBCACombatService.applyPlayerDamage, and the typed
 * path first applies side effects for the damage type. Energy damage is computed here from
 * defense, release and both players' skill levels and drained from ki. The handled amount is
 * returned through toLegacyInt. Unhandled damage, or an exception in the energy path, lets the
 * original method run.
 */
package com.zendarel.dbcadditions.mixin.late.attributes;

import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.i.ExtendedPlayer;

import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.combat.DBCACombatService;
import com.zendarel.dbcadditions.stats.DBCADerivedStat;
import com.zendarel.dbcadditions.stats.DBCADerivedStats;
import com.zendarel.dbcadditions.utils.DBCAKi;

import java.math.BigInteger;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = JRMCoreH.class, remap = false, priority = 800)
public abstract class MixinJRMCoreHCombat {

        @Inject(method = "jrmcDam(Lnet/minecraft/entity/Entity;ILnet/minecraft/util/DamageSource;)I", at = @At("HEAD"), cancellable = true, require = 1)
        private static void dbca$applyUntypedDamage(Entity target, int amount, DamageSource source, CallbackInfoReturnable<Integer> cir) {
                // Non-players, entities with no world, and worlds whose field_72995_K flag is set
                // return early and keep the original handling. Negative amounts are raised to zero
                // before conversion.
                if (!(target instanceof EntityPlayer) || target.field_70170_p == null || target.field_70170_p.field_72995_K) return;
                DBCACombatService.Application result = DBCACombatService.applyPlayerDamage((EntityPlayer) target, source, BigInteger.valueOf(Math.max(0, amount)));
                // When the combat service does not handle the hit, the original jrmcDam runs.
                if (!result.handled) return;
                cir.setReturnValue(DBCAAttributes.toLegacyInt(result.damage));
        }

        @Inject(method = "jrmcDam(Lnet/minecraft/entity/Entity;ILnet/minecraft/util/DamageSource;B)I", at = @At("HEAD"), cancellable = true, require = 1)
        private static void dbca$applyTypedDamage(Entity target, int amount, DamageSource source, byte type, CallbackInfoReturnable<Integer> cir) {
                if (!(target instanceof EntityPlayer) || target.field_70170_p == null || target.field_70170_p.field_72995_K) return;
                // Side effects for the type are applied before damage and run even if the damage
                // itself is not handled.
                DBCACombatService.applyTypedSideEffects((EntityPlayer) target, type);
                DBCACombatService.Application result = DBCACombatService.applyPlayerDamage((EntityPlayer) target, source, BigInteger.valueOf(Math.max(0, amount)));
                if (!result.handled) return;
                cir.setReturnValue(DBCAAttributes.toLegacyInt(result.damage));
        }

        @Inject(method = "jrmcEnergyDam(Lnet/minecraft/entity/Entity;ILnet/minecraft/util/DamageSource;)I", at = @At("HEAD"), cancellable = true, require = 1)
        private static void dbca$applyEnergyDamage(Entity target, int amount, DamageSource source, CallbackInfoReturnable<Integer> cir) {
                if (!(target instanceof EntityPlayer) || target.field_70170_p == null || target.field_70170_p.field_72995_K) return;
                EntityPlayer player = (EntityPlayer) target;
                // Non-positive energy damage returns 0 without draining ki or running the
                // original.
                if (amount <= 0) {
                        cir.setReturnValue(0);
                        return;
                }
                try {
                        BigInteger blocked = BigInteger.ZERO;
                        ExtendedPlayer props = ExtendedPlayer.get(player);
                        if (props != null && props.getBlocking() == 1) {
                                // While blocking, the base blocked amount is half of DEFENSE,
                                // rounded down; DEFENSE 401 gives 200.
                                blocked = DBCADerivedStats.get(player, DBCADerivedStat.DEFENSE).multiply(BigInteger.valueOf(5L)).divide(BigInteger.valueOf(10L));
                        }
                        int attackerSkillLevel = 0;
                        if (source != null && source.func_76346_g() instanceof EntityPlayer) {
                                attackerSkillLevel = Math.max(0, JRMCoreH.SklLvl(14, 1, JRMCoreH.PlyrSkills((EntityPlayer) source.func_76346_g())));
                        }
                        int release = Math.max(0, JRMCoreH.getByte(player, "jrmcRelease"));
                        blocked = blocked.multiply(BigInteger.valueOf(release)).divide(BigInteger.valueOf(100L));
                        // Blocked is scaled by release percent, then by the attacker's skill level
                        // as a percent. With no player attacker the level is 0, so nothing is
                        // blocked. Example: 200 at release 50 gives 100, then attacker level 20
                        // gives 20.
                        blocked = blocked.multiply(BigInteger.valueOf(attackerSkillLevel)).divide(BigInteger.valueOf(100L));
                        // Net damage is the amount minus blocked, with a floor of 1; 500 minus 20
                        // gives 480.
                        BigInteger net = BigInteger.valueOf(Math.max(0, amount)).subtract(blocked).max(BigInteger.ONE);
                        int defenderSkillLevel = Math.max(0, JRMCoreH.SklLvl(4, player));
                        // Each defender skill level removes 3 percent. Level 5 gives 480 × 850 /
                        // 1000 = 408. From level 34 the factor is negative and the floor of 1
                        // applies.
                        net = net.multiply(BigInteger.valueOf(1000L - (30L * defenderSkillLevel))).divide(BigInteger.valueOf(1000L)).max(BigInteger.ONE);
                        // The final net amount is drained from ki, and that same amount is
                        // returned in legacy int form.
                        DBCAKi.drain(player, net, true);
                        cir.setReturnValue(DBCAAttributes.toLegacyInt(net));
                } catch (Throwable ignored) {
                        // On failure the original energy damage handling runs.
                }
        }
}
