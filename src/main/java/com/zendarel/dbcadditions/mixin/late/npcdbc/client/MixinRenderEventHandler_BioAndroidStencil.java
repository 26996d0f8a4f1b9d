package com.zendarel.dbcadditions.mixin.late.npcdbc.client;

import com.zendarel.dbcadditions.data.races.DBCARaces;
import com.zendarel.dbcadditions.utils.DataUtils;

import kamkeel.npcdbc.client.render.RenderEventHandler;
import kamkeel.npcdbc.config.ConfigDBCClient;
import kamkeel.npcdbc.controllers.FormController;
import kamkeel.npcdbc.data.dbcdata.DBCData;
import kamkeel.npcdbc.data.form.Form;

import net.minecraft.client.renderer.entity.Render;
import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RenderEventHandler.class, remap = false)
public class MixinRenderEventHandler_BioAndroidStencil {

    @Unique
    private static final String BIOANDROID_BODYTYPE_PREFIX = "bioandroid:";

    /**
     * Enable the stencil buffer path for players that have an active outline.
     *
     * Flips `useStencilBuffer` for Bio-Android players with an outline, for players with
     * `outlineID >= 0`, and for forms whose bodyType is "bioandroid:*" and define an outline.
     */
    @Inject(method = "renderPlayer(Lnet/minecraft/entity/player/EntityPlayer;Lnet/minecraft/client/renderer/entity/Render;FZZ)V",
            at = @At("HEAD"),
            require = 0)
    private void dbca_enableStencilForBioAndroidOutline(EntityPlayer player, Render renderer, float partialTicks, boolean isArm, boolean renderGUI, CallbackInfo ci) {
        if (player == null) return;
        DBCData data;
        try {
            data = DBCData.get(player);
        } catch (Throwable ignored) {
            return;
        }
        if (data == null) return;
        // This hook only ever turns the flag on, never off. Once it is set, nothing here runs.
        if (data.useStencilBuffer) return;

        // If a Bio-Android player has an active outline, use the stencil outline pass.
        try {
            // Only this Bio-Android branch depends on the client outline config. The outlineID and
            // bodyType checks below apply even when outlines are disabled.
            if (kamkeel.npcdbc.config.ConfigDBCClient.EnableOutlines && DataUtils.getDBCARace(player) == DBCARaces.BIO_ANDROID.ID) {
                Object o = null;
                try {
                    o = data.getOutline();
                } catch (Throwable ignored) {
                    // If resolving the outline fails, still prefer the stencil path.
                    tryEnableStencil(data);
                    return;
                }
                if (o != null) {
                    tryEnableStencil(data);
                    return;
                }
            }
        } catch (Throwable ignored) {
            // Fall through to the remaining checks.
        }

        // If NPCDBC already wants the stencil path (normal morph outlines), keep it.
        if (data.outlineID >= 0) {
            tryEnableStencil(data);
            return;
        }

        // Otherwise: enable only if the player's current form opts into Bio-Android outlines
        // via `form.display.bodyType = "bioandroid:<stage>"` and an outline is defined.
        try {
            int id = data.addonFormID;
            // A negative addonFormID means there is no addon form to inspect.
            if (id < 0) return;
            Object of = FormController.getInstance().get(id);
            if (!(of instanceof Form)) return;
            Form f = (Form) of;
            if (f.display == null || f.display.bodyType == null) return;

            String bt = f.display.bodyType.trim().toLowerCase();
            if (!bt.startsWith(BIOANDROID_BODYTYPE_PREFIX)) return;

            // If no outline defined, don't bother enabling.
            if (f.display.outlineID < 0) return;

            tryEnableStencil(data);
        } catch (Throwable ignored) {
            // Never crash render.
        }
    }

    @Unique
    private static void tryEnableStencil(DBCData data) {
        try {
            data.useStencilBuffer(true);
        } catch (Throwable ignored) {
            try {
                data.useStencilBuffer = true;
            } catch (Throwable ignored2) {
                // ignore
            }
        }
    }
}
