/*
 * Takes over a CustomNPCs NPC's melee hit (func_70652_k) when field_70170_p is non-null, its
 * field_72995_K is not set, the target is a player and the stats carry an exact melee value. The
 * value is saved as a string under "dbca:customNpcMeleeStrength" in the NPC's entity data,
 * DBCANpcdbcCombatBridge.take is called, and the damage is applied through DBCACombatService. Only
 * a handled application triggers melee feedback and returns true in place of the original attack.
 */
package com.zendarel.dbcadditions.mixin.late.customnpcs;

import com.zendarel.dbcadditions.combat.DBCACombatService;
import com.zendarel.dbcadditions.combat.DBCANpcdbcCombatBridge;
import com.zendarel.dbcadditions.integration.customnpcs.DBCACustomNpcMelee;

import java.math.BigInteger;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

import noppes.npcs.NpcDamageSource;
import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = EntityNPCInterface.class, remap = false, priority = 2000)
public abstract class MixinEntityNPCInterfaceBigMelee {
    @Inject(method = "func_70652_k", at = @At("HEAD"), cancellable = true, require = 1)
    private void dbca$applyExactNpcMelee(Entity target, CallbackInfoReturnable<Boolean> cir) {
        EntityNPCInterface self = (EntityNPCInterface) (Object) this;
        if (self.field_70170_p == null || self.field_70170_p.field_72995_K) return;
        if (!(target instanceof EntityPlayer) || !DBCACustomNpcMelee.hasExact(self.stats)) return;
        BigInteger damage = DBCACustomNpcMelee.get(self.stats);
        self.getEntityData().func_74778_a("dbca:customNpcMeleeStrength", damage.toString());
        DBCANpcdbcCombatBridge.take();
        DBCACombatService.Application app = DBCACombatService.applyPlayerDamage((EntityPlayer) target, new NpcDamageSource("mob", self), damage);
        // If the application is not handled, the code falls through and the native melee attack
        // runs as usual.
        if (app.handled) {
            DBCACombatService.applyNpcMeleeFeedback(self, (EntityPlayer) target);
            cir.setReturnValue(Boolean.TRUE);
        }
    }
}
