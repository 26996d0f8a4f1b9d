/*
 * Intercepts JRMCoreH's keyed int getters and setters and its attribute and stat calculators at
 * HEAD, so players' values come from the BigInteger-backed DBCAAttributes storage and related
 * services instead of legacy ints. Reads through getInt are served by attribute keys first, then
 * training-point keys, then the three resource keys. Every setInt overload widens its value to
 * BigInteger and funnels it into dbca$routeLegacySet, and the original write is cancelled whenever
 * that method reports it handled the key. PlyrAttrbts, getPlayerAttribute and stat return
 * projections or computed values narrowed by DBCAAttributes.toLegacyInt. getPlayerAttribute and
 * stat also pass the full BigInteger to DBCADisplayBridge.
 */
package com.zendarel.dbcadditions.mixin.late.attributes;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.attributes.DBCAAttribute;
import com.zendarel.dbcadditions.attributes.DBCAAttributeProjection;
import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.attributes.DBCACharacterSlotSync;
import com.zendarel.dbcadditions.combat.DBCACombatService;
import com.zendarel.dbcadditions.combat.DBCAResourceMath;
import com.zendarel.dbcadditions.network.DBCATPSyncManager;
import com.zendarel.dbcadditions.stats.DBCAAttributeContext;
import com.zendarel.dbcadditions.stats.DBCADerivedStats;
import com.zendarel.dbcadditions.stats.DBCADisplayBridge;
import com.zendarel.dbcadditions.stats.DBCAFullAttributeService;
import com.zendarel.dbcadditions.stats.DBCAStatMath;
import com.zendarel.dbcadditions.utils.DBCAHealth;
import com.zendarel.dbcadditions.utils.DBCAKi;
import com.zendarel.dbcadditions.utils.DBCAStamina;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.math.BigInteger;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = JRMCoreH.class, remap = false)
public abstract class MixinJRMCoreHAttributeAccess {
        /**
         * Threshold for detecting stored values too large for a legacy int; both write guards in
         * dbca$routeLegacySet compare against it.
         */
        private static final BigInteger INT_MAX = BigInteger.valueOf(Integer.MAX_VALUE);

        /**
         * When the player is null, or the key matches none of the three groups, no return value is
         * set, so the original getInt runs.
         */
        @Inject(method = "getInt(Lnet/minecraft/entity/player/EntityPlayer;Ljava/lang/String;)I", at = @At("HEAD"), cancellable = true, require = 1)
        private static void dbca$getAttributeInt(EntityPlayer player, String key, CallbackInfoReturnable<Integer> cir) {
                DBCAAttribute attr = DBCAAttribute.byLegacyNbtKey(key);
                if (attr != null && player != null) {
                        cir.setReturnValue(DBCAAttributes.toLegacyInt(DBCAAttributes.get(player, attr)));
                } else if (dbca$isTpKey(key) && player != null) {
                        cir.setReturnValue(DBCAAttributes.toLegacyInt(DBCAAttributes.getTrainingPoints(player)));
                } else if (player != null && dbca$isResourceKey(key)) {
                        // Resource keys read the int stored under the same key in the "pres"
                        // compound returned by DataUtils.nbt.
                        cir.setReturnValue(DataUtils.nbt(player, "pres").func_74762_e(key));
                }
        }

        /**
         * The int, short, byte and float overloads below all share one routing method, so a key is
         * handled the same way whatever width the caller used.
         */
        @Inject(method = "setInt(ILnet/minecraft/entity/player/EntityPlayer;Ljava/lang/String;)V", at = @At("HEAD"), cancellable = true, require = 1)
        private static void dbca$setAttributeInt(int value, EntityPlayer player, String key, CallbackInfo ci) {
                if (dbca$routeLegacySet(player, key, BigInteger.valueOf(value))) ci.cancel();
        }

        @Inject(method = "setInt(SLnet/minecraft/entity/player/EntityPlayer;Ljava/lang/String;)V", at = @At("HEAD"), cancellable = true, require = 1)
        private static void dbca$setAttributeShort(short value, EntityPlayer player, String key, CallbackInfo ci) {
                if (dbca$routeLegacySet(player, key, BigInteger.valueOf(value))) ci.cancel();
        }

        @Inject(method = "setInt(BLnet/minecraft/entity/player/EntityPlayer;Ljava/lang/String;)V", at = @At("HEAD"), cancellable = true, require = 1)
        private static void dbca$setAttributeByte(byte value, EntityPlayer player, String key, CallbackInfo ci) {
                if (dbca$routeLegacySet(player, key, BigInteger.valueOf(value))) ci.cancel();
        }

        @Inject(method = "setInt(FLnet/minecraft/entity/player/EntityPlayer;Ljava/lang/String;)V", at = @At("HEAD"), cancellable = true, require = 1)
        private static void dbca$setAttributeFloat(float value, EntityPlayer player, String key, CallbackInfo ci) {
                // The float is truncated by the int cast before widening, so 12.9 is written as 12
                // and -0.5 as 0.
                if (dbca$routeLegacySet(player, key, BigInteger.valueOf((int) value))) ci.cancel();
        }

        @Inject(method = "PlyrAttrbts(Lnet/minecraft/entity/player/EntityPlayer;Z)[I", at = @At("HEAD"), cancellable = true, require = 1)
        private static void dbca$getPlayerBaseAttributes(EntityPlayer player, boolean addMask, CallbackInfoReturnable<int[]> cir) {
                // A null player leaves the original PlyrAttrbts in place.
                if (player != null) cir.setReturnValue(DBCAAttributeProjection.getBaseAttributesInt(player, addMask));
        }

        @Inject(method = "getPlayerAttribute(Lnet/minecraft/entity/player/EntityPlayer;[IIIIILjava/lang/String;IIZZZZZZI[Ljava/lang/String;ZLjava/lang/String;)I", at = @At("HEAD"), cancellable = true, require = 1)
        private static void dbca$replaceLegacyAttributeInput(EntityPlayer player, int[] attributes, int attributeID, int state, int state2, int race, String racialSkill, int release, int arcosianReserve, boolean legendary, boolean majin, boolean kaioken, boolean mystic, boolean ultraInstinct, boolean godOfDestruction, int powerType, String[] skills, boolean fused, String majinAbsorption, CallbackInfoReturnable<Integer> cir) {
                // The array must hold at least COUNT entries because the projected values are
                // copied over the caller's array in place.
                if (player == null || attributes == null || attributes.length < DBCAAttribute.COUNT) return;
                int[] projected = DBCAAttributeProjection.getBaseAttributesInt(player, fused);
                // The caller's array now holds the projected values. This happens even when the ID
                // lookup below fails and the original method runs.
                System.arraycopy(projected, 0, attributes, 0, DBCAAttribute.COUNT);
                DBCAAttribute attr = DBCAAttribute.byId(attributeID);
                // For an unknown attribute ID the original getPlayerAttribute runs, but with the
                // overwritten attributes array.
                if (attr == null) return;
                DBCAAttributeContext context = DBCAAttributeContext.fromLegacyCall(player, state, state2,
                                race, racialSkill, release, arcosianReserve, legendary, majin,
                                kaioken, mystic, ultraInstinct, godOfDestruction, powerType, skills, fused, majinAbsorption);
                BigInteger value = DBCAFullAttributeService.getFullAttributeBig(player, attr, context);
                // The unclamped value is cached per attribute ID for display, only when the ID is
                // inside the attrBig array.
                if (attributeID >= 0 && attributeID < DBCADisplayBridge.attrBig.length) DBCADisplayBridge.attrBig[attributeID] = value;
                // Attribute 0 also triggers DBCADisplayBridge.resetStats, after its own value has
                // been stored in attrBig.
                if (attributeID == 0) DBCADisplayBridge.resetStats();
                cir.setReturnValue(DBCAAttributes.toLegacyInt(value));
        }

        @Inject(method = "stat(Lnet/minecraft/entity/Entity;IIIIIIF)I", at = @At("HEAD"), cancellable = true, require = 1)
        private static void dbca$getDerivedStat(Entity entity, int statType, int powerForm, int attributeChoice, int legacyBaseAttribute, int race, int characterClass, float skillLevel, CallbackInfoReturnable<Integer> cir) {
                // Non-player entities keep the original stat formula.
                if (!(entity instanceof EntityPlayer)) return;
                EntityPlayer player = (EntityPlayer) entity;
                DBCAAttribute attr = DBCAAttribute.byId(statType);
                // When statType is not a known attribute ID, the legacy base is used with
                // negatives raised to zero, so -5 becomes 0.
                BigInteger base = attr == null ? BigInteger.valueOf(Math.max(0, legacyBaseAttribute))
                                : DBCADerivedStats.getFullAttributeBig(player, statType);
                BigInteger result = DBCADerivedStats.computeJrmStat(player, statType, powerForm, attributeChoice, base, race,
                                characterClass, DBCAStatMath.decimal(skillLevel));
                // The full BigInteger result is pushed, keyed by the player's func_110124_au
                // value, stat type and attribute choice, before it is narrowed for the legacy
                // return.
                DBCADisplayBridge.pushStat(player.func_110124_au(), statType, attributeChoice, result);
                cir.setReturnValue(DBCAAttributes.toLegacyInt(result));
        }

        /**
         * Returns true when the write has been consumed, so the caller cancels the original
         * setInt, and false to let the original write run. Keys are checked as resource keys, then
         * training-point keys, then attribute keys; a null player or an unrecognised key returns
         * false.
         */
        private static boolean dbca$routeLegacySet(EntityPlayer player, String key, BigInteger value) {
                if (player == null) return false;
                if (dbca$isResourceKey(key)) {
                        // The previously stored legacy int is passed to
                        // DBCAResourceMath.translateLegacyWrite together with the new int, the
                        // current BigInteger value and the maximum.
                        int oldValue = DataUtils.nbt(player, "pres").func_74762_e(key);
                        int supplied = value.intValue();
                        // Negative writes to a resource are consumed with no change to the stored
                        // value.
                        if (supplied < 0) return true;
                        if ("jrmcBdy".equals(key)) {
                                BigInteger curBody = DBCAHealth.getCurBody(player);
                                BigInteger next = DBCAResourceMath.translateLegacyWrite(curBody, oldValue, supplied, DBCAHealth.getMaxBody(player));
                                DBCAHealth.setCurBody(player, next, true);
                                // Only body writes also refresh cosmetic health, using the new
                                // value and the current maximum body.
                                DBCACombatService.updateCosmeticHealth(player, next, DBCAHealth.getMaxBody(player));
                        } else if ("jrmcEnrgy".equals(key)) {
                                DBCAKi.setCurKi(player, DBCAResourceMath.translateLegacyWrite(DBCAKi.getCurKi(player), oldValue,
                                                supplied, DBCAKi.getMaxKi(player)), true);
                        } else {
                                DBCAStamina.setCurStamina(player, DBCAResourceMath.translateLegacyWrite(DBCAStamina.getCurStamina(player),
                                                oldValue, supplied, DBCAStamina.getMaxStamina(player)), true);
                        }
                        return true;
                }
                if (dbca$isTpKey(key)) {
                        BigInteger old = DBCAAttributes.getTrainingPoints(player);
                        int oldValue = DBCAAttributes.toLegacyInt(old);
                        // TP writes apply as a delta from the legacy int that getInt returns. For
                        // example, legacy int 100, new 130, real balance 5000 gives 5030.
                        BigInteger delta = value.subtract(BigInteger.valueOf(oldValue));
                        // A balance above INT_MAX is left unchanged when the incoming value is
                        // zero or negative; the write is still reported as handled.
                        if (old.compareTo(INT_MAX) > 0 && value.signum() <= 0) return true;
                        DBCAAttributes.setTrainingPoints(player, old.add(delta));
                        // Only server-side player instances publish the new balance through
                        // DBCATPSyncManager.
                        if (player instanceof EntityPlayerMP) DBCATPSyncManager.publish((EntityPlayerMP) player);
                        return true;
                }
                DBCAAttribute attr = DBCAAttribute.byLegacyNbtKey(key);
                if (attr == null) return false;
                // DBCACharacterSlotSync may take the write itself; when it does, the write counts
                // as handled and nothing is stored here.
                if (DBCACharacterSlotSync.captureLegacyWrite(player, attr, value)) return true;
                BigInteger old = DBCAAttributes.get(player, attr);
                // A stored value above INT_MAX is kept when the incoming value fits in an int. For
                // example, stored 5,000,000,000 with incoming 2,147,483,647 leaves 5,000,000,000.
                if (old.compareTo(INT_MAX) > 0 && value.compareTo(INT_MAX) <= 0) return true;
                DBCAAttributes.set(player, attr, value);
                return true;
        }

        private static boolean dbca$isTpKey(String key) {
                // Both spellings of the training-point key are treated as the same value.
                return "jrmcTpint".equals(key) || "jrmctpInt".equals(key);
        }

        private static boolean dbca$isResourceKey(String key) {
                return "jrmcBdy".equals(key) || "jrmcEnrgy".equals(key) || "jrmcStamina".equals(key);
        }
}
