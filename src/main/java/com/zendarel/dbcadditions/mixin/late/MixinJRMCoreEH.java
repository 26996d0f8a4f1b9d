/*
 * Takes over JRMCore's server-side damage for non-player targets and makes its damage indicator
 * show exact amounts. At the head of damageEntity, story-life managed targets, custom NPCs hit by
 * players and other mobs hit by players go through the mod's own damage services. The native body
 * is cancelled whenever the mod handled the hit. Player targets, and non-player attackers on
 * ordinary mobs, fall through to JRMCore; for player targets the redirected jrmctAll call swaps
 * the indicator's amount field for a value queued by DBCACombatService.
 */
package com.zendarel.dbcadditions.mixin.late;

import RalveNor.JRMCore.JRMCoreEH;
import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.combat.DBCACombatAttackService;
import com.zendarel.dbcadditions.combat.DBCACombatAttackSnapshot;
import com.zendarel.dbcadditions.combat.DBCACombatDiagnostics;
import com.zendarel.dbcadditions.combat.DBCACombatService;
import com.zendarel.dbcadditions.combat.DBCACombatSources;
import com.zendarel.dbcadditions.integration.customnpcs.DBCACustomNpcDamageValidation;
import com.zendarel.dbcadditions.integration.customnpcs.DBCAStoryLife;
import com.zendarel.dbcadditions.stats.DBCAAttributeContext;

import java.math.BigInteger;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = JRMCoreEH.class, remap = false, priority = 2000)
public class MixinJRMCoreEH {
    /**
     * Runs before JRMCore's body; every branch that cancels has already applied or deliberately
     * dropped the damage, so JRMCore does not deal it as well.
     */
    @Inject(method = "damageEntity(Lnet/minecraft/entity/EntityLivingBase;Lnet/minecraft/util/DamageSource;F)V", at = @At("HEAD"), cancellable = true, require = 1)
    private void dbca$dbcDamageIndicator(EntityLivingBase target, DamageSource source, float amount, CallbackInfo ci) {
        if (target == null || source == null || target.field_70170_p == null || target.field_70170_p.field_72995_K) return; /* Server side only */
        if (target instanceof EntityPlayer) return; /* Player targets keep JRMCore's handling */
        // Managed targets are checked before the attacker, so they bypass JRMCore for every damage
        // source, and the call is cancelled even when the resolved amount is zero.
        if (DBCAStoryLife.isManaged(target)) {
            BigInteger exact = DBCAStoryLife.resolveDamage(target, source, amount);
            if (exact.signum() > 0) {
                BigInteger applied = DBCAStoryLife.damageAndGetAmount(target, source, exact);
                // The indicator reports the amount actually applied, not the requested one; with
                // entity id 57 and 1200 applied the message is "57;take;1200".
                if (applied != null && applied.signum() > 0) JRMCoreH.jrmctAll(4, target.func_145782_y() + ";take;" + applied);
            }
            ci.cancel();
            return;
        }
        Entity attacker = DBCACombatSources.attacker(source);
        if (attacker instanceof EntityPlayer) DBCACombatDiagnostics.log("jrm_damage_entity_enter", attacker, target, source, "nativeAmount=" + amount);
        // Non-player attackers on unmanaged targets return here without cancelling, so JRMCore
        // handles them natively.
        if (!(attacker instanceof EntityPlayer)) return; /* Only player attackers are handled here */
        if (DBCAStoryLife.isCustomNpc(target)) {
            // A null result from consume still reaches the cancel, so the hit is dropped rather
            // than passed to JRMCore; the indicator is sent only when a claimed text exists and
            // the amount is positive.
            Float exact = DBCACustomNpcDamageValidation.consume(target, source, amount);
            if (exact != null) {
                String indicator = DBCACustomNpcDamageValidation.claimIndicator(target, source);
                if (indicator != null && exact > 0.0F) JRMCoreH.jrmctAll(4, target.func_145782_y() + ";take;" + indicator);
            }
            ci.cancel();
            return;
        }
        DBCACombatAttackService.Attack attack = DBCACombatAttackService.attackFor((EntityPlayer) attacker, target, source);
        // A gated attack deals no damage: the hit is only marked and the native call cancelled.
        if (attack.gated) {
            DBCACombatDiagnostics.log("jrm_attack_gated", attacker, target, source, "damage=" + attack.damage + " release=" + DBCAAttributeContext.fromPlayer((EntityPlayer) attacker).release);
            DBCACombatAttackSnapshot.markDirectMobDamage(target, source);
            ci.cancel();
            return;
        }
        BigInteger projected = DBCACombatService.calculateVanillaProjectionBig((EntityPlayer) attacker, target, source);
        // This is the one player-attacker path that returns without cancelling, so a zero or
        // negative projection lets JRMCore apply its native amount.
        if (projected.signum() <= 0) {
            DBCACombatAttackSnapshot.markDirectMobDamage(target, source);
            DBCACombatDiagnostics.log("jrm_fallback_native", attacker, target, source, "dbcaExact=" + projected + " nativeAmount=" + amount);
            return;
        }
        BigInteger applied = DBCACombatService.applyVanillaMobDamage(target, source, projected);
        // Nothing was applied, so no indicator is sent, and cancelling keeps JRMCore from adding
        // its own damage.
        if (applied.signum() <= 0) {
            DBCACombatAttackSnapshot.markDirectMobDamage(target, source);
            DBCACombatDiagnostics.log("jrm_damage_not_applied", attacker, target, source, "requested=" + projected + " applied=" + applied);
            ci.cancel();
            return;
        }
        DBCACombatAttackSnapshot.markDirectMobDamage(target, source);
        JRMCoreH.jrmctAll(4, target.func_145782_y() + ";take;" + applied); /* Exact amount on indicator */
        DBCACombatDiagnostics.log("jrm_damage_applied", attacker, target, source, "requested=" + projected + " applied=" + applied);
        ci.cancel();
    }

    /* Replace the amount token of the damage indicator with the exact value for player targets */
    @Redirect(method = "damageEntity(Lnet/minecraft/entity/EntityLivingBase;Lnet/minecraft/util/DamageSource;F)V", at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;jrmctAll(ILjava/lang/String;)V"), require = 1)
    private void dbca$exactPlayerDamageIndicator(int id, String data, EntityLivingBase target, DamageSource source, float amount) {
        // Only id 4 messages on the server with a player target and a queued value are changed;
        // otherwise the data passes through unchanged, and the original call is always made.
        if (id == 4 && target != null && target.field_70170_p != null && !target.field_70170_p.field_72995_K) {
            String exact = target instanceof EntityPlayer ? DBCACombatService.consumeDamageIndicator((EntityPlayer) target) : null;
            if (exact != null) data = dbca$replaceAmountToken(data, exact);
        }
        JRMCoreH.jrmctAll(id, data);
    }

    /**
     * Swaps the third ';'-separated field for the exact value, so "57;take;300" with "1200"
     * becomes "57;take;1200"; a message with fewer than three fields is returned as is.
     */
    private static String dbca$replaceAmountToken(String data, String exact) {
        String[] parts = data.split(";");
        if (parts.length < 3) return data;
        parts[2] = exact;
        StringBuilder sb = new StringBuilder(data.length() + exact.length());
        for (int i = 0; i < parts.length; i++) { /* Rejoin the fields with ';' */
            if (i > 0) sb.append(';');
            sb.append(parts[i]);
        }
        return sb.toString();
    }
}
