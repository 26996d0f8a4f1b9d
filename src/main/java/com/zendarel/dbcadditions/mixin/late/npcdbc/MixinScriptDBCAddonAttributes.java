/*
 * Takes over the NPC DBC script methods that change a player's attributes and works on the DBCA
 * attribute values as BigIntegers instead. Each handler reads all values or one value through
 * DBCAAttributes, changes it, writes it back, then refills body, ki and stamina to their new
 * maxima. The original method is cancelled whenever a player is set and runs as before when the
 * player is null. Multiplied results are truncated toward zero, and a multiplier of 0 counts as 1.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc;

import com.zendarel.dbcadditions.attributes.DBCAAttribute;
import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.utils.DBCAHealth;
import com.zendarel.dbcadditions.utils.DBCAKi;
import com.zendarel.dbcadditions.utils.DBCAStamina;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import kamkeel.npcdbc.scripted.ScriptDBCAddon;

import net.minecraft.entity.player.EntityPlayerMP;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ScriptDBCAddon.class, remap = false)
public abstract class MixinScriptDBCAddonAttributes {
   @Shadow
   public EntityPlayerMP player;

   @Inject(method = "modifyAllAttributes([IZD)V", at = @At("HEAD"), cancellable = true, require = 1)
   private void dbca$modifyAllWithMultiplier(int[] modifiers, boolean additive, double mult, CallbackInfo ci) {
      if (this.player != null) {
         // An array of the wrong length or a null array still cancels the original, so the call
         // changes nothing.
         if (modifiers != null && modifiers.length == DBCAAttribute.COUNT) {
            BigInteger[] values = DBCAAttributes.getAll(this.player);
            // The multiplier applies only when additive is true and mult is nonzero; otherwise m
            // is 1. Modifiers are always added, never set. Example: value 100, modifier 5 and mult
            // 1.5 give 105 × 1.5 = 157.5, stored as 157.
            BigDecimal m = mult != 0.0 && additive ? BigDecimal.valueOf(mult) : BigDecimal.ONE;

            for (DBCAAttribute a : DBCAAttribute.values()) {
               int i = a.getId();
               BigInteger add = BigInteger.valueOf(modifiers[i]);
               BigInteger base = values[i].add(add);
               values[i] = multiplyDown(base, m);
            }

            this.applyAndRefresh(values);
         }

         ci.cancel();
      }
   }

   @Inject(method = "modifyAllAttributes(IZ)V", at = @At("HEAD"), cancellable = true, require = 1)
   private void dbca$modifyAllScalar(int value, boolean absolute, CallbackInfo ci) {
      if (this.player != null) {
         BigInteger[] values = DBCAAttributes.getAll(this.player);

         for (DBCAAttribute a : DBCAAttribute.values()) {
            int i = a.getId();
            BigInteger inputValue = BigInteger.valueOf(value);
            // When absolute is true, every attribute gets the same value; otherwise that value is
            // added to each one.
            if (absolute) {
               values[i] = inputValue;
            } else {
               values[i] = values[i].add(inputValue);
            }
         }

         this.applyAndRefresh(values);
         ci.cancel();
      }
   }

   @Inject(method = "modifyAllAttributes([IZ)V", at = @At("HEAD"), cancellable = true, require = 1)
   private void dbca$modifyAllArray(int[] modifiers, boolean absolute, CallbackInfo ci) {
      if (this.player != null) {
         if (modifiers != null && modifiers.length == DBCAAttribute.COUNT) {
            BigInteger[] values = DBCAAttributes.getAll(this.player);

            for (DBCAAttribute a : DBCAAttribute.values()) {
               int i = a.getId();
               BigInteger inputValue = BigInteger.valueOf(modifiers[i]);
               if (absolute) {
                  values[i] = inputValue;
               } else {
                  values[i] = values[i].add(inputValue);
               }
            }

            this.applyAndRefresh(values);
         }

         ci.cancel();
      }
   }

   @Inject(method = "multiplyAttribute(ID)V", at = @At("HEAD"), cancellable = true, require = 1)
   private void dbca$multiplyOne(int attributeId, double multiplier, CallbackInfo ci) {
      if (this.player != null) {
         DBCAAttribute attribute = DBCAAttribute.byId(attributeId);
         // An unknown id still cancels the call, with no attribute changed.
         if (attribute != null) {
            BigDecimal m = multiplier == 0.0 ? BigDecimal.ONE : BigDecimal.valueOf(multiplier);
            BigInteger value = DBCAAttributes.get(this.player, attribute);
            DBCAAttributes.set(this.player, attribute, multiplyDown(value, m));
            this.refreshResourcesAndSync();
         }

         ci.cancel();
      }
   }

   @Inject(method = "multiplyAllAttributes(D)V", at = @At("HEAD"), cancellable = true, require = 1)
   private void dbca$multiplyAll(double mult, CallbackInfo ci) {
      if (this.player != null) {
         BigDecimal m = mult == 0.0 ? BigDecimal.ONE : BigDecimal.valueOf(mult);
         BigInteger[] values = DBCAAttributes.getAll(this.player);

         for (DBCAAttribute a : DBCAAttribute.values()) {
            int i = a.getId();
            values[i] = multiplyDown(values[i], m);
         }

         this.applyAndRefresh(values);
         ci.cancel();
      }
   }

   private void applyAndRefresh(BigInteger[] values) {
      // Attributes are stored before the refresh, so the maxima it reads are taken after the new
      // values are in place.
      DBCAAttributes.setAll(this.player, values);
      this.refreshResourcesAndSync();
   }

   // Refills body, ki and stamina to their new maximums
   private void refreshResourcesAndSync() {
      // Each resource has its own try block, so a failure on one still lets the others refill. A
      // maximum of zero or below is never written.
      try {
         BigInteger maxBody = DBCAHealth.getMaxBody(this.player);
         if (maxBody.signum() > 0) {
            DBCAHealth.setCurBody(this.player, maxBody, true);
         }
      } catch (Throwable e) {
      }

      try {
         BigInteger maxKi = DBCAKi.getMaxKi(this.player);
         if (maxKi.signum() > 0) {
            DBCAKi.setCurKi(this.player, maxKi, true);
         }
      } catch (Throwable e) {
      }

      try {
         BigInteger maxStamina = DBCAStamina.getMaxStamina(this.player);
         if (maxStamina.signum() > 0) {
            DBCAStamina.setCurStamina(this.player, maxStamina, true);
         }
      } catch (Throwable e) {
      }
   }

   /**
    * Scales the value and drops the fraction toward zero, so 7.9 becomes 7 and -7.5 becomes -7.
    * The scale is already 0 before toBigIntegerExact, so that call cannot throw. A null value or
    * multiplier gives zero.
    */
   private static BigInteger multiplyDown(BigInteger value, BigDecimal multiplier) {
      return value != null && multiplier != null ? new BigDecimal(value).multiply(multiplier).setScale(0, RoundingMode.DOWN).toBigIntegerExact() : BigInteger.ZERO;
   }
}
