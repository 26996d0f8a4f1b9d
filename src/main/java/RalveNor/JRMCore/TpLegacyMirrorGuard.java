/*
 * Lets a TP write path skip a negative int mirror value by comparing the player's exact TP from
 * DBCATp.getBig with Integer.MAX_VALUE.
 */
package RalveNor.JRMCore;

import com.zendarel.dbcadditions.utils.DBCATp;

import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;

public final class TpLegacyMirrorGuard {
   private TpLegacyMirrorGuard() {
   }

   /**
    * True only for a negative int written to either TP key while the player's exact TP exceeds
    * Integer.MAX_VALUE. Every other write returns false.
    */
   public static boolean ignoreNegativeMirrorWrite(Object player, String key, int value) {
      if (player instanceof EntityPlayer && value < 0) {
         if (!"jrmcTpint".equals(key) && !"jrmctpInt".equals(key)) {
            return false;
         } else {
            BigInteger actual = DBCATp.getBig((EntityPlayer)player);
            // Example: exact TP 3000000000 gives true, and exactly 2147483647 gives false.
            return actual.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0;
         }
      } else {
         return false;
      }
   }
}
