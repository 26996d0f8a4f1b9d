/*
 * Loads a Bedrock-format geometry JSON into a tree of bones with pre-baked cubes and draws it with
 * legacy OpenGL, posed by the vanilla ModelBiped and a BioAndroidMotion. load parses bones and
 * cubes, links each bone to its parent by name and tags tail and wing bones; for the form0
 * geometry it also reads a walk clip through Animation and Track. The full render walks every root
 * depth-first, pushing one GL matrix per bone and applying its rest rotation, biped pose, attack
 * rotation and secondary motion before drawing its cubes. The other entry points follow only the
 * path to one named bone: skin overlays, the right arm, armor pieces, a head attachment, and palm
 * transforms that leave the matrix positioned for the caller.
 */
package com.zendarel.dbcadditions.client.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kamkeel.npcdbc.api.client.overlay.IOverlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public final class BioAndroidBedrockModel {
    /**
     * One Bedrock pixel in model units (1/16); every pixel-space position is multiplied by this
     * before reaching OpenGL.
     */
    private static final float PIXEL = 0.0625F;
    /**
     * Bedrock Y runs upward from the feet, so model Y is computed as MODEL_TOP minus the Bedrock
     * Y. A pivot at Y 24 maps to 0, and a pivot at Y 12 maps to 12 * PIXEL = 0.75.
     */
    private static final float MODEL_TOP = 24.0F;
    /**
     * Motion used by the overloads that take no motion argument. Most entry points overwrite it
     * with the motion they receive, so those overloads reuse the motion of the latest call.
     */
    private BioAndroidMotion activeMotion = new BioAndroidMotion(0.0F, false, 0.0F, 0.0F);
    /**
     * Exclusive upper bound on a positive cube inflate that still gets the extra polygon offset in
     * Cube.renderQuads.
     */
    private static final float DEPTH_OFFSET_OVERLAY_LIMIT = 0.01F;
    /**
     * Shared by every instance to pass the 4x4 matrix to glMultMatrix, so all rotations must be
     * issued from one thread.
     */
    private static final FloatBuffer ROTATION_BUFFER = BufferUtils.createFloatBuffer(16);

    private final int textureWidth;
    private final int textureHeight;
    /**
     * Enables fitArmorToBone in renderArmorPart. load sets it for the form0 and form4 geometries.
     */
    private final boolean compactArmorFit;
    /**
     * Set only for form4. It enables the brow shift on group2/group3 and the extra connected
     * segment in armorBounds.
     */
    private final boolean cellMaxLarva;
    /**
     * When true, the biped rotation-point translation is applied even while pose.field_78117_n is
     * set. load sets it only for the player_jiren_gecko geometry.
     */
    private final boolean useBipedSneakAnchors;
    private final boolean independentWalkClock;
    /**
     * Holds every parsed bone until the linking pass in load; after it, only bones without a
     * resolvable parent remain.
     */
    private final List<Bone> roots = new ArrayList<>();
    private Animation animation;

    private BioAndroidBedrockModel(int textureWidth, int textureHeight, boolean compactArmorFit, boolean cellMaxLarva,
                                   boolean independentWalkClock, boolean useBipedSneakAnchors) {
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.compactArmorFit = compactArmorFit;
        this.cellMaxLarva = cellMaxLarva;
        this.independentWalkClock = independentWalkClock;
        this.useBipedSneakAnchors = useBipedSneakAnchors;
    }

    /**
     * Throws if neither the resource manager nor the classpath yields a stream, or if the JSON
     * lacks the geometry array, the description, texture sizes or bone names.
     */
    public static BioAndroidBedrockModel load(ResourceLocation resource) throws Exception {
        InputStream input;
        try {
            input = Minecraft.func_71410_x().func_110442_L().func_110536_a(resource).func_110527_b();
        } catch (Throwable ignored) {
            // Fall back to the classpath when the resource manager is unavailable
            String path = "/assets/" + resource.func_110624_b() + "/" + resource.func_110623_a();
            // The classpath path is built as /assets/<domain>/<path>, matching the usual
            // resource-pack layout.
            input = BioAndroidBedrockModel.class.getResourceAsStream(path);
            if (input == null) {
                throw new FileNotFoundException(path);
            }
        }
        try {
            // The stream from either source is closed by the finally block, including when parsing
            // throws.
            JsonObject root = new JsonParser().parse(new InputStreamReader(input, "UTF-8")).getAsJsonObject();
            // Only the first entry of the minecraft:geometry array is read; any further geometries
            // in the file are ignored.
            JsonObject geometry = root.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
            JsonObject description = geometry.getAsJsonObject("description");
            // Arguments follow the constructor order. compactArmorFit is form0 or form4,
            // cellMaxLarva is form4 only, independentWalkClock is every other file, and
            // useBipedSneakAnchors is the jiren geometry.
            BioAndroidBedrockModel model = new BioAndroidBedrockModel(
                    description.get("texture_width").getAsInt(),
                    description.get("texture_height").getAsInt(),
                    resource.func_110623_a().endsWith("form0.geo.json")
                            || resource.func_110623_a().endsWith("form4.geo.json"),
                    resource.func_110623_a().endsWith("form4.geo.json"),
                    !resource.func_110623_a().endsWith("form0.geo.json")
                            && !resource.func_110623_a().endsWith("form4.geo.json"),
                    resource.func_110623_a().endsWith("player_jiren_gecko.geo.json"));
            // Maps names to bones so parents can be resolved by name. With duplicate names the
            // later bone overwrites the earlier one, so children attach to the last bone of that
            // name.
            Map<String, Bone> byName = new HashMap<>();
            JsonArray bones = geometry.getAsJsonArray("bones");
            for (JsonElement element : bones) {
                JsonObject source = element.getAsJsonObject();
                Bone bone = new Bone(source.get("name").getAsString());
                bone.parentName = string(source, "parent", null);
                bone.pivot = vector(source, "pivot", 0F);
                bone.rotation = vector(source, "rotation", 0F);
                // The largest uninflated cube of a player-skin bone receives the skin overlay
                Cube overlayCube = null;
                JsonObject overlayCubeJson = null;
                // Starts at -1 so that even a zero-volume cube can be selected. Strict > keeps the
                // first cube on ties; for example, cubes of volume 512 and 8 select the 512 one.
                float overlayCubeVolume = -1.0F;
                if (source.has("cubes")) {
                    for (JsonElement cubeElement : source.getAsJsonArray("cubes")) {
                        JsonObject cubeJson = cubeElement.getAsJsonObject();
                        Cube cube = Cube.read(cubeJson, model.textureWidth, model.textureHeight);
                        // Only bones named like biped parts (head, body, arms, legs) take part,
                        // and only cubes with essentially zero inflate, so inflated outer layers
                        // never receive the overlay.
                        if (playerSkinOffset(bone.name) != null && Math.abs(cube.inflate) < 0.0001F) {
                            float volume = cube.size[0] * cube.size[1] * cube.size[2];
                            if (volume > overlayCubeVolume) {
                                overlayCube = cube;
                                overlayCubeJson = cubeJson;
                                overlayCubeVolume = volume;
                            }
                        }
                        // Every cube is still kept for normal rendering; the chosen cube just gets
                        // overlayQuads in addition.
                        bone.cubes.add(cube);
                    }
                }
                if (overlayCube != null) {
                    float[] skinOffset = playerSkinOffset(bone.name);
                    // Bakes a second quad set from the same cube JSON but with UVs taken from the
                    // player-skin region and part size for this bone, mirrored for left limbs.
                    overlayCube.overlayQuads = BedrockMesh.bakePlayerSkinOverlay(
                            overlayCubeJson, skinOffset[0], skinOffset[1],
                            playerSkinPartSize(bone.name), isMirroredPlayerSkinPart(bone.name));
                }
                model.roots.add(bone);
                byName.put(bone.name, bone);
            }
            // Attach bones to their parents; only parentless bones remain roots
            for (int i = model.roots.size() - 1; i >= 0; i--) {
                Bone bone = model.roots.get(i);
                Bone parent = bone.parentName == null ? null : byName.get(bone.parentName);
                if (parent != null) {
                    parent.children.add(bone);
                    model.roots.remove(i);
                }
            }
            // Tail depth and wing side must be assigned after linking, because both depend on the
            // finished parent and child structure.
            for (Bone rootBone : model.roots) {
                rootBone.assignMotionRoles(-1);
            }
            if (resource.func_110623_a().endsWith("player_bio_androide_form0.geo.json")) {
                // Only the form0 file loads an animation. tryLoad returns null on any failure, so
                // the animation field may be null even here.
                model.animation = Animation.tryLoad(new ResourceLocation(resource.func_110624_b(),
                        resource.func_110623_a().replace(".geo.json", ".animation.json")));
            }
            return model;
        } finally {
            input.close();
        }
    }

    /**
     * Wraps the time and moving flag in a motion whose last two constructor arguments are zero.
     */
    public void render(ModelBiped pose, float animationTime, boolean moving) {
        render(pose, new BioAndroidMotion(animationTime, moving, 0.0F, 0.0F));
    }

    void render(ModelBiped pose, BioAndroidMotion motion) {
        this.activeMotion = motion;
        for (Bone root : roots) {
            root.render(this, pose, motion);
        }
    }

    /**
     * Applies the pose along the path to the head bone inside a pushed matrix, runs the renderer
     * in that space, then pops. It returns false on null arguments or when no root contains a head
     * bone. Only the first root containing head is used, because the loop returns from inside the
     * try.
     */
    public boolean renderHeadAttachment(ModelBiped pose, BioAndroidMotion motion,
                                        Runnable attachmentRenderer) {
        if (pose == null || motion == null || attachmentRenderer == null) {
            return false;
        }
        this.activeMotion = motion;
        for (Bone root : roots) {
            if (!root.contains("head")) {
                continue;
            }
            GL11.glPushMatrix();
            try {
                if (!root.applyArmorPath(this, pose, motion, "head")) {
                    return false;
                }
                attachmentRenderer.run();
                return true;
            } finally {
                GL11.glPopMatrix();
            }
        }
        return false;
    }

    /**
     * Draws only the skin-overlay quads of the bones that match the overlay type. The type is
     * mapped as follows: ALL covers six parts, every face type draws the head, Chest draws the
     * body, Arms and Legs draw both sides, and other types draw nothing.
     */
    public void renderNpcdbcOverlay(ModelBiped pose, BioAndroidMotion motion, IOverlay.Type type) {
        if (pose == null || motion == null || type == null) {
            return;
        }
        this.activeMotion = motion;

        // Saves enable and polygon state so that the polygon offset set here is undone by the
        // finally block, even if drawing throws.
        GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_POLYGON_BIT);
        try {
            GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL);
            // A negative offset pulls the overlay toward the viewer so that it wins the depth test
            // against the base skin drawn on the same surface.
            GL11.glPolygonOffset(-1.0F, -1.0F);

            if (type == IOverlay.Type.ALL) {
                renderOverlayPart(pose, motion, "head");
                renderOverlayPart(pose, motion, "body");
                renderOverlayPart(pose, motion, "right_arm");
                renderOverlayPart(pose, motion, "left_arm");
                renderOverlayPart(pose, motion, "right_leg");
                renderOverlayPart(pose, motion, "left_leg");
            } else if (type == IOverlay.Type.Face
                    || type == IOverlay.Type.Eyebrows
                    || type == IOverlay.Type.EyeWhite
                    || type == IOverlay.Type.LeftEye
                    || type == IOverlay.Type.RightEye
                    || type == IOverlay.Type.Nose
                    || type == IOverlay.Type.Mouth) {
                renderOverlayPart(pose, motion, "head");
            } else if (type == IOverlay.Type.Chest) {
                renderOverlayPart(pose, motion, "body");
            } else if (type == IOverlay.Type.Arms) {
                renderOverlayPart(pose, motion, "right_arm");
                renderOverlayPart(pose, motion, "left_arm");
            } else if (type == IOverlay.Type.RightArm) {
                renderOverlayPart(pose, motion, "right_arm");
            } else if (type == IOverlay.Type.LeftArm) {
                renderOverlayPart(pose, motion, "left_arm");
            } else if (type == IOverlay.Type.Legs) {
                renderOverlayPart(pose, motion, "right_leg");
                renderOverlayPart(pose, motion, "left_leg");
            } else if (type == IOverlay.Type.RightLeg) {
                renderOverlayPart(pose, motion, "right_leg");
            } else if (type == IOverlay.Type.LeftLeg) {
                renderOverlayPart(pose, motion, "left_leg");
            }
        } finally {
            GL11.glPopAttrib();
        }
    }

    /**
     * Stops after the first root that contains the part, so a part name found under several roots
     * is overlaid only once.
     */
    private void renderOverlayPart(ModelBiped pose, BioAndroidMotion motion, String part) {
        for (Bone root : roots) {
            if (root.contains(part)) {
                root.renderOverlaySelected(this, pose, motion, part);
                return;
            }
        }
    }

    /**
     * UV origin of each part in the player skin. Left limbs share the right-limb region and are
     * mirrored instead. Null marks a bone that is not a skin part, which load uses as its filter.
     */
    private static float[] playerSkinOffset(String boneName) {
        if ("head".equals(boneName)) return new float[]{0.0F, 0.0F};
        if ("body".equals(boneName)) return new float[]{16.0F, 16.0F};
        if ("right_arm".equals(boneName)) return new float[]{40.0F, 16.0F};
        if ("left_arm".equals(boneName)) return new float[]{40.0F, 16.0F};
        if ("right_leg".equals(boneName)) return new float[]{0.0F, 16.0F};
        if ("left_leg".equals(boneName)) return new float[]{0.0F, 16.0F};
        return null;
    }

    private static boolean isMirroredPlayerSkinPart(String boneName) {
        return "left_arm".equals(boneName) || "left_leg".equals(boneName);
    }

    /**
     * Footprint of the skin region in pixels: head 8x8x8, body 8x12x4, and 4x12x4 for any other
     * name. Only skin bones reach this method.
     */
    private static float[] playerSkinPartSize(String boneName) {
        if ("head".equals(boneName)) return new float[]{8.0F, 8.0F, 8.0F};
        if ("body".equals(boneName)) return new float[]{8.0F, 12.0F, 4.0F};
        return new float[]{4.0F, 12.0F, 4.0F};
    }

    public boolean renderRightArm(ModelBiped pose) {
        return renderRightArm(pose, activeMotion);
    }

    /**
     * Every root containing right_arm is drawn and the method returns true if any was found.
     * renderSelected applies only the rest rotation and the unweighted biped pose, without attack
     * or secondary motion.
     */
    public boolean renderRightArm(ModelBiped pose, BioAndroidMotion motion) {
        this.activeMotion = motion;
        boolean found = false;
        for (Bone root : roots) {
            if (root.contains("right_arm")) {
                root.renderSelected(this, pose, "right_arm", false);
                found = true;
            }
        }
        return found;
    }

    public boolean renderArmorPart(ModelBiped pose, ModelRenderer armorPart, String target) {
        return renderArmorPart(pose, armorPart, target, activeMotion);
    }

    /**
     * Positions the matrix at the target bone, optionally rescales the vanilla armor box to the
     * bone's cube bounds, then draws the armor part. The matrix push and pop confine both
     * transforms to this call. Returns false on null input or when no root contains the target.
     */
    public boolean renderArmorPart(ModelBiped pose, ModelRenderer armorPart, String target, BioAndroidMotion motion) {
        if (pose == null || armorPart == null || target == null) {
            return false;
        }
        this.activeMotion = motion;
        for (Bone root : roots) {
            if (!root.contains(target)) {
                continue;
            }
            GL11.glPushMatrix();
            try {
                // Passes activeMotion, which was just set to the motion argument two lines above.
                root.applyArmorPath(this, pose, activeMotion, target);
                if (compactArmorFit) {
                    Bone targetBone = root.find(target);
                    if (targetBone != null) {
                        fitArmorToBone(targetBone, target, cellMaxLarva);
                    }
                }
                renderArmorGeometry(armorPart, target);
                return true;
            } finally {
                GL11.glPopMatrix();
            }
        }
        return false;
    }

    /**
     * Moves to the palm, then nudges by one pixel on X, minus ten on Y and minus one on Z. The
     * matrix is left transformed, so the caller must push and pop around this call.
     */
    public boolean applyRightHandTransform(ModelBiped pose, BioAndroidMotion motion) {
        if (!applyPalmTransform(pose, motion, 0.0F)) return false;
        GL11.glTranslatef(PIXEL, -10.0F * PIXEL, -PIXEL);
        return true;
    }

    public boolean applyKiWeaponTransform(ModelBiped pose, BioAndroidMotion motion) {
        return applyPalmTransform(pose, motion, 0.0F);
    }

    /**
     * First finds the lowest right-arm cube, then applies the pose along the path from the root to
     * that cube's bone, and finally translates to the cube's bottom center. Returns false without
     * touching the matrix if the right arm has no cubes. For example, a cube with origin
     * (-8,12,-2) and size (4,12,4) gives an anchor of (-6,12,0), which is translated by (-0.375,
     * 0.75, 0).
     */
    private boolean applyPalmTransform(ModelBiped pose, BioAndroidMotion motion, float parentYOffset) {
        HandAnchor hand = new HandAnchor();
        for (Bone root : roots) {
            if (root.contains("right_arm")) {
                root.findHandAnchor(false, hand);
            }
        }
        if (hand.bone == null) return false;
        if (parentYOffset != 0.0F) {
            GL11.glTranslatef(0.0F, parentYOffset, 0.0F);
        }
        for (Bone root : roots) {
            // applyHandPath returns false without changing the matrix for roots that do not hold
            // the hand bone, so only the matching root transforms.
            if (root.applyHandPath(this, pose, motion, hand)) break;
        }
        GL11.glTranslatef(hand.x * PIXEL, (MODEL_TOP - hand.y) * PIXEL, hand.z * PIXEL);
        return true;
    }

    /** Lowest cube of the right arm, used as the palm position. */
    private static final class HandAnchor {
        Bone bone;
        float x;
        float y = Float.POSITIVE_INFINITY;
        float z;
    }

    private static final class Bone {
        final String name;
        String parentName;
        /**
         * Bedrock pivot in pixels, with Y measured upward; pivot and rotation are the bone's rest
         * transform from the JSON.
         */
        float[] pivot;
        float[] rotation;
        /**
         * Position in a chain of bones named tail*, counted from 0; -1 means the bone is not a
         * tail bone.
         */
        int tailDepth = -1;
        boolean longTail;
        /**
         * Sign of the pivot X for children of wings_point (-1, 0 or 1); 0 for all other bones.
         */
        float wingSide;
        final List<Cube> cubes = new ArrayList<>();
        final List<Bone> children = new ArrayList<>();

        Bone(String name) {
            this.name = name;
        }

        /**
         * A tail bone takes its parent's depth plus one, so a root tail gets 0. A non-tail bone
         * keeps -1 and passes -1 down, which restarts counting below it. longTail is set after the
         * children are processed so that their depths are final: in tail(0) > tail(1) > tail(2),
         * every link is marked long.
         */
        void assignMotionRoles(int parentTailDepth) {
            if (name.startsWith("tail")) this.tailDepth = parentTailDepth + 1;
            if ("wings_point".equals(parentName)) this.wingSide = Math.signum(pivot[0]);
            for (Bone child : children) child.assignMotionRoles(tailDepth);
            longTail = tailDepth >= 0 && (tailDepth >= 2 || hasLongTail());
        }

        /**
         * True if this bone or any descendant has depth 2 or more.
         */
        boolean hasLongTail() {
            if (tailDepth >= 2) return true;
            for (Bone child : children) if (child.hasLongTail()) return true;
            return false;
        }

        /**
         * Each bone pushes its own matrix, so children inherit the parent's transform while
         * siblings do not see each other's.
         */
        void render(BioAndroidBedrockModel model, ModelBiped pose, BioAndroidMotion motion) {
            GL11.glPushMatrix();
            try {
                applyPose(model, pose, motion);
                for (Cube cube : cubes) {
                    cube.render(model);
                }
                for (Bone child : children) {
                    child.render(model, pose, motion);
                }
            } finally {
                GL11.glPopMatrix();
            }
        }

        /**
         * Descends only along the child path that contains the target, applying each bone's pose.
         * At the target, it draws only the overlay quads of its cubes; a return inside the try
         * still pops the matrix.
         */
        void renderOverlaySelected(BioAndroidBedrockModel model, ModelBiped pose,
                                   BioAndroidMotion motion, String target) {
            GL11.glPushMatrix();
            try {
                applyPose(model, pose, motion);
                if (target.equals(name)) {
                    for (Cube cube : cubes) {
                        cube.renderOverlay(model);
                    }
                    return;
                }
                for (Bone child : children) {
                    if (child.contains(target)) {
                        child.renderOverlaySelected(model, pose, motion, target);
                        return;
                    }
                }
            } finally {
                GL11.glPopMatrix();
            }
        }

        /**
         * The order is fixed because each step rotates around the pivot in the frame left by the
         * previous one: first the rest rotation, then the form4 brow shift, then the biped pose,
         * then the attack rotation, and last the secondary motion from motion.rotation.
         */
        void applyPose(BioAndroidBedrockModel model, ModelBiped pose, BioAndroidMotion motion) {
            boolean basePosed = false;
            rotateAroundBedrock(pivot, rotation[0], rotation[1], rotation[2]);

            float browOffset = cellMaxBrowForwardOffset(name, model.cellMaxLarva);
            if (browOffset != 0.0F) {
                // Shifts form4 group2/group3 bones by 0.75 pixels along negative Z, which is
                // 0.046875 model units.
                GL11.glTranslatef(0.0F, 0.0F, -browOffset * PIXEL);
            }

            // Follow the vanilla biped pose, faded out while charging unless locked
            ModelRenderer part = posePart(pose, name);
            if (part != null && !basePosed) {
                // A locked motion keeps the full biped angles; otherwise the angles fade as charge
                // rises. For example, a charge of 0.25 keeps 75% of each angle. The rotation-point
                // translation is not weighted.
                float anchorWeight = motion.bipedLocked ? 1.0F : 1.0F - motion.charge;
                if (!pose.field_78117_n || model.useBipedSneakAnchors) {
                    translateByModelPose(name, part);
                }
                // The biped angles are in radians and are converted to degrees for glRotatef.
                rotateAroundModel(pivot,
                        (float) Math.toDegrees(part.field_78795_f) * anchorWeight,
                        (float) Math.toDegrees(part.field_78796_g) * anchorWeight,
                        (float) Math.toDegrees(part.field_78808_h) * anchorWeight);
            }
            float[] attack = motion.attackRotation(name);
            if (attack != null) {
                rotateAroundModel(pivot, attack[0], attack[1], attack[2]);
            }
            if (shouldApplySecondaryMotion(basePosed, tailDepth, motion.absorption)) {
                float[] rot = motion.rotation(name, tailDepth, longTail, wingSide);
                rotateAroundModel(pivot, rot[0], rot[1], rot[2]);
            }
        }

        /**
         * Once a bone named right_arm is reached, the arm flag stays true for its whole subtree.
         * Among those cubes, the one with the smallest origin Y wins, and ties keep the first
         * found. The anchor is that cube's X/Z center at its bottom Y, and cube rotation is
         * ignored.
         */
        void findHandAnchor(boolean inRightArm, HandAnchor out) {
            boolean arm = inRightArm || "right_arm".equals(name);
            if (arm) {
                for (Cube cube : cubes) {
                    float wristY = cube.origin[1];
                    if (wristY < out.y) {
                        out.bone = this;
                        out.y = wristY;
                        out.x = cube.origin[0] + cube.size[0] * .5F;
                        out.z = cube.origin[2] + cube.size[2] * .5F;
                    }
                }
            }
            for (Bone child : children) {
                child.findHandAnchor(arm, out);
            }
        }

        /**
         * Returns false and leaves the matrix untouched when the hand bone is outside this
         * subtree. Otherwise it poses this bone and recurses into the child that holds the hand
         * bone, leaving the matrix positioned at that bone.
         */
        boolean applyHandPath(BioAndroidBedrockModel model, ModelBiped pose,
                              BioAndroidMotion motion, HandAnchor hand) {
            if (this != hand.bone && !containsBone(hand.bone)) {
                return false;
            }
            applyPose(model, pose, motion);
            if (this != hand.bone) {
                for (Bone child : children) {
                    if (child.applyHandPath(model, pose, motion, hand)) {
                        return true;
                    }
                }
            }
            return true;
        }

        /**
         * Like applyHandPath but matches by name, with the same rule: the matrix is changed only
         * on the path and the caller owns the push and pop.
         */
        boolean applyArmorPath(BioAndroidBedrockModel model, ModelBiped pose,
                               BioAndroidMotion motion, String target) {
            if (!contains(target)) {
                return false;
            }
            applyPose(model, pose, motion);
            if (target.equals(name)) {
                return true;
            }
            for (Bone child : children) {
                if (child.applyArmorPath(model, pose, motion, target)) {
                    return true;
                }
            }
            return true;
        }

        boolean containsBone(Bone target) {
            if (this == target) {
                return true;
            }
            for (Bone child : children) {
                if (child.containsBone(target)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Depth-first name search including this bone. It is used to pick which root or child to
         * descend into before any matrix is touched.
         */
        boolean contains(String target) {
            if (target.equals(name)) {
                return true;
            }
            for (Bone child : children) {
                if (child.contains(target)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the first bone in pre-order with the given name, or null.
         */
        Bone find(String target) {
            if (target.equals(name)) {
                return this;
            }
            for (Bone child : children) {
                Bone found = child.find(target);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        /**
         * The render flag turns true at the target and is passed down, so the whole subtree below
         * the target is drawn. Above the target, only the branch leading to it is visited. Unlike
         * applyPose, biped angles are applied at full weight, with no brow shift, attack or
         * secondary motion.
         */
        void renderSelected(BioAndroidBedrockModel model, ModelBiped pose, String target, boolean render) {
            GL11.glPushMatrix();
            try {
                rotateAroundBedrock(pivot, rotation[0], rotation[1], rotation[2]);
                boolean render2 = render || target.equals(name);
                ModelRenderer part = posePart(pose, name);
                if (part != null) {
                    if (!pose.field_78117_n || model.useBipedSneakAnchors) {
                        translateByModelPose(name, part);
                    }
                    rotateAroundModel(pivot, (float) Math.toDegrees(part.field_78795_f),
                            (float) Math.toDegrees(part.field_78796_g), (float) Math.toDegrees(part.field_78808_h));
                }
                if (render2) {
                    for (Cube cube : cubes) {
                        cube.render(model);
                    }
                }
                for (Bone child : children) {
                    if (render2 || child.contains(target)) {
                        child.renderSelected(model, pose, target, render2);
                    }
                }
            } finally {
                GL11.glPopMatrix();
            }
        }
    }

    static final class Animation {
        float length;
        final Map<String, BoneTrack> bones = new HashMap<>();

        /**
         * Uses the same two stream sources as load, but any failure returns null instead of
         * throwing: a missing file, bad JSON, a missing clip or a bad length.
         */
        static Animation tryLoad(ResourceLocation resource) {
            InputStream input = null;
            try {
                try {
                    input = Minecraft.func_71410_x().func_110442_L().func_110536_a(resource).func_110527_b();
                } catch (Throwable ignored) {
                    input = BioAndroidBedrockModel.class.getResourceAsStream(
                            "/assets/" + resource.func_110624_b() + "/" + resource.func_110623_a());
                }
                if (input == null) throw new FileNotFoundException(resource.toString());
                JsonObject root = new JsonParser().parse(new InputStreamReader(input, "UTF-8")).getAsJsonObject();
                return parse(root);
            } catch (Exception failed) {
                return null;
            } finally {
                if (input != null) try {
                    input.close();
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Only the clip named walk.animation is read; other clips are ignored. A missing
         * animation_length defaults to 1 second, while NaN, infinite or non-positive lengths are
         * rejected.
         */
        static Animation parse(JsonObject root) {
            JsonObject animations = root.getAsJsonObject("animations");
            if (animations == null || !animations.has("walk.animation")) {
                throw new IllegalArgumentException("Missing named clip walk.animation");
            }
            JsonObject source = animations.getAsJsonObject("walk.animation");
            Animation animation = new Animation();
            animation.length = number(source, "animation_length", 1.0F);
            if (!Float.isFinite(animation.length) || animation.length <= 0.0F) {
                throw new IllegalArgumentException("Invalid walk animation length");
            }
            JsonObject bones = source.getAsJsonObject("bones");
            if (bones != null) {
                for (Map.Entry<String, JsonElement> entry : bones.entrySet()) {
                    JsonObject channels = entry.getValue().getAsJsonObject();
                    BoneTrack track = new BoneTrack();
                    // A missing channel gives Track.EMPTY, so every BoneTrack has non-null tracks.
                    track.rotation = Track.read(channels.get("rotation"));
                    track.position = Track.read(channels.get("position"));
                    animation.bones.put(entry.getKey(), track);
                }
            }
            return animation;
        }
    }

    static final class BoneTrack {
        Track rotation = Track.EMPTY;
        Track position = Track.EMPTY;
    }

    private static final class Keyframe {
        final float time;
        final float[] vector;

        Keyframe(float time, float[] vector) {
            this.time = time;
            this.vector = vector;
        }
    }

    static final class Track {
        /**
         * Shared empty track; its list cannot be modified, and sample returns null for it.
         */
        static final Track EMPTY = new Track(Collections.<Keyframe>emptyList());
        final List<Keyframe> frames;

        Track(List<Keyframe> frames) {
            this.frames = frames;
        }

        /**
         * Accepts four forms. Null gives EMPTY. A bare array gives one keyframe at time 0. An
         * object with vector, post or pre gives one keyframe. Any other object is read as a map
         * from timestamp strings to keyframes, sorted by time. For example,
         * {"0.5":[10,0,0],"0.0":[0,0,0]} gives frames at 0.0 and 0.5.
         */
        static Track read(JsonElement element) {
            if (element == null || element.isJsonNull()) return EMPTY;
            if (element.isJsonArray()) {
                List<Keyframe> one = new ArrayList<>();
                one.add(new Keyframe(0F, arrayVector(element.getAsJsonArray())));
                return new Track(one);
            }
            if (!element.isJsonObject()) return EMPTY;
            JsonObject object = element.getAsJsonObject();
            if (object.has("vector") || object.has("post") || object.has("pre")) {
                float[] vector = keyframeVector(object);
                if (vector == null) return EMPTY;
                List<Keyframe> one = new ArrayList<>();
                one.add(new Keyframe(0F, vector));
                return new Track(one);
            }
            // Object keyed by timestamps; unparsable entries are skipped
            List<Keyframe> frames = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                try {
                    float[] vector = keyframeVector(entry.getValue());
                    // A key that does not parse as a float, or a value that cannot be read, only
                    // skips that entry.
                    if (vector != null) frames.add(new Keyframe(Float.parseFloat(entry.getKey()), vector));
                } catch (Throwable ignored) {
                }
            }
            Collections.sort(frames, new Comparator<Keyframe>() {
                @Override
                public int compare(Keyframe left, Keyframe right) {
                    return Float.compare(left.time, right.time);
                }
            });
            return frames.isEmpty() ? EMPTY : new Track(frames);
        }

        /**
         * Wraps time into [0, length) when length is positive. Time before the first frame returns
         * the first vector, time between frames is interpolated linearly, and time past the last
         * frame holds the last vector without blending back to the first. With frames 0:[0,0,0]
         * and 0.5:[10,0,0] and length 1, time 1.25 wraps to 0.25 and gives [5,0,0], while time
         * 0.75 gives [10,0,0].
         */
        float[] sample(float rawTime, float length) {
            if (frames.isEmpty()) return null;
            // Returns the keyframe's own array, so callers must not modify it.
            if (frames.size() == 1) return frames.get(0).vector;
            float time = length > 0.0F ? rawTime % length : rawTime;
            if (time < 0.0F) time += length;
            Keyframe previous = frames.get(0);
            if (time <= previous.time) return previous.vector;
            for (int i = 1; i < frames.size(); i++) {
                Keyframe next = frames.get(i);
                if (time <= next.time) {
                    float span = next.time - previous.time;
                    // Two frames with the same time have zero span; alpha 0 then returns the
                    // earlier frame's values.
                    float alpha = span <= 0.0F ? 0.0F : (time - previous.time) / span;
                    return lerp(previous.vector, next.vector, alpha);
                }
                previous = next;
            }
            return previous.vector;
        }

        /**
         * Prefers a vector array, then post, then pre, recursing so that post or pre may be either
         * a bare array or another object. When post is present, pre is never consulted.
         */
        private static float[] keyframeVector(JsonElement element) {
            if (element == null || element.isJsonNull()) return null;
            if (element.isJsonArray()) return arrayVector(element.getAsJsonArray());
            if (!element.isJsonObject()) return null;
            JsonObject object = element.getAsJsonObject();
            if (object.has("vector") && object.get("vector").isJsonArray()) {
                return arrayVector(object.getAsJsonArray("vector"));
            }
            JsonElement nested = object.has("post") ? object.get("post") : object.get("pre");
            return keyframeVector(nested);
        }

        private static float[] arrayVector(JsonArray array) {
            // Missing components default to 0, so [10] becomes [10,0,0].
            return new float[]{value(array, 0, 0F), value(array, 1, 0F), value(array, 2, 0F)};
        }

        private static float[] lerp(float[] a, float[] b, float alpha) {
            return new float[]{
                    a[0] + (b[0] - a[0]) * alpha,
                    a[1] + (b[1] - a[1]) * alpha,
                    a[2] + (b[2] - a[2]) * alpha
            };
        }
    }

    /**
     * Origin is the minimum corner and size the extent, both in Bedrock pixels. quads is baked
     * once at load; overlayQuads is set only on the cube chosen for the skin overlay.
     */
    private static final class Cube {
        float[] origin;
        float[] size;
        float[] pivot;
        float[] rotation;
        float inflate;
        List<BedrockMesh.Quad> quads;
        List<BedrockMesh.Quad> overlayQuads;

        static Cube read(JsonObject source, int textureWidth, int textureHeight) {
            Cube cube = new Cube();
            cube.origin = vector(source, "origin", 0F);
            cube.size = vector(source, "size", 0F);
            cube.pivot = vector(source, "pivot", 0F);
            cube.rotation = vector(source, "rotation", 0F);
            cube.inflate = number(source, "inflate", 0F);
            cube.quads = BedrockMesh.bake(source, textureWidth, textureHeight);
            return cube;
        }

        void render(BioAndroidBedrockModel model) {
            renderQuads(model, quads);
        }

        void renderOverlay(BioAndroidBedrockModel model) {
            if (overlayQuads != null) {
                renderQuads(model, overlayQuads);
            }
        }

        private void renderQuads(BioAndroidBedrockModel model, List<BedrockMesh.Quad> renderQuads) {
            if (renderQuads == null || renderQuads.isEmpty()) {
                return;
            }
            // Thinly inflated cubes are pulled forward in depth to avoid z-fighting
            boolean depthOffsetOverlay = usesDepthOffset(inflate);
            if (depthOffsetOverlay) {
                GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_POLYGON_BIT);
                GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL);
                // Uses -2, stronger than the -1 of the skin overlay pass, so these cubes also win
                // over skin overlays on the same surface.
                GL11.glPolygonOffset(-2.0F, -2.0F);
            }
            GL11.glPushMatrix();
            try {
                // The cube's own pivot rotation is applied inside its pushed matrix, so it does
                // not affect sibling cubes or child bones.
                rotateAroundBedrock(pivot, rotation[0], rotation[1], rotation[2]);
                Tessellator t = Tessellator.field_78398_a;
                t.func_78382_b();
                for (BedrockMesh.Quad quad : renderQuads) {
                    t.func_78375_b(quad.normal[0], quad.normal[1], quad.normal[2]);
                    // Each baked quad carries four corners in pixels; positions are scaled to
                    // model units, and UVs pass through unchanged.
                    for (int i = 0; i < 4; i++) {
                        float[] p = quad.vertices[i];
                        float[] uv = quad.uv[i];
                        t.func_78374_a(p[0] * PIXEL, p[1] * PIXEL,
                                p[2] * PIXEL, uv[0], uv[1]);
                    }
                }
                t.func_78381_a();
            } finally {
                // The matrix is popped before the attributes, the reverse of the order in which
                // they were pushed.
                GL11.glPopMatrix();
                if (depthOffsetOverlay) {
                    GL11.glPopAttrib();
                }
            }
        }
    }

    static boolean usesDepthOffset(float authoredInflate) {
        return authoredInflate > 0.0F && authoredInflate < DEPTH_OFFSET_OVERLAY_LIMIT;
    }

    /**
     * Returns 0.75 only for group2/group3 bones when the cellMaxLarva flag is set; every other
     * bone gets 0.
     */
    static float cellMaxBrowForwardOffset(String boneName, boolean cellMaxLarva) {
        return cellMaxLarva && ("group2".equals(boneName) || "group3".equals(boneName)) ? 0.75F : 0.0F;
    }

    /**
     * True when the bone is not base-posed, or when it is a tail bone (depth 0 or more) while
     * absorption is positive.
     */
    static boolean shouldApplySecondaryMotion(boolean basePosed, int tailDepth, float absorption) {
        return !basePosed || (tailDepth >= 0 && absorption > 0.0F);
    }

    private static boolean isBipedWalkBone(String name) {
        return "body".equals(name) || "head".equals(name)
                || "right_arm".equals(name) || "left_arm".equals(name)
                || "right_leg".equals(name) || "left_leg".equals(name);
    }

    /**
     * The phase advances 8 radians per time unit. For example, at time pi/16 the phase is pi/2:
     * right_leg gets 22 degrees, left_leg -22, right_arm -10.56, left_arm 10.56, body -0.8 and
     * head 0.35.
     */
    static float[] proceduralWalkRotation(String name, float animationTime) {
        return proceduralWalkRotationPhase(name, animationTime * 8.0F);
    }

    static float[] proceduralWalkRotationPhase(String name, float swingTime) {
        // Legs swing in opposite directions with an amplitude of 22 degrees, and arms
        // counter-swing at 48% of that. Body and head bob at twice the swing frequency; other
        // names get null.
        float swing = (float) Math.sin(swingTime) * 22.0F;
        if ("right_leg".equals(name)) return new float[]{swing, 0F, 0F};
        if ("left_leg".equals(name)) return new float[]{-swing, 0F, 0F};
        if ("right_arm".equals(name)) return new float[]{-swing * .48F, 0F, 0F};
        if ("left_arm".equals(name)) return new float[]{swing * .48F, 0F, 0F};
        if ("body".equals(name)) return new float[]{(float) Math.cos(swingTime * 2.0F) * .80F, 0F, 0F};
        if ("head".equals(name)) return new float[]{(float) Math.cos(swingTime * 2.0F) * -.35F, 0F, 0F};
        return null;
    }

    /**
     * Multiplies each component, passing null through.
     */
    private static float[] scale(float[] vector, float multiplier) {
        if (vector == null) return null;
        return new float[]{vector[0] * multiplier, vector[1] * multiplier, vector[2] * multiplier};
    }

    /**
     * Only the six biped part names map to a ModelBiped renderer; for any other bone, applyPose
     * and renderSelected skip the biped pose.
     */
    private static ModelRenderer posePart(ModelBiped pose, String name) {
        if ("head".equals(name)) return pose.field_78116_c;
        if ("body".equals(name)) return pose.field_78115_e;
        if ("right_arm".equals(name)) return pose.field_78112_f;
        if ("left_arm".equals(name)) return pose.field_78113_g;
        if ("right_leg".equals(name)) return pose.field_78123_h;
        if ("left_leg".equals(name)) return pose.field_78124_i;
        return null;
    }

    /**
     * The angles are restored in finally, so the shared armor part keeps its original angles even
     * if rendering throws.
     */
    private static void renderArmorGeometry(ModelRenderer part, String target) {
        // Render with zeroed angles; the bone path already supplies the rotation
        float angleX = part.field_78795_f;
        float angleY = part.field_78796_g;
        float angleZ = part.field_78808_h;
        try {
            part.field_78795_f = 0F;
            part.field_78796_g = 0F;
            part.field_78808_h = 0F;
            part.func_78785_a(PIXEL);
        } finally {
            part.field_78795_f = angleX;
            part.field_78796_g = angleY;
            part.field_78808_h = angleZ;
        }
    }

    /**
     * Maps the target's source box onto the bone's cube bounds, both in pixels: the translation
     * puts the source minimum at the bound minimum, and the scale matches the sizes. For example,
     * body bounds of min (-5,10,-3) and size (10,15,6) give scale (1.25,1.25,1.5) and targetY =
     * 24-10-15 = -1. That yields a translation of (0, -1/16, 0).
     */
    private static void fitArmorToBone(Bone bone, String target, boolean cellMaxLarva) {
        float[] sourceMin;
        float[] sourceSize;
        if ("head".equals(target)) {
            sourceMin = new float[]{-4, -8, -4};
            sourceSize = new float[]{8, 8, 8};
        } else if ("body".equals(target)) {
            sourceMin = new float[]{-4, 0, -2};
            sourceSize = new float[]{8, 12, 4};
        } else if ("right_arm".equals(target)) {
            sourceMin = new float[]{-8, 0, -2};
            sourceSize = new float[]{4, 12, 4};
        } else if ("left_arm".equals(target)) {
            sourceMin = new float[]{4, 0, -2};
            sourceSize = new float[]{4, 12, 4};
        } else if ("right_leg".equals(target)) {
            sourceMin = new float[]{-4, 12, -2};
            sourceSize = new float[]{4, 12, 4};
        } else if ("left_leg".equals(target)) {
            sourceMin = new float[]{0, 12, -2};
            sourceSize = new float[]{4, 12, 4};
        } else {
            // Unknown target names leave the armor unscaled.
            return;
        }

        float[] bounds = armorBounds(bone, target, cellMaxLarva);
        if (bounds == null) return;
        float scaleX = bounds[3] / sourceSize[0];
        float scaleY = bounds[4] / sourceSize[1];
        float scaleZ = bounds[5] / sourceSize[2];
        // A zero-size axis would collapse the armor, so the fit is skipped and the armor is drawn
        // at its plain bone position.
        if (scaleX <= 0.0F || scaleY <= 0.0F || scaleZ <= 0.0F) return;
        // Bounds min Y plus height is the top in Bedrock's upward Y; subtracting it from MODEL_TOP
        // gives the model Y of the top edge.
        float targetY = MODEL_TOP - bounds[1] - bounds[4];
        GL11.glTranslatef(
                (bounds[0] - sourceMin[0] * scaleX) * PIXEL,
                (targetY - sourceMin[1] * scaleY) * PIXEL,
                (bounds[2] - sourceMin[2] * scaleZ) * PIXEL);
        GL11.glScalef(scaleX, scaleY, scaleZ);
    }

    /**
     * Returns minimum X/Y/Z followed by the sizes. Only the first cube of the bone counts, plus,
     * for cellMaxLarva, the first cube of one named direct child. Null means no cube contributed.
     */
    private static float[] armorBounds(Bone bone, String target, boolean cellMaxLarva) {
        final float[] min = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        final float[] max = new float[]{-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        includeFirstArmorCube(bone, min, max);
        String connectedSegment = null;
        if (cellMaxLarva) {
            if ("body".equals(target)) connectedSegment = "group7";
            else if ("right_arm".equals(target)) connectedSegment = "group4";
            else if ("left_arm".equals(target)) connectedSegment = "group";
            else if ("right_leg".equals(target)) connectedSegment = "group5";
            else if ("left_leg".equals(target)) connectedSegment = "group6";
        }
        if (connectedSegment != null) {
            Bone child = directChild(bone, connectedSegment);
            if (child != null) {
                includeFirstArmorCube(child, min, max);
            }
        }
        // min X stays at MAX_VALUE only when neither bone had a cube.
        if (min[0] == Float.MAX_VALUE) return null;
        return new float[]{min[0], min[1], min[2], max[0] - min[0], max[1] - min[1], max[2] - min[2]};
    }

    /**
     * Uses the unrotated box of the first cube; later cubes and any cube rotation are ignored.
     */
    private static void includeFirstArmorCube(Bone bone, float[] min, float[] max) {
        if (bone.cubes.isEmpty()) return;
        Cube cube = bone.cubes.get(0);
        for (int axis = 0; axis < 3; axis++) {
            min[axis] = Math.min(min[axis], cube.origin[axis]);
            max[axis] = Math.max(max[axis], cube.origin[axis] + cube.size[axis]);
        }
    }

    private static Bone directChild(Bone parent, String name) {
        for (Bone child : parent.children) {
            if (name.equals(child.name)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Translates by how far the biped moved its rotation point from that part's rest value. For
     * example, a right arm whose point moved from (-5,2,0) to (-5,5,0) shifts 3 pixels, which is
     * 0.1875 units.
     */
    private static void translateByModelPose(String bone, ModelRenderer part) {
        float x = part.field_78800_c - neutralPointX(bone);
        float y = part.field_78797_d - neutralPointY(bone);
        float z = part.field_78798_e - neutralPointZ(bone);
        if (x != 0.0F || y != 0.0F || z != 0.0F) {
            GL11.glTranslatef(x * PIXEL, y * PIXEL, z * PIXEL);
        }
    }

    /**
     * Rest rotation points used as the zero for translateByModelPose: (±5,2,0) for arms and
     * (±1.9,12,0) for legs, with 0 for the head, body and other bones.
     */
    private static float neutralPointX(String bone) {
        if ("right_arm".equals(bone)) return -5.0F;
        if ("left_arm".equals(bone)) return 5.0F;
        if ("right_leg".equals(bone)) return -1.9F;
        if ("left_leg".equals(bone)) return 1.9F;
        return 0.0F;
    }

    private static float neutralPointY(String bone) {
        if ("right_arm".equals(bone) || "left_arm".equals(bone)) return 2.0F;
        if ("right_leg".equals(bone) || "left_leg".equals(bone)) return 12.0F;
        return 0.0F;
    }

    private static float neutralPointZ(String bone) {
        return 0.0F;
    }

    /**
     * Moves the origin to the pivot so that the following rotations turn around it;
     * translateFromPivot undoes this afterwards.
     */
    private static void translateToPivot(float[] pivot) {
        GL11.glTranslatef(pivot[0] * PIXEL, (MODEL_TOP - pivot[1]) * PIXEL, pivot[2] * PIXEL);
    }

    private static void translateFromPivot(float[] pivot) {
        GL11.glTranslatef(-pivot[0] * PIXEL, -(MODEL_TOP - pivot[1]) * PIXEL, -pivot[2] * PIXEL);
    }

    private static void rotateAroundBedrock(float[] pivot, float xDegrees, float yDegrees,
                                            float zDegrees) {
        if (xDegrees == 0.0F && yDegrees == 0.0F && zDegrees == 0.0F) {
            return;
        }
        // BedrockTransform returns the matrix with its translation in pixels. Indices 12 to 14
        // form OpenGL's column-major translation column and are rescaled to model units here.
        float[] matrix = BedrockTransform.rotation(pivot, xDegrees, yDegrees, zDegrees);
        // Scale the translation column from pixels to model units
        matrix[12] *= PIXEL;
        matrix[13] *= PIXEL;
        matrix[14] *= PIXEL;
        BedrockTransform.writeMatrix(ROTATION_BUFFER, matrix);
        GL11.glMultMatrix(ROTATION_BUFFER);
    }

    /**
     * The glRotatef calls are issued Z, then Y, then X; with OpenGL post-multiplication, vertices
     * are rotated about X first, then Y, then Z. All-zero angles skip even the pivot translations.
     */
    private static void rotateAroundModel(float[] pivot, float xDegrees, float yDegrees,
                                          float zDegrees) {
        if (xDegrees == 0.0F && yDegrees == 0.0F && zDegrees == 0.0F) {
            return;
        }
        translateToPivot(pivot);
        if (zDegrees != 0.0F) GL11.glRotatef(zDegrees, 0.0F, 0.0F, 1.0F);
        if (yDegrees != 0.0F) GL11.glRotatef(yDegrees, 0.0F, 1.0F, 0.0F);
        if (xDegrees != 0.0F) GL11.glRotatef(xDegrees, 1.0F, 0.0F, 0.0F);
        translateFromPivot(pivot);
    }

    /**
     * A missing key or non-array value gives three defaults; a short array is padded, so [2] with
     * default 0 gives [2,0,0].
     */
    private static float[] vector(JsonObject source, String key, float defaultValue) {
        if (!source.has(key) || !source.get(key).isJsonArray()) {
            return new float[]{defaultValue, defaultValue, defaultValue};
        }
        JsonArray array = source.getAsJsonArray(key);
        return new float[]{value(array, 0, defaultValue), value(array, 1, defaultValue),
                value(array, 2, defaultValue)};
    }

    private static float value(JsonArray array, int index, float defaultValue) {
        // A non-numeric element throws from getAsFloat; no conversion is attempted.
        return index < array.size() ? array.get(index).getAsFloat() : defaultValue;
    }

    private static float number(JsonObject source, String key, float defaultValue) {
        // Returns the default only when the key is absent; a present key is read with getAsFloat.
        return source.has(key) ? source.get(key).getAsFloat() : defaultValue;
    }

    private static String string(JsonObject source, String key, String defaultValue) {
        return source.has(key) ? source.get(key).getAsString() : defaultValue;
    }
}
