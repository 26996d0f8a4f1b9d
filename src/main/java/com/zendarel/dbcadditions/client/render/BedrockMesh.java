/*
 * Turns one Bedrock geometry cube, given as a JSON object, into up to six Quad records ready to
 * draw. bake reads origin, size, inflate and uv from the cube. Per-face uv objects become rects
 * directly, while a box uv pair, or a call to bakePlayerSkinOverlay, goes through boxUv. Both
 * paths end in box, which builds the bounds, picks each face's corners from CORNERS and scales the
 * pixel rects into texture fractions. Missing origin, size or uv entries read as zeros.
 */
package com.zendarel.dbcadditions.client.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Bakes Bedrock .geo.json cubes into textured quads. Vertices are in the model's y-down pixel
 * space (x, 24 - y, z), UVs are divided by the texture size and normals point outward.
 */
public final class BedrockMesh {
    /**
     * Base of the y flip: a Bedrock y-up coordinate y becomes 24 - y.
     */
    private static final float MODEL_TOP = 24.0F;
    /** The 1.7.10 player skin layout that NPCDBC overlays are drawn in. */
    private static final int SKIN_WIDTH = 64;
    private static final int SKIN_HEIGHT = 32;

    /**
     * Per-face keys in face order. "east" is the -x side, the left-most strip of the box layout.
     */
    private static final String[] FACE_NAMES = {"west", "east", "up", "down", "north", "south"};
    /**
     * Corners per face as {x, y, z} picks: 0 is the low bound, 1 the high one (y low is the top).
     * Vertex 0 takes (u2, v1), 1 (u1, v1), 2 (u1, v2) and 3 (u2, v2).
     */
    private static final int[][][] CORNERS = {
            {{1, 0, 1}, {1, 0, 0}, {1, 1, 0}, {1, 1, 1}},
            {{0, 0, 0}, {0, 0, 1}, {0, 1, 1}, {0, 1, 0}},
            {{1, 0, 1}, {0, 0, 1}, {0, 0, 0}, {1, 0, 0}},
            {{1, 1, 0}, {0, 1, 0}, {0, 1, 1}, {1, 1, 1}},
            {{1, 0, 0}, {0, 0, 0}, {0, 1, 0}, {1, 1, 0}},
            {{0, 0, 1}, {1, 0, 1}, {1, 1, 1}, {0, 1, 1}}
    };
    /**
     * Indexed like FACE_NAMES. Entry 0, "west", has a +x normal, matching CORNERS row 0, which
     * takes the high x bound.
     */
    private static final float[][] NORMALS = {
            {1, 0, 0}, {-1, 0, 0}, {0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}
    };

    private BedrockMesh() {
    }

    /**
     * Keeps the arrays it is given. vertices and uv each hold four entries in matching order, so
     * vertex i is drawn with uv i.
     */
    public static final class Quad {
        public final float[] normal;
        public final float[][] vertices;
        public final float[][] uv;

        Quad(float[] normal, float[][] vertices, float[][] uv) {
            this.normal = normal;
            this.vertices = vertices;
            this.uv = uv;
        }
    }

    /**
     * Box UV ("uv": [u, v]) gives six quads; per-face UV ("uv": {"north": {"uv", "uv_size"}, …})
     * gives one quad per listed face. Mirror applies to box UV only.
     */
    public static List<Quad> bake(JsonObject cube, int textureWidth, int textureHeight) {
        float[] origin = vector(cube, "origin");
        float[] size = vector(cube, "size");
        // Grows the box by this amount on every side, including y, inside box.
        float inflate = cube.has("inflate") ? cube.get("inflate").getAsFloat() : 0.0F;
        JsonElement uv = cube.get("uv");
        if (uv != null && uv.isJsonObject()) {
            JsonObject faces = uv.getAsJsonObject();
            float[][] rects = new float[6][];
            for (int face = 0; face < 6; face++) {
                // Unlisted faces keep a null rect and box skips them, so a cube that lists two
                // faces yields two quads.
                if (!faces.has(FACE_NAMES[face])) continue;
                JsonObject source = faces.getAsJsonObject(FACE_NAMES[face]);
                float[] start = pair(source, "uv", 0.0F, 0.0F);
                // Without uv_size the face's own extent is used: depth or width across, height or depth down.
                float across = face < 2 ? size[2] : size[0];
                float down = face == 2 || face == 3 ? size[2] : size[1];
                float[] extent = pair(source, "uv_size", across, down);
                // The rect is {u1, v1, u2, v2}. A negative uv_size gives u2 < u1, which flips the
                // texture on that face.
                rects[face] = new float[]{start[0], start[1], start[0] + extent[0], start[1] + extent[1]};
            }
            return box(origin, size, inflate, rects, false, textureWidth, textureHeight);
        }
        // A missing uv, or one that is neither an array nor an object, lays out box UV from (0,
        // 0).
        float[] start = uv != null && uv.isJsonArray() ? pair(cube, "uv", 0.0F, 0.0F) : new float[2];
        boolean mirror = cube.has("mirror") && cube.get("mirror").getAsBoolean();
        return box(origin, size, inflate, boxUv(start[0], start[1], size), mirror, textureWidth, textureHeight);
    }

    /**
     * The cube's geometry with the box UV of a vanilla player part at (u, v) on a 64x32 skin,
     * so overlays made for the vanilla model stretch over the bone.
     */
    public static List<Quad> bakePlayerSkinOverlay(JsonObject cube, float u, float v, float[] partSize,
                                                   boolean mirrored) {
        float inflate = cube.has("inflate") ? cube.get("inflate").getAsFloat() : 0.0F;
        // Only the cube's geometry and inflate are used. Its own uv and mirror are ignored, and
        // the UV is laid out from partSize on the 64x32 skin.
        return box(vector(cube, "origin"), vector(cube, "size"), inflate, boxUv(u, v, partSize), mirrored,
                SKIN_WIDTH, SKIN_HEIGHT);
    }

    /**
     * The standard box layout for a w x h x d box at (u, v): the top row holds up and down, the
     * row below holds -x, front (-z), +x and back (+z). Each rect is {u1, v1, u2, v2} in pixels.
     */
    private static float[][] boxUv(float u, float v, float[] size) {
        // Example: at (0, 0) with size (8, 8, 8), west is {16, 8, 24, 16}, east {0, 8, 8, 16}, up
        // {8, 0, 16, 8}, down {16, 8, 24, 0} (v runs upward), north {8, 8, 16, 16} and south {24,
        // 8, 32, 16}.
        float w = size[0], h = size[1], d = size[2];
        return new float[][]{
                {u + d + w, v + d, u + d + w + d, v + d + h},
                {u, v + d, u + d, v + d + h},
                {u + d, v, u + d + w, v + d},
                {u + d + w, v + d, u + d + w + w, v},
                {u + d, v + d, u + d + w, v + d + h},
                {u + d + w + d, v + d, u + d + w + d + w, v + d + h}
        };
    }

    private static List<Quad> box(float[] origin, float[] size, float inflate, float[][] rects, boolean mirror,
                                  int textureWidth, int textureHeight) {
        // Low and high bounds per axis; y is flipped, so the Bedrock top becomes the low y.
        float[][] bounds = {
                {origin[0] - inflate, origin[0] + size[0] + inflate},
                {MODEL_TOP - (origin[1] + size[1] + inflate), MODEL_TOP - (origin[1] - inflate)},
                {origin[2] - inflate, origin[2] + size[2] + inflate}
        };
        if (mirror) {
            // Swapping the x bounds mirrors every face's texture; the winding is reversed below.
            bounds[0] = new float[]{bounds[0][1], bounds[0][0]};
        }
        List<Quad> quads = new ArrayList<Quad>(6);
        for (int face = 0; face < 6; face++) {
            float[] rect = rects[face];
            if (rect == null) continue;
            // Pixel rects become fractions of the texture; u 16 on a width of 64 gives 0.25.
            float[][] uvs = {
                    {rect[2] / textureWidth, rect[1] / textureHeight},
                    {rect[0] / textureWidth, rect[1] / textureHeight},
                    {rect[0] / textureWidth, rect[3] / textureHeight},
                    {rect[2] / textureWidth, rect[3] / textureHeight}
            };
            float[][] vertices = new float[4][];
            for (int i = 0; i < 4; i++) {
                int[] corner = CORNERS[face][i];
                vertices[i] = new float[]{bounds[0][corner[0]], bounds[1][corner[1]], bounds[2][corner[2]]};
            }
            // The clone keeps the negation below from changing the shared NORMALS table.
            float[] normal = NORMALS[face].clone();
            // The swapped x bounds put each x-facing quad on the opposite side, so its normal's x
            // is negated. Vertices and UVs are reversed together, so each vertex keeps its UV
            // while the winding flips back.
            if (mirror) {
                normal[0] = -normal[0];
                reverse(vertices);
                reverse(uvs);
            }
            quads.add(new Quad(normal, vertices, uvs));
        }
        return quads;
    }

    /**
     * Expects exactly four entries and swaps 0 with 3 and 1 with 2.
     */
    private static void reverse(float[][] values) {
        float[] swap = values[0];
        values[0] = values[3];
        values[3] = swap;
        swap = values[1];
        values[1] = values[2];
        values[2] = swap;
    }

    private static float[] vector(JsonObject source, String key) {
        float[] out = new float[3];
        if (source.has(key) && source.get(key).isJsonArray()) {
            JsonArray array = source.getAsJsonArray(key);
            // At most three entries are read. A shorter array leaves the rest at 0, and extra
            // entries are ignored.
            for (int i = 0; i < 3 && i < array.size(); i++) out[i] = array.get(i).getAsFloat();
        }
        return out;
    }

    private static float[] pair(JsonObject source, String key, float first, float second) {
        if (source.has(key) && source.get(key).isJsonArray()) {
            JsonArray array = source.getAsJsonArray(key);
            // Missing entries keep the caller's defaults, so "uv": [5] gives (5, second).
            if (array.size() > 0) first = array.get(0).getAsFloat();
            if (array.size() > 1) second = array.get(1).getAsFloat();
        }
        return new float[]{first, second};
    }
}
