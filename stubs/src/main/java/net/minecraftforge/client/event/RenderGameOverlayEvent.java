// Stand-in for Forge: the in-game overlay is being drawn.
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Event;

public class RenderGameOverlayEvent extends Event {
    public enum ElementType { ALL }

    public final float partialTicks;
    public final ElementType type;

    public RenderGameOverlayEvent(float partialTicks, ElementType type) {
        this.partialTicks = partialTicks;
        this.type = type;
    }

    /**
     * Not marked cancelable here, unlike Forge's Pre event, which can stop that element from being
     * drawn.
     */
    public static class Pre extends RenderGameOverlayEvent {
        public Pre(float partialTicks, ElementType type) { super(partialTicks, type); }
    }

    public static class Post extends RenderGameOverlayEvent {
        public Post(float partialTicks, ElementType type) { super(partialTicks, type); }
    }
}
