// Stand-in for Minecraft 1.7.10: makes and holds a world's chunks.
package net.minecraft.world.chunk;

public interface IChunkProvider {
}
