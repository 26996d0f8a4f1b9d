// Stand-in for Minecraft 1.7.10: a living entity with health, attributes and a held item.
package net.minecraft.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.ai.attributes.IAttribute;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.ai.attributes.ModifiableAttributeInstance;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

public abstract class EntityLivingBase extends Entity {
    public float field_70761_aq;
    public float field_70760_ar;
    public float field_70759_as;
    public float field_70758_at;
    public float field_70754_ba;
    public float field_70721_aZ;
    public float field_70722_aY;
    public float field_70732_aI;
    public float field_70733_aJ;
    private final Map<String, IAttributeInstance> attributes = new HashMap<String, IAttributeInstance>();
    private float health;

    public EntityLivingBase(World world) {
        super(world);
        func_110148_a(SharedMonsterAttributes.field_111267_a);
        health = func_110138_aP();
    }

    public IAttributeInstance func_110148_a(IAttribute attribute) {
        IAttributeInstance a = attributes.get(attribute.func_111108_a());
        if (a == null) {
            a = new ModifiableAttributeInstance(attribute);
            attributes.put(attribute.func_111108_a(), a);
        }
        return a;
    }

    public float func_110143_aJ() { return health; }
    public float func_110138_aP() { return (float) func_110148_a(SharedMonsterAttributes.field_111267_a).func_111126_e(); }
    public void func_70606_j(float value) { health = Math.max(0.0F, Math.min(value, func_110138_aP())); }
    public ItemStack func_70694_bm() { return null; }

    @Override
    public boolean func_70089_S() { return !field_70128_L && health > 0.0F; }

    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        func_70606_j(health - amount);
        return true;
    }
}
