/*
 * Builds the matrices that turn Bedrock bones and cubes about their pivots, in the same y-down
 * pixel space that BedrockMesh bakes vertices into. rotation keeps no state and returns a new
 * 16-entry array on each call. writeMatrix then loads such an array into the caller's FloatBuffer
 * for OpenGL.
 */
package com.zendarel.dbcadditions.client.render;

import java.nio.FloatBuffer;

/**
 * Bone and cube rotation matrices for the imported Bedrock models.
 */
public final class BedrockTransform {
    /**
     * Bedrock pivots are y-up pixels; the model draws in y-down pixels measured from this height.
     */
    private static final float MODEL_TOP = 24.0F;

    private BedrockTransform() {
    }

    /**
     * Returns a column-major 4x4 matrix that turns about the pivot, X first, then Y, then Z (the
     * Bedrock order, the same as glRotatef Z, Y, X). The translation column is in pixels.
     * Example: Z 90 about pivot (1, 24, 0) maps the point (2, 0, 0) to (1, 1, 0).
     */
    public static float[] rotation(float[] pivot, float xDegrees, float yDegrees, float zDegrees) {
        double x = Math.toRadians(xDegrees);
        double y = Math.toRadians(yDegrees);
        double z = Math.toRadians(zDegrees);
        float cx = (float) Math.cos(x), sx = (float) Math.sin(x);
        float cy = (float) Math.cos(y), sy = (float) Math.sin(y);
        float cz = (float) Math.cos(z), sz = (float) Math.sin(z);
        // R = Rz * Ry * Rx, row by row
        float r00 = cz * cy, r01 = cz * sy * sx - sz * cx, r02 = cz * sy * cx + sz * sx;
        float r10 = sz * cy, r11 = sz * sy * sx + cz * cx, r12 = sz * sy * cx - cz * sx;
        float r20 = -sy, r21 = cy * sx, r22 = cy * cx;
        float px = pivot[0];
        // The pivot's y takes the same 24 - y flip as the vertices so both refer to one point; a
        // pivot y of 24 becomes 0.
        float py = MODEL_TOP - pivot[1];
        float pz = pivot[2];
        // T(p) * R * T(-p): the translation is p - R * p
        return new float[]{
                r00, r10, r20, 0.0F,
                r01, r11, r21, 0.0F,
                r02, r12, r22, 0.0F,
                px - (r00 * px + r01 * py + r02 * pz),
                py - (r10 * px + r11 * py + r12 * pz),
                pz - (r20 * px + r21 * py + r22 * pz),
                1.0F
        };
    }

    /**
     * Fills the buffer with the 16 values and flips it, ready for glMultMatrix.
     */
    public static void writeMatrix(FloatBuffer buffer, float[] matrix) {
        // The buffer needs room for 16 floats, and the matrix needs at least 16 entries; flip
        // leaves the position at 0 and the limit at 16.
        buffer.clear();
        buffer.put(matrix, 0, 16);
        buffer.flip();
    }
}
