package com.zendarel.dbcadditions.client.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.Test;

public class BedrockMeshTest {
    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    @Test
    public void bakesBoxUvCubeIntoSixOutwardQuads() {
        List<BedrockMesh.Quad> quads = BedrockMesh.bake(json("{origin:[0,0,0],size:[2,3,4],uv:[0,0]}"), 64, 32);
        assertEquals(6, quads.size());
        // Front (-z): region (d, d)..(d + w, d + h) = (4, 4)..(6, 7); vertex 0 is the top right corner.
        BedrockMesh.Quad front = quads.get(4);
        assertArrayEquals(new float[]{0, 0, -1}, front.normal, 0F);
        assertArrayEquals(new float[]{2, 21, 0}, front.vertices[0], 0F);
        assertArrayEquals(new float[]{6 / 64F, 4 / 32F}, front.uv[0], 1e-6F);
        assertArrayEquals(new float[]{4 / 64F, 7 / 32F}, front.uv[2], 1e-6F);
        // Top: y-up 3 becomes y-down 21, region (d, 0)..(d + w, d).
        BedrockMesh.Quad top = quads.get(2);
        assertArrayEquals(new float[]{0, -1, 0}, top.normal, 0F);
        for (float[] vertex : top.vertices) assertEquals(21F, vertex[1], 0F);
        assertArrayEquals(new float[]{4 / 64F, 0F}, top.uv[1], 1e-6F);
        // -x side takes the left-most strip (0, d)..(d, d + h).
        assertArrayEquals(new float[]{-1, 0, 0}, quads.get(1).normal, 0F);
        assertArrayEquals(new float[]{0F, 4 / 32F}, quads.get(1).uv[1], 1e-6F);
    }

    @Test
    public void appliesInflateMirrorAndPerFaceUv() {
        List<BedrockMesh.Quad> inflated = BedrockMesh.bake(json("{origin:[0,0,0],size:[2,3,4],inflate:0.5,uv:[0,0]}"), 64, 32);
        assertArrayEquals(new float[]{-0.5F, 24.5F, -0.5F}, inflated.get(4).vertices[2], 0F);
        // Mirrored: the +x region lands on the -x side, so that quad's normal points to -x.
        List<BedrockMesh.Quad> mirrored = BedrockMesh.bake(json("{origin:[0,0,0],size:[2,3,4],uv:[0,0],mirror:true}"), 64, 32);
        assertArrayEquals(new float[]{-1, 0, 0}, mirrored.get(0).normal, 0F);
        assertEquals(0F, mirrored.get(0).vertices[0][0], 0F);
        List<BedrockMesh.Quad> perFace = BedrockMesh.bake(
                json("{origin:[0,0,0],size:[2,3,4],uv:{north:{uv:[8,8],uv_size:[2,3]}}}"), 64, 32);
        assertEquals(1, perFace.size());
        assertArrayEquals(new float[]{0, 0, -1}, perFace.get(0).normal, 0F);
        assertArrayEquals(new float[]{8 / 64F, 8 / 32F}, perFace.get(0).uv[1], 1e-6F);
        assertArrayEquals(new float[]{10 / 64F, 11 / 32F}, perFace.get(0).uv[3], 1e-6F);
        // The skin overlay uses the vanilla part layout on a 64x32 skin.
        List<BedrockMesh.Quad> overlay = BedrockMesh.bakePlayerSkinOverlay(
                json("{origin:[-4,24,-4],size:[8,8,8],uv:[32,0]}"), 0F, 0F, new float[]{8, 8, 8}, false);
        assertArrayEquals(new float[]{16 / 64F, 8 / 32F}, overlay.get(4).uv[0], 1e-6F);
    }
}
