package com.zendarel.dbcadditions.mixin.late;

import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.server.JGPlayerMP;

import com.zendarel.dbcadditions.data.skills.DBCASkill;
import com.zendarel.dbcadditions.data.skills.DBCASkills;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to prevent custom skill codes from being set in the racial skill slot (jrmcSSltX).
 */
@Mixin(value = JRMCoreH.class, remap = false)
public class CustomSkillMixin {

    /**
     * Runs before the first setString call in autoLearnFormMastery and cancels the method
     * if the racial slot already holds a custom skill code.
     */
    @Inject(
        method = "autoLearnFormMastery",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/nbt/NBTTagCompound;func_74778_a(Ljava/lang/String;Ljava/lang/String;)V",
            ordinal = 0,
            remap = true
        ),
        cancellable = true,
        remap = false
    )
    private static void preventCustomSkillCodeInRacialSlot(EntityPlayer player, int pval, CallbackInfo ci) {
        // Any failure here leaves the method uncancelled, so form mastery proceeds as normal.
        try {
            // Get current racial skill value to check
            JGPlayerMP jgPlayer = new JGPlayerMP(player);
            jgPlayer.connectBaseNBT();

            NBTTagCompound nbt = jgPlayer.getNBT();
            // A missing key reads as an empty string, which the length check below skips.
            String currentSSltX = nbt.func_74779_i("jrmcSSltX");

            // The first two characters are the skill code and the rest is its level. If the slot
            // already holds a custom code, the whole method is cancelled before its first
            // setString runs.
            if (currentSSltX != null && currentSSltX.length() >= 2) {
                String skillCode = currentSSltX.substring(0, 2);
                if (isCustomSkillCode(skillCode)) {
                    // Cancel the method if current value is custom
                    ci.cancel();
                }
            }
        } catch (Throwable t) {
            // Don't crash on error
        }
    }

    /**
     * Replaces a custom skill code in the value passed to the first setString call
     * of autoLearnFormMastery with a base code.
     */
    @ModifyArg(
        method = "autoLearnFormMastery",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/nbt/NBTTagCompound;func_74778_a(Ljava/lang/String;Ljava/lang/String;)V",
            ordinal = 0,
            remap = true
        ),
        index = 1,
        remap = false
    )
    private static String preventCustomSkillCodeInRacialSlotArg(String original) {
        // This captures the second argument (the skill string) being set
        if (original != null && original.length() >= 2) {
            String skillCode = original.substring(0, 2);
            if (isCustomSkillCode(skillCode)) {
                // Extract the level/power value (anything after the 2-char code)
                String levelValue = original.length() > 2 ? original.substring(2) : "0";
                // Set to TR, keeping the same level
                return "TR" + levelValue;
            }
        }
        // Values that are null, shorter than two characters or not custom pass through unchanged.
        return original;
    }

    /**
     * Helper method to check if a code is a custom skill code.
     */
    private static boolean isCustomSkillCode(String code) {
        // Only exact two-character codes can match a skill.
        if (code == null || code.length() != 2) {
            return false;
        }

        // Built-in base codes that are always allowed
        if (code.equals("TR") || code.equals("Sai")) {
            return false;
        }

        // Check if it matches any custom skill
        for (DBCASkill skill : DBCASkills.getAllSkills()) {
            // A skill whose code cannot be read is skipped, so one broken entry does not stop the
            // search.
            try {
                if (code.equals(skill.getCode())) {
                    return true;
                }
            } catch (Throwable t) {
                // Skip this skill if there's an error
            }
        }

        return false;
    }
}
