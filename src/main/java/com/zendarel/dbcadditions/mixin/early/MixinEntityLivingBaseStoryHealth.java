/*
 * Intercepts every health write on living entities and reroutes it for entities managed by
 * DBCAStoryLife. Managed saga mission NPCs have the write dropped, other managed entities have it
 * turned into DBCAStoryLife's current value, and unmanaged entities pass through unchanged.
 */
package com.zendarel.dbcadditions.mixin.early;

import com.zendarel.dbcadditions.integration.customnpcs.DBCAStoryLife;

import net.minecraft.entity.EntityLivingBase;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = EntityLivingBase.class, remap = false)
public abstract class MixinEntityLivingBaseStoryHealth {
    @Inject(method = { "setHealth(F)V", "func_70606_j(F)V" }, at = @At("HEAD"), cancellable = true, require = 1, remap = false)
    private void dbca$routeManagedStoryHealth(float health, CallbackInfo ci) {
        EntityLivingBase self = (EntityLivingBase)(Object)this;
        // Checked first, so writes marked as projections reach the vanilla setter even for managed
        // entities.
        if (DBCAStoryLife.isProjectionWrite()) {
            return;
        }
        if (DBCAStoryLife.isSagaMissionNpc(self) && DBCAStoryLife.isManaged(self)) {
            ci.cancel();
            return;
        }
        if (!DBCAStoryLife.isManaged(self)) {
            return;
        }
        DBCAStoryLife.setCurrentFromVanilla(self, health);
        ci.cancel();
    }
}
