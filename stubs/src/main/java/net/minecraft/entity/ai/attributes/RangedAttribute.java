// Stand-in for Minecraft 1.7.10: an attribute with a range.
package net.minecraft.entity.ai.attributes;

public class RangedAttribute implements IAttribute {
    private final String name;
    private final double defaultValue;
    public final double field_111118_b;
    private String description;
    private boolean shouldWatch;

    /**
     * Minimum dropped unchecked; Minecraft throws for inverted bounds or out-of-range defaults.
     */
    public RangedAttribute(String name, double defaultValue, double minimum, double maximum) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.field_111118_b = maximum;
    }

    public String func_111108_a() { return name; }
    public double func_111110_b() { return defaultValue; }
    public RangedAttribute func_111117_a(String value) { description = value; return this; }
    public RangedAttribute func_111112_a(boolean value) { shouldWatch = value; return this; }
}
