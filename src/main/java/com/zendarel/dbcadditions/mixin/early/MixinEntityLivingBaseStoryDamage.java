/*
 * Hooks the living-entity attack method on the server. Two hooks only log hits whose attacker, as
 * resolved by DBCACombatSources, is a player: one records the entity's state on entry and the
 * other records the method's result and health afterward. The third hook takes over damage for
 * entities that DBCAStoryLife manages, except custom NPCs. It computes an exact BigInteger amount,
 * applies it through DBCAStoryLife and, when that succeeds, returns true so the original method
 * body is skipped.
 */
package com.zendarel.dbcadditions.mixin.early;

import com.zendarel.dbcadditions.combat.DBCACombatDiagnostics;
import com.zendarel.dbcadditions.combat.DBCACombatSources;
import com.zendarel.dbcadditions.integration.customnpcs.DBCAStoryLife;

import java.math.BigInteger;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = EntityLivingBase.class, remap = false)
public abstract class MixinEntityLivingBaseStoryDamage {
    @Inject(method = { "func_70097_a(Lnet/minecraft/util/DamageSource;F)Z", "attackEntityFrom(Lnet/minecraft/util/DamageSource;F)Z" },
            at = @At("HEAD"), require = 1)
    private void dbca$logPlayerDamageEntry(DamageSource source, float rawDamage, CallbackInfoReturnable<Boolean> cir) {
        EntityLivingBase self = (EntityLivingBase)(Object)this;
        Entity attacker = DBCACombatSources.attacker(source);
        // A null world, or one whose field_72995_K flag is set (the client side), returns before
        // anything is logged.
        if (self.field_70170_p == null || self.field_70170_p.field_72995_K) {
            return;
        }
        // A null attacker also fails this instanceof test, so hits with no resolvable attacker are
        // not logged.
        if (!(attacker instanceof EntityPlayer)) {
            return;
        }
        DBCACombatDiagnostics.log(
                "attack_entity_from_enter",
                attacker,
                self,
                source,
                "rawDamage=" + rawDamage
                        + " alive=" + self.func_70089_S()
                        + " dead=" + self.field_70128_L
                        + " canAttackWithItem=" + self.func_70075_an()
                        + " managed=" + DBCAStoryLife.isManaged(self));
    }

    @Inject(method = { "func_70097_a(Lnet/minecraft/util/DamageSource;F)Z", "attackEntityFrom(Lnet/minecraft/util/DamageSource;F)Z" },
            at = @At("RETURN"), require = 1)
    private void dbca$logPlayerDamageReturn(DamageSource source, float rawDamage, CallbackInfoReturnable<Boolean> cir) {
        EntityLivingBase self = (EntityLivingBase)(Object)this;
        Entity attacker = DBCACombatSources.attacker(source);
        if (self.field_70170_p == null || self.field_70170_p.field_72995_K) {
            return;
        }
        if (!(attacker instanceof EntityPlayer)) {
            return;
        }
        // accepted is the boolean the original method returned, and healthAfter is read once its
        // body has run.
        DBCACombatDiagnostics.log(
                "attack_entity_from_return",
                attacker,
                self,
                source,
                "rawDamage=" + rawDamage
                        + " accepted=" + cir.getReturnValue()
                        + " healthAfter=" + self.func_110143_aJ());
    }

    @Inject(method = { "func_70097_a(Lnet/minecraft/util/DamageSource;F)Z", "attackEntityFrom(Lnet/minecraft/util/DamageSource;F)Z" },
            at = @At("HEAD"), cancellable = true, require = 1)
    private void dbca$applyExactManagedDamage(DamageSource source, float rawDamage, CallbackInfoReturnable<Boolean> cir) {
        EntityLivingBase self = (EntityLivingBase)(Object)this;
        if (self.field_70170_p == null || self.field_70170_p.field_72995_K) {
            return;
        }
        // Custom NPCs are left to the original method even when managed, and so are unmanaged
        // entities.
        if (!DBCAStoryLife.isManaged(self) || DBCAStoryLife.isCustomNpc(self)) {
            return;
        }
        // DBCAStoryLife converts the float hit into a BigInteger, and that amount rather than
        // rawDamage is what gets applied.
        BigInteger damage = DBCAStoryLife.resolveDamage(self, source, rawDamage);
        boolean applied = DBCAStoryLife.damage(self, source, damage);
        Entity attacker = DBCACombatSources.attacker(source);
        if (attacker instanceof EntityPlayer) {
            DBCACombatDiagnostics.log(
                    "managed_attack_entity_from",
                    attacker,
                    self,
                    source,
                    "rawDamage=" + rawDamage
                            + " exactDamage=" + damage
                            + " applied=" + applied);
        }
        // setReturnValue also cancels, so callers see true and vanilla damage never runs. When the
        // damage was not applied, the original method continues with rawDamage.
        if (applied) {
            cir.setReturnValue(Boolean.TRUE);
        }
    }
}
