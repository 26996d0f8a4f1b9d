/*
 * Static entry points that forward hair rendering calls to DBCAHairRenderHooks. The begin call
 * starts hair rendering for a player and model, and the end call finishes it. The selector call
 * picks which hair path the native renderer takes. A before/after pair wraps each model renderer's
 * draw.
 */
package com.zendarel.dbcadditions.hair;

import RalveNor.JBRA.ModelBipedDBC;

import com.zendarel.dbcadditions.client.gui.HairStudioCreatorPreview;

import net.minecraft.client.entity.AbstractClientPlayer;

public final class DBCAAsmHairBridge {

    private DBCAAsmHairBridge() {
    }

    /**
     * Passes null as the resolved hair code.
     */
    public static void beginHairRenderV2(ModelBipedDBC model, AbstractClientPlayer player, int state) {
        beginHairRenderV2(model, player, state, null);
    }

    public static void beginHairRenderV2(ModelBipedDBC model, AbstractClientPlayer player, int state, String resolvedHairCode) {
        if (player == null) {
            return;
        }
        // This check is also false for a null model, so nothing starts without one.
        if (model instanceof ModelBipedDBC) {
            DBCAHairRenderHooks.beginHairRender(player, model, resolvedHairCode);
        }
    }

    public static String resolveBaseHairCode(AbstractClientPlayer player, String nativeCode) {
        return DBCAHairRenderHooks.resolveBaseHairCode(player, nativeCode);
    }

    /**
     * A null player gets the native selector back unchanged. creatorSelection is -1 whenever the
     * creator preview is inactive.
     */
    public static int resolveHairSelector(AbstractClientPlayer player, int nativeSelector) {
        if (player == null) {
            return nativeSelector;
        }
        boolean preview = DBCAHairRenderHooks.isStudioPreview(player);
        boolean creator = HairStudioCreatorPreview.isActive(player);
        int creatorSelection = creator
                ? HairStudioCreatorPreview.getHairSelection(player.func_110124_au())
                : -1;
        // Studio and creator previews are checked first so they always reach the hooks'
        // resolution. For example, with no preview active and the custom path chosen, any native
        // selector becomes 12.
        if (!preview && !creator && DBCAHairRenderHooks.shouldUseCustomHairPath(player, nativeSelector)) {
            return 12;
        }
        return DBCAHairRenderHooks.resolveHairSelector(nativeSelector, preview, creator, creatorSelection);
    }

    /**
     * No player check here, so this forwards even when begin returned early for a null player.
     */
    public static void endHairRenderV2() {
        DBCAHairRenderHooks.endHairRender();
    }

    // Both overloads are kept so callers with and without a scale argument resolve.
    public static void beforeModelRendererRender(Object renderer) {
        DBCAHairRenderHooks.beforeRender(renderer);
    }

    public static void beforeModelRendererRender(Object renderer, float scale) {
        DBCAHairRenderHooks.beforeRender(renderer, scale);
    }

    public static void afterModelRendererRender() {
        DBCAHairRenderHooks.afterRender();
    }
}
