package com.zendarel.dbcadditions.attributes;

import RalveNor.JRMCore.JRMCoreConfig;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.stats.DBCADerivedStats;

import cpw.mods.fml.common.Loader;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraftforge.common.config.Configuration;

/**
 * Owns the attribute ceiling. Local limits are loaded from configuration; a
 * synchronized snapshot may replace them until it is cleared.
 */
public final class DBCAAttributeConfig {

    public static final String CATEGORY = "Attribute.Limits";

    /**
     * Increases by one per local load, starting at 1; defaults() uses 0.
     */
    private static final AtomicLong REVISION = new AtomicLong();
    /**
     * localLimits holds the configuration ceiling; limits is what readers see and may be a
     * synchronized snapshot instead.
     */
    private static volatile AttributeLimits localLimits = AttributeLimits.defaults();
    private static volatile AttributeLimits limits = localLimits;

    private DBCAAttributeConfig() {
    }

    /**
     * Rebuilds the local ceiling and invalidates derived stat caches.
     */
    public static synchronized AttributeLimits load(Configuration configuration) {
        if (configuration == null) throw new IllegalArgumentException("configuration");

        // Drop the attribute-limit category from the given configuration.
        if (configuration.getCategory(CATEGORY) != null) {
            configuration.removeCategory(configuration.getCategory(CATEGORY));
        }

        // A single ceiling is applied to all six attributes.
        BigInteger maximum = readAuthoritativeMaximum();

        BigInteger[] parsed = new BigInteger[DBCAAttribute.COUNT];
        Arrays.fill(parsed, maximum);
        localLimits = new AttributeLimits(parsed, REVISION.incrementAndGet());
        // A local reload also drops any installed synchronized snapshot.
        limits = localLimits;
        try {
            // Failures while invalidating caches are swallowed so the new limits are still
            // returned.
            DBCADerivedStats.invalidateAll();
        } catch (Throwable ignored) {
        }
        return limits;
    }

    /**
     * Returns the configured DBCA cap (at least 100) when available, otherwise
     * falls back to the JRMCore settings.
     */
    private static BigInteger readAuthoritativeMaximum() {
        try {
            BigInteger configured = DBCAConfig.getAttributeCapBig();
            if (configured != null && configured.signum() > 0) {
                // Positive values below 100 are raised to 100, e.g. 50 gives 100.
                return configured.max(BigInteger.valueOf(100L));
            }
        } catch (Throwable ignored) {
        }
        return readJrmcAttributeMaximum();
    }

    /**
     * Reads JRMCore's "Attribute Maximum" from its config file (at least 100), then
     * falls back to JRMCoreConfig.tmx and finally to the default maximum.
     */
    private static BigInteger readJrmcAttributeMaximum() {
        try {
            File configDirectory = Loader.instance().getConfigDir();
            File jrmcFile = new File(configDirectory, "jinryuujrmcore.cfg");
            if (jrmcFile.exists()) {
                Configuration jrmcConfig = new Configuration(jrmcFile);
                jrmcConfig.load();
                String configured = jrmcConfig.get(
                        Configuration.CATEGORY_GENERAL,
                        "Attribute Maximum",
                        AttributeLimits.DEFAULT_MAXIMUM.toString()).getString();
                // Non-numeric, fractional or non-positive text falls back to the default maximum.
                BigInteger parsed = parsePositiveInteger(configured, AttributeLimits.DEFAULT_MAXIMUM);
                if (parsed != null && parsed.signum() > 0) {
                    return parsed.max(BigInteger.valueOf(100L));
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            int runtime = JRMCoreConfig.tmx;
            // Unlike the file value, this runtime value is not raised to 100.
            if (runtime > 0) return BigInteger.valueOf(runtime);
        } catch (Throwable ignored) {
        }
        return AttributeLimits.DEFAULT_MAXIMUM;
    }

    public static AttributeLimits getLimits() {
        return limits;
    }

    /** Replaces the active limits with a synchronized snapshot. */
    public static synchronized void installSynchronizedLimits(BigInteger[] values, long remoteRevision) {
        // Kept out of localLimits so clearSynchronizedLimits can restore the local ceiling; the
        // revision is taken as given, and a wrong length or non-positive entry throws.
        limits = new AttributeLimits(values, remoteRevision);
        try {
            DBCADerivedStats.invalidateAll();
        } catch (Throwable ignored) {
        }
    }

    /** Restores the locally loaded limits. */
    public static synchronized void clearSynchronizedLimits() {
        limits = localLimits;
        try {
            DBCADerivedStats.invalidateAll();
        } catch (Throwable ignored) {
        }
    }

    private static BigInteger parsePositiveInteger(String raw, BigInteger fallback) {
        if (raw == null) return fallback;
        try {
            // Accepts forms such as "1e3"; a fractional part makes the exact conversion throw,
            // giving the fallback.
            BigInteger parsed = new BigDecimal(raw.trim()).toBigIntegerExact();
            return parsed.signum() > 0 ? parsed : fallback;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }
}
