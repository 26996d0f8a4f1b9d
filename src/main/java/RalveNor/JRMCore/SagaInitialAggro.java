/*
 * Makes an EntityDBC mob target a player by reflection. apply checks the mob's class chain with
 * isEntityDBC, looks up three method names in a fixed order with oneArgMethod, and invokes each
 * one it finds with the player.
 */
package RalveNor.JRMCore;

import java.lang.reflect.Method;

public final class SagaInitialAggro {
   /**
    * Null arguments, or a mob outside the EntityDBC hierarchy, leave the mob untouched.
    */
   public static void apply(Object mob, Object player) {
      // The check compares class names up the hierarchy, so EntityDBC is never referenced
      // directly.
      if (mob != null && player != null && isEntityDBC(mob)) {
         try {
            // Each of the three calls is optional and matched only by name and arity, so the
            // parameter type is never checked. An exception from any call silently skips the ones
            // after it.
            Method setTarget = oneArgMethod(mob.getClass(), "settarget");
            if (setTarget != null) {
               // Lets private and protected methods be invoked as well.
               setTarget.setAccessible(true);
               setTarget.invoke(mob, player);
            }

            Method setAttackTarget = oneArgMethod(mob.getClass(), "func_70624_b");
            if (setAttackTarget != null) {
               setAttackTarget.setAccessible(true);
               setAttackTarget.invoke(mob, player);
            }

            Method becomeAngry = oneArgMethod(mob.getClass(), "becomeAngryAt2");
            if (becomeAngry != null) {
               becomeAngry.setAccessible(true);
               becomeAngry.invoke(mob, player);
            }
         } catch (Throwable ignored) {
         }

      }
   }

   private static boolean isEntityDBC(Object mob) {
      // The walk starts at the mob's own class and ends after Object.
      for(Class current = mob.getClass(); current != null; current = current.getSuperclass()) {
         if ("RalveNor.DragonBC.common.Npcs.EntityDBC".equals(current.getName())) {
            return true;
         }
      }

      return false;
   }

   // Finds the first declared single-parameter method with the given name, walking up the class hierarchy
   private static Method oneArgMethod(Class start, String name) {
      // A class whose methods cannot be listed is skipped, and the search goes on to its
      // superclass.
      for(Class current = start; current != null; current = current.getSuperclass()) {
         Method[] methods;
         try {
            methods = current.getDeclaredMethods();
         } catch (Throwable ignored) {
            continue;
         }

         for(Method method : methods) {
            // If a class declares several one-parameter methods with this name, which one is found
            // depends on getDeclaredMethods order, which is unspecified.
            if (name.equals(method.getName()) && method.getParameterTypes().length == 1) {
               return method;
            }
         }
      }

      // Null means no class in the chain declares such a method; apply then skips that call.
      return null;
   }
}
