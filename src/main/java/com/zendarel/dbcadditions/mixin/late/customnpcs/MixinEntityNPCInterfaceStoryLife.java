/*
 * Routes damage from players to managed story-life NPCs through the native attackEntityFrom flow
 * in three steps within one call. The resistance redirect records the player, the resistance
 * multiplier and the damage before and after resistance. The DamagedEvent damage argument is
 * replaced with the validation's value for scripts, and the damage passed to the EntityCreature
 * super call is recorded as approved. At RETURN the recorded values are read and cleared, and if
 * the call returned true the exact approved damage is applied to the story-life pool.
 */
package com.zendarel.dbcadditions.mixin.late.customnpcs;

import com.zendarel.dbcadditions.combat.DBCACombatService;
import com.zendarel.dbcadditions.combat.DBCACombatSources;
import com.zendarel.dbcadditions.integration.customnpcs.DBCACustomNpcDamageValidation;
import com.zendarel.dbcadditions.integration.customnpcs.DBCAStoryLife;

import java.math.BigInteger;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;

import noppes.npcs.Resistances;
import noppes.npcs.api.entity.ICustomNpc;
import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = EntityNPCInterface.class, remap = false)
public abstract class MixinEntityNPCInterfaceStoryLife {
    /**
     * Carries values on the current thread from the resistance redirect to the RETURN injection of
     * the same call; set only for managed NPCs hit by a player.
     */
    private static final ThreadLocal<EntityPlayer> DBCA_NPC_PLAYER = new ThreadLocal<>();
    private static final ThreadLocal<float[]> DBCA_NPC_DAMAGE = new ThreadLocal<>();

    @Redirect(method = {"func_70097_a(Lnet/minecraft/util/DamageSource;F)Z", "attackEntityFrom(Lnet/minecraft/util/DamageSource;F)Z"}, at = @At(value = "INVOKE", target = "Lnoppes/npcs/Resistances;applyResistance(Lnet/minecraft/util/DamageSource;F)F"), require = 1)
    private float dbca$captureNativeValidation(Resistances resistances, DamageSource source, float incoming) {
        EntityNPCInterface self = (EntityNPCInterface) (Object) this;
        float result = resistances.applyResistance(source, incoming);
        // The resistance call always runs and its result is returned unchanged; capture happens
        // only for a non-null source with positive incoming damage from a player attacker.
        if (source == null || incoming <= 0.0F) return result;
        Entity attacker = DBCACombatSources.attacker(source);
        if (!(attacker instanceof EntityPlayer)) return result;
        EntityPlayer player = (EntityPlayer) attacker;
        // Non-ki damage uses 2 minus playermelee, floored at 0; for example, playermelee 0.5 gives
        // 1.5 and playermelee 2.5 gives 0.
        float resistanceMultiplier = DBCACombatService.isKiDamage(source)
                ? DBCAStoryLife.customNpcResistanceMultiplier(self, source)
                : Math.max(0.0F, 2.0F - resistances.playermelee);
        DBCACustomNpcDamageValidation.capture(self, source, player, resistanceMultiplier);
        if (DBCAStoryLife.isManaged(self)) {
            DBCA_NPC_PLAYER.set(player);
            // Index 0 holds the incoming damage and index 1 the damage after resistance.
            DBCA_NPC_DAMAGE.set(new float[]{incoming, result});
        }
        return result;
    }

    @ModifyArg(method = {"func_70097_a(Lnet/minecraft/util/DamageSource;F)Z", "attackEntityFrom(Lnet/minecraft/util/DamageSource;F)Z"}, at = @At(value = "INVOKE", target = "Lnoppes/npcs/scripted/event/NpcEvent$DamagedEvent;<init>(Lnoppes/npcs/api/entity/ICustomNpc;Lnet/minecraft/entity/Entity;FLnet/minecraft/util/DamageSource;)V"), index = 2, require = 1)
    private float dbca$replaceLegacyDamageBeforeScript(ICustomNpc wrappedNpc, Entity attacker, float legacyDamage, DamageSource source) {
        EntityNPCInterface self = (EntityNPCInterface) (Object) this;
        return DBCACustomNpcDamageValidation.prepareForScripts(self, source, legacyDamage);
    }

    @ModifyArg(method = {"func_70097_a(Lnet/minecraft/util/DamageSource;F)Z", "attackEntityFrom(Lnet/minecraft/util/DamageSource;F)Z"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/entity/EntityCreature;func_70097_a(Lnet/minecraft/util/DamageSource;F)Z"), index = 1, require = 1)
    private float dbca$captureApprovedNativeDamage(float approvedDamage) {
        DBCACustomNpcDamageValidation.approveCurrent(approvedDamage);
        return approvedDamage;
    }

    @Inject(method = {"func_70097_a(Lnet/minecraft/util/DamageSource;F)Z", "attackEntityFrom(Lnet/minecraft/util/DamageSource;F)Z"}, at = @At("RETURN"), require = 0)
    private void dbca$applyMeleeDamageAfterNativeFlow(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        EntityPlayer player = DBCA_NPC_PLAYER.get();
        float[] values = DBCA_NPC_DAMAGE.get();
        // The thread-locals and the validation's current state are cleared before any early
        // return, so values from one call never reach a later call on the same thread.
        DBCA_NPC_PLAYER.remove();
        DBCA_NPC_DAMAGE.remove();
        DBCACustomNpcDamageValidation.clearCurrent();
        // A false or null return from the native flow means the hit was not accepted, so nothing
        // is taken from the story-life pool.
        if (player == null || values == null || !Boolean.TRUE.equals(cir.getReturnValue())) return;
        EntityNPCInterface self = (EntityNPCInterface) (Object) this;
        if (!DBCAStoryLife.isManaged(self)) return;

        float result = values[1];
        if (result <= 0.0F) return;
        BigInteger exact = DBCACustomNpcDamageValidation.exactApproved(self, source, result);
        if (exact == null) return;
        if (exact.signum() <= 0) return;

        // When func_70089_S is false or func_110143_aJ is not positive, the story-life current is
        // set to zero instead of being reduced.
        if (!self.func_70089_S() || self.func_110143_aJ() <= 0.0F) {
            DBCAStoryLife.setCurrent(self, BigInteger.ZERO);
            return;
        }
        DBCAStoryLife.damage(self, source, exact);
    }
}
