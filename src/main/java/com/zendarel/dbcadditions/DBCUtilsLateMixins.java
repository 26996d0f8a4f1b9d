/*
 * Tells the late-mixin loader which config file to use and which mixin classes to apply, leaving
 * that choice to MixinListBuilder.
 */
package com.zendarel.dbcadditions;

import com.gtnewhorizon.gtnhmixins.ILateMixinLoader;
import com.gtnewhorizon.gtnhmixins.LateMixin;
import com.zendarel.dbcadditions.mixin.MixinListBuilder;

import java.util.List;
import java.util.Set;

import org.spongepowered.asm.mixin.MixinEnvironment;

@LateMixin
public class DBCUtilsLateMixins implements ILateMixinLoader {

    @Override
    public String getMixinConfig() {
        return "mixins.dbcadditions.late.json";
    }

    @Override
    public List<String> getMixins(Set<String> loadedMods) {
        // The client flag and the set of loaded mods are the only inputs passed to the builder.
        final boolean isClient = MixinEnvironment.getCurrentEnvironment()
            .getSide() == MixinEnvironment.Side.CLIENT;

        return MixinListBuilder.build(isClient, loadedMods);
    }
}
