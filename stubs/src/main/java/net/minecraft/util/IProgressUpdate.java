// Stand-in for Minecraft 1.7.10: receives progress of a long task.
package net.minecraft.util;

/**
 * This stub declares no methods, unlike Minecraft's interface, which has progress-message methods.
 */
public interface IProgressUpdate {
}
