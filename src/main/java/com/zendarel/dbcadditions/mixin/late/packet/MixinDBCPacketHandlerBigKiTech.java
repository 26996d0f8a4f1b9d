/*
 * Intercepts the server's energy-attack packet handler before it runs and, for techniques that
 * DBCAKiTechnique reports as custom, performs the whole launch itself. It parses the slot's stored
 * technique string, computes BigInteger damage and ki cost, charges the ki, spawns an
 * EntityEnergyAtt and records its damage with rememberProjectile. Returning without cancelling
 * hands the packet back to the original handler, which is what happens for ordinary techniques,
 * missing slot data and thrown exceptions. Cancelling suppresses the original, both after a
 * successful launch and on every rejection path.
 */
package com.zendarel.dbcadditions.mixin.late.packet;

import RalveNor.JRMCore.JRMCoreConfig;
import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.entity.EntityEnergyAtt;
import RalveNor.JRMCore.p.DBC.DBCPacketHandlerServer;

import com.zendarel.dbcadditions.combat.DBCAKiTechnique;
import com.zendarel.dbcadditions.utils.DBCAKi;

import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DBCPacketHandlerServer.class, remap = false, priority = 2500)
public abstract class MixinDBCPacketHandlerBigKiTech {

    // Launches custom techniques server-side with BigInteger ki costs and damage,
    // leaving regular techniques to the original handler.
    @Inject(
            method = "handleDBCenergy",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void dbca$launchBigCustomTechnique(byte slot,
                                               byte chargePercent,
                                               EntityPlayer player,
                                               CallbackInfo ci)
    {
        // Null players, players without a world and client-side calls are left to the original
        // handler untouched.
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K)
            return;

        // The slot indexes JRMCoreH.techNbt below, so only 0 to 3 are accepted; other values fall
        // through to the original handler.
        if (slot < 0 || slot >= 4)
            return;

        try
        {
            int release = JRMCoreH.getByte(player, "jrmcRelease");

            // With nothing released, every technique, custom or not, is cancelled here before the
            // slot is even read.
            if (release <= 0)
            {
                ci.cancel();
                return;
            }

            String raw = JRMCoreH.getString(player, JRMCoreH.techNbt[slot]);

            // Values are semicolon-separated; a missing slot string or one without separators
            // falls through to the original handler.
            if (raw == null || raw.indexOf(';') < 0)
                return;

            String[] techniqueValues = JRMCoreH.tech_conv(raw.split(";"));

            if (!DBCAKiTechnique.isCustomTechnique(techniqueValues))
                return;

            // Field 3 selects an entry of JRMCoreConfig.dat5695; an out-of-range index or a false
            // entry cancels the launch.
            int stat = number(techniqueValues, 3);

            if (stat < 0 || stat >= JRMCoreConfig.dat5695.length || !JRMCoreConfig.dat5695[stat])
            {
                ci.cancel();
                return;
            }

            release = Math.max(0, JRMCoreH.getByte(player, "jrmcRelease"));

            if (release <= 0)
            {
                ci.cancel();
                return;
            }

            // chargePercent arrives as a signed byte and is widened as unsigned, so a byte of -56
            // becomes a charge of 200 rather than a negative one.
            DBCAKiTechnique.Values values = DBCAKiTechnique.calculate(
                    player,
                    techniqueValues,
                    Byte.toUnsignedInt(chargePercent),
                    release
            );

            // Zero or negative damage and negative cost are rejected, so no harmless projectile is
            // spawned.
            if (values.damage.signum() <= 0 || values.cost.signum() < 0)
            {
                ci.cancel();
                return;
            }

            BigInteger currentKi = DBCAKi.getCurKi(player);

            // Creative players skip both this affordability check and the deduction below.
            if (!JRMCoreH.isInCreativeMode(player) && currentKi.compareTo(values.cost) < 0)
            {
                ci.cancel();
                return;
            }

            BigInteger remaining = currentKi.subtract(values.cost);

            if (!JRMCoreH.isInCreativeMode(player))
            {
                // Ki is stored clamped at zero. Spending exactly what is left, e.g. a cost of 500
                // from 500, resets release to 0, so the next launch is cancelled at the first
                // release check.
                DBCAKi.setCurKi(player, remaining.max(BigInteger.ZERO), true);

                if (remaining.signum() <= 0)
                {
                    JRMCoreH.setByte(0, player, "jrmcRelease");
                }
            }

            // A plain byte cast wraps, so a stored 200 becomes -56. Fields 12 to 14 default to 0
            // when the stored array is too short to hold them.
            byte speed = (byte) number(techniqueValues, 4);
            byte effect = (byte) number(techniqueValues, 6);
            byte color = (byte) number(techniqueValues, 10);
            byte color2 = (byte) number(techniqueValues, 11);
            byte density = techniqueValues.length > 12 ? (byte) number(techniqueValues, 12) : (byte) 0;
            byte incantation = techniqueValues.length > 13 ? (byte) number(techniqueValues, 13) : (byte) 0;
            byte fireSound = techniqueValues.length > 14 ? (byte) number(techniqueValues, 14) : (byte) 0;
            byte[] stats = JRMCoreH.tech_statmods(techniqueValues[19]);

            EntityEnergyAtt projectile = new EntityEnergyAtt(
                    player,
                    (byte) stat,
                    speed,
                    1,
                    effect,
                    color,
                    color2,
                    density,
                    incantation,
                    fireSound,
                    chargePercent,
                    1,
                    2,
                    stats,
                    slot,
                    (byte) release,
                    JRMCoreH.getByte(player, "jrmcAlign")
            );

            // The damage is registered before the entity is added to the world, so the record
            // exists from the projectile's first tick.
            DBCAKiTechnique.rememberProjectile(projectile, values.damage);

            player.field_70170_p.func_72838_d(projectile);
            JRMCoreH.a1t3(player);
            ci.cancel();
        }
        catch (Throwable ignored)
        {
        }
    }

    /**
     * Parses one field as an int. A null array or out-of-range index yields 0, while a non-numeric
     * field throws NumberFormatException; the injector's catch then leaves the call uncancelled,
     * so the original handler runs.
     */
    private static int number(String[] values, int index)
    {
        return values != null && index >= 0 && index < values.length ? Integer.parseInt(values[index]) : 0;
    }
}
