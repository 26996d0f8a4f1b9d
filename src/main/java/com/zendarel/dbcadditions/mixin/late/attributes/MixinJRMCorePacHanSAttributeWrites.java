/*
 * Takes over the server-side handling in JRMCorePacHanS for TP spending, minigame rewards and
 * attribute upgrades, and routes it through the DBCA TP and transaction services. handleQuad and
 * handleUpgrade are caught at HEAD, do their own work and are then cancelled. handleChar and
 * handleTick keep running, but their integer writes to NBTTagCompound are redirected: attribute
 * keys go to DBCAAttributes or a character slot capture, TP keys become deltas on DBCATp, and
 * every other key is written as before. Each redirect is declared twice, once per method name,
 * with require = 0, so neither is mandatory. After handleChar returns, DBCATp.sync runs for the
 * player.
 */
package com.zendarel.dbcadditions.mixin.late.attributes;

import RalveNor.JRMCore.JRMCoreConfig;
import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.JRMCorePacHanS;
import RalveNor.JRMCore.entity.EntityNPCshadow;
import RalveNor.JRMCore.p.JRMCorePQuad;
import RalveNor.JRMCore.p.PD;
import RalveNor.JRMCore.server.config.core.JGConfigMiniGameAirBoxing;
import RalveNor.JRMCore.server.config.core.JGConfigMiniGameConcentration;

import com.zendarel.dbcadditions.attributes.DBCAAttribute;
import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.attributes.DBCACharacterSlotSync;
import com.zendarel.dbcadditions.network.DBCAAttributeSyncManager;
import com.zendarel.dbcadditions.network.DBCATPSyncManager;
import com.zendarel.dbcadditions.network.DBCATransactionService;
import com.zendarel.dbcadditions.utils.DBCATp;
import com.zendarel.dbcadditions.utils.DBCAUpgradeCost;

import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = JRMCorePacHanS.class, remap = false)
public abstract class MixinJRMCorePacHanSAttributeWrites {

    /**
     * Gives access to the target's own nbt method; both private helpers read the player compound
     * stored under "pres" through it.
     */
    @Shadow
    public abstract NBTTagCompound nbt(EntityPlayer player, String key);

    /**
     * require = 1 makes mixin application fail if handleQuad is not found, so this interception
     * can never silently drop out.
     */
    @Inject(
            method = "handleQuad(IIIILnet/minecraft/entity/player/EntityPlayer;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            remap = false
    )
    private void dbca$trainingTransactions(int action, int minigame, int type, int value, EntityPlayer player, CallbackInfo ci) {
        // Only action 10 is handled, and only for an EntityPlayerMP whose world is non-null with
        // field_72995_K false; every other call returns without cancelling and the original
        // handleQuad runs.
        if (action != 10 || !(player instanceof EntityPlayerMP) || player.field_70170_p == null || player.field_70170_p.field_72995_K) {
            return;
        }

        // Minigame 0 costs exactly one TP and, if paid, spawns a shadow dummy. A fusion spectator
        // is skipped entirely. The call is cancelled in every case, so the original handler never
        // sees minigame 0.
        if (minigame == 0) {
            if (!JRMCoreH.isFusionSpectator(player)) {
                if (DBCATp.spendBig(player, BigInteger.ONE, false)) {
                    DBCATPSyncManager.publish((EntityPlayerMP) player, 1);
                    dbca$spawnShadowDummy(player);
                } else {
                    player.func_145747_a(new ChatComponentText(JRMCoreH.cly + "You need more TP to Start training"));
                }
            }
            ci.cancel();
            return;
        }

        // When the config's TPGainOn is false this branch is skipped and the original handleQuad
        // handles minigame 1. Minigame 1 keeps its counter under "jrmcTPlimit" and minigame 2
        // under "jrmcTPlimit2", so each has its own daily cap.
        if (minigame == 1 && JGConfigMiniGameConcentration.TPGainOn) {
            dbca$handleMinigame(
                    player,
                    type,
                    value,
                    JGConfigMiniGameConcentration.TPMultiplier,
                    JGConfigMiniGameConcentration.TPDailyLimit,
                    JGConfigMiniGameConcentration.TPlimitIncreasesWithPlayerLevel,
                    "jrmcTPlimit",
                    minigame
            );
            ci.cancel();
            return;
        }

        if (minigame == 2 && JGConfigMiniGameAirBoxing.TPGainOn) {
            dbca$handleMinigame(
                    player,
                    type,
                    value,
                    JGConfigMiniGameAirBoxing.TPMultiplier,
                    JGConfigMiniGameAirBoxing.TPDailyLimit,
                    JGConfigMiniGameAirBoxing.TPlimitIncreasesWithPlayerLevel,
                    "jrmcTPlimit2",
                    minigame
            );
            // Cancelling only inside the branch lets any other minigame number, or a disabled one,
            // fall through to the original handler.
            ci.cancel();
        }
    }

    /**
     * Builds an EntityNPCshadow from JRMCoreH.stat results for attribute indexes 0 and 2, using
     * the power type, race and class bytes from "pres". The end value goes into the constructor
     * before the str value.
     */
    private void dbca$spawnShadowDummy(EntityPlayer player) {
        NBTTagCompound nbt = nbt(player, "pres");
        byte pwrTyp = nbt.func_74771_c("jrmcPwrtyp");
        byte race = nbt.func_74771_c("jrmcRace");
        byte characterClass = nbt.func_74771_c("jrmcClass");
        int[] attributes = JRMCoreH.PlyrAttrbts(player);

        int str = JRMCoreH.stat(player, 0, pwrTyp, 0, attributes[0], race, characterClass, 0.0f);
        int end = JRMCoreH.stat(player, 2, pwrTyp, 2, attributes[2], race, characterClass, 0.0f);

        EntityNPCshadow shadow = new EntityNPCshadow(player.field_70170_p, player, end, str, player);
        // Degrees times pi/180 gives radians. With yaw 0 the sin term is 0 and the cos term is 1,
        // so the shadow lands at x, z + 4. With yaw 90 it lands at x - 4, z.
        float yawRad = player.field_70177_z * 0.017453292F;
        double dx = player.field_70165_t - Math.sin(yawRad) * 4.0D;
        double dz = player.field_70161_v + Math.cos(yawRad) * 4.0D;
        // Adding 180 to the yaw turns the shadow to face back toward the player, who stands 4
        // units behind it.
        shadow.func_70012_b(dx, player.field_70163_u, dz, player.field_70177_z + 180.0f, 0.0f);
        player.field_70170_p.func_72838_d(shadow);
    }

    /**
     * type -1 reports the stored counter, type 0 charges one TP to start, and type 1 pays the
     * reward; any other type does nothing. The caller cancels the original call afterwards, so
     * nothing here needs to.
     */
    private void dbca$handleMinigame(
            EntityPlayer player,
            int type,
            int value,
            float multiplier,
            int dailyLimit,
            float limitIncreasesWithLevel,
            String nbtKey,
            int minigame
    ) {
        EntityPlayerMP mp = (EntityPlayerMP) player;
        NBTTagCompound nbt = nbt(player, "pres");

        if (type == -1) {
            // The third field is 0 for minigame 1 and 1 for any other minigame. The fourth field
            // is the counter currently stored under nbtKey.
            PD.sendTo(new JRMCorePQuad(10, minigame, minigame == 1 ? 0 : 1, nbt.func_74762_e(nbtKey)), mp);
            return;
        }

        if (type == 0) {
            if (DBCATp.spendBig(player, BigInteger.ONE, false)) {
                DBCATPSyncManager.publish(mp, 1);
            } else {
                // On a failed spend the full TP state is resent so the client's shown balance
                // matches the server before the player gets the message.
                DBCATPSyncManager.sendFull(mp);
                player.func_145747_a(new ChatComponentText(JRMCoreH.cly + "You need more TP to Start training"));
            }
            return;
        }

        if (type != 1) {
            return;
        }

        int[] attributes = JRMCoreH.PlyrAttrbts(player);
        // The cast truncates toward zero: value 7 with multiplier 1.5 gives 10.
        int amount = (int) (value * multiplier);
        // With a positive level factor, the cap is dailyLimit × level × factor: 100 × 20 × 0.5 =
        // 1000. A factor of 0 or less keeps dailyLimit unchanged. A positive factor at level 0
        // gives a cap of 0.
        int maxDaily = (int) (dailyLimit * (limitIncreasesWithLevel > 0.0f ? (JRMCoreH.getPlayerLevel(attributes) * limitIncreasesWithLevel) : 1.0f));
        if (amount < 0) {
            amount = 0;
        }
        if (maxDaily < 0) {
            maxDaily = 0;
        }

        // The payout is the smaller of the earned amount and what is left under the cap. With cap
        // 1000, stored 950 and amount 80, remaining is 50, so 50 TP is applied and the counter
        // becomes 1000. A stored value at or above the cap yields nothing.
        int current = Math.max(0, nbt.func_74762_e(nbtKey));
        long remaining = Math.max(0L, (long) maxDaily - current);
        int applied = (int) Math.min(amount, remaining);

        if (applied > 0) {
            DBCATp.addBig(player, BigInteger.valueOf(applied), false);
            DBCATPSyncManager.publish(mp, 1);
            // The counter only moves up here and never past maxDaily.
            int nextLimit = Math.min(maxDaily, current + applied);
            nbt.func_74768_a(nbtKey, nextLimit);
            player.func_145747_a(new ChatComponentText(JRMCoreH.cly + "Reward from Minigame " + applied + " TP"));
            if (JRMCoreConfig.DebugInfo) {
            }
        }

        // The counter is reported even when nothing was applied, so the client always gets the
        // current value after a reward attempt.
        PD.sendTo(new JRMCorePQuad(10, minigame, 1, nbt.func_74762_e(nbtKey)), mp);
    }

    @Inject(
            method = "handleUpgrade(BLnet/minecraft/entity/player/EntityPlayer;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void dbca$authoritativeUpgrade(byte data, EntityPlayer player, CallbackInfo ci) {
        // Unlike handleQuad, a null world is treated as server side here; only a client-side world
        // skips the takeover.
        if (!(player instanceof EntityPlayerMP) || (player.field_70170_p != null && player.field_70170_p.field_72995_K)) {
            return;
        }

        // Masking makes the byte unsigned, 0 to 255. data 20 gives mode 3 and attrId 2. A byte of
        // -1 gives raw 255 and mode 42, which is rejected. Any raw value above 89 fails the mode
        // bound, and any attrId without a DBCAAttribute is dropped with the call cancelled.
        int raw = data & 0xFF;
        int mode = raw / 6;
        int attrId = raw % 6;
        if (mode < 0 || mode > 14 || DBCAAttribute.byId(attrId) == null) {
            ci.cancel();
            return;
        }

        EntityPlayerMP mp = (EntityPlayerMP) player;
        // The number of steps comes only from the mode. When the transaction does not succeed,
        // both TP and attribute state are resent in full so the client drops any change it
        // assumed. The original upgrade never runs.
        BigInteger count = DBCAUpgradeCost.stepsBigForMode(mode);
        DBCATransactionService.Result result = DBCATransactionService.spendForAttribute(mp, attrId, count);
        if (result != DBCATransactionService.Result.SUCCESS) {
            DBCATPSyncManager.sendFull(mp);
            DBCAAttributeSyncManager.sendFull(mp, mp);
        }
        ci.cancel();
    }

    @Redirect(
            method = "handleChar(BILnet/minecraft/entity/player/EntityPlayer;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/NBTTagCompound;setInteger(Ljava/lang/String;I)V"),
            require = 0,
            remap = false
    )
    private void dbca$routeCharacterNbtWrite(NBTTagCompound nbt, String key, int value, byte action, int id, EntityPlayer player) {
        // Attribute keys never reach the NBT. If captureLegacyWrite returns true the write ends
        // there; otherwise the value becomes the attribute's BigInteger value.
        DBCAAttribute attr = DBCAAttribute.byLegacyNbtKey(key);
        if (attr != null) {
            if (DBCACharacterSlotSync.captureLegacyWrite(player, attr, BigInteger.valueOf(value))) {
                return;
            }
            DBCAAttributes.set(player, attr, BigInteger.valueOf(value));
            return;
        }
        // A non-positive write is ignored while the big TP balance exceeds Integer.MAX_VALUE, so
        // an int-sized value cannot turn into a huge negative delta.
        if (dbca$isLegacyTpKey(key)) {
            if (DBCATp.getBig(player).compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0 && value <= 0) {
                return;
            }
            // Only the difference is applied to DBCATp, computed in long so extreme ints cannot
            // overflow. Old 500 and new 300 give -200 TP. The legacy key itself is left unwritten.
            long delta = (long) value - (long) nbt.func_74762_e(key);
            DBCATp.addBig(player, BigInteger.valueOf(delta), false);
            return;
        }
        nbt.func_74768_a(key, value);
    }

    /**
     * Same routing for the func_74768_a name of the call.
     */
    @Redirect(
            method = "handleChar(BILnet/minecraft/entity/player/EntityPlayer;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/NBTTagCompound;func_74768_a(Ljava/lang/String;I)V"),
            require = 0,
            remap = false
    )
    private void dbca$routeCharacterNbtWriteSrg(NBTTagCompound nbt, String key, int value, byte action, int id, EntityPlayer player) {
        dbca$routeCharacterNbtWrite(nbt, key, value, action, id, player);
    }

    @Redirect(
            method = "handleTick(ILjava/lang/String;Lnet/minecraft/entity/player/EntityPlayer;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/NBTTagCompound;setInteger(Ljava/lang/String;I)V"),
            require = 0,
            remap = false
    )
    private void dbca$routeTickNbtWrite(NBTTagCompound nbt, String key, int value, int action, String username, EntityPlayer player) {
        // handleTick cannot change an attribute: the incoming value is discarded and the attribute
        // is set again to what DBCAAttributes.get currently returns.
        DBCAAttribute attr = DBCAAttribute.byLegacyNbtKey(key);
        if (attr != null) {
            DBCAAttributes.set(player, attr, DBCAAttributes.get(player, attr));
            return;
        }
        nbt.func_74768_a(key, value);
    }

    /**
     * Same routing for the func_74768_a name of the call.
     */
    @Redirect(
            method = "handleTick(ILjava/lang/String;Lnet/minecraft/entity/player/EntityPlayer;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/NBTTagCompound;func_74768_a(Ljava/lang/String;I)V"),
            require = 0,
            remap = false
    )
    private void dbca$routeTickNbtWriteSrg(NBTTagCompound nbt, String key, int value, int action, String username, EntityPlayer player) {
        dbca$routeTickNbtWrite(nbt, key, value, action, username, player);
    }

    /**
     * Runs after every normal return of handleChar, once all of its redirected writes are done.
     */
    @Inject(
            method = "handleChar(BILnet/minecraft/entity/player/EntityPlayer;)V",
            at = @At("RETURN"),
            require = 1
    )
    private void dbca$syncCharacter(byte action, int id, EntityPlayer player, CallbackInfo ci) {
        dbca$sync(player, action);
    }

    private static boolean dbca$isLegacyTpKey(String key) {
        // Both spellings of the TP key are treated as TP.
        return "jrmcTpint".equals(key) || "jrmctpInt".equals(key);
    }

    private static void dbca$sync(EntityPlayer player, byte action) {
        if (!(player instanceof EntityPlayerMP)) {
            return;
        }
        DBCATp.sync((EntityPlayerMP) player);
    }
}
