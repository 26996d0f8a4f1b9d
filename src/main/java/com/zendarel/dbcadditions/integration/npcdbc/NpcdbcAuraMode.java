/*
 * Tracks which of three aura styles is active, stored as a string in NPCDBC's client config under
 * Rendering / Aura Style. It keeps NPCDBC's RevampAura boolean in step: true for Revamped or
 * Legacy, false for DBC. The mode is read from the config on the first getMode call and cached,
 * while setIndex overwrites the cache and the config and then saves. For GUI auras,
 * isLegacy(EntityAura) lets a preview index win first, then a per-aura render mode, and only then
 * the global mode. Every method is synchronized on the class because they all share these static
 * fields.
 */
package com.zendarel.dbcadditions.integration.npcdbc;

import kamkeel.npcdbc.config.ConfigDBCClient;
import kamkeel.npcdbc.entity.EntityAura;

import net.minecraftforge.common.config.Property;

public final class NpcdbcAuraMode {
    public static final String DBC = "DBC";
    public static final String REVAMPED = "Revamped";
    public static final String LEGACY = "Legacy";

    private static final String CATEGORY = "Rendering";
    private static final String PROPERTY = "Aura Style";
    private static final String DESCRIPTION = "Select DBC, Revamped, or Legacy aura rendering.";

    /**
     * Created on the first config read and reused by setIndex, so both write the same property.
     */
    private static Property modeProperty;
    private static String mode;
    /**
     * -1 means no preview; otherwise 0 is DBC, 1 Revamped and 2 Legacy, matching getIndex.
     */
    private static int previewIndex = -1;

    private NpcdbcAuraMode() {
    }

    public static synchronized String getMode() {
        if (mode != null) {
            return mode;
        }
        // With no config loaded nothing is cached, so a later call tries the read again; until
        // then RevampAura picks Revamped or DBC, never Legacy.
        if (ConfigDBCClient.config == null) {
            return ConfigDBCClient.RevampAura ? REVAMPED : DBC;
        }

        String fallback = ConfigDBCClient.RevampAura ? REVAMPED : DBC;
        modeProperty = ConfigDBCClient.config.get(CATEGORY, PROPERTY, fallback, DESCRIPTION);
        mode = normalize(modeProperty.getString(), fallback);
        // Pushes the loaded mode into RevampAura without saving; for example, a stored Legacy sets
        // it to true.
        applyNpcdbcFlag(mode, false);
        return mode;
    }

    public static synchronized int getIndex() {
        String current = getMode();
        if (LEGACY.equals(current)) {
            return 2;
        }
        return REVAMPED.equals(current) ? 1 : 0;
    }

    public static synchronized boolean isLegacy() {
        return LEGACY.equals(getMode());
    }

    public static synchronized boolean isLegacy(EntityAura aura) {
        if (aura != null && aura.isGUIAura && previewIndex >= 0) {
            return previewIndex == 2;
        }
        if (aura != null && aura.aura != null && aura.aura.display instanceof INpcdbcAuraRenderMode) {
            int auraMode = ((INpcdbcAuraRenderMode) aura.aura.display).dbca$getRenderMode();
            if (auraMode >= 0) {
                return auraMode == 2;
            }
        }
        return isLegacy();
    }

    public static synchronized int getPreviewIndex() {
        return previewIndex;
    }

    public static synchronized void setPreviewIndex(int index) {
        // Out-of-range values such as 3 or -5 turn the preview off.
        previewIndex = index >= 0 && index <= 2 ? index : -1;
    }

    public static synchronized void clearPreview() {
        previewIndex = -1;
    }

    public static synchronized void setIndex(int index) {
        // Any index other than 1 or 2, including negatives, selects DBC.
        String selected = index == 2 ? LEGACY : index == 1 ? REVAMPED : DBC;
        mode = selected;
        if (ConfigDBCClient.config != null) {
            if (modeProperty == null) {
                modeProperty = ConfigDBCClient.config.get(CATEGORY, PROPERTY,
                        ConfigDBCClient.RevampAura ? REVAMPED : DBC, DESCRIPTION);
            }
            modeProperty.set(selected);
        }
        applyNpcdbcFlag(selected, true);
    }

    /**
     * Matches ignoring case and surrounding spaces, so " revamped " gives REVAMPED, while unknown
     * text or null returns the fallback.
     */
    private static String normalize(String value, String fallback) {
        if (value != null) {
            if (DBC.equalsIgnoreCase(value.trim())) {
                return DBC;
            }
            if (REVAMPED.equalsIgnoreCase(value.trim())) {
                return REVAMPED;
            }
            if (LEGACY.equalsIgnoreCase(value.trim())) {
                return LEGACY;
            }
        }
        return fallback;
    }

    private static void applyNpcdbcFlag(String selected, boolean save) {
        ConfigDBCClient.RevampAura = !DBC.equals(selected);
        if (ConfigDBCClient.RevampAuraProperty != null) {
            ConfigDBCClient.RevampAuraProperty.set(ConfigDBCClient.RevampAura);
        }
        if (save && ConfigDBCClient.config != null) {
            ConfigDBCClient.config.save();
        }
    }
}
