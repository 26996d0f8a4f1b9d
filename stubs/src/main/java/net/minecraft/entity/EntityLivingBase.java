// Stand-in for Minecraft 1.7.10: a living entity with health, attributes and a held item.
package net.minecraft.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.ai.attributes.IAttribute;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.ai.attributes.ModifiableAttributeInstance;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class EntityLivingBase extends Entity {
    public int field_70737_aN;
    public int field_70738_aO;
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
    private float absorption;

    public EntityLivingBase(World world) {
        super(world);
        func_110147_ax();
        health = func_110138_aP();
    }

    protected void func_110147_ax() { func_110148_a(SharedMonsterAttributes.field_111267_a); }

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
    public void func_70691_i(float amount) { if (health > 0.0F) func_70606_j(health + amount); }
    public float func_110139_bj() { return absorption; }
    public void func_110149_m(float value) { absorption = Math.max(0.0F, value); }
    public int func_70658_aO() { return 0; }
    public ItemStack func_70694_bm() { return null; }

    /**
     * partialTicks is ignored and the current yaw and pitch are used, unlike Minecraft, which
     * blends in the previous angles when it is not 1; yaw 0 and pitch 0 give 0,0,1.
     */
    public Vec3 func_70676_i(float partialTicks) {
        double yaw = Math.toRadians(-field_70177_z) - Math.PI, pitch = Math.toRadians(-field_70125_A);
        double cosPitch = -Math.cos(pitch);
        return Vec3.func_72443_a(Math.sin(yaw) * cosPitch, Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public void func_70645_a(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        field_70128_L = true;
    }

    @Override
    public void func_70071_h_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingUpdateEvent(this))) return;
        super.func_70071_h_();
        func_70636_d();
    }

    public void func_70636_d() {}
    public boolean func_70652_k(Entity target) { return false; }

    @Override
    public boolean func_70089_S() { return !field_70128_L && health > 0.0F; }

    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        if (func_85032_ar() || (field_70170_p != null && field_70170_p.field_72995_K)) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (health <= 0.0F) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        field_70737_aN = field_70738_aO = 10;
        // Armor and absorption do not reduce the damage here, unlike Minecraft, and no hurt
        // cooldown stops hits that follow quickly; with 20 health a hit of 5 leaves 15.
        func_70606_j(health - hurt.ammount);
        if (health <= 0.0F) func_70645_a(source);
        return true;
    }
}
