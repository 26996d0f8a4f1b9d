/*
 * Draws a player preview in a GUI panel, optionally seated on a chair built from shaded boxes, and
 * then puts the player, its renderer's models and the GL state back as they were. drawPreviewScene
 * snapshots player fields in PlayerRenderState and each public model of the player's renderer in
 * ModelRenderState. It sets a fixed camera and, when seated, uses reflection to swap leg and arm
 * parts for SeatedLimb wrappers. During the render, the first leg wrapper reports the hip to a
 * shared SeatedPose, which converts it into the scene frame captured before rendering.
 * drawAlignedChair then draws drawChair under that hip, and the finally block undoes every change.
 */
package com.zendarel.dbcadditions.client.gui;

import java.lang.reflect.Field;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.IdentityHashMap;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

/**
 * Static-only holder; the private constructor keeps it from being instantiated.
 */
public final class HairStudioChairModel {
    /**
     * Snapshot of one model: three flags plus a PartReference for each non-null public field whose
     * declared type is exactly ModelRenderer. Fields typed as a subclass fail the != test and are
     * not captured, so they are never wrapped or restored.
     */
    private static final class ModelRenderState {
        final ModelBase model;
        final boolean riding;
        final boolean child;
        final float onGround;
        final ArrayList<PartReference> parts = new ArrayList<PartReference>();

        ModelRenderState(ModelBase model) {
            this.model = model;
            // The flags are read at construction, before any preview changes, so restore can write
            // back the caller's values.
            riding = model.field_78093_q;
            child = model.field_78091_s;
            onGround = model.field_78095_p;
            for (Field field : model.getClass().getFields()) {
                if (field.getType() != ModelRenderer.class) continue;
                try {
                    ModelRenderer part = (ModelRenderer)field.get(model);
                    if (part != null) parts.add(new PartReference(field, model, part));
                } catch (IllegalAccessException ignored) {
                    // Inaccessible fields are skipped.
                }
            }
        }

        /**
         * Creates the wrappers from this one SeatedPose, so every limb of every model reports to
         * the same hip measurement. Parts that limbKind rates 0 keep their original object.
         */
        void installSeatedPose(SeatedPose seatedPose) {
            IdentityHashMap<ModelRenderer, SeatedLimb> wrappers = new IdentityHashMap<ModelRenderer, SeatedLimb>();
            for (PartReference reference : parts) {
                // Matching is by field name, so a part held under a name that is not listed is
                // left unbent.
                int kind = limbKind(reference.field.getName());
                if (kind == 0) continue;
                // A part stored in several fields of this model shares one wrapper.
                SeatedLimb wrapper = wrappers.get(reference.original);
                if (wrapper == null) {
                    // The wrapper copies the original's pose as it is now, before the player is
                    // prepared, and the model's later writes land on the wrapper rather than on
                    // the original.
                    wrapper = new SeatedLimb(reference.original, kind == 1, seatedPose);
                    wrappers.put(reference.original, wrapper);
                }
                reference.replace(wrapper);
            }
        }

        /**
         * Writing the captured fields back also removes every wrapper, so this is safe to call
         * whether or not installSeatedPose ran.
         */
        void restore() {
            model.field_78093_q = riding;
            model.field_78091_s = child;
            model.field_78095_p = onGround;
            for (PartReference part : parts) part.restore();
        }
    }

    /**
     * Returns 1 for a leg, 2 for an arm and 0 for anything else, by exact, case-sensitive field
     * name.
     */
    private static int limbKind(String name) {
        if (name.equals("bipedRightLeg") || name.equals("bipedLeftLeg")
                || name.equals("field_78123_h") || name.equals("field_78124_i")
                || name.equals("rightleg") || name.equals("leftleg")
                || name.equals("RL") || name.equals("LL")
                || name.equals("WRightleg") || name.equals("WLeftleg")) return 1;
        if (name.equals("bipedRightArm") || name.equals("bipedLeftArm")
                || name.equals("field_78112_f") || name.equals("field_78113_g")
                || name.equals("rightarm") || name.equals("leftarm")
                || name.equals("Brightarm") || name.equals("Bleftarm")
                || name.equals("RA") || name.equals("LA")
                || name.equals("WRightarm") || name.equals("WLeftarm")) return 2;
        return 0;
    }

    /**
     * Copy of a part's nine float transform fields and its two visibility flags; apply writes them
     * back in full.
     */
    private static final class PartPose {
        final float px, py, pz, rx, ry, rz, ox, oy, oz;
        final boolean hidden, visible;

        PartPose(ModelRenderer part) {
            px = part.field_78800_c;
            py = part.field_78797_d;
            pz = part.field_78798_e;
            rx = part.field_78795_f;
            ry = part.field_78796_g;
            rz = part.field_78808_h;
            ox = part.field_82906_o;
            oy = part.field_82908_p;
            oz = part.field_82907_q;
            hidden = part.field_78807_k;
            visible = part.field_78806_j;
        }

        void apply(ModelRenderer part) {
            part.field_78800_c = px;
            part.field_78797_d = py;
            part.field_78798_e = pz;
            part.field_78795_f = rx;
            part.field_78796_g = ry;
            part.field_78808_h = rz;
            part.field_82906_o = ox;
            part.field_82908_p = oy;
            part.field_82907_q = oz;
            part.field_78807_k = hidden;
            part.field_78806_j = visible;
        }
    }

    /**
     * Ties one reflective field of one model to the part it held at capture time, together with
     * that part's pose.
     */
    private static final class PartReference {
        final Field field;
        final ModelBase owner;
        final ModelRenderer original;
        final PartPose pose;

        PartReference(Field field, ModelBase owner, ModelRenderer original) {
            this.field = field;
            this.owner = owner;
            this.original = original;
            pose = new PartPose(original);
        }

        /**
         * A failure to set the field becomes an unchecked IllegalStateException, which leaves
         * drawPreviewScene only after its finally block has restored state.
         */
        void replace(ModelRenderer part) {
            try {
                field.set(owner, part);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot scope seated preview part", e);
            }
        }

        /**
         * The field is pointed back at the original first, then the original's pose is rewritten,
         * so changes made while it was wrapped are undone too.
         */
        void restore() {
            replace(original);
            pose.apply(original);
        }
    }

    /**
     * Records the scene matrix and, from the first rendered leg, the hip position and axis scale
     * used to place the chair under the seated player.
     */
    private static final class SeatedPose {
        /**
         * Captured when the SeatedPose is built, which drawPreviewScene does after the camera
         * transforms, so this matrix defines the frame the chair is drawn in.
         */
        final float[] scene = readMatrix();
        boolean measured;
        float hipY, hipZ, scaleX, scaleY, scaleZ;

        /**
         * Only the first successful call counts. A result that is not finite, or an axis scale of
         * 0.01 or less, leaves measured false, so the next leg render tries again.
         */
        void measureHip(ModelRenderer leg, float scale) {
            if (measured) return;
            float[] body = readMatrix();
            // The hip point mirrors applyUpperTransform: pivot times scale plus offset, the same
            // translation the wrapper applies before bending.
            float[] hip = toScene(body,
                    leg.field_78800_c * scale + leg.field_82906_o,
                    leg.field_78797_d * scale + leg.field_82908_p,
                    leg.field_78798_e * scale + leg.field_82907_q,
                    true);
            // The unit axes are mapped as directions, without translation, so their lengths give
            // the scale from leg space to scene space.
            float[] xAxis = toScene(body, 1.0F, 0.0F, 0.0F, false);
            float[] yAxis = toScene(body, 0.0F, 1.0F, 0.0F, false);
            float[] zAxis = toScene(body, 0.0F, 0.0F, 1.0F, false);
            hipY = hip[1];
            hipZ = hip[2];
            scaleX = magnitude(xAxis);
            scaleY = magnitude(yAxis);
            scaleZ = magnitude(zAxis);
            measured = Float.isFinite(hipY) && Float.isFinite(hipZ)
                    && scaleX > 0.01F && scaleY > 0.01F && scaleZ > 0.01F;
        }

        /**
         * Draws nothing when no leg produced a valid measurement, for example when no leg field
         * was wrapped.
         */
        void drawAlignedChair() {
            if (!measured) return;
            GL11.glPushMatrix();
            try {
                // Place the chair so the hip sits 0.775 chair units above its floor.
                GL11.glTranslatef(0.0F, hipY - 0.775F * scaleY, hipZ);
                GL11.glScalef(scaleX, scaleY, scaleZ);
                HairStudioChairModel.drawChair();
            } finally {
                GL11.glPopMatrix();
            }
        }

        /**
         * Takes a vector from the body matrix into the camera frame using the rotation columns of
         * the column-major matrix. A point also adds the difference in translation. The result is
         * then projected onto each scene axis and divided by that axis's squared length, which
         * inverts the scene's linear part when its columns are orthogonal. Example: a scene with
         * uniform scale s and no rotation gives s*camX/s^2 = camX/s.
         */
        private float[] toScene(float[] body, float x, float y, float z, boolean point) {
            float camX = body[0] * x + body[4] * y + body[8] * z;
            float camY = body[1] * x + body[5] * y + body[9] * z;
            float camZ = body[2] * x + body[6] * y + body[10] * z;
            if (point) {
                camX += body[12] - scene[12];
                camY += body[13] - scene[13];
                camZ += body[14] - scene[14];
            }
            return new float[] {
                (scene[0] * camX + scene[1] * camY + scene[2] * camZ) / squaredColumn(scene, 0),
                (scene[4] * camX + scene[5] * camY + scene[6] * camZ) / squaredColumn(scene, 4),
                (scene[8] * camX + scene[9] * camY + scene[10] * camZ) / squaredColumn(scene, 8)
            };
        }

        /**
         * Squared length of the three-element column starting at offset.
         */
        private static float squaredColumn(float[] m, int offset) {
            return m[offset] * m[offset] + m[offset + 1] * m[offset + 1] + m[offset + 2] * m[offset + 2];
        }

        private static float magnitude(float[] v) {
            return (float)Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        }

        /**
         * Reads the current GL modelview matrix in its column-major order.
         */
        private static float[] readMatrix() {
            FloatBuffer matrix = BufferUtils.createFloatBuffer(16);
            GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, matrix);
            float[] values = new float[16];
            matrix.get(values);
            return values;
        }
    }

    /**
     * Stand-in for a leg or arm that renders the source part bent at the joint and restores the
     * source's pose afterwards.
     */
    private static final class SeatedLimb extends ModelRenderer {
        final ModelRenderer source;
        final boolean leg;
        final SeatedPose pose;

        /**
         * The throwaway ModelBase gives the wrapper an owner other than the model whose field it
         * replaces.
         */
        SeatedLimb(ModelRenderer source, boolean leg, SeatedPose pose) {
            super(new ModelBase() {});
            this.source = source;
            this.leg = leg;
            this.pose = pose;
            // Starts from the source's pose so the wrapper takes the same pivot and offset before
            // the model animates it.
            new PartPose(source).apply(this);
            // Share texture size, mirroring, cubes and children with the source.
            this.field_78801_a = source.field_78801_a;
            this.field_78799_b = source.field_78799_b;
            this.field_78809_i = source.field_78809_i;
            field_78804_l = source.field_78804_l;
            field_78805_m = source.field_78805_m;
        }

        /**
         * Both render entry points take the same seated path.
         */
        @Override public void func_78785_a(float scale) { renderSeated(scale); }
        @Override public void func_78791_b(float scale) { renderSeated(scale); }

        private void renderSeated(float scale) {
            // The wrapper's own visibility flags, which the model may set, decide whether anything
            // is drawn.
            if (field_78807_k || !field_78806_j) return;
            if (leg) pose.measureHip(this, scale);
            // The source's real pose is saved because it is zeroed below; the finally block puts
            // it back even if rendering throws.
            PartPose oldSource = new PartPose(source);
            // TRANSFORM_BIT and ENABLE_BIT save the clip plane and its enable state, so the
            // clipping here does not leak to later draws.
            GL11.glPushAttrib(GL11.GL_TRANSFORM_BIT | GL11.GL_ENABLE_BIT);
            GL11.glPushMatrix();
            try {
                applyUpperTransform(scale);
                // The joint sits 4 units down a leg and 5 down an arm. Example: at scale 0.0625
                // the split is 0.25 for a leg and 0.3125 for an arm.
                float split = (leg ? 4.0F : 5.0F) * scale;
                // Render the source twice, clipped at the joint: upper segment straight, lower segment bent.
                source.field_78800_c = source.field_78797_d = source.field_78798_e = 0.0F;
                source.field_78795_f = source.field_78796_g = source.field_78808_h = 0.0F;
                source.field_82906_o = source.field_82908_p = source.field_82907_q = 0.0F;
                source.field_78807_k = false;
                source.field_78806_j = true;
                GL11.glEnable(GL11.GL_CLIP_PLANE0);
                // The plane (0, -1, 0, split) keeps points with y <= split, the upper segment.
                clip(0.0, -1.0, 0.0, split);
                source.func_78785_a(scale);
                GL11.glTranslatef(0.0F, split, 0.0F);
                // The rotation pivots around the joint height. For a leg the +90 cancels the -90
                // from applyUpperTransform, so the lower segment keeps its original direction
                // while the thigh is turned; an arm's lower segment ends up turned -90.
                GL11.glRotatef(leg ? 90.0F : -90.0F, 1.0F, 0.0F, 0.0F);
                GL11.glTranslatef(0.0F, -split, 0.0F);
                // This plane is set after the bend, so it is taken in the bent frame and keeps the
                // part at y >= split there.
                clip(0.0, 1.0, 0.0, -split);
                source.func_78785_a(scale);
            } finally {
                oldSource.apply(source);
                GL11.glPopMatrix();
                GL11.glPopAttrib();
            }
        }

        /**
         * Leaves the matrix changed with no push, so the caller draws attached items at the bent
         * segment's position.
         */
        @Override
        public void func_78794_c(float scale) {
            if (field_78807_k || !field_78806_j) return;
            applyUpperTransform(scale);
            float split = (leg ? 4.0F : 5.0F) * scale;
            // Follow the bent lower segment so attached items move with it.
            GL11.glTranslatef(0.0F, split, 0.0F);
            GL11.glRotatef(leg ? 90.0F : -90.0F, 1.0F, 0.0F, 0.0F);
            GL11.glTranslatef(0.0F, -split, 0.0F);
        }

        /**
         * Only offset and pivot are applied; the wrapper's rotation angles play no part in the
         * seated render.
         */
        private void applyUpperTransform(float scale) {
            GL11.glTranslatef(field_82906_o, field_82908_p, field_82907_q);
            GL11.glTranslatef(field_78800_c * scale, field_78797_d * scale, field_78798_e * scale);
            if (leg) GL11.glRotatef(-90.0F, 1.0F, 0.0F, 0.0F);
        }

        /**
         * The plane is given in the current modelview frame, which is why the calls above set it
         * after the matching transforms.
         */
        private static void clip(double x, double y, double z, double distance) {
            DoubleBuffer plane = BufferUtils.createDoubleBuffer(4);
            plane.put(x).put(y).put(z).put(distance);
            plane.flip();
            GL11.glClipPlane(GL11.GL_CLIP_PLANE0, plane);
        }
    }

    static final float SEAT_TOP = 0.65F;
    static final float THIGH_HALF_DEPTH = 0.125F;
    /** Vertical offset of the player when seated on the chair. */
    static final float SEATED_PLAYER_Y = -0.1F;

    private HairStudioChairModel() {}

    /**
     * Draws the player preview at the given screen anchor, optionally seated on the chair, and
     * restores the player, model and GL state afterwards.
     */
    public static void drawPreviewScene(
            EntityPlayer player, int anchorX, int anchorY,
            float scale, final float yaw, float pitch, boolean sittingOnChair) {
        // A null player draws nothing. Non-finite or non-positive camera values throw before any
        // GL or player state is touched.
        if (player == null) return;
        if (!Float.isFinite(scale) || scale <= 0.0F
                || !Float.isFinite(yaw) || !Float.isFinite(pitch))
            throw new IllegalArgumentException("Invalid hair preview camera");

        // Render through the normal player path, then put the player's state back as found.
        final PlayerRenderState state = new PlayerRenderState(player);
        RenderManager renderer = RenderManager.field_78727_a;
        // Snapshots are taken before the try, so the finally block can always restore them.
        ArrayList<ModelRenderState> scopedModels = capturePublicModels(renderer.func_78713_a(player));
        float oldPlayerViewY = renderer.field_78735_i;
        float oldPlayerViewX = renderer.field_78732_j;
        // Both values are read before the attrib push so they can be set back exactly afterwards.
        int oldTexture0 = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        int oldMatrixMode = GL11.glGetInteger(GL11.GL_MATRIX_MODE);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPushMatrix();
        try {
            // Set up depth, lighting and transform state for the preview panel.
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glDepthFunc(GL11.GL_LEQUAL);
            GL11.glDepthMask(true);
            // Clearing depth lets the panel draw over whatever was already in the depth buffer.
            GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
            GL11.glEnable(GL11.GL_COLOR_MATERIAL);
            GL11.glEnable(GL11.GL_NORMALIZE);
            GL11.glTranslatef(anchorX, anchorY, 50.0F);
            // The negative X scale mirrors the view; with the 180 degree Z turn the model stands
            // upright in screen coordinates.
            GL11.glScalef(-scale, scale, scale);
            GL11.glRotatef(180.0F, 0.0F, 0.0F, 1.0F);
            GL11.glRotatef(135.0F, 0.0F, 1.0F, 0.0F);
            // The lighting is set while the 135 degree turn is applied, and the turn is then
            // undone, so only the lights keep that angle.
            RenderHelper.func_74519_b();
            GL11.glRotatef(-135.0F, 0.0F, 1.0F, 0.0F);
            GL11.glRotatef(pitch, 1.0F, 0.0F, 0.0F);
            GL11.glRotatef(yaw, 0.0F, 1.0F, 0.0F);
            OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);

            // Built after the camera transforms so its scene matrix is the frame drawAlignedChair
            // draws in.
            final SeatedPose seatedPose = sittingOnChair ? new SeatedPose() : null;
            if (seatedPose != null) {
                // Wrappers must be in place before the render, so the leg wrapper can measure the
                // hip while the player is drawn.
                for (ModelRenderState model : scopedModels) model.installSeatedPose(seatedPose);
            }
            state.prepareForPreview(player, sittingOnChair);
            // Fixed view angles for the preview.
            renderer.field_78735_i = 180.0F;
            renderer.field_78732_j = 0.0F;
            GL11.glPushMatrix();
            try {
                // The inner push keeps this translation and the render's own transforms from
                // affecting the chair draw, which must run in the scene frame.
                GL11.glTranslatef(0.0F, player.field_70129_M, 0.0F);
                renderer.func_147940_a(player, 0.0D,
                        sittingOnChair ? SEATED_PLAYER_Y : 0.0D, 0.0D, 0.0F, 1.0F);
            } finally {
                GL11.glPopMatrix();
            }
            // Runs after the inner pop, so the modelview again equals the matrix the SeatedPose
            // captured.
            if (seatedPose != null) seatedPose.drawAlignedChair();
        } finally {
            state.restore(player);
            // Restoring the models puts every original part back into its field, undoing
            // installSeatedPose.
            for (ModelRenderState model : scopedModels) model.restore();
            renderer.field_78735_i = oldPlayerViewY;
            renderer.field_78732_j = oldPlayerViewX;
            OpenGlHelper.func_77473_a(oldTexture0);
            // The matrix was pushed on the modelview stack, so that mode must be current before
            // popping; the caller's mode is restored last.
            GL11.glMatrixMode(GL11.GL_MODELVIEW);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            GL11.glMatrixMode(oldMatrixMode);
        }
    }

    /** Draws the chair from untextured, shaded boxes in chair units. */
    public static void drawChair() {
        // Saves texture enable, culling and the current colour, so the untextured white draw does
        // not affect later rendering.
        GL11.glPushAttrib(GL11.GL_TEXTURE_BIT | GL11.GL_ENABLE_BIT | GL11.GL_CURRENT_BIT);
        try {
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            // With culling off, every face shows whatever its winding.
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            Tessellator tessellator = Tessellator.field_78398_a;
            // Opens the tessellator batch that the final call draws; each box adds six faces of
            // four vertices.
            tessellator.func_78382_b();
            int wood = 0x9CA8B4;
            int willow = 0xBAC5CE;
            int trim = 0x687987;
            int leaf = 0x253039;

            // Flat support frame under the seat.
            box(tessellator, -0.430F, 0.025F, -0.055F, 0.430F, 0.070F, 0.055F, wood);
            box(tessellator, -0.055F, 0.025F, -0.370F, 0.055F, 0.070F, 0.370F, wood);

            // Pedestal.
            box(tessellator, -0.085F, 0.070F, -0.085F, 0.085F, 0.510F, 0.085F, willow);
            box(tessellator, -0.160F, 0.480F, -0.160F, 0.160F, 0.550F, 0.160F, trim);

            // Seat.
            box(tessellator, -0.340F, 0.550F, -0.290F, 0.340F, 0.590F, 0.330F, 0xA9B6C2);
            box(tessellator, -0.320F, 0.590F, -0.270F, 0.320F, 0.650F, 0.310F, 0xA53532);

            // Footrest, backrest frame and backrest panel.
            box(tessellator, -0.340F, 0.230F, 0.230F, 0.340F, 0.275F, 0.430F, 0x778895);
            box(tessellator, -0.320F, 0.630F, -0.340F, 0.320F, 1.430F, -0.280F, 0x778895);
            box(tessellator, -0.300F, 0.700F, -0.280F, 0.300F, 1.390F, -0.200F, 0x253039);

            // Crest above the backrest.
            box(tessellator, -0.070F, 1.400F, -0.300F, 0.070F, 1.720F, -0.250F, willow);
            box(tessellator, -0.220F, 1.660F, -0.300F, 0.220F, 1.840F, -0.180F, leaf);

            // Armrests on both sides, each with two posts and a rail.
            for (int side = -1; side <= 1; side += 2)
            {
                float x = side * 0.400F;
                box(tessellator, x - 0.025F, 0.560F, -0.200F,
                           x + 0.025F, 1.060F, -0.150F, willow);
                box(tessellator, x - 0.025F, 0.560F, 0.200F,
                           x + 0.025F, 1.060F, 0.250F, willow);
                box(tessellator, x - 0.060F, 1.035F, -0.260F,
                           x + 0.060F, 1.095F, 0.330F, leaf);
            }

            tessellator.func_78381_a();
        } finally {
            GL11.glPopAttrib();
        }
    }

    /**
     * Emits the six faces of an axis-aligned box from (x0,y0,z0) to (x1,y1,z1) with fixed shades:
     * top 1.0, bottom 0.60, +Z 0.90, -Z 0.72, and 0.80 for both X faces, because the +X face keeps
     * the colour set for -X.
     */
    private static void box(Tessellator t, float x0, float y0, float z0,
                            float x1, float y1, float z1, int rgb) {
        color(t, rgb, 1.0F);
        t.func_78375_b(0F, 1F, 0F);
        vertex(t, x0, y1, z0);
        vertex(t, x0, y1, z1);
        vertex(t, x1, y1, z1);
        vertex(t, x1, y1, z0);

        color(t, rgb, 0.60F);
        t.func_78375_b(0F, -1F, 0F);
        vertex(t, x0, y0, z1);
        vertex(t, x0, y0, z0);
        vertex(t, x1, y0, z0);
        vertex(t, x1, y0, z1);

        color(t, rgb, 0.90F);
        t.func_78375_b(0F, 0F, 1F);
        vertex(t, x0, y0, z1);
        vertex(t, x1, y0, z1);
        vertex(t, x1, y1, z1);
        vertex(t, x0, y1, z1);

        color(t, rgb, 0.72F);
        t.func_78375_b(0F, 0F, -1F);
        vertex(t, x1, y0, z0);
        vertex(t, x0, y0, z0);
        vertex(t, x0, y1, z0);
        vertex(t, x1, y1, z0);

        color(t, rgb, 0.80F);
        t.func_78375_b(-1F, 0F, 0F);
        vertex(t, x0, y0, z0);
        vertex(t, x0, y0, z1);
        vertex(t, x0, y1, z1);
        vertex(t, x0, y1, z0);

        t.func_78375_b(1F, 0F, 0F);
        vertex(t, x1, y0, z1);
        vertex(t, x1, y0, z0);
        vertex(t, x1, y1, z0);
        vertex(t, x1, y1, z1);
    }

    /**
     * Splits the packed RGB into bytes, scales each and maps it to 0..1. Example: a channel of 128
     * at shade 0.60 gives 128*0.60/255, about 0.301.
     */
    private static void color(Tessellator t, int rgb, float shade) {
        t.func_78386_a(((rgb >> 16) & 0xFF) * shade / 255.0F,
                       ((rgb >> 8) & 0xFF) * shade / 255.0F,
                       (rgb & 0xFF) * shade / 255.0F);
    }

    private static void vertex(Tessellator t, float x, float y, float z) {
        t.func_78377_a(x, y, z);
    }

    /**
     * Collects each distinct model held in a public field of the renderer whose type is ModelBase
     * or a subclass. A null renderer yields an empty list, so the preview draws without seated
     * wrappers.
     */
    private static ArrayList<ModelRenderState> capturePublicModels(Object renderer) {
        ArrayList<ModelRenderState> models = new ArrayList<ModelRenderState>();
        if (renderer == null) return models;
        // Deduplication by identity means a model held by two fields is captured, wrapped and
        // restored only once.
        IdentityHashMap<ModelBase, Boolean> seen = new IdentityHashMap<ModelBase, Boolean>();
        for (Field field : renderer.getClass().getFields()) {
            if (!ModelBase.class.isAssignableFrom(field.getType())) continue;
            try {
                ModelBase model = (ModelBase)field.get(renderer);
                if (model != null && !seen.containsKey(model)) {
                    seen.put(model, Boolean.TRUE);
                    models.add(new ModelRenderState(model));
                }
            } catch (IllegalAccessException ignored) {
                // Skip a model whose field cannot be read reflectively.
            }
        }
        return models;
    }

    /**
     * Snapshot of the player fields the preview overwrites, written back by restore.
     */
    private static final class PlayerRenderState {
        final Entity riding;
        final boolean sneaking;
        final float renderYaw, prevRenderYaw;
        final float yaw, prevYaw;
        final float pitch, prevPitch;
        final float headYaw, prevHeadYaw;
        final float limbSwing, limbAmount, prevLimbAmount, swing, prevSwing;

        PlayerRenderState(EntityPlayer p) {
            riding = p.field_70154_o;
            sneaking = p.func_70093_af();
            renderYaw = p.field_70761_aq;
            prevRenderYaw = p.field_70760_ar;
            yaw = p.field_70177_z;
            prevYaw = p.field_70126_B;
            pitch = p.field_70125_A;
            prevPitch = p.field_70127_C;
            headYaw = p.field_70759_as;
            prevHeadYaw = p.field_70758_at;
            limbSwing = p.field_70754_ba;
            limbAmount = p.field_70721_aZ;
            prevLimbAmount = p.field_70722_aY;
            swing = p.field_70733_aJ;
            prevSwing = p.field_70732_aI;
        }

        /**
         * Clears the riding entity, the flag captured as sneaking and every captured angle and
         * swing value, so the render uses a neutral pose whatever the player was doing.
         */
        void prepareForPreview(EntityPlayer p, boolean sittingOnChair) {
            p.field_70154_o = null;
            p.func_70095_a(false); p.field_70760_ar = 0.0F; p.field_70761_aq = 0.0F;
            p.field_70126_B = 0.0F; p.field_70177_z = 0.0F;
            p.field_70127_C = 0.0F; p.field_70125_A = 0.0F;
            p.field_70758_at = 0.0F; p.field_70759_as = 0.0F;
            p.field_70722_aY = 0.0F; p.field_70721_aZ = 0.0F; p.field_70754_ba = 0.0F;
            p.field_70732_aI = 0.0F; p.field_70733_aJ = 0.0F;
        }

        /**
         * Writes back every field that prepareForPreview changed, in pairs of current and previous
         * values.
         */
        void restore(EntityPlayer p) {
            p.field_70154_o = riding;
            p.func_70095_a(sneaking);
            p.field_70761_aq = renderYaw; p.field_70760_ar = prevRenderYaw;
            p.field_70177_z = yaw; p.field_70126_B = prevYaw;
            p.field_70125_A = pitch; p.field_70127_C = prevPitch;
            p.field_70759_as = headYaw; p.field_70758_at = prevHeadYaw;
            p.field_70754_ba = limbSwing; p.field_70721_aZ = limbAmount;
            p.field_70722_aY = prevLimbAmount; p.field_70733_aJ = swing;
            p.field_70732_aI = prevSwing;
        }
    }
}
