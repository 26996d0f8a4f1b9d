package com.zendarel.dbcadditions.mixin.late;

import RalveNor.DragonBC.common.DBCClient;
import RalveNor.DragonBC.common.DBCEH;
import RalveNor.JRMCore.JRMCoreClient;
import RalveNor.JRMCore.JRMCoreConfig;
import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.JRMCoreHC;

import com.zendarel.dbcadditions.integration.customnpcs.DBCAStoryLife;
import com.zendarel.dbcadditions.sense.DbcaSenseValues;
import com.zendarel.dbcadditions.utils.BigIntegerFormatter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.UUID;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Mixin;

/**
 * Replaces DragonBC's Ki Sense bars with DBCA's managed values when they
 * are available. Implemented via @Inject at HEAD + ci.cancel(), so the
 * original handler only runs for entities we do not render ourselves.
 */
@Mixin(value = RalveNor.DragonBC.common.DBCEH.class, remap = false)
public abstract class MixinDBCEHKiSense {

    /**
     * Full bar height in pixels; dbca$barPixels scales value/max onto 0..39.
     */
    private static final float BAR_HEIGHT = 39F;
    /**
     * Used as both current and max ki when ki is unknown, so the ki bar draws full.
     */
    private static final BigInteger FULL_POOL = BigInteger.valueOf(100L);
    /** Float health threshold at which a creature's raw values are shown instead of the vanilla bar. */
    private static final float INT_OVERFLOW = 2147483647f;
    /** Minimum spacing between repeated sense requests for the same entity. */
    private static final long SENSE_REQUEST_INTERVAL_MS = 1000;
    /** Entity id → System.currentTimeMillis() of last sense request. */
    private static final java.util.Map<Integer, Long> DBCA_SENSE_REQUESTS = new java.util.HashMap<>();
    /**
     * Incremented once per request that passes the throttle, and carried in that request packet.
     */
    private static int dbcaSenseRequestSequence;

    @org.spongepowered.asm.mixin.injection.Inject(
        method = "onRenderLivingEvent",
        at = @org.spongepowered.asm.mixin.injection.At("HEAD"),
        cancellable = true,
        require = 1)
    private void dbca$replaceSenseKi(
            net.minecraftforge.client.event.RenderLivingEvent.Post ev,
            org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        // Every plain return in this method leaves ci uncancelled, so DragonBC's own handler draws
        // its widget.
        if (ev == null) return;
        if (ev.entity == null || !(ev.entity instanceof net.minecraft.entity.EntityLivingBase)) return;

        // Outer gates — replicate the early exit checks from the original
        // HEAD of onRenderLivingEvent so we don't take these paths on
        // non-sense renders. If any of these fail we delegate to vanilla
        // (i.e., don't cancel).
        if (JRMCoreH.Pwrtyp != 1 || JRMCoreH.SklLvl(6) <= 0) return;
        if (DBCEH.kisnsMd == 4) return;
        net.minecraft.entity.player.EntityPlayer ply =
                RalveNor.JRMCore.mod_JRMCore.proxy.getPlayerClient();
        if (ply == null) return;

        net.minecraft.entity.EntityLivingBase eliv = (net.minecraft.entity.EntityLivingBase) ev.entity;
        // The viewer's own entity never gets a widget from this path.
        if (eliv == ply) return;

        final boolean isPlayer = eliv instanceof net.minecraft.entity.player.EntityPlayer;
        final boolean lockOnCheck = (RalveNor.JRMCore.JRMCoreCliTicH.lockOn != null)
                && JRMCoreConfig.lockon;
        final boolean isLockedOn = lockOnCheck
                && eliv.equals(RalveNor.JRMCore.JRMCoreCliTicH.lockOn);

        // Skip non-player SafeZone entities
        if (!isPlayer && (Object) eliv instanceof RalveNor.JRMCore.entity.EntitySafeZone) return;

        // Sent before values are resolved, so it goes out whether or not a DBCA source exists;
        // dbca$requestUnfocusedSense limits it to one per entity per second.
        dbca$requestUnfocusedSense(eliv);

        // Build override values from DBCA sources only. Returns null if we
        // have nothing useful (let vanilla run as the natural fallback).
        DbcaSenseValues v = dbca$resolveExactValues(eliv, isPlayer);

        if (v == null && !isPlayer && eliv instanceof net.minecraft.entity.EntityCreature) {
            // No DBCA source — creatures whose float health or max health
            // reaches the int range are shown with their raw float values.
            // Anything else, or any failure, falls through to vanilla.
            try {
                float rawCurrent = eliv.func_110143_aJ();
                float rawMax = eliv.func_110138_aP();
                // Either value at or above 2147483647 switches to DBCA rendering; both below keeps
                // the original widget.
                if (rawCurrent < INT_OVERFLOW && rawMax < INT_OVERFLOW) {
                    return; // not overflowed, let vanilla render normally
                }
                v = new DbcaSenseValues(
                        convertToBigIntegerHPSense(rawCurrent),
                        convertToBigIntegerHPSense(rawMax),
                        FULL_POOL, FULL_POOL,
                        dbca$mobAlign(eliv));
            } catch (Throwable t) {
                // A throw from the health getters, or from converting a NaN or infinite float,
                // hands rendering back to vanilla.
                return;
            }
        }
        if (v == null) return; // nothing better to render → vanilla path runs

        // Visibility gates, checked BEFORE we cancel so we don't suppress
        // rendering for players that should not be shown.
        final boolean shouldShowKi = lockOnCheck ? isLockedOn
                : isPlayer ? DBCEH.kisnsMd != 2
                : DBCEH.kisnsMd != 1;
        // Players and non-players alike are held back by this gate.
        if (!shouldShowKi) return;

        // Render with our values instead of letting vanilla do its thing
        dbca$renderSense(v, eliv, isPlayer, ply, ev);

        // Cancel the original handler; our bars are already drawn.
        ci.cancel();
    }

    /**
     * Try to route this entity through the DBCA exact-state channels:
     * the client sense cache, the client story/life cache, then
     * DBCAStoryLife. Returns null when none of them has positive health.
     */
    private static DbcaSenseValues dbca$resolveExactValues(net.minecraft.entity.EntityLivingBase eliv,
                                                            boolean isPlayer) {
        // All three sources are looked up by this UUID, and the first with positive health wins,
        // in this order.
        UUID uuid = eliv.func_110124_au();

        // 1. Client sense cache, keyed by UUID.
        com.zendarel.dbcadditions.client.DBCAClientSenseCache.Entry entry =
                com.zendarel.dbcadditions.client.DBCAClientSenseCache.get(uuid);
        if (entry != null && entry.allowed && entry.currentHealth.signum() > 0) {
            // A non-positive max falls back to current health, so the bar draws full.
            BigInteger maxHp = entry.maxHealth.signum() > 0
                    ? entry.maxHealth : entry.currentHealth;
            // Current and max ki are both set to the max, so the ki bar from this cache is always
            // full. Players always get alignment 1.
            BigInteger maxKi = entry.maxKi.signum() > 0
                    ? entry.maxKi : FULL_POOL;
            return new DbcaSenseValues(
                    entry.currentHealth, maxHp,
                    maxKi, maxKi,
                    isPlayer ? 1 : dbca$mobAlign(eliv));
        }

        // 2. DBCA story/life cache: client-side health values.
        com.zendarel.dbcadditions.client.DBCAClientStoryLifeCache.Entry lifeEntry =
                com.zendarel.dbcadditions.client.DBCAClientStoryLifeCache.get(uuid);
        if (lifeEntry != null && lifeEntry.current.signum() > 0) {
            BigInteger hp = lifeEntry.current;
            BigInteger maxHp = lifeEntry.maximum.signum() > 0
                    ? lifeEntry.maximum : hp;
            // Ki is unknown here, so it is shown as a full pool.
            return new DbcaSenseValues(hp, maxHp,
                    FULL_POOL, FULL_POOL,
                    dbca$mobAlign(eliv));
        }

        // 3. Entities managed by DBCAStoryLife.
        if (DBCAStoryLife.isManaged(eliv)) {
            BigInteger hp = DBCAStoryLife.getCurrent(eliv);
            if (hp.signum() > 0) {
                BigInteger maxHp = DBCAStoryLife.getMaximum(eliv);
                if (maxHp.signum() <= 0) maxHp = hp;
                // Ki is unknown here, so it is shown as a full pool.
                return new DbcaSenseValues(hp, maxHp,
                        FULL_POOL, FULL_POOL,
                        dbca$mobAlign(eliv));
            }
        }

        return null;
    }

    /**
     * 2 is evil, 0 good, 1 neutral, matching the colour switch in dbca$renderSense. EntityMob is
     * tested first, so a hostile mob is always 2.
     */
    private static int dbca$mobAlign(net.minecraft.entity.EntityLivingBase eliv) {
        if (eliv instanceof net.minecraft.entity.monster.EntityMob
                || eliv instanceof RalveNor.DragonBC.common.Npcs.EntityDBCEvil) {
            return 2;
        }
        if (eliv instanceof RalveNor.DragonBC.common.Npcs.EntityDBCGood) {
            return 0;
        }
        return 1;
    }

    /**
     * Truncate a float health value to a BigInteger for display.
     * NaN or infinite values throw NumberFormatException.
     */
    private static BigInteger convertToBigIntegerHPSense(float value) {
        // BigDecimal.valueOf goes through the double's decimal string. RoundingMode.DOWN truncates
        // toward zero, e.g. 3.0E9f gives 3000000000 and -2.7 gives -2.
        return BigDecimal.valueOf(value).setScale(0, RoundingMode.DOWN).toBigInteger();
    }

    private static void dbca$requestUnfocusedSense(net.minecraft.entity.EntityLivingBase eliv) {
        if (eliv == null) return;
        long now = System.currentTimeMillis();
        int entityId = eliv.func_145782_y();
        // Check and store happen as one step per entity id. Entries are keyed by entity id, not
        // UUID.
        synchronized (DBCA_SENSE_REQUESTS) {
            Long last = DBCA_SENSE_REQUESTS.get(entityId);
            if (last != null && (now - last.longValue()) < SENSE_REQUEST_INTERVAL_MS) {
                return;
            }
            // The time is stored before sending, so a failed send still waits out the interval.
            DBCA_SENSE_REQUESTS.put(entityId, Long.valueOf(now));
        }

        try {
            // Send failures are swallowed, and rendering continues with whatever values are
            // already cached.
            com.zendarel.dbcadditions.packets.DBUPackets.sendToServer(
                    new com.zendarel.dbcadditions.packets.DBUPacketSenseKiRequest(
                            entityId, ++dbcaSenseRequestSequence));
        } catch (Throwable ignored) { }
    }

    /**
     * Draw the Ki Sense widget (ki bar, hp bar, battle power comparison
     * bars and HP text) with DBCA-sourced values.
     */
    private static void dbca$renderSense(DbcaSenseValues v,
                                          net.minecraft.entity.EntityLivingBase eliv,
                                          boolean isPlayer,
                                          net.minecraft.entity.player.EntityPlayer ply,
                                          net.minecraftforge.client.event.RenderLivingEvent.Post e) {
        // Skip players that fusion data names as spectator.
        if (isPlayer && JRMCoreH.plyrs != null && JRMCoreH.plyrs.length > 0) {
            // Any return in this method still leads the caller to cancel, so the entity gets no
            // widget from either handler. A player named in the second comma field of the third
            // ';' field of any dat18 entry is skipped here.
            net.minecraft.entity.player.EntityPlayer player = (net.minecraft.entity.player.EntityPlayer) eliv;
            for (int pl = 0; pl < JRMCoreH.plyrs.length; pl++) {
                if (JRMCoreH.dat18 != null && JRMCoreH.dat18.length > pl && JRMCoreH.dat18[pl] != null) {
                    String[] fullFusionData = JRMCoreH.dat18[pl].split(";");
                    if (fullFusionData.length >= 3) {
                        String[] fusionData = fullFusionData[2].split(",");
                        if (fusionData.length == 3) {
                            net.minecraft.entity.player.EntityPlayer spectator =
                                    player.field_70170_p.func_72924_a(fusionData[1]);
                            if (spectator != null && spectator.func_70005_c_().equals(player.func_70005_c_()))
                                return;
                        }
                    }
                }
            }
        }

        int kiSenseLvl = JRMCoreH.SklLvl(6);

        // Distance gate — range grows with the Ki Sense level.
        double distance = eliv.func_70068_e(ply);
        float playerSenseRange = (30 + (kiSenseLvl * 10));
        // The distance is squared, hence the squared range. For example, level 3 gives 60 blocks,
        // compared against 3600.
        if (distance >= playerSenseRange * playerSenseRange) return;
        // Below y 61 the widget is also hidden when the render offset y is at or below -4 per
        // level, e.g. -20 at level 5.
        if (eliv.field_70163_u < 61.0 && e.y <= -kiSenseLvl * 4) return;

        // Battle power comparison against the viewer's BPC values.
        long res = JRMCoreH.gkap(JRMCoreH.bpc(eliv), "sns;" + eliv.func_70005_c_() + ";" + eliv.func_145782_y());
        long bps = JRMCoreHC.BPC_ME;
        // Clamping to 1 keeps the divisions below away from zero. pwr is the larger value over the
        // smaller, so it is at least 1: res 500 and bps 100 give 5.
        if (res <= 0) res = 1;
        if (bps <= 0) bps = 1;
        long pwr = res > bps ? res / bps : bps / res;
        long bpsa = JRMCoreHC.BPC_ME2;
        if (bpsa <= 0) bpsa = 1;
        long pwra = res > bpsa ? res / bpsa : bpsa / res;

        final boolean lockOnCheck = (RalveNor.JRMCore.JRMCoreCliTicH.lockOn != null)
                && JRMCoreConfig.lockon;
        // Unless locked on, players are hidden when res is 5 or less, or when they are more than
        // 100 times weaker than the viewer and the mode is not 3.
        if (isPlayer && !lockOnCheck && (res <= 5 || (res < bps && (DBCEH.kisnsMd != 3 && (bps / res) > 100)))) return;

        int kiBar = dbca$barPixels(v.ki, v.maxKi);
        int hpBar = dbca$barPixels(v.hp, v.maxHp);

        FontRenderer fontrenderer = RenderManager.field_78727_a.func_78716_a();
        float scale = 0.02666667F;

        // Entity orientation.
        float playerRotate = (float) Math.toDegrees(Math.atan2(0.0 - e.z, 0.0 - e.x));
        // Dividing degrees by 57.295776 converts them back to radians.
        double rtx = Math.sin(playerRotate / 57.295776F);
        double rty = Math.cos(playerRotate / 57.295776F);

        GL11.glPushMatrix();
        GL11.glTranslatef(
                (float) (e.x + (0.0 * rtx)),
                (float) e.y + eliv.field_70131_O + 1.75F - eliv.field_70131_O * 0.75F + 0.5F,
                (float) (e.z - (0.0 * rty)));
        GL11.glNormal3f(0.0F, 1.0F, 0.0F);
        // With the view setting at 2 the pitch rotation is inverted, so the widget still faces the
        // camera.
        boolean thirdPersonFront = DBCClient.mc.field_71474_y.field_74320_O == 2;
        GL11.glRotatef(-RenderManager.field_78727_a.field_78735_i, 0.0F, 1.0F, 0.0F);
        GL11.glRotatef((thirdPersonFront ? -RenderManager.field_78727_a.field_78732_j
                : RenderManager.field_78727_a.field_78732_j), 1.0F, 0.0F, 0.0F);
        GL11.glScalef(-scale, -scale, scale);

        double viewerDistance = eliv.func_70032_d(ply);
        // Beyond 10 blocks the widget scales with distance, e.g. 2.5x at 25 blocks.
        if (viewerDistance > 10.0) {
            double x = viewerDistance / 10.0;
            GL11.glScaled(x, x, x);
        }

        // Each state change here is undone after drawing, before glPopMatrix.
        GL11.glDisable(2896);
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240.0F, 240.0F);
        GL11.glDepthMask(false);
        GL11.glDisable(2929);
        GL11.glEnable(3042);
        OpenGlHelper.func_148821_a(770, 771, 1, 0);

        int pixels = -40;

        // ki bar sphere
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 0.7F);
        JRMCoreClient.mc.field_71446_o.func_110577_a(
                new ResourceLocation(JRMCoreH.tjdbcAssts + ":kisense.png"));
        // The background sphere is drawn at 0.7 alpha before the coloured bars, so they lie on
        // top.
        dbca$drawTexturedModalRect(0, pixels, 0, 0, 21, 41, 0.0F);
        int kiCol;
        switch (v.align) {
            case 0: kiCol = 654591; break;     // good
            case 2: kiCol = 16522030; break;   // evil
            default: kiCol = 13478142; break;  // neutral
        }
        DBCEH.glColor4f(kiCol, 1.0F);
        // y = 39 - kiBar + 1 + pixels anchors the bar at the bottom so it grows upward. Below
        // level 2 there is no hp bar, so the ki bar widens from 10 to 19 to fill its column.
        dbca$drawTexturedModalRect(1.0F, 39 - kiBar + 1 + pixels, 25, 0,
                10 + (kiSenseLvl > 1 ? 0 : 9), kiBar, 0.0F);

        // hp bar sphere
        if (kiSenseLvl > 1) {
            DBCEH.glColor4f(7208960, 1.0F);
            dbca$drawTexturedModalRect(11.0F, 39 - hpBar + 1 + pixels, 35, 0, 9, hpBar, 0.0F);
        }

        // battle power comparison bars
        if (kiSenseLvl > 3) {
            final float maxW1 = (41 - 0);
            float gk;
            // 4.1 pixels per ratio step, full (41) at ratio 10 or more. Ratio 3 gives 12.3, drawn
            // as 12.
            gk = 1 * (maxW1 / 10);
            gk = gk * (pwr > 10 ? 10 : pwr);
            if (gk > maxW1) gk = maxW1;
            DBCEH.glColor4f(res > bps ? 16737280 : 654591, 1.0F);
            dbca$drawTexturedModalRect(-3, 41 - (int) gk + pixels, 21, 0, 3, (int) gk, 0);
            if (pwr > 10 && kiSenseLvl > 6) {
                // A finer tier from level 7 gives 0.41 pixels per step up to ratio 100, e.g. ratio
                // 37 gives 15.
                gk = maxW1 / 100;
                gk = gk * (pwr > 100 ? 100 : pwr);
                if (gk > maxW1) gk = maxW1;
                dbca$drawTexturedModalRect(-4, 41 - (int) gk + pixels, 24, 0, 1, (int) gk, 0);
            }

            // The same bars are drawn on the right side against BPC_ME2.
            gk = 1 * (maxW1 / 10);
            gk = gk * (pwra > 10 ? 10 : pwra);
            if (gk > maxW1) gk = maxW1;
            DBCEH.glColor4f(res > bpsa ? 16737280 : 654591, 1.0F);
            dbca$drawTexturedModalRect(21, 41 - (int) gk + pixels, 21, 0, 3, (int) gk, 0);
            if (pwra > 10 && kiSenseLvl > 6) {
                gk = maxW1 / 100;
                gk = gk * (pwra > 100 ? 100 : pwra);
                if (gk > maxW1) gk = maxW1;
                dbca$drawTexturedModalRect(24, 41 - (int) gk + pixels, 24, 0, 1, (int) gk, 0);
            }
        }

        // Displayed HP text from v.hp, with a black outline.
        if (kiSenseLvl > 9) {
            // The four black copies sit one pixel around centre 12 (x 13 and 11, y -7 and -9) to
            // outline the coloured text drawn last.
            String hpText = BigIntegerFormatter.formatCompact(v.hp);
            int w = fontrenderer.func_78256_a(hpText);
            float ox = 13;
            fontrenderer.func_78276_b(hpText, (int) (ox - (float) w / 2), -8 + pixels, 0);
            fontrenderer.func_78276_b(hpText, (int) ((ox - 2) - (float) w / 2), -8 + pixels, 0);
            fontrenderer.func_78276_b(hpText, (int) ((ox - 1) - (float) w / 2), -7 + pixels, 0);
            fontrenderer.func_78276_b(hpText, (int) ((ox - 1) - (float) w / 2), -9 + pixels, 0);
            fontrenderer.func_78276_b(hpText, 12 - w / 2, -8 + pixels,
                    14812441);
        }

        GL11.glEnable(2929);
        GL11.glDepthMask(true);
        GL11.glEnable(2896);
        GL11.glDisable(3042);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glPopMatrix();
    }

    /** Compute fractional bar pixels (0..{@link #BAR_HEIGHT}) for a
     * value/max pair, handling BigInteger overflow safely. */
    private static int dbca$barPixels(BigInteger value, BigInteger max) {
        // A null or non-positive max draws a full bar; a null or negative value draws empty.
        if (max == null || max.signum() <= 0) return 39;
        BigInteger safeValue = value == null || value.signum() < 0
                ? BigInteger.ZERO : value;
        BigDecimal ratio = new BigDecimal(safeValue)
                .divide(new BigDecimal(max), 12, RoundingMode.HALF_UP);
        // A value above max caps at a full bar.
        if (ratio.compareTo(BigDecimal.ONE) > 0) ratio = BigDecimal.ONE;
        float px = ratio.floatValue() * BAR_HEIGHT;
        if (px > BAR_HEIGHT) px = BAR_HEIGHT;
        if (px < 0) px = 0;
        return (int) px;
    }

    /** Textured quad with 256x256 texture coordinate math + tessellator. */
    private static void dbca$drawTexturedModalRect(float x, float y, int u, int v,
                                                     float width, float height,
                                                     float zLevel) {
        // 1/256 maps pixel coordinates to UVs, e.g. u = 25 gives 0.09765625.
        float f2 = 0.00390625F;
        float f3 = 0.00390625F;
        net.minecraft.client.renderer.Tessellator tessellator =
                net.minecraft.client.renderer.Tessellator.field_78398_a;
        tessellator.func_78382_b();
        tessellator.func_78374_a(x, y, zLevel, ((u + 0)) * f2, ((v + 0)) * f3);
        tessellator.func_78374_a(x, y + height, zLevel, ((u + 0)) * f2, ((v + height)) * f3);
        tessellator.func_78374_a(x + width, y + height, zLevel, ((u + width)) * f2, ((v + height)) * f3);
        tessellator.func_78374_a(x + width, y, zLevel, ((u + width)) * f2, ((v + 0)) * f3);
        tessellator.func_78381_a();
    }
}
