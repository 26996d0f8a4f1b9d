/*
 * Builds and caches one 64×64 OpenGL texture per player name and slot, painting hair strokes onto
 * the UV area covered by a ModelRenderer's boxes. getTextureId reuses a cached Entry only while
 * both the customization revision and a hash of the model's UV geometry match. Otherwise it frees
 * the old GL texture, rasterizes the strokes into a fresh DynamicTexture through paint, uploads it
 * and stores it. The reflected fields and the cache are static shared state, and every public
 * method is synchronized on the class. Because invalidatePlayer and clear delete GL textures, they
 * belong on the thread that owns the GL context.
 */
package com.zendarel.dbcadditions.hair;

import cpw.mods.fml.relauncher.ReflectionHelper;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.model.PositionTextureVertex;
import net.minecraft.client.model.TexturedQuad;
import net.minecraft.client.renderer.texture.DynamicTexture;

import org.lwjgl.opengl.GL11;

public final class DBCAHairPaintTextureCache {
    /**
     * Width and height of each texture; pixel centres are compared directly against the vertex UV
     * values.
     */
    private static final int SIZE = 64;
    /**
     * Player name to slot to Entry; each Entry owns a live GL texture that must be deleted when it
     * is replaced or dropped.
     */
    private static final Map<String, Map<Integer, Entry>> CACHE = new HashMap<String, Map<Integer, Entry>>();
    /**
     * The quad-list field is looked up per runtime box class, so subclasses of a box type each get
     * their own entry.
     */
    private static final Map<Class<?>, Field> boxQuadFields = new HashMap<Class<?>, Field>();
    /**
     * Null until initFields runs; initFields treats a non-null value as "already resolved".
     */
    private static Field quadVertices;
    private static Field vertexU;
    private static Field vertexV;
    private DBCAHairPaintTextureCache() {
    }

    /**
     * Returns a GL texture id, or -1 when an argument is unusable, the slot has no strokes or
     * painting fails.
     */
    public static synchronized int getTextureId(String playerName, int slot, Object renderer, DBCAHairCustomization customization) {
        if (playerName == null || renderer == null || !(renderer instanceof ModelRenderer) || customization == null) {
            return -1;
        }
        final List<DBCAHairCustomization.PaintStroke> strokes = customization.getStrokesForSlot(slot);
        if (strokes.isEmpty()) {
            return -1;
        }
        final ModelRenderer model = (ModelRenderer) renderer;
        // Recomputed on every call by walking every vertex, so a UV change rebuilds the texture
        // even if the revision is unchanged.
        final int fingerprint = geometryFingerprint(model);
        Map<Integer, Entry> playerEntries = CACHE.get(playerName);
        if (playerEntries == null) {
            playerEntries = new HashMap<Integer, Entry>();
            CACHE.put(playerName, playerEntries);
        }
        final Entry current = playerEntries.get(slot);
        if (current != null && current.revision == customization.getRevision() && current.geometryFingerprint == fingerprint) {
            return current.texture.func_110552_b();
        }
        // The stale texture is freed before the new one is built; delete accepts null when nothing
        // was cached.
        delete(current);
        final DynamicTexture dynamicTexture = new DynamicTexture(SIZE, SIZE);
        final int[] pixels = dynamicTexture.func_110565_c();
        Arrays.fill(pixels, 0x00000000);
        // On failure the new texture's GL name is released and the slot entry removed, so the
        // already-deleted old entry is not left in the map.
        if (!paint(model, strokes, pixels)) {
            GL11.glDeleteTextures(dynamicTexture.func_110552_b());
            playerEntries.remove(slot);
            return -1;
        }
        // Pushes the filled pixel array to the GL texture before its id is handed out.
        dynamicTexture.func_110564_a();
        playerEntries.put(slot, new Entry(customization.getRevision(), fingerprint, dynamicTexture));
        return dynamicTexture.func_110552_b();
    }

    /**
     * Frees every slot texture of the player; the next getTextureId call rebuilds from scratch.
     */
    public static synchronized void invalidatePlayer(String playerName) {
        final Map<Integer, Entry> entries = CACHE.remove(playerName);
        if (entries != null) {
            for (Entry entry : entries.values()) {
                delete(entry);
            }
        }
    }

    public static synchronized void clear() {
        for (Map<Integer, Entry> entries : CACHE.values()) {
            for (Entry entry : entries.values()) {
                delete(entry);
            }
        }
        CACHE.clear();
    }

    /**
     * The first pass collects each quad's UV polygon and the overall UV bounding box; the second
     * samples each pixel centre against them. Any reflection or access error makes it return
     * false.
     */
    private static boolean paint(ModelRenderer model, List<DBCAHairCustomization.PaintStroke> strokes, int[] pixels) {
        try {
            initFields();
            if (!(model.field_78804_l instanceof List)) {
                return false;
            }
            final ArrayList<float[]> quads = new ArrayList<float[]>();
            float minU = Float.POSITIVE_INFINITY;
            float minV = Float.POSITIVE_INFINITY;
            float maxU = Float.NEGATIVE_INFINITY;
            float maxV = Float.NEGATIVE_INFINITY;
            for (Object box : model.field_78804_l) {
                Field quadField = boxQuadField(box);
                Object quadArray = quadField.get(box);
                int quadCount = Array.getLength(quadArray);
                for (int i = 0; i < quadCount; i++) {
                    Object quad = Array.get(quadArray, i);
                    Object vertices = quadVertices.get(quad);
                    int vertexCount = Array.getLength(vertices);
                    // Fewer than three vertices enclose no area.
                    if (vertexCount < 3) {
                        continue;
                    }
                    float[] uvs = new float[vertexCount * 2];
                    for (int vertexIndex = 0; vertexIndex < vertexCount; vertexIndex++) {
                        Object vertex = Array.get(vertices, vertexIndex);
                        float u = vertexU.getFloat(vertex);
                        float v = vertexV.getFloat(vertex);
                        uvs[vertexIndex * 2] = u;
                        uvs[vertexIndex * 2 + 1] = v;
                        minU = Math.min(minU, u);
                        maxU = Math.max(maxU, u);
                        minV = Math.min(minV, v);
                        maxV = Math.max(maxV, v);
                    }
                    quads.add(uvs);
                }
            }
            // Zero-width or zero-height bounds would divide by zero in the normalization below.
            if (quads.isEmpty() || !finite(minU) || !finite(minV) || maxU <= minU || maxV <= minV) {
                return false;
            }
            for (int y = 0; y < SIZE; y++) {
                // Pixel centre in UV space, e.g. y=0 gives 0.5/64 = 0.0078125 and y=63 gives
                // 0.9921875.
                final float texV = (y + 0.5f) / (float) SIZE;
                if (texV < minV || texV > maxV) {
                    continue;
                }
                for (int x = 0; x < SIZE; x++) {
                    final float texU = (x + 0.5f) / (float) SIZE;
                    if (texU < minU || texU > maxU || !insideAnyQuad(texU, texV, quads)) {
                        continue;
                    }
                    // Strokes are placed relative to the painted region rather than the whole
                    // texture, e.g. minU=0.25, maxU=0.75, texU=0.5 gives 0.5.
                    final float modelU = clamp01((texU - minU) / (maxU - minU));
                    final float modelV = clamp01((texV - minV) / (maxV - minV));
                    final int color = colorAt(modelU, modelV, strokes);
                    if (color >= 0) {
                        // A result of -1 means no stroke hit the pixel. The 0xD0 top byte gives
                        // alpha 208/255; since it is ORed in, stroke colors are expected to occupy
                        // only the low 24 bits.
                        pixels[y * SIZE + x] = 0xD0000000 | color;
                    }
                }
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Strokes are tested in list order and the last matching one wins. Kind 1 fills the band v ≥
     * 0.72. Kind 2 draws five stripes: u=0.21 gives 1.05%1 = 0.05 < 0.22 and is painted, while
     * u=0.3 gives 0.5 and is not. Every other kind is a disc of stroke.radius around (stroke.x,
     * stroke.y).
     */
    private static int colorAt(float u, float v, List<DBCAHairCustomization.PaintStroke> strokes) {
        int color = -1;
        for (DBCAHairCustomization.PaintStroke stroke : strokes) {
            if (stroke.kind == 1) {
                if (v >= 0.72f) {
                    color = stroke.color;
                }
            } else if (stroke.kind == 2) {
                final float band = (u * 5.0f) % 1.0f;
                if (band < 0.22f) {
                    color = stroke.color;
                }
            } else {
                final float dx = u - stroke.x;
                final float dy = v - stroke.y;
                if (dx * dx + dy * dy <= stroke.radius * stroke.radius) {
                    color = stroke.color;
                }
            }
        }
        return color;
    }

    // Even-odd ray casting test of the point against each UV polygon.
    private static boolean insideAnyQuad(float x, float y, List<float[]> quads) {
        for (float[] quad : quads) {
            boolean inside = false;
            final int count = quad.length / 2;
            // j trails i, so each edge is visited once, including the closing edge from the last
            // vertex back to the first.
            for (int i = 0, j = count - 1; i < count; j = i++) {
                final float xi = quad[i * 2];
                final float yi = quad[i * 2 + 1];
                final float xj = quad[j * 2];
                final float yj = quad[j * 2 + 1];
                // Counts edges that straddle the horizontal line through the point and cross it to
                // the right of the point.
                final boolean crosses = ((yi > y) != (yj > y))
                        && x < (xj - xi) * (y - yi) / ((yj - yi) == 0.0f ? 1.0e-6f : (yj - yi)) + xi;
                if (crosses) {
                    inside = !inside;
                }
            }
            // The quads act as a union: lying inside any one of them is enough.
            if (inside) return true;
        }
        return false;
    }

    /**
     * A 31-multiplier hash over the box count, each quad count and the raw bits of every vertex
     * UV; positions do not affect it. If reflection fails, it falls back to the box list's own
     * hashCode, or 0 when the list is null.
     */
    private static int geometryFingerprint(ModelRenderer model) {
        try {
            initFields();
            int result = 31 + model.field_78804_l.size();
            for (Object box : model.field_78804_l) {
                Field quadField = boxQuadField(box);
                Object quadArray = quadField.get(box);
                int quadCount = Array.getLength(quadArray);
                result = 31 * result + quadCount;
                for (int i = 0; i < quadCount; i++) {
                    Object quad = Array.get(quadArray, i);
                    Object vertices = quadVertices.get(quad);
                    int vertexCount = Array.getLength(vertices);
                    for (int ii = 0; ii < vertexCount; ii++) {
                        Object vertex = Array.get(vertices, ii);
                        result = 31 * result + Float.floatToIntBits(vertexU.getFloat(vertex));
                        result = 31 * result + Float.floatToIntBits(vertexV.getFloat(vertex));
                    }
                }
            }
            return result;
        } catch (Throwable ignored) {
            return model.field_78804_l == null ? 0 : model.field_78804_l.hashCode();
        }
    }

    /**
     * The three lookups run once; each one tries the readable name first and the alternate name
     * second.
     */
    private static void initFields() throws ReflectiveOperationException {
        if (quadVertices != null) return;
        quadVertices = mappedField(TexturedQuad.class, "vertexPositions", "field_78239_a");
        vertexU = mappedField(PositionTextureVertex.class, "texturePositionX", "field_78240_b");
        vertexV = mappedField(PositionTextureVertex.class, "texturePositionY", "field_78241_c");
    }

    /**
     * Resolved once per box class and then served from boxQuadFields.
     */
    private static Field boxQuadField(Object box) throws ReflectiveOperationException {
        final Class<?> type = box.getClass();
        Field field = boxQuadFields.get(type);
        if (field != null) return field;
        field = mappedField(type, "quadList", "field_78254_i");
        boxQuadFields.put(type, field);
        return field;
    }

    /**
     * Tries ReflectionHelper first. If that fails, it walks the class and its superclasses, trying
     * each name in order and making the match accessible. If nothing matches, it throws
     * NoSuchFieldException listing the names tried.
     */
    private static Field mappedField(Class<?> type, String... names) throws NoSuchFieldException {
        try {
            return ReflectionHelper.findField(type, names);
        } catch (Throwable ignored) {
        }
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (String name : names) {
                try {
                    Field field = current.getDeclaredField(name);
                    field.setAccessible(true);
                    return field;
                } catch (NoSuchFieldException ignoredInner) {
                }
            }
        }
        throw new NoSuchFieldException(type.getName() + ": " + java.util.Arrays.toString(names));
    }

    /**
     * Rejects the infinities left by the bound initializers when no vertex updated them.
     */
    private static boolean finite(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    private static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    /**
     * GL errors are swallowed so a failed delete does not stop cleanup of the remaining entries.
     */
    private static void delete(Entry entry) {
        if (entry == null || entry.texture == null) return;
        try {
            GL11.glDeleteTextures(entry.texture.func_110552_b());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Immutable; a cached texture stays valid only while both keys still match the values
     * getTextureId computes.
     */
    private static final class Entry {
        final long revision;
        final int geometryFingerprint;
        final DynamicTexture texture;
        Entry(long revision, int geometryFingerprint, DynamicTexture texture) {
            this.revision = revision;
            this.geometryFingerprint = geometryFingerprint;
            this.texture = texture;
        }
    }
}
