// Stand-in for Minecraft 1.7.10: an attribute value with its modifiers.
package net.minecraft.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ModifiableAttributeInstance implements IAttributeInstance {
    private final IAttribute attribute;
    private double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<UUID, AttributeModifier>();

    public ModifiableAttributeInstance(IAttribute attribute) {
        this.attribute = attribute;
        this.base = attribute.func_111110_b();
    }

    public IAttribute func_111123_a() { return attribute; }
    public double func_111125_b() { return base; }
    public void func_111128_a(double value) { base = value; }
    public AttributeModifier func_111127_a(UUID id) { return modifiers.get(id); }
    /**
     * A modifier with an id already present replaces the old one here; Minecraft throws
     * IllegalArgumentException instead.
     */
    public void func_111121_a(AttributeModifier modifier) { modifiers.put(modifier.func_111167_a(), modifier); }
    public void func_111124_b(AttributeModifier modifier) { modifiers.remove(modifier.func_111167_a()); }

    public double func_111126_e() {
        double v = base;
        for (AttributeModifier m : modifiers.values()) if (m.func_111169_c() == 0) v += m.func_111164_d();
        double r = v;
        for (AttributeModifier m : modifiers.values()) if (m.func_111169_c() == 1) r += v * m.func_111164_d();
        for (AttributeModifier m : modifiers.values()) if (m.func_111169_c() == 2) r *= 1.0D + m.func_111164_d();
        // The result is not clamped to the attribute's range, unlike Minecraft.
        return r;
    }
}
