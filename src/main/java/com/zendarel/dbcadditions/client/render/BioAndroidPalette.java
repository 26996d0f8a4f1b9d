/*
 * Works out up to four body colors for a player and builds recolored copies of Bio-Android palette
 * atlas textures. resolve starts with -1 in every channel, meaning "keep the atlas color". It then
 * layers on colors from the player's DNS string, live character-editor selections, an npcdbc form
 * override and an active editor preview. texture maps each atlas pixel to a channel through
 * channel and recolor, uploads the result as a dynamic texture and caches it. The cache holds at
 * most 64 variants and drops the least recently used one first. A resource reload deletes every
 * cached texture and source image.
 */
package com.zendarel.dbcadditions.client.render;

import RalveNor.JRMCore.JRMCoreGuiScreen;
import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.client.BioAndroidPreviewContext;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcCompat;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.IReloadableResourceManager;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.client.resources.IResourceManagerReloadListener;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;

public final class BioAndroidPalette implements IResourceManagerReloadListener {
    /**
     * The single instance owns both caches and is the object registered as the reload listener.
     */
    private static final BioAndroidPalette INSTANCE = new BioAndroidPalette();
    /**
     * Per-channel values that resolve treats as "unset" and turns into -1.
     */
    private static final int[] DEFAULTS = {12306241, 6065725, 2371620, 13125463};

    /**
     * Access order is set to true, so iteration starts at the least recently used entry, which is
     * what the eviction loop in variant removes.
     */
    private final LinkedHashMap<String, ResourceLocation> variants = new LinkedHashMap<>(16, 0.75f, true);
    private final Map<ResourceLocation, BufferedImage> sources = new HashMap<>();
    /**
     * Set on first use so the reload listener is registered only once.
     */
    private boolean registered;

    public static int[] resolve(EntityPlayer player) {
        int[] colors = {-1, -1, -1, -1};
        if (player == null) return colors;
        // The second ';'-separated field of the player's data entry is used as the DNS string.
        // When that field is missing, the DNS is read from the player's stored jrmcDNS value.
        String[] playerData = JRMCoreH.data(player.func_70005_c_(), 1, "").split(";");
        String dns = playerData.length > 1 ? playerData[1] : JRMCoreH.getString(player, "jrmcDNS");
        // Short DNS strings, and strings that fail to parse, leave all four channels at -1.
        if (dns != null && dns.length() > 20) {
            try {
                colors = new int[]{
                        JRMCoreH.dnsBodyCM(dns), JRMCoreH.dnsBodyC1(dns),
                        JRMCoreH.dnsBodyC2(dns), JRMCoreH.dnsBodyC3(dns)
                };
            } catch (IndexOutOfBoundsException | NumberFormatException ignored) {
            }
        }
        Minecraft mc = Minecraft.func_71410_x();
        // Only the local player, while a JRMCore GUI with RaceSlcted 6 and guiID 0, 19 or 1 is
        // open, takes the editor's current selections instead.
        if (player == mc.field_71439_g && mc.field_71462_r instanceof JRMCoreGuiScreen
                && JRMCoreGuiScreen.RaceSlcted == 6) {
            int id = ((JRMCoreGuiScreen) mc.field_71462_r).guiID;
            if (id == 0 || id == 19 || id == 1) {
                colors = new int[]{
                        JRMCoreGuiScreen.BodyColMainSlcted, JRMCoreGuiScreen.BodyColSub1Slcted,
                        JRMCoreGuiScreen.BodyColSub2Slcted, JRMCoreGuiScreen.BodyColSub3Slcted
                };
            }
        }
        // A channel left at the engine default color keeps the authored atlas colors.
        for (int i = 0; i < 4; i++) {
            if (colors[i] == DEFAULTS[i]) colors[i] = -1;
        }
        // Only non-negative override entries replace channels, so the form can change some colors
        // and keep the rest.
        if (NpcdbcCompat.isLoaded()) {
            BioAndroidNpcdbcOverride custom = BioAndroidNpcdbcOverride.resolve(player);
            if (custom != null) overlay(colors, custom.colors);
        }
        // An active character-editor preview overrides the colors resolved above.
        if (BioAndroidPreviewContext.active) {
            overlay(colors, new int[]{
                    BioAndroidPreviewContext.bodyCM, BioAndroidPreviewContext.bodyC1,
                    BioAndroidPreviewContext.bodyC2, BioAndroidPreviewContext.bodyC3
            });
        }
        return colors;
    }

    /**
     * Both arrays must have at least four entries. A negative override entry leaves the base value
     * in place.
     */
    private static void overlay(int[] base, int[] override) {
        for (int i = 0; i < 4; i++) if (override[i] >= 0) base[i] = override[i];
    }

    static ResourceLocation texture(ResourceLocation original, int form, int[] colors) {
        // When no channel is set, the atlas is returned untouched and no texture is built.
        if (colors == null || (colors[0] < 0 && colors[1] < 0 && colors[2] < 0 && colors[3] < 0)) return original;
        return INSTANCE.variant(original, form, colors);
    }

    private ResourceLocation variant(ResourceLocation original, int form, int[] colors) {
        Minecraft mc = Minecraft.func_71410_x();
        if (!registered && mc.func_110442_L() instanceof IReloadableResourceManager) {
            registered = true;
            ((IReloadableResourceManager) mc.func_110442_L()).func_110542_a(this);
        }
        // The key joins the atlas location with the four colors, for example the location string
        // followed by "[16711680, -1, -1, -1]".
        String key = original.toString() + Arrays.toString(colors);
        ResourceLocation existing = variants.get(key);
        if (existing != null) return existing;
        try {
            BufferedImage image = sources.get(original);
            if (image == null) {
                // A read failure is rethrown as an IllegalStateException below, instead of falling
                // back to the original texture.
                try (InputStream in = mc.func_110442_L().func_110536_a(original).func_110527_b()) {
                    image = ImageIO.read(in);
                }
                sources.put(original, image);
            }
            DynamicTexture texture = new DynamicTexture(image.getWidth(), image.getHeight());
            int[] out = texture.func_110565_c();
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    // Pixels are written in row-major order, matching the layout of the dynamic
                    // texture's int array.
                    out[y * image.getWidth() + x] = recolor(image.getRGB(x, y), form, colors);
                }
            }
            texture.func_110564_a();
            // The texture manager registers the texture under a location built from the
            // "bio_palette" prefix, and that location is what gets cached and returned.
            ResourceLocation location = mc.func_110434_K().func_110578_a("bio_palette", texture);
            variants.put(key, location);
            // Evicted entries also have their GL texture deleted, so at most 64 recolored atlases
            // stay allocated.
            while (variants.size() > 64) {
                Iterator<ResourceLocation> it = variants.values().iterator();
                ResourceLocation oldest = it.next();
                it.remove();
                mc.func_110434_K().func_147645_c(oldest);
            }
            return location;
        } catch (IOException failure) {
            throw new IllegalStateException("Cannot read Bio-Android palette atlas " + original, failure);
        }
    }

    /** Maps a pixel to a palette channel (0-3), or -1 to leave it unchanged. */
    static int channel(int rgb, int form) {
        // Hue, saturation and brightness all come out in the 0 to 1 range. Pure red 0xFF0000 gives
        // h=0, s=1, v=1, which maps to -1 in form 0, 2 in form 4, 0 in forms 5 and up, and 3 in
        // every other form.
        float[] hsv = Color.RGBtoHSB((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff, null);
        float h = hsv[0], s = hsv[1], v = hsv[2];
        // Near-black pixels are never recolored in any form.
        if (v < 0.06f) return -1;
        if (form == 0) {
            if ((h > 0.90f) || (h < 0.02f && s > 0.50f)) return -1;
            // In form 0, brightness alone picks the channel: below 0.20 gives 2, below 0.38 gives
            // 1, above 0.62 gives 3, and anything else gives 0.
            return v < 0.20f ? 2 : (v < 0.38f ? 1 : (v > 0.62f ? 3 : 0));
        }
        if (form == 4) {
            if (s < 0.25f || v < 0.24f) return 3;
            if (h < 0.08f || h > 0.93f) return 2;
            return v < 0.65f ? 1 : 0;
        }
        if (form >= 5) {
            if (h > 0.15f && h < 0.46f) return 1;
            if (h < 0.07f || h > 0.94f) return 0;
            return s > 0.25f ? 2 : 3;
        }
        // Form 3 uses a higher brightness split (0.57) than the other fallback forms (0.43)
        // between channels 1 and 0.
        if (h > 0.17f && h < 0.43f && s > 0.25f) return v < (form == 3 ? 0.57f : 0.43f) ? 1 : 0;
        // && binds tighter than ||, so any pixel darker than 0.30 lands in channel 2 whatever its
        // hue.
        if (h > 0.48f && h < 0.82f || v < 0.30f) return 2;
        if (h < 0.04f || h > 0.93f) return 3;
        return -1;
    }

    /**
     * Fully transparent pixels, pixels with no channel and pixels whose channel color is -1 are
     * returned unchanged.
     */
    static int recolor(int argb, int level, int[] colors) {
        if (argb >>> 24 == 0) return argb;
        int channel = channel(argb, level);
        if (channel < 0 || colors[channel] < 0) return argb;
        int rgb = colors[channel];
        // The new color is scaled by the brightest source component. For example, pixel 0x804020
        // gives brightness 128/255, so target 0xFF0000 becomes 0x800000 and the source alpha is
        // kept.
        float brightness = Math.max((argb >> 16) & 0xff, Math.max((argb >> 8) & 0xff, argb & 0xff)) / 255f;
        int r = Math.round(((rgb >> 16) & 0xff) * brightness);
        int g = Math.round(((rgb >> 8) & 0xff) * brightness);
        int b = Math.round((rgb & 0xff) * brightness);
        return (argb & 0xff000000) | (r << 16) | (g << 8) | b;
    }

    /**
     * Deletes every cached GL texture and clears both caches, so later variants re-read the
     * atlases from the new resources. The listener stays registered.
     */
    @Override public void func_110549_a(IResourceManager manager) {
        for (ResourceLocation texture : variants.values()) {
            Minecraft.func_71410_x().func_110434_K().func_147645_c(texture);
        }
        variants.clear();
        sources.clear();
    }
}
