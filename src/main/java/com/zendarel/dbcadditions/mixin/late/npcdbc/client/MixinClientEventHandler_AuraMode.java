/*
 * Replaces the value that entityAura reads from the static RevampAura client setting with a
 * per-aura choice. The aura's display can carry its own saved render mode, and only a non-negative
 * mode overrides the global setting.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.zendarel.dbcadditions.integration.npcdbc.INpcdbcAuraRenderMode;

import kamkeel.npcdbc.client.ClientEventHandler;
import kamkeel.npcdbc.data.aura.Aura;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = ClientEventHandler.class, remap = false)
public abstract class MixinClientEventHandler_AuraMode {

    @ModifyExpressionValue(
        method = "entityAura",
        at = @At(value = "FIELD", target = "Lkamkeel/npcdbc/config/ConfigDBCClient;RevampAura:Z", opcode = Opcodes.GETSTATIC),
        require = 1
    )
    private static boolean dbca$useSavedAuraMode(boolean globalMode, @Local(ordinal = 0) Aura aura) {
        // A missing aura, or a display without the render-mode interface, keeps the global value.
        if (aura == null || !(aura.display instanceof INpcdbcAuraRenderMode)) {
            return globalMode;
        }

        int mode = ((INpcdbcAuraRenderMode)aura.display).dbca$getRenderMode();
        // A negative mode means unset and defers to the global value, 0 gives false and any
        // positive mode gives true. For example, mode 2 gives true, and mode -1 with the global
        // value true gives true.
        return mode >= 0 ? mode != 0 : globalMode;
    }
}
