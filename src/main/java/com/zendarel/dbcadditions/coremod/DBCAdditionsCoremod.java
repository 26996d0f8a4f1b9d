package com.zendarel.dbcadditions.coremod;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Coremod entry point for DBC Additions.
 *
 * <p>Responsibilities:
 * <ul>
 *   <li>Register ASM class transformers (e.g.
 *       {@link com.zendarel.dbcadditions.asm.transformer.SafeRoundTransformer}).</li>
 *   <li>Init Mixin + MixinExtras and, without GTNH Mixins, the DBCA mixin config.</li>
 *   <li>Install a named JVM shutdown hook.</li>
 * </ul>
 */
@IFMLLoadingPlugin.Name("DBCAdditionsCoremod")
@IFMLLoadingPlugin.MCVersion("1.7.10")
@IFMLLoadingPlugin.SortingIndex(1001)
@IFMLLoadingPlugin.TransformerExclusions({
		"com.zendarel.dbcadditions.coremod.",
		"com.zendarel.dbcadditions.asm.",
		"com.zendarel.dbcadditions.core.",
		"com.zendarel.dbcadditions.mixin.",
		"org.spongepowered.asm.mixin."
})
public class DBCAdditionsCoremod implements IFMLLoadingPlugin {
	// Static initializer order matters: Mixin is bootstrapped before MixinExtras and before the
	// config is added, and each step catches Throwable so one failure never stops class loading.
	private static final Logger LOG = LogManager.getLogger("DBCAdditions");

	/**
	 * Runs once when the plugin class is loaded.
	 */
	static {
		try {
			MixinBootstrap.init();
		} catch (Throwable t) {
			// Mixin may already be initialized
		}
		// MixinExtras is found by reflection, so this class loads without it on the classpath; any
		// failure leaves it uninitialized.
		try {
			Class<?> mixinExtrasBootstrap = Class.forName("com.llamalad7.mixinextras.MixinExtrasBootstrap");
			mixinExtrasBootstrap.getMethod("init").invoke(null);
		} catch (Throwable t) {
			// MixinExtras not available
		}

		// The mixin config is added only when the GTNHMixins loader interface cannot be loaded.
		boolean hasGtnhMixins = false;
		try {
			Class.forName("com.gtnewhorizon.gtnhmixins.ILateMixinLoader");
			hasGtnhMixins = true;
		} catch (Throwable ignored) {
			// GTNHMixins is not present
		}

		if (!hasGtnhMixins) {
			try {
				// Without GTNHMixins the config is registered directly
				Mixins.addConfiguration("mixins.dbcadditions.auto.json");
			} catch (Throwable t) {
				// Mixins not available
			}
		}

		try {
			Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
				@Override
				public void run() {
				}
			}, "DBCA-ASM-Summary"));
		} catch (Throwable t) {
		}
	}

	@Override
	public String[] getASMTransformerClass() {
		// DBCACoremod's transformers, then this one's; class names are loaded by FML, not referenced.
		return com.google.common.collect.ObjectArrays.concat(new com.zendarel.dbcadditions.core.DBCACoremod().getASMTransformerClass(), "com.zendarel.dbcadditions.asm.transformer.SafeRoundTransformer");
	}

	@Override
	public String getModContainerClass() {
		// Null here, as in the other getters, means no mod container, setup class or access
		// transformer is supplied.
		return null;
	}

	@Override
	public String getSetupClass() {
		return null;
	}

	@Override
	public void injectData(Map<String, Object> data) {
	}

	@Override
	public String getAccessTransformerClass() {
		return null;
	}
}
