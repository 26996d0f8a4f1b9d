/*
 * Animates the six front tail segments of the Cellmax model for the "FR" hair, injected just
 * before the first render call inside renderHairs so the new rotations are in place when that call
 * draws. Only the X and Y rotation fields of the shadowed parts are written, and the time input
 * comes from the method's third argument or, when that is zero, the client player's tick count.
 */
package com.zendarel.dbcadditions.mixin.late.ninjinentities;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.util.MathHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Sets the tail segment rotations of {@code hedaox.ninjinentities.models.ModelCellmax} for the
 * "FR" hair before the first model part is rendered in {@code renderHairs}.
 */
@Mixin(targets = "hedaox.ninjinentities.models.ModelCellmax", remap = false)
public class MixinModelCellmax {

    /**
     * Shadowed from the target model; the values the target left in these parts' rotation fields
     * are overwritten on every matching call.
     */
    @Shadow private ModelRenderer ftailS1, ftailS2, ftailS3, ftailS4, ftailS5, ftailS6;

    /**
     * Animates the six tail segments from the given time, falling back to the client player's
     * tick count when the time is zero.
     */
    @Inject(method = "renderHairs",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/client/model/ModelRenderer;func_78785_a(F)V",
                     remap = false,
                     ordinal = 0),
            require = 0 /* optional: skipped if the target is missing */)
    private void fixTailAnimationOrder(float par1, String hair, float par3, CallbackInfoReturnable<String> cir) {
        // Any other hair value leaves the model untouched.
        if (!"FR".equals(hair)) return;
        float sinceFightStart = par3;
        // The null check keeps this from failing when no client player exists, in which case the
        // time stays zero.
        if (sinceFightStart == 0.0F && Minecraft.func_71410_x().field_71439_g != null) {
            sinceFightStart = Minecraft.func_71410_x().field_71439_g.field_70173_aa;
        }

        // The small offsets t1, t2 and t3 each have amplitude 0.1; t3 uses a factor of 0.14, seven
        // times the 0.02 of t1 and t2, so it changes seven times faster for the same time.
        float t1 = MathHelper.func_76126_a(sinceFightStart * 0.02F) * 0.1F;
        float t2 = MathHelper.func_76134_b(sinceFightStart * 0.02F) * 0.1F;
        float t3 = MathHelper.func_76134_b(sinceFightStart * 0.14F) * 0.1F;

        // The constant terms cancel here: 0.2 + x * 0.2 - 0.2 is x * 0.2, so segment 1's Y
        // rotation is the 0.09-rate wave scaled by 0.2 plus t1; the later Y rotations follow the
        // same pattern with their own scales and offsets.
        ftailS1.field_78796_g = 0.2F + MathHelper.func_76134_b(sinceFightStart * 0.09F) * 0.2F - 0.2F + t1;
        ftailS1.field_78795_f = -0.3F;

        ftailS2.field_78796_g = 0.2F + MathHelper.func_76134_b(sinceFightStart * 0.09F) * 0.2F - 0.2F + t2 + t3;
        ftailS2.field_78795_f = 0.4F;

        ftailS3.field_78796_g = 0.1F + MathHelper.func_76134_b(sinceFightStart * 0.09F) * 0.1F - 0.1F + t1 + t3;
        // Unlike the Y rotations, the X rotations of segments 3 to 6 keep their constants: segment
        // 3 centres on 0.9, 4 on 0.1, 5 on -0.5 and 6 on -0.8, while segments 1 and 2 keep fixed X
        // angles.
        ftailS3.field_78795_f = 0.6F + MathHelper.func_76126_a(sinceFightStart * 0.09F) * 0.4F + 0.3F;

        ftailS4.field_78796_g = 0.1F + MathHelper.func_76134_b(sinceFightStart * 0.09F) * 0.4F - 0.1F + t2;
        ftailS4.field_78795_f = 0.3F + MathHelper.func_76126_a(sinceFightStart * 0.09F) * 0.1F - 0.2F;

        ftailS5.field_78796_g = 0.2F + MathHelper.func_76134_b(sinceFightStart * 0.09F) * 0.4F - 0.2F + t1 + t3;
        ftailS5.field_78795_f = -0.2F + MathHelper.func_76126_a(sinceFightStart * 0.09F) * 0.1F - 0.3F;

        ftailS6.field_78796_g = 0.2F + MathHelper.func_76134_b(sinceFightStart * 0.09F) * 0.4F - 0.2F + t2 + t3;
        ftailS6.field_78795_f = -0.4F + MathHelper.func_76126_a(sinceFightStart * 0.09F) * 0.4F - 0.4F;
    }
}
