/*
 * Picks a body and eye colour for a player and tints the greyscale source texture with them,
 * creating one dynamic texture per colour pair. `texture` calls `resolve`, which checks a GUI
 * preview first. If there is none, it reads the saved DNS string, then the local appearance
 * screen, then NPCDBC form colours. `variant` then looks the pair up in a cache limited to 64
 * textures, where the least recently used one is evicted first, and builds any missing texture
 * pixel by pixel with `recolor`. Resource reloads clear the cache and the decoded source image.
 */
package com.zendarel.dbcadditions.client.render;

import RalveNor.JRMCore.JRMCoreGuiScreen;
import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.client.GreysianPreviewContext;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcCompat;

import java.awt.image.BufferedImage;
import java.io.InputStream;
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

/**
 * Recolors the greyscale Greysian body texture with a player's configured body
 * and eye colours, caching one dynamic texture per colour pair.
 */
public final class GreysianPalette implements IResourceManagerReloadListener {
    /**
     * Single shared instance, because the cache, the decoded image and the registration flag must
     * persist across calls to the static `texture` method.
     */
    private static final GreysianPalette INSTANCE = new GreysianPalette();
    private static final ResourceLocation SOURCE = new ResourceLocation("dbcadditions", "textures/models/greysian/jiren_body.png");

    /**
     * The access-order flag (`true`) makes iteration start at the least recently used key, which
     * is the order the eviction loop relies on.
     */
    private final LinkedHashMap<String, ResourceLocation> variants = new LinkedHashMap<String, ResourceLocation>(16, 0.75F, true);
    private BufferedImage source;
    /**
     * Ensures this object is added as a reload listener only once.
     */
    private boolean registered;

    private GreysianPalette() {
    }

    public static ResourceLocation texture(EntityPlayer player) {
        int[] colors = resolve(player);
        // When neither colour is set, no dynamic texture is built and the plain source art is
        // used.
        if (colors[0] < 0 && colors[1] < 0) return SOURCE;
        return INSTANCE.variant(colors[0], colors[1]);
    }

    /** Returns {bodyColor, eyeColor}; either channel may be -1 for source pixels. */
    private static int[] resolve(EntityPlayer player) {
        int body = -1;
        int eye  = -1;
        // An active GUI preview supplies both colours and takes precedence
        // over any player-bound lookup.
        if (GreysianPreviewContext.active) {
            // Preview values are returned unchanged, without the mapping of 0 to -1 that applies
            // to DNS colours.
            return new int[]{GreysianPreviewContext.bodyColor, GreysianPreviewContext.eyeColor};
        }
        if (player != null) {
            try {
                // Prefer the DNS field of JRMC's packed player record and fall
                // back to the player's stored "jrmcDNS" string.
                String dns = null;
                try {
                    String packed = JRMCoreH.data(player.func_70005_c_(), 1, "");
                    if (packed != null) {
                        // The limit of -1 keeps trailing empty fields, so the field count matches
                        // the record's layout.
                        String[] fields = packed.split(";", -1);
                        if (fields.length > 1 && fields[1] != null && fields[1].length() >= 19) dns = fields[1];
                    }
                } catch (Throwable ignored) { }
                if (dns == null) dns = JRMCoreH.getString(player, "jrmcDNS");
                if (dns != null && dns.length() >= 19) {
                    // Only read the fields the DNS string is long enough to hold.
                    if (JRMCoreH.dnsSkinT(dns) == 0) body = JRMCoreH.dnsBodyC1_0(dns);
                    else if (dns.length() >= 23) body = JRMCoreH.dnsBodyCM(dns);
                    if (dns.length() >= 49) eye = JRMCoreH.dnsEyeC1(dns);
                    // A colour of 0 counts as no configured override.
                    if (body <= 0) body = -1;
                    if (eye <= 0) eye = -1;
                }
            } catch (Throwable damagedDns) {
                // Any failure during decoding discards both colours, so a half-read pair is never
                // used.
                body = -1;
                eye  = -1;
            }

            // JRMC appearance screens: the local player previews the colours
            // currently selected for the Greysian race.
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null && player == mc.field_71439_g && mc.field_71462_r instanceof JRMCoreGuiScreen) {
                JRMCoreGuiScreen screen = (JRMCoreGuiScreen)mc.field_71462_r;
                boolean appearance = screen.guiID == 0 || screen.guiID == 19 || screen.guiID == 1;
                if (appearance && JRMCoreGuiScreen.RaceSlcted == 7) {
                    // These selections replace the DNS colours without the 0-to-none mapping, so 0
                    // here tints pixels black.
                    body = JRMCoreGuiScreen.BodyColMainSlcted;
                    eye  = JRMCoreGuiScreen.EyeCol1Slcted;
                }
            }
            // Active NPCDBC form colours outrank both the saved appearance
            // record and the preview.
            if (NpcdbcCompat.isLoaded()) {
                try {
                    int[] form = GreysianNpcdbcOverride.resolve(player);
                    if (form != null) {
                        // Each form channel overrides only when it is 0 or above, so a -1 channel
                        // keeps the colour chosen earlier.
                        if (form[0] >= 0) body = form[0];
                        if (form[1] >= 0) eye = form[1];
                    }
                } catch (Throwable ignored) { /* Optional NPCDBC state has changed or is unavailable. */ }
            }
        }
        return new int[]{body, eye};
    }

    private synchronized ResourceLocation variant(int bodyColor, int eyeColor) {
        Minecraft mc = Minecraft.func_71410_x();
        // Registration happens lazily on the first texture build, so later reloads free every
        // cached texture.
        if (!registered && mc.func_110442_L() instanceof IReloadableResourceManager) {
            registered = true;
            ((IReloadableResourceManager)mc.func_110442_L()).func_110542_a(this);
        }
        // For example, body 0xFF0000 and eye 0x0000FF give the key "16711680:255".
        String key = bodyColor + ":" + eyeColor;
        // On this access-ordered map, a hit also moves the entry to most recently used.
        ResourceLocation cached = variants.get(key);
        if (cached != null) return cached;
        try {
            if (source == null) {
                try (InputStream input = mc.func_110442_L().func_110536_a(SOURCE).func_110527_b()) {
                    source = ImageIO.read(input);
                }
            }
            // The pixel array is row-major, so on a 64-wide image, pixel (3, 2) sits at index
            // 2*64+3 = 131.
            DynamicTexture texture = new DynamicTexture(source.getWidth(), source.getHeight());
            int[] pixels = texture.func_110565_c();
            for (int y = 0; y < source.getHeight(); y++) {
                for (int x = 0; x < source.getWidth(); x++)
                    pixels[y * source.getWidth() + x] = recolor(source.getRGB(x, y), x, y, bodyColor, eyeColor);
            }
            texture.func_110564_a();
            ResourceLocation location = mc.func_110434_K().func_110578_a("greysian_palette", texture);
            variants.put(key, location);
            // Removes entries beyond 64 starting from the least recently used, and deletes each
            // one's GL texture so it is not leaked.
            while (variants.size() > 64) {
                Iterator<Map.Entry<String, ResourceLocation>> it = variants.entrySet().iterator();
                ResourceLocation oldest = it.next().getValue();
                it.remove();
                mc.func_110434_K().func_147645_c(oldest);
            }
            return location;
        } catch (Exception ignored) {
            // A read or upload failure falls back to the source art; nothing is cached, so the
            // next call tries again.
            return SOURCE;
        }
    }

    private static int recolor(int argb, int x, int y, int body, int eye) {
        // Fully transparent pixels are returned unchanged.
        if (argb >>> 24 == 0) return argb;
        if (isEyeWhitePixel(x, y)) return argb;
        // Eye pixels take the eye RGB but keep their source alpha; because eye whites are checked
        // first, they are never tinted.
        if (eye >= 0 && isEyePixel(x, y)) return (argb & 0xFF000000) | (eye & 0x00FFFFFF);

        if (body < 0) return argb;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        // The brightest channel sets the shading level. For example, grey 128 with target 0xFF8000
        // gives r = 255*128/255 = 128, g = 128*128/255 = 64, b = 0.
        int level = Math.max(r, Math.max(g, b));
        // Pixels whose brightest channel is below 20 keep their source colour.
        if (level < 20) return argb;
        int target = body & 0x00FFFFFF;
        r = ((target >> 16) & 0xFF) * level / 255;
        g = ((target >> 8) & 0xFF) * level / 255;
        b = (target & 0xFF) * level / 255;
        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    private static boolean isEyePixel(int x, int y) {
        return ((y == 11 || y == 12) && (x == 9 || x == 14))
                || (y == 12 && (x == 8 || x == 15))
                || (y == 13 && (x == 9 || x == 10 || x == 13 || x == 14));
    }

    /** The eye whites intentionally continue to use the unmodified source art. */
    private static boolean isEyeWhitePixel(int x, int y) {
        return y == 12 && (x == 10 || x == 13);
    }

    @Override
    public synchronized void func_110549_a(IResourceManager manager) {
        Minecraft mc = Minecraft.func_71410_x();
        for (ResourceLocation location : variants.values()) mc.func_110434_K().func_147645_c(location);
        variants.clear();
        source = null;
    }
}
