/*
 * Adjusts how a player's hair atlas renders by applying a hair customization profile to each
 * renderer just before it draws and putting the renderer back right after. beginHairRender chooses
 * the profile (studio preview, creator preview, active form, Potara fusion or the saved profile).
 * It then maps each atlas renderer with a valid slot to a slot and piece index and pushes a
 * thread-local RenderContext. beforeRender, renderDisplayList and afterRender read that context
 * for each renderer, and endHairRender restores all saved state and pops back to the previous
 * context. Static concurrent maps hold preview profiles, revisions, slot selections, pick points
 * and parsed form profiles, keyed by player UUID string or form id.
 */
package com.zendarel.dbcadditions.hair;

import RalveNor.JBRA.ModelBipedDBC;
import RalveNor.JBRA.ModelRendererJBRA;
import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.i.ExtendedPlayer;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.client.gui.HairStudioCreatorPreview;
import com.zendarel.dbcadditions.client.gui.HairStudioNativeSource;
import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.data.forms.DBCAForm;
import com.zendarel.dbcadditions.data.forms.DBCAForms;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcHairProfileAccess;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.entity.player.EntityPlayer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.GLU;

/**
 * Render-time adapter for the aligned hair atlas.
 */
public final class DBCAHairRenderHooks {
    /**
     * Number of hair slots. A full atlas has 224 renderers, four per slot, and the per-slot arrays
     * (ranks, pick points) are sized by this count.
     */
    public static final int GROUP_COUNT = 56;

    /**
     * Studio preview profiles keyed by player UUID string. Whether a key is present is what
     * isStudioPreview tests, and getProfile prefers this entry over the saved profile.
     */
    private static final Map<String, DBCAHairCustomization> PREVIEW_PROFILES =
            new ConcurrentHashMap<String, DBCAHairCustomization>();
    /**
     * Revision last stored for each preview profile, so setPreviewProfile can tell when the same
     * profile instance has changed and its paint textures must be invalidated.
     */
    private static final Map<String, Long> PREVIEW_REVISIONS =
            new ConcurrentHashMap<String, Long>();
    /**
     * Copy of the slots selected in the Hair Studio, keyed by player UUID string; written by
     * setPreviewSelection and emptied by clearClientState.
     */
    private static final Map<String, Set<Integer>> PREVIEW_SELECTION =
            new ConcurrentHashMap<String, Set<Integer>>();
    /**
     * Head of a per-thread chain of render contexts. Each context links to the one active before
     * it, so a nested hair render on the same thread gets the outer context back when it ends.
     */
    private static final ThreadLocal<RenderContext> ACTIVE = new ThreadLocal<RenderContext>();
    /**
     * Per-thread pick flag, a one-element array set by beginPickCapture. endPickCapture,
     * endHairRender and clearRenderContext all remove it, so capture lasts only until the next end
     * of a hair render on that thread.
     */
    private static final ThreadLocal<boolean[]> PICK_ENABLED = new ThreadLocal<boolean[]>();
    /**
     * Latest projected screen point per slot for each player, as x, y and depth; -10000, -10000
     * and a depth of 2 mark a slot that has not been captured.
     */
    private static final Map<String, float[][]> LAST_PICK_POINTS =
            new ConcurrentHashMap<String, float[][]>();
    /**
     * Parsed DBCA form hair profiles keyed by form id. Each is stored with the share code it came
     * from, so a changed code forces a fresh parse.
     */
    private static final Map<Integer, CachedFormHair> FORM_HAIR_PROFILES =
            new ConcurrentHashMap<Integer, CachedFormHair>();
    /**
     * Same cache for NPCDBC forms. Entries are also dropped when the form's native hair no longer
     * matches the profile or the reflective lookup throws.
     */
    private static final Map<Integer, CachedFormHair> NPCDBC_FORM_HAIR_PROFILES =
            new ConcurrentHashMap<Integer, CachedFormHair>();

    private DBCAHairRenderHooks() {}

    /**
     * Passes no renderer hair code, which skips every check that compares the profile with the
     * hair the renderer is about to draw.
     */
    public static void beginHairRender(AbstractClientPlayer player, ModelBipedDBC model) {
        beginHairRender(player, model, null);
    }

    public static void beginHairRender(AbstractClientPlayer player, ModelBipedDBC model,
                                       String nativeHairCodeForRenderer) {
        // Every return path of this method sets a context, even an empty one, so the matching
        // endHairRender always has a context to pop. The previous context is kept so nested
        // renders unwind correctly.
        RenderContext previous = ACTIVE.get();
        boolean preview = isStudioPreview(player);
        boolean creator = HairStudioCreatorPreview.isActive(player);
        boolean potara = DataUtils.isPotaraFusion(player);
        // A form profile is looked up only outside studio preview, creator preview and Potara
        // fusion; in those modes the preview or saved profile is used instead.
        DBCAHairCustomization formProfile = !preview && !creator && !potara
                ? getActiveFormHairProfile(player) : null;
        // The form owns the hair only when its profile yields a renderable code. A form profile
        // with an empty code falls through to the normal profile path.
        boolean formOwnsHair = formProfile != null
                && !formProfile.getRenderableHairCode().isEmpty();
        boolean nativeSaiyanForm = !preview && !creator && !potara
                && isNativeTransformedSaiyan(player);
        // Bails out with an empty context when the player or model is missing, or when the creator
        // preview is open without custom hair chosen. It also does so when, outside preview, form
        // hair and Potara, the player is ineligible, meaning fused without Potara or in a DBCA or
        // NPCDBC form.
        if (player == null || model == null || (creator
                && !HairStudioCreatorPreview.isCustomHairSelected(player))
                || (!preview && !formOwnsHair && !potara && !isHairProfileEligible(player))) {
            ACTIVE.set(new RenderContext(previous));
            return;
        }

        // getProfile takes the studio preview profile first, then the saved client data, then
        // legacy group colours.
        DBCAHairCustomization profile = formOwnsHair ? formProfile
                : getProfile(player.func_110124_au(), player.func_70005_c_());
        // A transformed native Saiyan keeps the native hair unless shouldUseCustomSaiyanHair says
        // the profile follows the transformation.
        if (!potara && nativeSaiyanForm
                && !shouldUseCustomSaiyanHair(player, profile)) {
            ACTIVE.set(new RenderContext(previous));
            return;
        }
        // Potara fusion needs only a profile. Form hair must match the code the renderer is
        // drawing, when one is given. Otherwise canApplyProfileToRender decides; passing null for
        // transformed Saiyans makes it accept any drawn code once the profile itself applies.
        if (potara) {
            if (profile == null) {
                ACTIVE.set(new RenderContext(previous));
                return;
            }
        } else if (formOwnsHair) {
            String renderable = profile.getRenderableHairCode();
            if (renderable.isEmpty()
                    || (nativeHairCodeForRenderer != null
                    && !DBCAHairCustomization.sameHairCode(
                    nativeHairCodeForRenderer, renderable))) {
                profile = null;
            }
        } else if (!canApplyProfileToRender(profile, getNativeHairCode(player),
                nativeSaiyanForm ? null : nativeHairCodeForRenderer,
                preview, creator)) {
            profile = null;
        }
        if (profile == null) {
            ACTIVE.set(new RenderContext(previous));
            return;
        }

        // Identity maps are used because renderers are matched by object, not by equals. slots
        // maps a renderer to its slot and pieces to its piece index inside that slot.
        IdentityHashMap<Object, Integer> slots = new IdentityHashMap<Object, Integer>();
        IdentityHashMap<Object, Integer> pieces = new IdentityHashMap<Object, Integer>();
        Set<Object> extended = Collections.newSetFromMap(
                new IdentityHashMap<Object, Boolean>());
        Set<Object> anchors = Collections.newSetFromMap(
                new IdentityHashMap<Object, Boolean>());
        ModelRendererJBRA[] atlas = model.hairall;
        int[] ranks = new int[GROUP_COUNT];
        Arrays.fill(ranks, -1);
        int available = 0;
        if (atlas != null) {
            // For a 224-entry atlas the piece is rendererIndex % 4, so index 13 is piece 1;
            // smaller atlases treat every renderer as piece 0. ranks numbers slots in atlas order
            // among those the profile has a native segment for (every slot under Potara), which
            // gives isWithinAmount its order.
            for (int rendererIndex = 0; rendererIndex < atlas.length; rendererIndex++) {
                if (atlas[rendererIndex] == null) continue;
                int slot = DBCAHairCustomization.segmentSlotForRendererIndex(
                        rendererIndex, atlas.length);
                if (slot < 0) continue;
                slots.put(atlas[rendererIndex], Integer.valueOf(slot));
                pieces.put(atlas[rendererIndex], Integer.valueOf(
                        atlas.length >= 224 ? rendererIndex % 4 : 0));
                if (DBCAHairCustomization.isSegmentAnchorRenderer(rendererIndex, atlas.length)) {
                    anchors.add(atlas[rendererIndex]);
                }
                if (ranks[slot] < 0 && (potara || profile.hasNativeSegment(slot))) {
                    ranks[slot] = available++;
                }
            }
        }
        // Slots whose profile asks for more than four pieces get extra chained renderers. These
        // join slots and pieces with piece numbers from 4 upward and are marked extended, so
        // beforeRender uses the edit's piece count for their visibility.
        if (!potara && atlas != null && atlas.length >= 224) {
            for (int slot = 0; slot < GROUP_COUNT; slot++) {
                if (profile.getLockPieceCount(slot) <= 4
                        || !profile.hasNativeSegment(slot)) continue;
                ModelRendererJBRA[] nested = ensureExtendedPieces(model, slot);
                if (nested == null) continue;
                for (int i = 0; i < nested.length; i++) {
                    if (nested[i] == null) continue;
                    int piece = 4 + i;
                    slots.put(nested[i], Integer.valueOf(slot));
                    pieces.put(nested[i], Integer.valueOf(piece));
                    extended.add(nested[i]);
                }
            }
        }
        // Studio paint overlays are enabled in preview, when hair colours are on in the config, or
        // when the profile has studio paint, but never under Potara. Potara instead runs in
        // colour-only mode. Form and Potara renders pass -1 so no native transformation colour
        // overrides their tint.
        RenderContext context = new RenderContext(previous, player.func_110124_au(),
                player.func_70005_c_(), profile, slots, pieces, anchors, ranks, available,
                !potara && (preview || DBCAConfig.EnableHairColors
                || profile.hasStudioPaint()),
                potara, getNativeHairColor(player),
                (formOwnsHair || potara) ? -1
                        : getNativeTransformationHairColor(player));
        // The extended set is copied in after construction because the context builds its own
        // extendedPieces set.
        context.extendedPieces.addAll(extended);
        ACTIVE.set(context);
    }

    private static ModelRendererJBRA[] ensureExtendedPieces(ModelBipedDBC model, int slot) {
        // Builds or refreshes a chain of eight renderers, pieces 4 to 11, hung under the slot's
        // last fixed renderer at atlas index slot*4+3 (index 11 for slot 2). Each piece is a child
        // of the one before it, so transforms build up along the lock.
        ModelRendererJBRA[] atlas = model == null ? null : model.hairall;
        int fixed = 4;
        if (atlas == null || atlas.length < GROUP_COUNT * fixed
                || slot < 0 || slot >= GROUP_COUNT) {
            return null;
        }
        // The root must have cubes, because each new piece copies the root's cube list and so
        // shares its geometry.
        ModelRendererJBRA root = atlas[slot * fixed + fixed - 1];
        if (root == null || root.cubeList == null || root.cubeList.isEmpty()) return null;
        int count = 12 - fixed;
        ModelRendererJBRA[] result = new ModelRendererJBRA[count];
        ModelRendererJBRA parent = root;
        for (int piece = fixed; piece < 12; piece++) {
            String name = "dbcaHairSlot" + slot + "Piece" + piece;
            // Pieces are found by name under the current parent, so later frames reuse the
            // renderers made earlier instead of adding duplicates. Reused renderers only get their
            // pivot, length, width and Y rotation refreshed from the root.
            ModelRendererJBRA renderer = findChild(parent, name);
            if (renderer == null) {
                renderer = new ModelRendererJBRA(model, name);
                renderer.cubeList = new ArrayList<Object>(root.cubeList);
                renderer.textureWidth = root.textureWidth;
                renderer.textureHeight = root.textureHeight;
                renderer.mirror = root.mirror;
                renderer.rotationPointY = root.rotationPointY;
                renderer.lengthY = 1.0F;
                // Width tapers geometrically with depth in the chain: piece 4 gets 0.88 of the
                // root width and piece 11 about 0.36 (0.88 to the eighth).
                renderer.sizeXZ = root.sizeXZ * taperScale(piece - fixed + 1);
                renderer.rotateAngleY = root.rotateAngleY;
                // New pieces start hidden; beforeRender sets their visibility each frame from the
                // slot's lock edit.
                renderer.showModel = false;
                parent.addChild(renderer);
            } else {
                renderer.rotationPointY = root.rotationPointY;
                renderer.lengthY = 1.0F;
                renderer.sizeXZ = root.sizeXZ * taperScale(piece - fixed + 1);
                renderer.rotateAngleY = root.rotateAngleY;
            }
            result[piece - fixed] = renderer;
            parent = renderer;
        }
        return result;
    }

    private static float taperScale(int piece) {
        // Returns 0.88 raised to the given power, so 1 gives 0.88 and 2 gives 0.7744.
        return (float) Math.pow(0.88, piece);
    }

    private static float pieceTaper(int piece, int pieceCount) {
        // Narrows pieces linearly from full width at piece 0 to 0.32 at the last piece. With 8
        // pieces, piece 3 gets 1 - 0.68*3/7, about 0.709. A count of one or less returns 1, which
        // also avoids dividing by zero.
        if (pieceCount <= 1) return 1.0F;
        float progress = Math.max(0.0F,
                Math.min(1.0F, piece / (float) (pieceCount - 1)));
        return 1.0F - 0.68F * progress;
    }

    private static ModelRendererJBRA findChild(ModelRendererJBRA parent, String name) {
        // Linear search of the parent's direct children by box name; returns null when the parent
        // or its child list is missing, or nothing matches.
        if (parent == null || parent.childModels == null) return null;
        for (Object child : parent.childModels) {
            if (child instanceof ModelRendererJBRA
                    && name.equals(((ModelRendererJBRA) child).boxName)) {
                return (ModelRendererJBRA) child;
            }
        }
        return null;
    }

    public static void endHairRender() {
        // Restores every renderer this context changed, then makes the previous context active, or
        // clears the thread's slot if there was none. Pick capture on this thread ends as well.
        RenderContext context = ACTIVE.get();
        if (context != null) {
            context.restoreAll();
            if (context.previous == null) ACTIVE.remove();
            else ACTIVE.set(context.previous);
        } else {
            ACTIVE.remove();
        }
        PICK_ENABLED.remove();
    }

    public static void clearRenderContext() {
        // Unlike endHairRender, which pops one level, this restores the saved renderer state of
        // every context in the chain and then empties the chain and the pick flag.
        RenderContext context = ACTIVE.get();
        while (context != null) {
            context.restoreAll();
            context = context.previous;
        }
        ACTIVE.remove();
        PICK_ENABLED.remove();
    }

    /**
     * True when the player is in the native base state, not fused and in no
     * DBCA or NPCDBC form. An active creator preview always counts as base form.
     */
    public static boolean isBaseForm(AbstractClientPlayer player) {
        if (player == null) return false;
        if (HairStudioCreatorPreview.isActive(player)) return true;
        // Each check runs in its own try, so a lookup that throws counts as passing that check;
        // only a check that completes and finds a non-base condition returns false. Synced states
        // from the JRMCoreH arrays are preferred over the player's own bytes.
        try {
            int[] synced = getSyncedNativeStates(player.func_70005_c_());
            if (synced != null) {
                if (!isNativeBaseState(player, synced[0], synced[1])) return false;
            } else if (!isNativeBaseState(player, JRMCoreH.getByte(player, "jrmcState"),
                    JRMCoreH.getByte(player, "jrmcState2"))) {
                return false;
            }
        } catch (Throwable ignore) {
        }
        try {
            if (JRMCoreH.isFused(player) || DataUtils.isPotaraFusion(player)
                    || DataUtils.getFusionPartner(player) != null) return false;
        } catch (Throwable ignore) {
        }
        try {
            if (DataUtils.getDBCAStateId(player) > 0
                    || DataUtils.isInNPCDBCForm(player)) return false;
        } catch (Throwable ignore) {
        }
        return true;
    }

    private static boolean isHairProfileEligible(AbstractClientPlayer player) {
        if (player == null) return false;
        try {
            // Potara fusion stays eligible while other fusions do not. As in isBaseForm,
            // exceptions are ignored, so a failing check never blocks eligibility.
            boolean potara = DataUtils.isPotaraFusion(player);
            if (!potara && (JRMCoreH.isFused(player)
                    || DataUtils.getFusionPartner(player) != null)) return false;
        } catch (Throwable ignore) {
        }
        try {
            if (DataUtils.getDBCAStateId(player) > 0
                    || DataUtils.isInNPCDBCForm(player)) return false;
        } catch (Throwable ignore) {
        }
        return true;
    }

    private static boolean isNativeTransformedSaiyan(AbstractClientPlayer player) {
        // True only for an eligible player of a Saiyan race whose state is not base. Race and
        // states come from synced data when present, else from the player's bytes, and any
        // exception gives false.
        if (player == null || !isHairProfileEligible(player)) return false;
        try {
            int race = getSyncedNativeRace(player.func_70005_c_());
            if (race < 0) race = JRMCoreH.getByte(player, "jrmcRace");
            if (!JRMCoreH.isRaceSaiyan(race)) return false;
            int[] synced = getSyncedNativeStates(player.func_70005_c_());
            int state = synced == null ? JRMCoreH.getByte(player, "jrmcState")
                    : synced[0];
            int secondaryState = synced == null ? JRMCoreH.getByte(player, "jrmcState2")
                    : synced[1];
            return !isNativeBaseState(player, state, secondaryState);
        } catch (Throwable ignore) {
            return false;
        }
    }

    private static boolean isNativeSuperSaiyan4(AbstractClientPlayer player) {
        // Adds a test for primary state 14 on top of the transformed-Saiyan test, again preferring
        // synced data over the player's byte.
        if (!isNativeTransformedSaiyan(player)) return false;
        int[] synced = getSyncedNativeStates(player.func_70005_c_());
        if (synced != null) return synced[0] == 14;
        try {
            return JRMCoreH.getByte(player, "jrmcState") == 14;
        } catch (Throwable ignore) {
            return false;
        }
    }

    private static boolean shouldUseCustomSaiyanHair(AbstractClientPlayer player,
                                                     DBCAHairCustomization profile) {
        // No profile, an empty renderable code or primary state 14 keeps the native hair.
        if (player == null || profile == null
                || profile.getRenderableHairCode().isEmpty()
                || isNativeSuperSaiyan4(player)) return false;
        // Custom hair follows the transformation when the base selector is the
        // custom one or the profile carries its own geometry.
        return getNativeBaseHairSelection(player) == 12
                || hasCustomHairGeometry(profile);
    }

    private static int getNativeBaseHairSelection(AbstractClientPlayer player) {
        // Reads the base hair selector from the synced DNS string, or else from the player's
        // jrmcDNS. Strings of four characters or fewer, or a parse that throws, give -1.
        String dns = getSyncedNativeDns(player == null ? null : player.func_70005_c_());
        if (dns == null && player != null) {
            try {
                dns = JRMCoreH.getString(player, "jrmcDNS");
            } catch (Throwable ignore) {
            }
        }
        if (dns == null || dns.length() <= 4) return -1;
        try {
            return JRMCoreH.dnsHairB(dns);
        } catch (Throwable ignore) {
            return -1;
        }
    }

    private static boolean hasCustomHairGeometry(DBCAHairCustomization profile) {
        // Geometry counts as custom when the base code differs from the recorded source, or the
        // applied code equals the creator code, or the amount is below full. It also counts when
        // any slot's edit is disabled or off its neutral values (offsets, orientation and bend 0,
        // piece count 0, length and width 1). With a recorded source, colour-only changes alone
        // return false.
        String baseCode = profile.getBaseHairCode();
        if (baseCode.isEmpty()) return false;
        String nativeCode = profile.sourceHairCode;
        if (nativeCode == null || nativeCode.isEmpty()) {
            // Without a recorded source, any native segment counts as custom geometry.
            return profile.getNativeSegmentCount() > 0;
        }
        if (!DBCAHairCustomization.sameHairCode(baseCode, nativeCode)) return true;
        if (profile.appliedHairCode != null && !profile.appliedHairCode.isEmpty()
                && DBCAHairCustomization.sameHairCode(profile.appliedHairCode,
                profile.getCreatorHairCode())) return true;
        if (profile.getAmount() < 0.9999F) return true;
        for (int slot = 0; slot < GROUP_COUNT; slot++) {
            DBCAHairCustomization.LockEdit edit = profile.getLockEdit(slot);
            if (!edit.enabled || edit.x != 0.0F || edit.y != 0.0F
                    || edit.z != 0.0F || edit.orientationX != 0.0F
                    || edit.orientationZ != 0.0F || edit.bendX != 0.0F
                    || edit.bendZ != 0.0F
                    || edit.pieceCount != 0
                    || edit.length != 1.0F || edit.width != 1.0F) {
                return true;
            }
        }
        return false;
    }

    private static int getNativeTransformationHairColor(AbstractClientPlayer player) {
        // Picks a fixed RGB tint by primary state for a transformed Saiyan; states 10 and 15 use a
        // second value when DataUtils.divine is true. A divine lookup that throws counts as not
        // divine. Unlisted states, or a failure reading the states, give -1, meaning no override.
        if (!isNativeTransformedSaiyan(player)) return -1;
        int[] synced = getSyncedNativeStates(player.func_70005_c_());
        int state;
        int secondaryState;
        if (synced != null) {
            state = synced[0];
            secondaryState = synced[1];
        } else {
            try {
                state = JRMCoreH.getByte(player, "jrmcState");
                secondaryState = JRMCoreH.getByte(player, "jrmcState2");
            } catch (Throwable ignore) {
                return -1;
            }
        }
        boolean divine = false;
        try {
            divine = DataUtils.divine(player);
        } catch (Throwable ignore) {
        }
        switch (state) {
            case 1: case 2: case 3: case 5: case 6:
            case 7: case 4: case 8: return 0xFFE34A;
            case 9: return 0xD60D6B;
            case 10: return divine ? 0xE4A8AE : 0x2ACDEE;
            case 11: return 0xD60D6B;
            case 12: return 0x74D95A;
            case 13: return 0x55A8FF;
            case 14: return 0x39231E;
            case 15: return divine ? 0xD86FA0 : 0x7FFF;
            default: return -1;
        }
    }

    private static int getSyncedNativeRace(String playerName) {
        // Finds the player's row in JRMCoreH.plyrs and reads the race as the first ';' field of
        // the matching data1 entry. The split keeps empty fields. Only the first matching name is
        // used, and a missing or non-numeric value gives -1.
        if (playerName == null || JRMCoreH.plyrs == null || JRMCoreH.data1 == null) return -1;
        int length = Math.min(JRMCoreH.plyrs.length, JRMCoreH.data1.length);
        for (int i = 0; i < length; i++) {
            if (!playerName.equals(JRMCoreH.plyrs[i])) continue;
            try {
                String[] fields = JRMCoreH.data1[i].split(";", -1);
                return fields.length > 0 ? Integer.parseInt(fields[0]) : -1;
            } catch (RuntimeException ignore) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Returns the hair code to render for the player: the active form's hair,
     * the studio or saved profile's hair when it applies, or the native code.
     */
    public static String resolveBaseHairCode(AbstractClientPlayer player, String nativeCode) {
        if (player == null) return nativeCode;
        // Potara fusion always renders the native code, as does a creator preview without custom
        // hair chosen.
        if (DataUtils.isPotaraFusion(player)) return nativeCode;
        boolean preview = isStudioPreview(player);
        boolean creator = HairStudioCreatorPreview.isActive(player);
        if (creator && !HairStudioCreatorPreview.isCustomHairSelected(player)) return nativeCode;
        // Outside previews, form hair wins. After that the same Saiyan, eligibility and
        // applicability checks as beginHairRender choose between the profile's renderable code and
        // the native one.
        if (!preview && !creator) {
            DBCAHairCustomization formProfile = getActiveFormHairProfile(player);
            if (formProfile != null && !formProfile.getRenderableHairCode().isEmpty()) {
                return formProfile.getRenderableHairCode();
            }
        }
        boolean nativeSaiyanForm = !preview && !creator && isNativeTransformedSaiyan(player);
        DBCAHairCustomization profile = getProfile(player.func_110124_au(), player.func_70005_c_());
        if (nativeSaiyanForm && !shouldUseCustomSaiyanHair(player, profile)) return nativeCode;
        if (!preview && !creator && !nativeSaiyanForm && !isHairProfileEligible(player)) {
            return nativeCode;
        }
        if (!canApplyProfileToRender(profile, getNativeHairCode(player),
                nativeSaiyanForm ? null : nativeCode, preview, creator)) return nativeCode;
        String override = profile.getRenderableHairCode();
        // A profile that applies but has no renderable code still falls back to the native code.
        return override.isEmpty() ? nativeCode : override;
    }

    public static boolean isStudioPreview(AbstractClientPlayer player) {
        // A player is in studio preview exactly while a preview profile is stored under its UUID.
        return player != null && PREVIEW_PROFILES.containsKey(player.func_110124_au().toString());
    }

    /**
     * Same as {@link #shouldUseCustomHairPath(AbstractClientPlayer, int)} with
     * native selector 12.
     */
    public static boolean shouldUseCustomHairPath(AbstractClientPlayer player) {
        return shouldUseCustomHairPath(player, 12);
    }

    public static boolean shouldUseCustomHairPath(AbstractClientPlayer player, int nativeSelector) {
        if (player == null) return false;
        boolean preview = isStudioPreview(player);
        boolean creator = HairStudioCreatorPreview.isActive(player);
        // Studio preview always takes the custom path. Potara fusion and a form with hair also
        // take it, except while the creator preview is active.
        if (preview) return true;
        if (!creator && DataUtils.isPotaraFusion(player)) return true;
        if (!creator) {
            DBCAHairCustomization formProfile = getActiveFormHairProfile(player);
            if (formProfile != null && !formProfile.getRenderableHairCode().isEmpty()) {
                return true;
            }
        }
        boolean nativeSaiyanForm = !creator && isNativeTransformedSaiyan(player);
        DBCAHairCustomization profile = getProfile(player.func_110124_au(), player.func_70005_c_());
        // The creator preview needs custom hair chosen, a transformed Saiyan needs
        // shouldUseCustomSaiyanHair, and any other case needs native selector 12. canApplyProfile
        // is then called as a non-preview base form, so the profile also needs visual changes and
        // a matching source code.
        if (creator) {
            if (!HairStudioCreatorPreview.isCustomHairSelected(player)) return false;
        } else if (nativeSaiyanForm) {
            if (!shouldUseCustomSaiyanHair(player, profile)) return false;
        } else if (nativeSelector != 12) {
            return false;
        }
        if (!isHairProfileEligible(player)
                || !canApplyProfile(profile, getNativeHairCode(player), false, true)) {
            return false;
        }
        return !profile.getRenderableHairCode().isEmpty();
    }

    /**
     * The studio preview always uses selector 12; a visible creator uses its
     * selection when it is in range 0..12; otherwise the native selector stays.
     */
    static int resolveHairSelector(int nativeSelector, boolean studioPreview,
                                   boolean creatorVisible, int creatorSelection) {
        // Examples: (3, true, any, any) gives 12; (3, false, true, 7) gives 7; (3, false, true,
        // 20) gives 3 because 20 is out of range.
        if (studioPreview) return 12;
        if (creatorVisible && creatorSelection >= 0 && creatorSelection <= 12) {
            return creatorSelection;
        }
        return nativeSelector;
    }

    /**
     * A profile applies in the studio preview, or in base form when it has
     * visual changes and was made for the current native hair.
     */
    static boolean canApplyProfile(DBCAHairCustomization profile, String currentNativeHair,
                                   boolean studioPreview, boolean normalBaseForm) {
        // A null profile never applies, even in preview. Outside preview the source match is
        // decided by the profile's matchesSourceHairCode.
        return profile != null && (studioPreview
                || (normalBaseForm && profile.hasVisualChanges()
                && profile.matchesSourceHairCode(currentNativeHair)));
    }

    static boolean canApplyProfileToRender(DBCAHairCustomization profile, String currentNativeHair,
                                           String currentRenderableHair,
                                           boolean studioPreview, boolean creatorVisible) {
        // After canApplyProfile, preview, creator or a null renderer code are accepted at once.
        // Otherwise the drawn code must be a valid mesh (it normalizes, or is blank, "0" or "00").
        // It must then equal the native code or the profile's renderable code, or be bald along
        // with the native code. Last, a 392-digit native code may match in JRMCore's converted
        // form.
        if (!canApplyProfile(profile, currentNativeHair, studioPreview, true)) return false;
        if (studioPreview || creatorVisible || currentRenderableHair == null) return true;
        String rendered = normalizeNativeHairCode(currentRenderableHair);
        String raw = currentRenderableHair.trim();
        boolean validMesh = !rendered.isEmpty() || raw.isEmpty() || "0".equals(raw) || "00".equals(raw);
        if (validMesh && (DBCAHairCustomization.sameHairCode(rendered, currentNativeHair)
                || (DBCAHairCustomization.isBaldHairCode(rendered)
                && DBCAHairCustomization.isBaldHairCode(currentNativeHair))
                || DBCAHairCustomization.sameHairCode(rendered, profile.getRenderableHairCode()))) return true;
        return matchesConvertedNativeArgument(currentNativeHair, currentRenderableHair);
    }

    /**
     * True when a 392-digit native code, converted by JRMCore, equals the
     * renderer argument, with or without a trailing '0'.
     */
    private static boolean matchesConvertedNativeArgument(String nativeCode, String renderArgument) {
        // A conversion that throws a runtime exception counts as no match.
        if (nativeCode == null || renderArgument == null || nativeCode.length() != 392) return false;
        try {
            String converted = JRMCoreH.dnsHairG1toG2(nativeCode);
            return renderArgument.equals(converted) || renderArgument.equals(converted + "0");
        } catch (RuntimeException ignore) {
            return false;
        }
    }

    public static void beforeRender(Object group) {
        // Uses 0.0625 as the model scale that capturePickPoint multiplies rotation points by.
        beforeRender(group, 0.0625F);
    }

    public static void beforeRender(Object group, float modelScale) {
        // An empty context records no frame, and afterRender then finds none to pop. Otherwise
        // each call pushes exactly one frame, even for renderers that have no slot (slot -1).
        RenderContext context = ACTIVE.get();
        if (context == null || context.profile == null) return;
        Integer slotInteger = context.slots.get(group);
        int slot = slotInteger == null ? -1 : slotInteger.intValue();
        boolean colorApplied = false;
        float oldLengthY = 1.0F;
        float oldSizeXZ = 1.0F;
        float oldPointX = 0.0F;
        float oldPointY = 0.0F;
        float oldPointZ = 0.0F;
        float oldRotateX = 0.0F;
        float oldRotateZ = 0.0F;
        boolean oldShowModel = true;
        // The old transform and visibility are read before any change so restoreFrame can put them
        // back exactly.
        boolean hasOldState = group instanceof ModelRendererJBRA;
        if (hasOldState) {
            ModelRendererJBRA atlasGroup = (ModelRendererJBRA) group;
            oldLengthY = atlasGroup.lengthY;
            oldSizeXZ = atlasGroup.sizeXZ;
            oldPointX = atlasGroup.rotationPointX;
            oldPointY = atlasGroup.rotationPointY;
            oldPointZ = atlasGroup.rotationPointZ;
            oldRotateX = atlasGroup.rotateAngleX;
            oldRotateZ = atlasGroup.rotateAngleZ;
            oldShowModel = atlasGroup.showModel;
        }
        // Colour-only renders under Potara leave geometry untouched but still push a frame, so
        // before and after calls stay paired.
        if (context.colorOnly) {
            context.frames.add(new RenderFrame(group, slot, colorApplied, hasOldState,
                    oldLengthY, oldSizeXZ, oldPointX, oldPointY, oldPointZ,
                    oldRotateX, oldRotateZ, oldShowModel));
            return;
        }
        try {
            if (slot >= 0) {
            DBCAHairCustomization.LockEdit edit =
                    context.profile.getLockEdit(slot);
            Integer pieceInteger = context.pieces.get(group);
            int piece = pieceInteger == null ? 0 : pieceInteger.intValue();
            // With more than four pieces, bend is multiplied by 3/(pieceCount-1), about 0.43 for
            // eight pieces, so more joints share a three-joint bend; piece 0 keeps the full value.
            if (edit.pieceCount > 4 && piece > 0) {
                float angleScale = 3.0F / (edit.pieceCount - 1);
                edit.bendX *= angleScale;
                edit.bendZ *= angleScale;
            }
            if (hasOldState) {
                ModelRendererJBRA atlasGroup = (ModelRendererJBRA) group;
                // Extended pieces show only below the edit's piece count, while fixed pieces defer
                // to pieceVisible. Unless the edit sets a piece count, the slot must also fall
                // within the profile's amount.
                boolean engineVisible = context.extendedPieces.contains(group)
                        ? edit.enabled && piece < edit.pieceCount
                        : DBCAHairCustomization.pieceVisible(oldShowModel, edit, piece);
                atlasGroup.showModel = engineVisible && (edit.pieceCount > 0
                        || context.isWithinAmount(slot));
                // Anchor renderers take the edit's x and z offsets and a root Y. Other pieces only
                // move their Y along the chain.
                if (context.pickAnchors.contains(group)) {
                    atlasGroup.rotationPointX = oldPointX + edit.x;
                    atlasGroup.rotationPointY = DBCAHairCustomization.rootAnchorY(oldPointY, edit);
                    atlasGroup.rotationPointZ = oldPointZ + edit.z;
                } else {
                    atlasGroup.rotationPointY = DBCAHairCustomization.childAnchorY(
                            oldPointY, edit, piece);
                }
                atlasGroup.rotateAngleX = DBCAHairCustomization.pieceAngleX(oldRotateX, edit, piece);
                atlasGroup.rotateAngleZ = DBCAHairCustomization.pieceAngleZ(oldRotateZ, edit, piece);
                // Width tapers with pieceTaper only when the edit sets a piece count and the
                // renderer has a piece index.
                if (edit.pieceCount > 0 && pieceInteger != null) {
                    atlasGroup.sizeXZ = oldSizeXZ * pieceTaper(piece, edit.pieceCount);
                }
            }
            // The pick point is captured after the anchor's rotation point has been moved, so the
            // projected point follows the edit.
            if (context.pickAnchors.contains(group)) {
                capturePickPoint(context, slot, group, modelScale);
            }
            }
        } catch (Throwable ignore) {
        }
        // The frame holds the values read before the changes, which is what afterRender writes
        // back.
        context.frames.add(new RenderFrame(group, slot, colorApplied, hasOldState,
                oldLengthY, oldSizeXZ, oldPointX, oldPointY, oldPointZ,
                oldRotateX, oldRotateZ, oldShowModel));
    }

    public static void afterRender() {
        // Pops the most recent frame, so beforeRender and afterRender calls must nest like the
        // renderer calls they wrap.
        RenderContext context = ACTIVE.get();
        if (context == null || context.frames == null || context.frames.isEmpty()) return;
        restoreFrame(context.frames.remove(context.frames.size() - 1));
    }

    public static void renderDisplayList(Object group, int displayList) {
        RenderContext context = ACTIVE.get();
        if (context == null) {
            GL11.glCallList(displayList);
            return;
        }
        // Renderers with no slot in this context draw unchanged.
        Integer slotInteger = context.slots.get(group);
        if (slotInteger == null) {
            GL11.glCallList(displayList);
            return;
        }
        if (context.colorOnly) {
            renderTintedDisplayList(context, slotInteger.intValue(), displayList);
            return;
        }
        int slot = slotInteger.intValue();
        DBCAHairCustomization.LockEdit edit = context.profile.getLockEdit(slot);
        // Width scales X and Z and length scales Y about the renderer's current origin. The matrix
        // push is undone in finally even when a step returns early.
        GL11.glPushMatrix();
        try {
            GL11.glScalef(edit.width, edit.length, edit.width);
            renderTintedDisplayList(context, slot, displayList);
            // The paint overlay is skipped while a transformation colour is forced, when paint is
            // off, or when the slot has no strokes. A texture id of zero or below means no texture
            // is available.
            if (context.transformationHairColor >= 0 || !context.paintEnabled) return;
            if (context.profile.getStrokesForSlot(slot).isEmpty()) return;
            int textureId = DBCAHairPaintTextureCache.getTextureId(
                    context.playerId.toString(), slot, group, context.profile);
            if (textureId <= 0) return;

            // A second pass draws the same list textured and alpha-blended. The negative polygon
            // offset pulls it toward the viewer so it wins the depth test against the base pass at
            // equal depth. The pushed attributes are popped in finally.
            GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_ENABLE_BIT | GL11.GL_POLYGON_BIT
                    | GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT);
            try {
                GL11.glEnable(GL11.GL_TEXTURE_2D);
                GL11.glEnable(GL11.GL_BLEND);
                GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL);
                GL11.glPolygonOffset(-1.0F, -1.0F);
                GL11.glBlendFunc(GL11.GL_SRC_ALPHA,
                        GL11.GL_ONE_MINUS_SRC_ALPHA);
                GL11.glColor4f(1.0F, 1.0F, 1.0F, context.profile.getAlpha());
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
                GL11.glCallList(displayList);
            } finally {
                GL11.glPopAttrib();
            }
        } finally {
            GL11.glPopMatrix();
        }
    }

    private static void renderTintedDisplayList(RenderContext context, int slot,
                                                int displayList) {
        // Colour order is the transformation colour first, then the profile's slot colour, then
        // the native hair colour; -1 at every step means no tint.
        int color = context.transformationHairColor >= 0
                ? context.transformationHairColor : resolveSegmentColor(
                context.profile.getColor(slot), context.nativeHairColor);
        float alpha = context.profile.getAlpha();
        // Untinted, near-opaque draws (alpha at least 0.999) go straight through. Otherwise
        // colour, plus blending when translucent, is set inside a pushed attribute block, and a
        // translucent draw with no colour uses white.
        if (color < 0 && alpha >= 0.999F) {
            GL11.glCallList(displayList);
            return;
        }
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT);
        try {
            if (alpha < 0.999F) {
                GL11.glEnable(GL11.GL_BLEND);
                GL11.glBlendFunc(GL11.GL_SRC_ALPHA,
                        GL11.GL_ONE_MINUS_SRC_ALPHA);
            }
            applyColor(color >= 0 ? color : 0xFFFFFF, alpha);
            GL11.glCallList(displayList);
        } finally {
            GL11.glPopAttrib();
        }
    }

    public static void setPreviewProfile(UUID playerId, String playerName,
                                         DBCAHairCustomization profile) {
        // Passing null ends the preview, and invalidates paint textures only if a preview was
        // stored. Otherwise the cache is invalidated when the stored instance or its revision
        // differs from the new one.
        if (playerId == null) return;
        String id = playerId.toString();
        if (profile == null) {
            boolean removed = PREVIEW_PROFILES.remove(id) != null;
            PREVIEW_REVISIONS.remove(id);
            if (removed) invalidatePlayer(playerId);
            return;
        }
        DBCAHairCustomization previous = PREVIEW_PROFILES.put(id, profile);
        Long previousRevision = PREVIEW_REVISIONS.put(id, Long.valueOf(profile.getRevision()));
        if (previous != profile || previousRevision == null
                || previousRevision.longValue() != profile.getRevision()) {
            invalidatePlayer(playerId);
        }
    }

    /**
     * Stores a copy of the Hair Studio's selected slots; null or empty clears it.
     */
    public static void setPreviewSelection(UUID playerId, Set<Integer> selectedSlots) {
        if (playerId == null) return;
        String id = playerId.toString();
        // Null or empty clears the selection. Otherwise a concurrent copy is stored, so later
        // changes to the caller's set are not seen.
        if (selectedSlots == null || selectedSlots.isEmpty()) {
            PREVIEW_SELECTION.remove(id);
            return;
        }
        Set<Integer> copy = Collections.newSetFromMap(
                new ConcurrentHashMap<Integer, Boolean>());
        copy.addAll(selectedSlots);
        PREVIEW_SELECTION.put(id, copy);
    }

    /**
     * Resets the player's stored pick points and enables pick capture on this
     * thread.
     */
    public static void beginPickCapture(UUID playerId) {
        if (playerId == null) return;
        String id = playerId.toString();
        // Fresh default points are stored before the flag is set, so positions from an earlier
        // capture are not reported for slots this render does not reach.
        float[][] points = new float[GROUP_COUNT][3];
        for (int i = 0; i < points.length; i++) {
            points[i][0] = -10000.0F;
            points[i][1] = -10000.0F;
            points[i][2] = 2.0F;
        }
        LAST_PICK_POINTS.put(id, points);
        PICK_ENABLED.set(new boolean[] { true });
    }

    public static void endPickCapture() {
        PICK_ENABLED.remove();
    }

    public static float[][] getLastPickPoints(UUID playerId) {
        // Returns null when no capture exists for the player; otherwise each row is cloned, so
        // callers cannot change the stored points.
        float[][] source = playerId == null ? null
                : LAST_PICK_POINTS.get(playerId.toString());
        if (source == null) return null;
        float[][] copy = new float[source.length][];
        for (int i = 0; i < source.length; i++) {
            copy[i] = source[i] == null ? null : source[i].clone();
        }
        return copy;
    }

    public static void invalidatePlayer(UUID playerId) {
        // Only the player's paint textures are dropped; profiles and pick points stay.
        if (playerId != null) DBCAHairPaintTextureCache.invalidatePlayer(playerId.toString());
    }

    public static void commitAppliedProfile(UUID playerId, String playerName,
                                            DBCAHairCustomization profile) {
        // The saved customization is profile.copy(), not the caller's instance. The preview is
        // then ended and the selection cleared, which also invalidates paint textures.
        if (playerId == null || profile == null) return;
        DBCAClientData.setHairCustomization(playerId, profile.copy());
        invalidatePlayer(playerId);
        setPreviewProfile(playerId, playerName, null);
        setPreviewSelection(playerId, Collections.<Integer>emptySet());
    }

    public static void clearClientState() {
        // Empties every client map, the creator preview, this thread's render contexts and the
        // paint texture cache.
        PREVIEW_PROFILES.clear();
        PREVIEW_REVISIONS.clear();
        PREVIEW_SELECTION.clear();
        FORM_HAIR_PROFILES.clear();
        NPCDBC_FORM_HAIR_PROFILES.clear();
        LAST_PICK_POINTS.clear();
        HairStudioCreatorPreview.clear();
        clearRenderContext();
        DBCAHairPaintTextureCache.clear();
    }

    private static DBCAHairCustomization getProfile(UUID playerId, String playerName) {
        // A null UUID becomes the empty-string key. Legacy group colours are wrapped in a profile
        // with an empty hair code.
        String id = playerId == null ? "" : playerId.toString();
        DBCAHairCustomization previewProfile = PREVIEW_PROFILES.get(id);
        if (previewProfile != null) return previewProfile;
        DBCAHairCustomization profile = DBCAClientData.getHairCustomization(playerId);
        if (profile != null) return profile;
        int[] legacyColors = DBCAClientData.getHairGroupColors(playerName);
        return legacyColors == null ? null : DBCAHairCustomization.create("", legacyColors);
    }

    private static DBCAHairCustomization getActiveFormHairProfile(AbstractClientPlayer player) {
        if (player == null) return null;
        try {
            // DBCA forms are checked first; a missing form, missing profile or exception falls
            // through to the NPCDBC lookup.
            int formId = DataUtils.getDBCAStateId(player);
            if (formId > 0) {
                DBCAForm form = DBCAForms.getForm(formId);
                if (form != null) {
                    DBCAHairCustomization config = getCachedFormHair(
                            formId, form.getHairProfile(), FORM_HAIR_PROFILES);
                    if (config != null) return config;
                }
            }
        } catch (Throwable ignore) {
        }
        return getActiveNpcdbcFormHairProfile(player);
    }

    /**
     * Looks up the player's current NPCDBC form through reflection and returns
     * its hair profile when the form's native hair code matches it. Any
     * mismatch or failure drops the cached profile for that form.
     */
    private static DBCAHairCustomization getActiveNpcdbcFormHairProfile(
            AbstractClientPlayer player) {
        if (player == null) return null;
        int formId = -1;
        try {
            // Classes and members are resolved by name on each call, so no NPCDBC type is
            // referenced directly, and anything missing lands in the catch.
            Class<?> dataClass = Class.forName("kamkeel.npcdbc.data.dbcdata.DBCData");
            Object data = dataClass.getMethod("get", EntityPlayer.class)
                    .invoke(null, player);
            if (data == null) return null;
            formId = ((Number) dataClass.getMethod("getFormID").invoke(data)).intValue();
            if (formId <= 0) return null;
            Class<?> controllerClass =
                    Class.forName("kamkeel.npcdbc.controllers.FormController");
            Object controller = controllerClass.getMethod("getInstance").invoke(null);
            Object form = controllerClass.getMethod("get", int.class)
                    .invoke(controller, Integer.valueOf(formId));
            if (form == null) return null;
            Object display = form.getClass().getField("display").get(form);
            // The form's public display field must implement NpcdbcHairProfileAccess, which
            // exposes the stored share code.
            if (!(display instanceof NpcdbcHairProfileAccess)) return null;
            NpcdbcHairProfileAccess access = (NpcdbcHairProfileAccess) display;
            String shareCode = access.dbca$getHairProfile();
            DBCAHairCustomization profile =
                    getCachedFormHair(formId, shareCode, NPCDBC_FORM_HAIR_PROFILES);
            if (profile == null) return null;
            // The form's own hair code is normalized and compared with the profile's renderable
            // code; a mismatch drops the cached entry.
            String currentNativeHair = HairStudioNativeSource.normalize(
                    (String) display.getClass().getMethod("getHairCode").invoke(display));
            String fallback = profile.getRenderableHairCode();
            if (matchesNpcdbcHairCode(currentNativeHair, fallback)) return profile;
            NPCDBC_FORM_HAIR_PROFILES.remove(Integer.valueOf(formId));
            return null;
        } catch (Throwable ignore) {
            if (formId > 0) NPCDBC_FORM_HAIR_PROFILES.remove(Integer.valueOf(formId));
            return null;
        }
    }

    private static boolean matchesNpcdbcHairCode(String currentNativeHair, String fallback) {
        // Equal codes match, and so does a 784-character native code that equals the first 784
        // characters of a 786-character fallback.
        if (currentNativeHair == null || currentNativeHair.isEmpty()
                || fallback == null || fallback.isEmpty()) return false;
        return DBCAHairCustomization.sameHairCode(currentNativeHair, fallback)
                || (currentNativeHair.length() == 784 && fallback.length() == 786
                && currentNativeHair.equals(fallback.substring(0, 784)));
    }

    private static DBCAHairCustomization getCachedFormHair(int formId, String shareCode,
            Map<Integer, CachedFormHair> cache) {
        // An empty code clears the entry, and a cached entry with the same code is returned
        // without parsing. A new code is parsed and cached; a failed parse clears the entry.
        if (shareCode == null || shareCode.isEmpty()) {
            cache.remove(Integer.valueOf(formId));
            return null;
        }
        CachedFormHair cached = cache.get(Integer.valueOf(formId));
        if (cached != null && shareCode.equals(cached.shareCode)) return cached.profile;
        DBCAHairCustomization parsed = DBCAHairCustomization.fromShareCode(shareCode);
        if (parsed == null) {
            cache.remove(Integer.valueOf(formId));
            return null;
        }
        cache.put(Integer.valueOf(formId), new CachedFormHair(shareCode, parsed));
        return parsed;
    }

    /**
     * A parsed form hair profile together with the share code it came from.
     */
    private static final class CachedFormHair {
        /**
         * The share code is compared by equals on every lookup to decide whether the cached
         * profile is still current.
         */
        final String shareCode;
        final DBCAHairCustomization profile;
        CachedFormHair(String shareCode, DBCAHairCustomization profile) {
            this.shareCode = shareCode;
            this.profile = profile;
        }
    }

    private static void capturePickPoint(RenderContext context, int slot,
                                         Object group, float modelScale) {
        // Runs only while this thread's pick flag is set, and only for JBRA renderers.
        if (!Boolean.TRUE.equals(PICK_ENABLED.get() == null ? null : PICK_ENABLED.get()[0])) return;
        if (!(group instanceof ModelRendererJBRA)) return;
        try {
            ModelRendererJBRA atlasGroup = (ModelRendererJBRA) group;
            FloatBuffer model = BufferUtils.createFloatBuffer(16);
            FloatBuffer projection = BufferUtils.createFloatBuffer(16);
            IntBuffer viewport = BufferUtils.createIntBuffer(16);
            FloatBuffer result = BufferUtils.createFloatBuffer(3);
            // Reads the current matrices and viewport, translates to the rotation point scaled to
            // model units, and projects the origin there. The matrix is pushed and popped so
            // rendering is not affected.
            GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, model);
            GL11.glGetFloat(GL11.GL_PROJECTION_MATRIX, projection);
            GL11.glGetInteger(GL11.GL_VIEWPORT, viewport);
            model.rewind(); projection.rewind(); viewport.rewind(); result.clear();
            GL11.glPushMatrix();
            boolean ok;
            try {
                GL11.glTranslatef(
                        atlasGroup.rotationPointX * modelScale,
                        atlasGroup.rotationPointY * modelScale,
                        atlasGroup.rotationPointZ * modelScale);
                model.clear();
                GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, model);
                model.rewind();
                ok = GLU.gluProject(0.0F, 0.0F, 0.0F,
                        model, projection, viewport, result);
            } finally {
                GL11.glPopMatrix();
            }
            if (!ok) return;
            Minecraft minecraft = Minecraft.func_71410_x();
            // Nothing is stored when there is no Minecraft instance, no open screen or a zero
            // display size.
            if (minecraft == null || minecraft.field_71462_r == null
                    || minecraft.field_71443_c <= 0 || minecraft.field_71440_d <= 0) return;
            // GL window y grows upward, so y is flipped. Both axes are scaled from display pixels
            // to the open screen's width and height.
            float x = result.get(0) * minecraft.field_71462_r.field_146294_l
                    / minecraft.field_71443_c;
            float y = minecraft.field_71462_r.field_146295_m - result.get(1)
                    * minecraft.field_71462_r.field_146295_m / minecraft.field_71440_d;
            float depth = result.get(2);
            float[][] points = LAST_PICK_POINTS.get(context.playerId.toString());
            // If capture was not begun for this player, a default-filled array is made so the slot
            // can still be stored.
            if (points == null || points.length != GROUP_COUNT) {
                points = new float[GROUP_COUNT][3];
                for (int i = 0; i < points.length; i++) {
                    points[i][0] = -10000.0F;
                    points[i][1] = -10000.0F;
                    points[i][2] = 2.0F;
                }
            }
            points[slot][0] = x;
            points[slot][1] = y;
            points[slot][2] = depth;
            LAST_PICK_POINTS.put(context.playerId.toString(), points);
        } catch (Throwable ignore) {
        }
    }

    private static void applyColor(int color, float alpha) {
        // Unpacks 0xRRGGBB into GL floats, so 0x336699 gives 0.2, 0.4 and 0.6; bits above the low
        // 24 are ignored.
        GL11.glColor4f(((color >> 16) & 0xFF) / 255.0F, ((color >> 8) & 0xFF) / 255.0F,
                (color & 0xFF) / 255.0F, alpha);
    }

    /** A studio-assigned colour overrides the native colour for a segment. */
    static int resolveSegmentColor(int profileColor, int nativeColor) {
        // -1 means unset, so (-1, 0x123456) gives 0x123456, while any non-negative profile colour
        // wins.
        return profileColor >= 0 ? profileColor : nativeColor;
    }

    static int resolveNativeHairColor(int creatorDraftColor, int persistedColor) {
        // The creator's draft colour wins while it is non-negative. When both are negative the
        // result stays negative, meaning no tint.
        return creatorDraftColor >= 0 ? creatorDraftColor : persistedColor;
    }

    private static int getNativeHairColor(AbstractClientPlayer player) {
        // Persisted colour comes from synced DNS first, then the player's jrmcDNS. Only strings
        // longer than eleven characters are parsed, and the result is masked to 24 bits.
        int creatorDraftColor = HairStudioCreatorPreview.getCreatorHairColor(player);
        int persistedColor = getSyncedNativeHairColor(player.func_70005_c_());
        try {
            if (persistedColor < 0) {
                String dns = JRMCoreH.getString(player, "jrmcDNS");
                if (dns != null && dns.length() > 11) {
                    persistedColor = JRMCoreH.dnsHairC(dns) & 0xFFFFFF;
                }
            }
        } catch (Throwable ignore) {
        }
        return resolveNativeHairColor(creatorDraftColor, persistedColor);
    }

    static int getSyncedNativeHairColor(String playerName) {
        // Same parse from synced DNS only. Short or missing strings, or a parse that throws, give
        // -1.
        String dns = getSyncedNativeDns(playerName);
        if (dns != null && dns.length() > 11) {
            try {
                return JRMCoreH.dnsHairC(dns) & 0xFFFFFF;
            } catch (RuntimeException ignore) {
                return -1;
            }
        }
        return -1;
    }

    private static String getSyncedNativeDns(String playerName) {
        // The DNS is the second ';' field of data1 for the first row whose name matches.
        if (playerName == null || JRMCoreH.plyrs == null
                || JRMCoreH.data1 == null) return null;
        int length = Math.min(JRMCoreH.plyrs.length, JRMCoreH.data1.length);
        for (int i = 0; i < length; i++) {
            if (!playerName.equals(JRMCoreH.plyrs[i])) continue;
            try {
                String[] fields = JRMCoreH.data1[i].split(";", -1);
                return fields.length > 1 ? fields[1] : null;
            } catch (RuntimeException ignore) {
                return null;
            }
        }
        return null;
    }

    private static void restoreFrame(RenderFrame frame) {
        if (frame == null) return;
        try {
            // Writes back only what beforeRender saved. colorApplied pops one attribute block, and
            // errors in either step are ignored.
            if (frame.hasOldState && frame.group instanceof ModelRendererJBRA) {
                ModelRendererJBRA atlasGroup = (ModelRendererJBRA) frame.group;
                atlasGroup.lengthY = frame.oldLengthY;
                atlasGroup.sizeXZ = frame.oldSizeXZ;
                atlasGroup.rotationPointX = frame.oldPointX;
                atlasGroup.rotationPointY = frame.oldPointY;
                atlasGroup.rotationPointZ = frame.oldPointZ;
                atlasGroup.rotateAngleX = frame.oldRotateX;
                atlasGroup.rotateAngleZ = frame.oldRotateZ;
                atlasGroup.showModel = frame.oldShowModel;
            }
        } catch (Throwable ignore) {
        } finally {
            if (frame.colorApplied) {
                try {
                    GL11.glPopAttrib();
                } catch (Throwable ignore) {
                }
            }
        }
    }

    private static String getNativeHairCode(AbstractClientPlayer player) {
        // Order: creator draft, then the watched hair code from ExtendedPlayer, then jrmcDNSH. The
        // latter two go through selectNativeHairCodeForProfile with the player's current profile,
        // and a failure gives "".
        String creatorDraft = HairStudioCreatorPreview.getNativeDraft(player);
        if (creatorDraft != null) return normalizeNativeHairCode(creatorDraft);
        try {
            ExtendedPlayer properties = ExtendedPlayer.get(player);
            if (properties != null) {
                String watchedCode = properties.getHairCode();
                if (watchedCode != null) {
                    return selectNativeHairCodeForProfile(watchedCode, null,
                            getProfile(player.func_110124_au(), player.func_70005_c_()));
                }
            }
        } catch (Throwable ignore) {
        }
        try {
            return selectNativeHairCodeForProfile(null, JRMCoreH.getString(player, "jrmcDNSH"),
                    getProfile(player.func_110124_au(), player.func_70005_c_()));
        } catch (Throwable ignore) {
            return "";
        }
    }

    static String selectNativeHairCode(String watchedCode, String dnsCode) {
        // The watched code wins whenever it is non-null, even if it does not normalize and the DNS
        // code would.
        String code = watchedCode == null ? dnsCode : watchedCode;
        return normalizeNativeHairCode(code);
    }

    /**
     * Returns the normalized native hair code. When it does not normalize, the
     * profile's applied code is returned if the raw value is its converted
     * renderer argument; otherwise the raw code, or empty for hairless values.
     */
    public static String selectNativeHairCodeForProfile(String watchedCode, String dnsCode,
                                                        DBCAHairCustomization profile) {
        String code = watchedCode == null ? dnsCode : watchedCode;
        String normalized = normalizeNativeHairCode(code);
        if (!normalized.isEmpty()) return normalized;
        // A non-normalizing code can still be the converted renderer argument of the profile's
        // applied code. That is accepted only when the applied code equals the creator code.
        String applied = profile == null ? null : profile.appliedHairCode;
        if (applied != null && DBCAHairCustomization.sameHairCode(
                applied, profile.getCreatorHairCode())
                && matchesConvertedNativeArgument(applied, code)) {
            return applied;
        }
        if (code == null || code.trim().isEmpty() || "0".equals(code.trim())
                || "00".equals(code.trim())) return "";
        return code;
    }

    private static int[] getSyncedNativeStates(String playerName) {
        // Same name lookup against data2, whose entry holds the primary and secondary state.
        if (playerName == null || JRMCoreH.plyrs == null
                || JRMCoreH.data2 == null) return null;
        int length = Math.min(JRMCoreH.plyrs.length, JRMCoreH.data2.length);
        for (int i = 0; i < length; i++) {
            if (playerName.equals(JRMCoreH.plyrs[i])) {
                return parseSyncedNativeStates(JRMCoreH.data2[i]);
            }
        }
        return null;
    }

    static int[] parseSyncedNativeStates(String syncedValue) {
        // "3;0;7" gives {3, 0}; "5" or "a;0" give null.
        if (syncedValue == null) return null;
        String[] fields = syncedValue.split(";", -1);
        if (fields.length < 2) return null;
        try {
            return new int[]{
                    Integer.parseInt(fields[0]),
                    Integer.parseInt(fields[1])
            };
        } catch (NumberFormatException ignore) {
            return null;
        }
    }

    static boolean isNativeBaseState(int primaryState, int secondaryState) {
        // Unlike the player overload, a non-zero secondary state never counts as base here.
        return primaryState == 0 && secondaryState == 0;
    }

    private static boolean isNativeBaseState(AbstractClientPlayer player,
                                             int primaryState,
                                             int secondaryState) {
        // A non-zero secondary state still counts as base while isKaiokenActive is true.
        return primaryState == 0
                && (secondaryState == 0 || isKaiokenActive(player));
    }

    private static boolean isKaiokenActive(AbstractClientPlayer player) {
        // Asks JRMCoreH for status effect 5 on the client; a null player or an exception counts as
        // inactive.
        if (player == null) return false;
        try {
            return JRMCoreH.StusEfctsClient(5, player);
        } catch (Throwable ignore) {
            return false;
        }
    }

    /**
     * Trims the code and drops one trailing '0' from 393 or 787 character codes.
     * Returns the code only when it is all digits with length 392 or 786,
     * otherwise an empty string.
     */
    static String normalizeNativeHairCode(String code) {
        // Examples: 393 characters ending in '0' become 392 and are kept if all digits, while 393
        // characters ending in '1' give "".
        if (code == null) return "";
        code = code.trim();
        if (code.length() == 393 && code.charAt(392) == '0') {
            code = code.substring(0, 392);
        } else if (code.length() == 787 && code.charAt(786) == '0') {
            code = code.substring(0, 786);
        }
        if (code.length() != 392 && code.length() != 786) return "";
        for (int i = 0; i < code.length(); i++) {
            if (code.charAt(i) < '0' || code.charAt(i) > '9') return "";
        }
        return code;
    }

    /**
     * One hair render's state: the chosen profile, renderer-to-slot maps, colour settings and the
     * frames saved by beforeRender. The one-argument constructor makes an empty context with no
     * profile, which beforeRender ignores; it still chains to previous and carries over its player
     * id and colours.
     */
    private static final class RenderContext {
        final RenderContext previous;
        final UUID playerId;
        final String playerName;
        final DBCAHairCustomization profile;
        final IdentityHashMap<Object, Integer> slots;
        final IdentityHashMap<Object, Integer> pieces;
        final Set<Object> extendedPieces = Collections.newSetFromMap(
                new IdentityHashMap<Object, Boolean>());
        final Set<Object> pickAnchors;
        /**
         * ranks[slot] is the slot's order among counted slots, or -1 when the slot is not counted;
         * available is how many were counted.
         */
        final int[] ranks;
        final int available;
        final boolean paintEnabled;
        final boolean colorOnly;
        final int nativeHairColor;
        final int transformationHairColor;
        final ArrayList<RenderFrame> frames = new ArrayList<RenderFrame>();

        RenderContext(RenderContext previous) {
            this.previous = previous;
            this.playerId = previous == null ? null : previous.playerId;
            this.playerName = previous == null ? "" : previous.playerName;
            this.profile = null;
            this.slots = new IdentityHashMap<Object, Integer>();
            this.pieces = new IdentityHashMap<Object, Integer>();
            this.pickAnchors = Collections.newSetFromMap(
                    new IdentityHashMap<Object, Boolean>());
            this.ranks = new int[GROUP_COUNT];
            this.available = 0;
            this.paintEnabled = false;
            this.colorOnly = false;
            this.nativeHairColor = previous == null ? -1 : previous.nativeHairColor;
            this.transformationHairColor = previous == null ? -1
                    : previous.transformationHairColor;
        }

        RenderContext(RenderContext previous, UUID playerId, String playerName,
                      DBCAHairCustomization profile,
                      IdentityHashMap<Object, Integer> slots,
                      IdentityHashMap<Object, Integer> pieces,
                      Set<Object> pickAnchors, int[] ranks, int available,
                      boolean paintEnabled, boolean colorOnly, int nativeHairColor,
                      int transformationHairColor) {
            this.previous = previous;
            this.playerId = playerId;
            this.playerName = playerName;
            this.profile = profile;
            this.slots = slots;
            this.pieces = pieces;
            this.pickAnchors = pickAnchors;
            this.ranks = ranks;
            this.available = available;
            this.paintEnabled = paintEnabled;
            this.colorOnly = colorOnly;
            this.nativeHairColor = nativeHairColor;
            this.transformationHairColor = transformationHairColor;
        }

        boolean isWithinAmount(int slot) {
            if (profile == null || slot < 0 || slot >= ranks.length) return false;
            // Amount 0.5 with 7 available gives ceil(3.5) = 4, so ranks 0 to 3 are shown; slots
            // outside the range, or with no profile, return false.
            int visibleCount = (int) Math.ceil(profile.getAmount() * available);
            return ranks[slot] >= 0 && ranks[slot] < visibleCount;
        }

        void restoreAll() {
            // Restore in reverse order so the earliest saved state is applied last.
            for (int i = frames.size() - 1; i >= 0; i--) {
                // A failure in one frame does not stop the rest, and the list is emptied
                // afterwards so a second call restores nothing.
                try {
                    restoreFrame(frames.get(i));
                } catch (Throwable ignore) {
                }
            }
            frames.clear();
        }
    }

    /**
     * Snapshot of one renderer's transform and visibility taken before beforeRender changes it;
     * colorApplied marks that an attribute block must be popped on restore.
     */
    private static final class RenderFrame {
        final Object group;
        final int slot;
        final boolean colorApplied;
        final boolean hasOldState;
        final float oldLengthY;
        final float oldSizeXZ;
        final float oldPointX;
        final float oldPointY;
        final float oldPointZ;
        final float oldRotateX;
        final float oldRotateZ;
        final boolean oldShowModel;

        RenderFrame(Object group, int slot, boolean colorApplied, boolean hasOldState,
                    float oldLengthY, float oldSizeXZ, float oldPointX, float oldPointY,
                    float oldPointZ, float oldRotateX, float oldRotateZ,
                    boolean oldShowModel) {
            this.group = group;
            this.slot = slot;
            this.colorApplied = colorApplied;
            this.hasOldState = hasOldState;
            this.oldLengthY = oldLengthY;
            this.oldSizeXZ = oldSizeXZ;
            this.oldPointX = oldPointX;
            this.oldPointY = oldPointY;
            this.oldPointZ = oldPointZ;
            this.oldRotateX = oldRotateX;
            this.oldRotateZ = oldRotateZ;
            this.oldShowModel = oldShowModel;
        }
    }
}
