// Stand-in for Minecraft 1.7.10: an entity renderer (draws nothing).
package net.minecraft.client.renderer.entity;

import net.minecraft.entity.Entity;

public abstract class Render {
}
