/*
 * Intercepts aura rendering at entry: auras in legacy mode are drawn by NpcdbcLegacyAuraRenderer,
 * and the stock renderer is then skipped for that aura.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.client;

import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcAuraMode;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcLegacyAuraRenderer;

import kamkeel.npcdbc.client.render.AuraRenderer;
import kamkeel.npcdbc.entity.EntityAura;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AuraRenderer.class, remap = false)
public abstract class MixinAuraRenderer_LegacyAura {

    @Inject(method = "renderAura(Lkamkeel/npcdbc/entity/EntityAura;F)V", at = @At("HEAD"), cancellable = true, require = 1)
    private void dbca$renderLegacyAura(EntityAura aura, float partialTicks, CallbackInfo ci) {
        // Non-legacy auras return without cancelling, so the original renderAura body runs
        // unchanged.
        if (!NpcdbcAuraMode.isLegacy(aura)) { return; }
        NpcdbcLegacyAuraRenderer.render(aura, partialTicks);
        // Cancelling after the legacy draw stops the stock code from drawing the same aura a
        // second time.
        ci.cancel();
    }
}
