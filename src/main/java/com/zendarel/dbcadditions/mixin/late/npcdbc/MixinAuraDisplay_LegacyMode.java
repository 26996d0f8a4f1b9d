/*
 * Adds a per-display render mode to NPCDBC's aura display and carries it through NBT. The setter
 * keeps the field within -1 to 2, the readFromNBT tail loads it from the "rendering" compound, and
 * the writeToNBT tail stores it there or removes the key when unset.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc;

import com.zendarel.dbcadditions.integration.npcdbc.INpcdbcAuraRenderMode;

import kamkeel.npcdbc.data.aura.AuraDisplay;

import net.minecraft.nbt.NBTTagCompound;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AuraDisplay.class, remap = false)
public abstract class MixinAuraDisplay_LegacyMode implements INpcdbcAuraRenderMode {

    /**
     * -1 means unset; it is the default and what any out-of-range value collapses to.
     */
    @Unique
    private int dbca$renderMode = -1;

    @Override
    public int dbca$getRenderMode() {
        return dbca$renderMode;
    }

    @Override
    public void dbca$setRenderMode(int mode) {
        // Example: 3 or -5 both become -1, while 0, 1 and 2 are kept.
        dbca$renderMode = mode >= 0 && mode <= 2 ? mode : -1;
    }

    @Inject(method = "readFromNBT", at = @At("TAIL"), require = 1)
    private void dbca$readRenderMode(NBTTagCompound compound, CallbackInfo ci) {
        // A missing key reads as -1, so compounds without it load as unset.
        NBTTagCompound rendering = compound.func_74775_l("rendering");
        int mode = rendering.func_74764_b("dbcadditionsAuraMode")
                ? rendering.func_74762_e("dbcadditionsAuraMode")
                : -1;
        dbca$setRenderMode(mode);
    }

    @Inject(method = "writeToNBT", at = @At("TAIL"), require = 1)
    private void dbca$writeRenderMode(NBTTagCompound compound, CallbackInfoReturnable<NBTTagCompound> cir) {
        NBTTagCompound rendering = compound.func_74775_l("rendering");
        if (dbca$renderMode >= 0) {
            rendering.func_74768_a("dbcadditionsAuraMode", dbca$renderMode);
        } else {
            rendering.func_82580_o("dbcadditionsAuraMode");
        }
        // Writing the compound back keeps the mode in the output even if the fetched compound was
        // not already attached.
        compound.func_74782_a("rendering", rendering);
    }

}
