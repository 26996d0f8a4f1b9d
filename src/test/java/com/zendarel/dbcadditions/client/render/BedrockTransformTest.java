package com.zendarel.dbcadditions.client.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.FloatBuffer;

import org.junit.Test;

public class BedrockTransformTest {
    private static float[] apply(float[] m, float x, float y, float z) {
        return new float[]{
                m[0] * x + m[4] * y + m[8] * z + m[12],
                m[1] * x + m[5] * y + m[9] * z + m[13],
                m[2] * x + m[6] * y + m[10] * z + m[14]};
    }

    @Test
    public void rotatesAboutPivotXThenYThenZ() {
        // Pivot (1, 24, 0) in Bedrock pixels is (1, 0, 0) in the model's y-down space.
        assertArrayEquals(new float[]{1, 1, 0},
                apply(BedrockTransform.rotation(new float[]{1, 24, 0}, 0, 0, 90), 2, 0, 0), 1e-5F);
        float[] origin = {0, 24, 0};
        assertArrayEquals(new float[]{0, 0, 1}, apply(BedrockTransform.rotation(origin, 90, 0, 0), 0, 1, 0), 1e-5F);
        // X is applied before Y: (0, 1, 0) -> (0, 0, 1) -> (1, 0, 0).
        assertArrayEquals(new float[]{1, 0, 0}, apply(BedrockTransform.rotation(origin, 90, 90, 0), 0, 1, 0), 1e-5F);
        float[] identity = BedrockTransform.rotation(new float[]{3, 7, 5}, 0, 0, 0);
        assertArrayEquals(new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}, identity, 1e-6F);
    }

    @Test
    public void writesMatrixReadyForGl() {
        FloatBuffer buffer = FloatBuffer.allocate(16);
        buffer.put(9F);
        float[] matrix = BedrockTransform.rotation(new float[]{1, 24, 0}, 0, 0, 90);
        BedrockTransform.writeMatrix(buffer, matrix);
        assertEquals(0, buffer.position());
        assertEquals(16, buffer.limit());
        assertEquals(matrix[12], buffer.get(12), 0F);
    }
}
