/*
 * Awards a TP amount given as decimal text to a player. giveFixed checks the target and the sign,
 * parseAmount turns the text into a whole BigInteger, and JRMCoreH.tpalgnBig receives it with the
 * alignment.
 */
package RalveNor.JRMCore;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import net.minecraft.entity.player.EntityPlayer;

public final class SagaTpFixLongBridge {
   private SagaTpFixLongBridge() {
   }

   /**
    * Null, malformed, zero or negative amounts award nothing. Decimals are truncated, so "12.9"
    * gives 12.
    */
   public static void giveFixed(Object player, String amount, int alignment) {
      // Targets that are not players are ignored.
      if (player instanceof EntityPlayer) {
         BigInteger exact = parseAmount(amount);
         if (exact.signum() > 0) {
            JRMCoreH.tpalgnBig((EntityPlayer)player, exact, alignment);
         }
      }
   }

   private static BigInteger parseAmount(String value) {
      if (value == null) {
         return BigInteger.ZERO;
      } else {
         // BigDecimal also accepts exponent form, so "1.5e3" gives 1500; "-5" parses to -5, and
         // giveFixed refuses it.
         try {
            // A malformed string throws NumberFormatException, which is a RuntimeException.
            return (new BigDecimal(value.trim())).setScale(0, RoundingMode.DOWN).toBigIntegerExact();
         } catch (RuntimeException ignored) {
            return BigInteger.ZERO;
         }
      }
   }
}
