/*
 * Registers this mod's bytecode transformers with the FML launcher. FML instantiates each class
 * named in getASMTransformerClass and passes loaded classes through it. Every other hook returns
 * null or does nothing.
 */
package com.zendarel.dbcadditions.core;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

import java.util.Map;

/**
 * Exclusions are matched as name prefixes, so classes under these packages, the transformers
 * themselves included, load without passing through any transformer.
 */
@IFMLLoadingPlugin.Name("DBCAdditionsCore")
@IFMLLoadingPlugin.MCVersion("1.7.10")
@IFMLLoadingPlugin.TransformerExclusions({"com.zendarel.dbcadditions.core", "com.zendarel.dbcadditions.asm."})
public class DBCACoremod implements IFMLLoadingPlugin {
    @Override
    public String[] getASMTransformerClass() {
        // Entries are loaded by fully qualified name, so renaming or moving a transformer class
        // needs the same change here.
        return new String[] {
                "com.zendarel.dbcadditions.asm.transformer.SpeedFormulaTransformer",
                "com.zendarel.dbcadditions.asm.transformer.SpeedCapTransformer",
                "com.zendarel.dbcadditions.asm.transformer.JRMCoreBigIntegerTransformer",
                "com.zendarel.dbcadditions.asm.transformer.DBCEHRenderSenseGuardTransformer",
                "com.zendarel.dbcadditions.core.DBCDataRaceGuardTransformer",
                "com.zendarel.dbcadditions.core.NpcdbcPacHanCStripTransformer",
                "com.zendarel.dbcadditions.core.JBRAHairTransformer",
                "com.zendarel.dbcadditions.core.ModelRendererHairTransformer",
                "com.zendarel.dbcadditions.core.StatSheetGuiTransformer",
                "com.zendarel.dbcadditions.asm.transformer.SagaTpFixLongTransformer",
                "com.zendarel.dbcadditions.asm.transformer.NpcSagaLongTransformer",
                "com.zendarel.dbcadditions.asm.transformer.TpLegacyMirrorGuardTransformer",
                "com.zendarel.dbcadditions.asm.transformer.SagaInitialAggroTransformer"
        };
    }

    // Returning null means the coremod supplies no mod container, setup class or access
    // transformer, and injectData ignores the launch data.
    @Override public String getModContainerClass() { return null; }
    @Override public String getSetupClass() { return null; }
    @Override public void injectData(Map<String, Object> data) {}
    @Override public String getAccessTransformerClass() { return null; }
}
