/*
 * Injects into AuraRenderer.renderAura right after its first setTexture call and, when the aura
 * display's texture1 names the enhanced aura, overwrites texture slot 1 with a bundled texture.
 * With require = 0, Mixin skips this silently if that call is not found.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.client;

import kamkeel.npcdbc.client.render.AuraRenderer;
import kamkeel.npcdbc.entity.EntityAura;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AuraRenderer.class, remap = false)
public class MixinAuraRenderer_EnhancedAuraTexture {

    /**
     * Resource location in namespace:path form that is handed to setTexture for slot 1.
     */
    private static final String ENHANCED_AURA = "npcdbc:textures/aura/enhanced_aura.png";

    /**
     * Swap texture1 to a custom "Enhanced Aura" texture when requested by name.
     * Use `texture1 = "enhanced_aura"` on the aura display.
     */
    @Inject(
            method = "renderAura(Lkamkeel/npcdbc/entity/EntityAura;F)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lkamkeel/npcdbc/entity/EntityAura;setTexture(ILjava/lang/String;)V",
                    ordinal = 0,
                    shift = At.Shift.AFTER
            ),
            require = 0
    )
    private void dbca_useEnhancedAuraTextureIfRequested(EntityAura aura, float partialTicks, CallbackInfo ci) {
        // Any missing link in this chain leaves the texture chosen by the renderer unchanged.
        if (aura == null || aura.aura == null || aura.aura.display == null) return;

        String t = aura.aura.display.texture1;
        if (t == null) return;
        // Trimming and lowercasing lets " Enhanced_Aura.PNG " match "enhanced_aura.png".
        String s = t.trim().toLowerCase();
        if (s.isEmpty()) return;

        // Not "our" aura
        if (!(s.equals("enhanced_aura") || s.equals("enhanced_aura.png") || s.equals("npcdbc:enhanced_aura"))) {
            // Any other name keeps the texture the original setTexture call applied.
            return;
        }

        // Swap to the custom texture
        aura.setTexture(1, ENHANCED_AURA);
    }
}
