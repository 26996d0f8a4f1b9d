/*
 * Gives the Mixin config its mixin list at load time and picks client or server mixins from the
 * side of the current Mixin environment. Every other hook does nothing, and shouldApplyMixin
 * accepts every target, so the list alone decides what gets applied.
 */
package com.zendarel.dbcadditions.mixin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Supplies mixins.dbcadditions.auto.json, the config used without GTNH Mixins, with the same list
 * the late loader gets; a null mod set makes the builder ask FML's Loader.
 */
public class DBCAMixinConfigPlugin implements IMixinConfigPlugin {
    @Override
    public List<String> getMixins() {
        // Passing true adds the client-only mixins when running on the client. The null mod set
        // leaves mod detection to the builder.
        return MixinListBuilder.build(MixinEnvironment.getCurrentEnvironment().getSide() == MixinEnvironment.Side.CLIENT, null);
    }

    @Override public void onLoad(String mixinPackage) {}
    @Override public String getRefMapperConfig() { return null; }
    @Override public boolean shouldApplyMixin(String targetClassName, String mixinClassName) { return true; }
    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
    @Override public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
    @Override public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
