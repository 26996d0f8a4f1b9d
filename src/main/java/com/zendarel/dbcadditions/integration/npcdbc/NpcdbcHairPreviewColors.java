/*
 * Applies a per-form hair profile to a hair model while it renders, and undoes every change
 * afterwards. A caller brackets one model's render with begin and end. begin builds a Context,
 * which maps each hair renderer to its slot and piece, picks a colour per slot, and may swap the
 * display's hair code. Inside that bracket, beforeRender and afterRender must be called in pairs
 * around each renderer: the first moves, bends and tapers the renderer, and the second restores it
 * from a saved snapshot. renderDisplayList scales the geometry and can draw a paint texture over
 * it. Contexts form a per-thread stack, so nested begin/end pairs restore the outer state.
 */
package com.zendarel.dbcadditions.integration.npcdbc;

import com.zendarel.dbcadditions.hair.DBCAHairCustomization;
import com.zendarel.dbcadditions.hair.DBCAHairPaintTextureCache;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import kamkeel.npcdbc.client.model.ModelDBC;
import kamkeel.npcdbc.client.model.part.hair.DBCHair;
import kamkeel.npcdbc.client.model.part.hair.ModelHairRenderer;
import kamkeel.npcdbc.data.form.Form;
import kamkeel.npcdbc.data.form.FormDisplay;
import kamkeel.npcdbc.data.npc.DBCDisplay;

import org.lwjgl.opengl.GL11;

public final class NpcdbcHairPreviewColors {
    /**
     * Top of this thread's Context stack; each Context links to the one it replaced through
     * previous.
     */
    private static final ThreadLocal<Context> ACTIVE = new ThreadLocal<Context>();
    /**
     * Looked up once by reflection; when the field cannot be found this stays null and isTintPass
     * always reports false.
     */
    private static final Field TINT_PASS_FIELD = findTintPassField();
    /**
     * Extra pieces built per model and slot, kept in a weak map so they are dropped together with
     * their model.
     */
    private static final Map<DBCHair, ModelHairRenderer[][]> EXTENDED_PIECES =
            Collections.synchronizedMap(new WeakHashMap<DBCHair, ModelHairRenderer[][]>());

    private NpcdbcHairPreviewColors() {
    }

    /**
     * Reads the parsed profile only when the form's display implements NpcdbcHairProfileAccess;
     * otherwise the Context carries a null profile and every hook falls back to default behaviour.
     */
    public static void begin(DBCHair model, DBCDisplay display) {
        Context previous = ACTIVE.get();
        DBCAHairCustomization profile = null;
        FormDisplay formDisplay = null;
        if (display != null) {
            Form form = display.getForm();
            formDisplay = form == null ? null : form.display;
            if (formDisplay instanceof NpcdbcHairProfileAccess) {
                profile = ((NpcdbcHairProfileAccess) formDisplay).dbca$getParsedHairProfile();
            }
        }

        ACTIVE.set(new Context(model, display, profile, previous));
    }

    /**
     * Pops only when the top Context belongs to this model; a mismatched call does nothing. The
     * hair code is restored before the outer Context becomes active again.
     */
    public static void end(DBCHair model) {
        Context current = ACTIVE.get();
        if (current == null || current.model != model) {
            return;
        }
        current.restoreDisplayHairCode();
        if (current.previous == null) {
            ACTIVE.remove();
        } else {
            ACTIVE.set(current.previous);
        }
    }

    /**
     * Gives opaque white when there is no active profile or the renderer has no slot; otherwise
     * returns the colour precomputed for that slot.
     */
    public static int colorFor(ModelHairRenderer renderer) {
        Context context = ACTIVE.get();
        if (context == null || context.profile == null || renderer == null) {
            return 0xFFFFFFFF;
        }
        Integer slot = context.rendererSlots.get(renderer);
        return slot == null ? 0xFFFFFFFF : context.slotColors[slot.intValue()];
    }

    public static void beforeRender(ModelHairRenderer renderer) {
        Context context = ACTIVE.get();
        if (context == null || context.profile == null || renderer == null) {
            return;
        }

        Integer slotObject = context.rendererSlots.get(renderer);
        if (slotObject == null) {
            return;
        }

        int slot = slotObject.intValue();
        Integer pieceObject = context.rendererPieces.get(renderer);
        int piece = pieceObject == null ? 0 : pieceObject.intValue();
        // A stack per renderer, so a renderer that is drawn again before its afterRender still
        // gets its snapshots restored in reverse order.
        Deque<RendererState> states = context.rendererStates.get(renderer);
        if (states == null) {
            states = new ArrayDeque<RendererState>();
            context.rendererStates.put(renderer, states);
        }

        RendererState state = new RendererState(renderer);
        states.push(state);

        DBCAHairCustomization.LockEdit edit = context.profile.getLockEdit(slot);
        boolean extended = context.extendedRenderers.contains(renderer);
        float bendX = edit.bendX;
        float bendZ = edit.bendZ;
        // Keeps the total bend the same as with four pieces. For example, a piece count of 7 gives
        // a scale of 3/6 = 0.5, so six bent pieces add 3×bend, just as pieces 1–3 do with a count
        // of 4.
        if (edit.pieceCount > 4 && piece > 0) {
            float bendScale = 3.0F / (edit.pieceCount - 1.0F);
            bendX *= bendScale;
            bendZ *= bendScale;
        }
        // Extended pieces are stored hidden, so they skip the saved visibility check; a piece
        // count of zero or less places no cap on which pieces show.
        renderer.field_78806_j = (extended || state.showModel)
                && edit.enabled
                && (edit.pieceCount <= 0 || piece < edit.pieceCount);

        // Only the base piece is offset by the edit's x/y/z; later pieces only have their Y
        // rotation point scaled by length, and only when a piece count is set.
        if (piece == 0) {
            renderer.field_78800_c = state.rotationPointX + edit.x;
            renderer.field_78797_d = state.rotationPointY + edit.y;
            renderer.field_78798_e = state.rotationPointZ + edit.z;
        } else if (edit.pieceCount > 0) {
            renderer.field_78797_d = state.rotationPointY * edit.length;
        }
        // With a piece count, the base piece takes the orientation and later pieces take the bend.
        renderer.field_78795_f = state.rotateAngleX + (edit.pieceCount <= 0
                ? bendX + (piece == 0 ? edit.orientationX : 0.0F)
                : piece == 0 ? edit.orientationX : bendX);
        renderer.field_78808_h = state.rotateAngleZ + (edit.pieceCount <= 0
                ? bendZ + (piece == 0 ? edit.orientationZ : 0.0F)
                : piece == 0 ? edit.orientationZ : bendZ);
        // Taper applies only with an explicit piece count, measured from the snapshot so repeated
        // renders do not compound it.
        if (edit.pieceCount > 0) {
            renderer.sizeXZ = state.sizeXZ * pieceTaper(piece, edit.pieceCount);
        }
    }

    /**
     * Needs no profile check: a stack exists only where beforeRender pushed one, and the empty
     * stack is removed so the map does not keep every renderer.
     */
    public static void afterRender(ModelHairRenderer renderer) {
        Context context = ACTIVE.get();
        if (context == null || renderer == null) {
            return;
        }
        Deque<RendererState> states = context.rendererStates.get(renderer);
        if (states == null || states.isEmpty()) {
            return;
        }
        states.pop().restore(renderer);
        if (states.isEmpty()) {
            context.rendererStates.remove(renderer);
        }
    }

    /**
     * Without an active profile or a slot for the renderer this is a plain glCallList; otherwise
     * the list is drawn scaled, and then possibly drawn a second time with the paint texture.
     */
    public static void renderDisplayList(ModelHairRenderer renderer, int displayList) {
        Context context = ACTIVE.get();
        if (context == null || context.profile == null || renderer == null) {
            GL11.glCallList(displayList);
            return;
        }
        Integer slotObject = context.rendererSlots.get(renderer);
        if (slotObject == null) {
            GL11.glCallList(displayList);
            return;
        }
        int slot = slotObject.intValue();
        DBCAHairCustomization.LockEdit edit = context.profile.getLockEdit(slot);
        GL11.glPushMatrix();
        try {
            GL11.glScalef(edit.width, edit.length, edit.width);
            GL11.glCallList(displayList);
            // The paint overlay is skipped during a tint pass; the outer finally still pops the
            // matrix on this early return.
            if (isTintPass()) {
                return;
            }

            int texture = DBCAHairPaintTextureCache.getTextureId(context.paintCacheKey, slot, renderer, context.profile);
            if (texture <= 0) {
                return;
            }
            // Saves every state group that the overlay changes, so colour, blending, polygon
            // offset and texture binding return to the caller's values.
            GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_POLYGON_BIT | GL11.GL_ENABLE_BIT
                    | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_TEXTURE_BIT);
            try {
                GL11.glEnable(GL11.GL_TEXTURE_2D);
                GL11.glEnable(GL11.GL_BLEND);
                GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL);
                // A negative offset pulls the repeated geometry toward the viewer, so the texture
                // wins the depth test against the identical base surface.
                GL11.glPolygonOffset(-1.0F, -1.0F);
                GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
                GL11.glColor4f(1.0F, 1.0F, 1.0F, context.profile.getAlpha());
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
                GL11.glCallList(displayList);
            } finally {
                GL11.glPopAttrib();
            }
        } finally {
            GL11.glPopMatrix();
        }
    }

    public static DBCHair activeModel() {
        Context context = ACTIVE.get();
        return context == null ? null : context.model;
    }

    /**
     * Reads a static boolean; any reflection failure counts as not a tint pass.
     */
    public static boolean isTintPass() {
        if (TINT_PASS_FIELD == null) {
            return false;
        }
        try {
            return TINT_PASS_FIELD.getBoolean(null);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static Field findTintPassField() {
        try {
            return ModelDBC.class.getField("isTintPass");
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Needs at least 224 hair renderers (56 slots × 4) and a base. It builds 8 pieces (indexes
     * 4–11) chained after the slot's last native piece, and the result is cached per model and
     * slot under the map's lock. When the tail has no field_78804_l entries it returns null
     * without caching, so a later call tries again.
     */
    private static ModelHairRenderer[] ensureExtendedPieces(DBCHair model, int slot) {
        ModelHairRenderer[] hair = model == null ? null : model.hairall;
        int perLock = 4;
        if (hair == null || hair.length < 56 * perLock || slot < 0 || slot >= 56
                || model.base == null) {
            return null;
        }
        synchronized (EXTENDED_PIECES) {
            ModelHairRenderer[][] modelPieces = EXTENDED_PIECES.get(model);
            if (modelPieces == null) {
                modelPieces = new ModelHairRenderer[56][];
                EXTENDED_PIECES.put(model, modelPieces);
            }
            if (modelPieces[slot] != null) {
                return modelPieces[slot];
            }

            ModelHairRenderer tail = hair[slot * perLock + perLock - 1];
            if (tail == null || tail.field_78804_l == null || tail.field_78804_l.isEmpty()) {
                return null;
            }
            ModelHairRenderer[] result = new ModelHairRenderer[12 - perLock];
            ModelHairRenderer parent = tail;
            for (int piece = perLock; piece < 12; piece++) {
                // Each piece copies the tail's field_78804_l entries and offsets, starts hidden,
                // and shrinks by 0.88 per step: piece 4 is 0.88× the tail's size and piece 11 is
                // about 0.36×.
                ModelHairRenderer detail = new ModelHairRenderer(model.base);
                detail.field_78804_l = new ArrayList<>(tail.field_78804_l);
                detail.field_78801_a = tail.field_78801_a;
                detail.field_78799_b = tail.field_78799_b;
                detail.field_78809_i = tail.field_78809_i;
                detail.field_78797_d = tail.field_78797_d;
                detail.lengthY = 1.0F;
                detail.sizeXZ = tail.sizeXZ * (float) Math.pow(0.88, piece - perLock + 1);
                detail.field_78796_g = tail.field_78796_g;
                detail.field_78806_j = false;
                // Adds the new piece through the previous piece's func_78792_a, so each one hangs
                // from the piece before it.
                parent.func_78792_a(detail);
                result[piece - perLock] = detail;
                parent = detail;
            }
            modelPieces[slot] = result;
            return result;
        }
    }

    /**
     * Width falls linearly from 1.0 at the base to 0.32 at the last piece. With a count of 5,
     * piece 2 gives progress 0.5 and a factor of 0.66. Counts of 1 or less give no taper.
     */
    private static float pieceTaper(int piece, int pieceCount) {
        if (pieceCount <= 1) {
            return 1.0F;
        }

        float progress = Math.max(0.0F, Math.min(1.0F, piece / (pieceCount - 1.0F)));
        return 1.0F - (0.68F * progress);
    }

    /**
     * One frame per begin call. Renderers are looked up by identity, so each instance is its own
     * key.
     */
    private static final class Context {
        final DBCHair model;
        final DBCDisplay display;
        final Context previous;
        final String originalDisplayHairCode;
        final boolean changedDisplayHairCode;
        final DBCAHairCustomization profile;
        final String paintCacheKey;
        final IdentityHashMap<ModelHairRenderer, Integer> rendererSlots =
                new IdentityHashMap<ModelHairRenderer, Integer>();
        final IdentityHashMap<ModelHairRenderer, Integer> rendererPieces =
                new IdentityHashMap<ModelHairRenderer, Integer>();
        final IdentityHashMap<ModelHairRenderer, Deque<RendererState>> rendererStates =
                new IdentityHashMap<ModelHairRenderer, Deque<RendererState>>();
        final Set<ModelHairRenderer> extendedRenderers =
                Collections.newSetFromMap(new IdentityHashMap<ModelHairRenderer, Boolean>());
        final int[] slotColors = new int[56];

        Context(DBCHair model, DBCDisplay display, DBCAHairCustomization profile, Context previous) {
            this.model = model;
            this.display = display;
            this.profile = profile;
            this.previous = previous;
            this.originalDisplayHairCode = display == null ? null : display.hairCode;
            String renderable = profile == null ? "" : profile.getRenderableHairCode();
            // The hair code is swapped only when the profile yields a non-empty code that differs
            // from the current one; this flag makes end restore only what was actually changed.
            this.changedDisplayHairCode = display != null
                    && !renderable.isEmpty()
                    && !renderable.equals(display.hairCode);
            if (changedDisplayHairCode) {
                display.hairCode = renderable;
            }
            // Empty when there is no profile; otherwise it is built from the share code, so any
            // edit to the profile gives a different cache key.
            this.paintCacheKey = profile == null ? "" : "npcdbc:" + profile.toShareCode();
            Arrays.fill(slotColors, 0xFFFFFFFF);
            if (profile == null || model == null || model.hairall == null) {
                return;
            }

            // Native renderers are grouped in fours: index 9 maps to slot 2, piece 1, and indexes
            // from 224 upward are ignored.
            for (int i = 0; i < model.hairall.length; i++) {
                ModelHairRenderer part = model.hairall[i];
                if (part != null) {
                    int slot = i / 4;
                    int piece = i % 4;
                    if (slot >= 0 && slot < 56) {
                        rendererSlots.put(part, Integer.valueOf(slot));
                        rendererPieces.put(part, Integer.valueOf(piece));
                    }
                }
            }
            // Extended pieces are requested only for slots that ask for more than 4 pieces and
            // have a native segment. They are numbered 4 and up after the native pieces.
            for (int slot = 0; slot < 56; slot++) {
                if (profile.getLockPieceCount(slot) > 4 && profile.hasNativeSegment(slot)) {
                    ModelHairRenderer[] extra =
                            ensureExtendedPieces(model, slot);
                    if (extra != null) {
                        for (int i = 0; i < extra.length; i++) {
                            ModelHairRenderer part = extra[i];
                            if (part != null) {
                                rendererSlots.put(part, Integer.valueOf(slot));
                                rendererPieces.put(part, Integer.valueOf(4 + i));
                                extendedRenderers.add(part);
                            }
                        }
                    }
                }
            }
            for (int slot = 0; slot < slotColors.length; slot++) {
                int color = profile.getColor(slot);
                // A negative profile colour means no explicit colour, so the slot takes its most
                // used stroke colour instead.
                if (color < 0) {
                    color = dominantStrokeColor(profile, slot);
                }
                slotColors[slot] = color;
            }
        }

        void restoreDisplayHairCode() {
            if (changedDisplayHairCode && display != null) {
                display.hairCode = originalDisplayHairCode;
            }
        }

        /**
         * Counts strokes by colour and keeps the first colour with the highest count in HashMap
         * order, so a tie has no fixed winner. A slot with no strokes gets white.
         */
        private static int dominantStrokeColor(DBCAHairCustomization profile, int slot) {
            List<DBCAHairCustomization.PaintStroke> strokes = profile.getStrokesForSlot(slot);
            if (strokes.isEmpty()) {
                return 0xFFFFFFFF;
            }
            Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
            for (DBCAHairCustomization.PaintStroke stroke : strokes) {
                Integer count = counts.get(stroke.color);
                counts.put(stroke.color, count == null ? 1 : count.intValue() + 1);
            }
            int selected = 0xFFFFFFFF;
            int mostFrequent = 0;
            for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
                if (entry.getValue().intValue() > mostFrequent) {
                    selected = entry.getKey().intValue();
                    mostFrequent = entry.getValue().intValue();
                }
            }
            return selected;
        }
    }

    /**
     * A snapshot of every renderer field that beforeRender may change, taken before it changes
     * them.
     */
    private static final class RendererState {
        final float rotationPointX;
        final float rotationPointY;
        final float rotationPointZ;
        final float rotateAngleX;
        final float rotateAngleZ;
        final float sizeXZ;
        final float lengthY;
        final boolean showModel;

        RendererState(ModelHairRenderer renderer) {
            rotationPointX = renderer.field_78800_c;
            rotationPointY = renderer.field_78797_d;
            rotationPointZ = renderer.field_78798_e;
            rotateAngleX = renderer.field_78795_f;
            rotateAngleZ = renderer.field_78808_h;
            sizeXZ = renderer.sizeXZ;
            lengthY = renderer.lengthY;
            showModel = renderer.field_78806_j;
        }

        void restore(ModelHairRenderer renderer) {
            renderer.field_78800_c = rotationPointX;
            renderer.field_78797_d = rotationPointY;
            renderer.field_78798_e = rotationPointZ;
            renderer.field_78795_f = rotateAngleX;
            renderer.field_78808_h = rotateAngleZ;
            renderer.sizeXZ = sizeXZ;
            renderer.lengthY = lengthY;
            renderer.field_78806_j = showModel;
        }
    }
}
