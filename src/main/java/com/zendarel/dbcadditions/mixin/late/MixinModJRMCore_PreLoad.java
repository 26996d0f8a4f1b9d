/*
 * Wraps JRMCore's PreLoad: RaceManager.init runs before JRMCore's own pre-initialization body, and
 * RaceManager.postConfigInit runs after it, so the second call sees whatever that body has set up.
 */
package com.zendarel.dbcadditions.mixin.late;

import RalveNor.JRMCore.mod_JRMCore;
import RalveNor.JRMCore.race.RaceManager;

import cpw.mods.fml.common.event.FMLPreInitializationEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = mod_JRMCore.class, remap = false)
public class MixinModJRMCore_PreLoad {

    @Inject(method = "PreLoad", at = @At("HEAD"))
    private void registerCustomRaces(FMLPreInitializationEvent event, CallbackInfo ci) {
        RaceManager.init();
    }

    /**
     * TAIL places the call before the method's final return, after all of JRMCore's setup in
     * PreLoad.
     */
    @Inject(method = "PreLoad", at = @At("TAIL"))
    private void fixupCustomRaces(FMLPreInitializationEvent event, CallbackInfo ci) {
        RaceManager.postConfigInit();
    }
}
