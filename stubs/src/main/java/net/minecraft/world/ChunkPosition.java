// Stand-in for Minecraft 1.7.10: a block position (a structure's location).
package net.minecraft.world;

/**
 * Holds no coordinates here; Minecraft's class has x, y and z.
 */
public class ChunkPosition {
}
