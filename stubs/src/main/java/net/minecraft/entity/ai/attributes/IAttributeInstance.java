// Stand-in for Minecraft 1.7.10: an entity's value of one attribute.
package net.minecraft.entity.ai.attributes;

public interface IAttributeInstance {
    IAttribute func_111123_a();

    double func_111125_b();

    void func_111128_a(double value);

    double func_111126_e();

    AttributeModifier func_111127_a(java.util.UUID id);

    void func_111121_a(AttributeModifier modifier);

    void func_111124_b(AttributeModifier modifier);
}
