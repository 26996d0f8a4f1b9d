/*
 * Computes the damage of a weapon hit as a BigInteger from a base value, a level-gated bonus read
 * from the stack's SAOWeaponStats tag, and the stack's attribute modifiers. The player overload
 * takes the stack from func_71045_bC and passes it to the stack overload. That overload adds the
 * tag bonus to the flat term and then folds in the modifiers. Every path clamps the result to zero
 * or more, and an exception while reading modifiers or tags drops that part instead of failing the
 * hit.
 */
package com.zendarel.dbcadditions.combat;

import RalveNor.JRMCore.JRMCoreHSAC;

import com.google.common.collect.Multimap;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

final class DBCAWeaponDamage {
   private static final String SAO_WEAPON_STATS = "SAOWeaponStats";

   private DBCAWeaponDamage() {
   }

   /**
    * A null attacker skips every bonus and yields only the clamped base.
    */
   static BigInteger apply(EntityPlayer attacker, BigInteger baseDamage, int weaponLevel) {
      return attacker == null ? nonNegative(baseDamage) : apply(attacker.func_71045_bC(), baseDamage, weaponLevel);
   }

   static BigInteger apply(ItemStack weapon, BigInteger baseDamage, int weaponLevel) {
      BigInteger safeBase = nonNegative(baseDamage);
      if (weapon == null) {
         return safeBase;
      } else {
         BigInteger saoDamage = saoDamage(weapon, weaponLevel);
         BigDecimal flat = new BigDecimal(saoDamage);
         BigDecimal plus = BigDecimal.ZERO;
         // flat starts at the tag bonus, while plus and multiply hold sums of modifier amounts, so
         // several modifiers of one kind add together rather than compound.
         BigDecimal multiply = BigDecimal.ZERO;

         try {
            Multimap modifiers = weapon.func_111283_C();
            Iterator iterator = modifiers.entries().iterator();

            while(iterator.hasNext()) {
               Object entryObject = iterator.next();
               Map.Entry entry = (Map.Entry)entryObject;
               // Only entries whose key equals the name from field_111264_e.func_111108_a() and
               // whose value is an AttributeModifier count; all other entries are skipped.
               if (entry.getKey() instanceof String && SharedMonsterAttributes.field_111264_e.func_111108_a().equals(entry.getKey()) && entry.getValue() instanceof AttributeModifier) {
                  AttributeModifier modifier = (AttributeModifier)entry.getValue();
                  BigDecimal amount = BigDecimal.valueOf(modifier.func_111164_d());
                  // func_111169_c selects the bucket: 0 adds to flat, 1 to plus and 2 to multiply;
                  // any other value is ignored.
                  if (modifier.func_111169_c() == 0) {
                     flat = flat.add(amount);
                  } else if (modifier.func_111169_c() == 1) {
                     plus = plus.add(amount);
                  } else if (modifier.func_111169_c() == 2) {
                     multiply = multiply.add(amount);
                  }
               }
            }
         } catch (Throwable ignored) {
         }

         // Order matters: plus scales only the base, not the flat bonus, and multiply scales the
         // whole sum. For example, base 100, tag bonus 20 and modifiers 5 (kind 0), 0.5 (kind 1)
         // and 0.2 (kind 2) give (100 + 25 + 50) × 1.2 = 210.
         BigDecimal finalDamage = (new BigDecimal(safeBase)).add(flat);
         finalDamage = finalDamage.add((new BigDecimal(safeBase)).multiply(plus));
         finalDamage = finalDamage.multiply(BigDecimal.ONE.add(multiply));
         // Fractions are truncated toward zero, and a negative total from negative modifiers
         // becomes zero.
         return nonNegative(finalDamage.setScale(0, RoundingMode.DOWN).toBigInteger());
      }
   }

   /**
    * Reads only the first compound of the SAOWeaponStats list. It returns zero when the tag is
    * missing, when the list is empty, or when weaponLevel is below requires, where a negative
    * requires counts as 0.
    */
   private static BigInteger saoDamage(ItemStack weapon, int weaponLevel) {
      try {
         NBTTagCompound tag = weapon.func_77978_p();
         if (tag != null && tag.func_74764_b("SAOWeaponStats")) {
            NBTTagList stats = tag.func_150295_c("SAOWeaponStats", 10);
            if (stats != null && stats.func_74745_c() != 0) {
               NBTTagCompound root = stats.func_150305_b(0);
               int requires = Math.max(0, root.func_74762_e("requires"));
               if (weaponLevel < requires) {
                  return BigInteger.ZERO;
               } else {
                  int damage = JRMCoreHSAC.getWeaponDamage(weapon, weaponLevel);
                  // A JRMCore result of 1 or less falls back to the stored attackMin, which is
                  // itself clamped at zero; for example, getWeaponDamage returning 1 with
                  // attackMin 15 gives 15.
                  if (damage <= 1) {
                     damage = Math.max(0, root.func_74762_e("attackMin"));
                  }

                  return BigInteger.valueOf(Math.max(0, damage));
               }
            } else {
               return BigInteger.ZERO;
            }
         } else {
            return BigInteger.ZERO;
         }
      } catch (Throwable ignored) {
         // Fall back to the stored minimum attack when the JRMCore lookup fails
         try {
            NBTTagCompound tag = weapon.func_77978_p();
            NBTTagList stats = tag == null ? null : tag.func_150295_c("SAOWeaponStats", 10);
            if (stats != null && stats.func_74745_c() > 0) {
               NBTTagCompound root = stats.func_150305_b(0);
               int requires = Math.max(0, root.func_74762_e("requires"));
               // The fallback still enforces the level requirement before using attackMin, and any
               // failure in this path ends in zero.
               if (weaponLevel >= requires) {
                  return BigInteger.valueOf(Math.max(0, root.func_74762_e("attackMin")));
               }
            }
         } catch (Throwable nested) {
         }

         return BigInteger.ZERO;
      }
   }

   private static BigInteger nonNegative(BigInteger value) {
      // Null becomes zero and negative values are raised to zero.
      return value == null ? BigInteger.ZERO : value.max(BigInteger.ZERO);
   }
}
