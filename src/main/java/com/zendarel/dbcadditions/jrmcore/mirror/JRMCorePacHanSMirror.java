/*
 * Applies stat packets on the server to a given player and sends the current values back out.
 * Incoming handlers parse decimal payloads and write body, ki, stamina or TP through private
 * writers that never store a negative value. They also update the shared JRMCoreH attribute and
 * release fields. sendStatDataToClient packs the same stats into channels 8, 9, 10 and 14 for the
 * client-side handlers. purchaseTP checks the TP balance before deducting a cost.
 */
package com.zendarel.dbcadditions.jrmcore.mirror;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.combat.DBCACombatService;
import com.zendarel.dbcadditions.utils.DBCAHealth;
import com.zendarel.dbcadditions.utils.DBCAKi;
import com.zendarel.dbcadditions.utils.DBCAStamina;
import com.zendarel.dbcadditions.utils.DBCATp;

import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;

public class JRMCorePacHanSMirror {

    private static final BigInteger BI_ZERO = BigInteger.ZERO;

    /**
     * Null, empty or malformed text becomes zero, matching the client-side parser.
     */
    public static BigInteger parseBig(String s) {
        if (s == null || s.isEmpty()) {
            return BigInteger.ZERO;
        }
        try {
            return new BigInteger(s);
        } catch (NumberFormatException e) {
            return BigInteger.ZERO;
        }
    }

    /**
     * Negative or null input is stored as zero. The cosmetic health display is then updated with
     * the new body and the current maximum.
     */
    private static void writeBody(EntityPlayer p, BigInteger v) {
        if (p == null) {
            return;
        }
        BigInteger val = v != null ? v.max(BI_ZERO) : BI_ZERO;
        DBCAHealth.setCurBody(p, val, true);
        // Any failure in the cosmetic update is discarded, so the body value written above is kept
        // either way.
        try {
            DBCACombatService.updateCosmeticHealth(p, val, DBCAHealth.getMaxBody(p));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Uses the same clamp as writeBody: negative or null becomes zero. No cosmetic update is done
     * for energy or stamina.
     */
    private static void writeEnergy(EntityPlayer p, BigInteger v) {
        if (p == null) {
            return;
        }
        BigInteger val = v != null ? v.max(BI_ZERO) : BI_ZERO;
        DBCAKi.setCurKi(p, val, true);
    }

    private static void writeStamina(EntityPlayer p, BigInteger v) {
        if (p == null) {
            return;
        }
        BigInteger val = v != null ? v.max(BI_ZERO) : BI_ZERO;
        DBCAStamina.setCurStamina(p, val, true);
    }

    /**
     * A null player reads as zero, so the packet builder below always has a value to send.
     */
    private static BigInteger curBody(EntityPlayer p) {
        return p == null ? BI_ZERO : DBCAHealth.getCurBody(p);
    }

    private static BigInteger curEnergy(EntityPlayer p) {
        return p == null ? BI_ZERO : DBCAKi.getCurKi(p);
    }

    private static BigInteger curStamina(EntityPlayer p) {
        return p == null ? BI_ZERO : DBCAStamina.getCurStamina(p);
    }

    /**
     * No name check is needed because the player is passed in directly. Malformed data writes zero
     * body.
     */
    public static void handleData8(EntityPlayer player, String data) {
        if (player == null || data == null) {
            return;
        }
        BigInteger value = parseBig(data);
        writeBody(player, value);
    }

    public static void handleData9(EntityPlayer player, String data) {
        if (player == null || data == null) {
            return;
        }
        BigInteger value = parseBig(data);
        writeEnergy(player, value);
    }

    /**
     * curRelease is a single shared JRMCoreH field, not stored per player, so the last packet from
     * any player sets it. A non-byte first field throws.
     */
    public static void handleData10(EntityPlayer player, String data) {
        if (player == null || data == null) {
            return;
        }
        String[] parts = data.split(";");
        if (parts.length > 0) {
            JRMCoreH.curRelease = Byte.parseByte(parts[0]);
        }
        if (parts.length > 1) {
            BigInteger value = parseBig(parts[1]);
            writeStamina(player, value);
        }
    }

    /**
     * Missing fields leave their attributes at 0, and PlyrAttrbts is replaced for every caller.
     * Body and energy follow the same statBig formula as the client fallback.
     */
    public static void handleData14(EntityPlayer player, String data) {
        if (player == null || data == null) {
            return;
        }
        String[] parts = data.split(",");
        int[] attributes = new int[6];
        for (int i = 0; i < Math.min(attributes.length, parts.length); i++) {
            attributes[i] = Integer.parseInt(parts[i]);
        }
        JRMCoreH.PlyrAttrbts = attributes;

        byte powerType = JRMCoreH.Pwrtyp;
        byte race = JRMCoreH.Race;
        byte classID = JRMCoreH.Class;

        BigInteger body = JRMCoreHMirror.statBig(player, 2, powerType, 2, attributes[2], race, classID, 0.0f);
        BigInteger energy = JRMCoreHMirror.statBig(player, 5, powerType, 5, attributes[5], race, classID,
                JRMCoreH.SklLvl_KiBs(powerType));
        BigInteger stamina = JRMCoreHMirror.statBig(player, 2, powerType, 3, attributes[2], race, classID, 0.0f);
    }

    public static void handleExpl(EntityPlayer player, String data) {
        if (player == null || data == null) {
            return;
        }
        String[] parts = data.split(";");
        if (parts.length >= 3) {
            double x = Double.parseDouble(parts[0]);
            double y = Double.parseDouble(parts[1]);
            double z = Double.parseDouble(parts[2]);
            BigInteger explosionPower = parts.length > 3 ? parseBig(parts[3]) : BigInteger.ZERO;
        }
    }

    /**
     * Malformed text gives zero TP. This method does no clamping of its own before setBig.
     */
    public static void handleData2(EntityPlayer player, String data) {
        if (player == null || data == null) {
            return;
        }
        BigInteger tp = parseBig(data);
        DBCATp.setBig(player, tp, true);
    }

    /**
     * PlyrAttrbts is replaced only when at least six integers arrive. A non-integer field throws
     * and leaves it unchanged.
     */
    public static void handleData3(EntityPlayer player, String data) {
        if (player == null || data == null) {
            return;
        }
        String[] parts = data.split(",");
        if (parts.length >= 6) {
            int[] attributes = new int[6];
            for (int i = 0; i < 6; i++) {
                attributes[i] = Integer.parseInt(parts[i]);
            }
            JRMCoreH.PlyrAttrbts = attributes;
        }
    }

    /**
     * A null, zero or negative cost is rejected, and so is a cost above the balance, without
     * changing TP. Example: a balance of 500 with cost 200 leaves 300. A cost of 600 returns false
     * and 500 stays.
     */
    public static boolean purchaseTP(EntityPlayer player, BigInteger cost) {
        if (player == null || cost == null || cost.signum() <= 0) {
            return false;
        }
        BigInteger currentTP = DBCATp.getBig(player);
        if (currentTP.compareTo(cost) < 0) {
            return false;
        }
        BigInteger newTP = currentTP.subtract(cost);
        DBCATp.setBig(player, newTP, true);
        return true;
    }

    /**
     * Items are paid with TP under the same rules as purchaseTP.
     */
    public static boolean purchaseItem(EntityPlayer player, BigInteger cost) {
        return purchaseTP(player, cost);
    }

    /**
     * Each payload begins with "name;". The fields after it use the separators the client handlers
     * split on: ';' for release and stamina on channel 10, and ',' for the attributes on channel
     * 14.
     */
    public static void sendStatDataToClient(EntityPlayer player) {
        if (player == null) {
            return;
        }
        BigInteger curBody = curBody(player);
        JRMCoreH.jrmctAll(8, player.func_70005_c_() + ";" + curBody.toString());

        BigInteger curEnergy = curEnergy(player);
        JRMCoreH.jrmctAll(9, player.func_70005_c_() + ";" + curEnergy.toString());

        BigInteger curStamina = curStamina(player);
        JRMCoreH.jrmctAll(10, player.func_70005_c_() + ";" + JRMCoreH.curRelease + ";" + curStamina.toString());

        // The attributes come from the shared JRMCoreH field last set by handleData3 or
        // handleData14, not looked up for this player.
        int[] attributes = JRMCoreH.PlyrAttrbts;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < attributes.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(attributes[i]);
        }
        JRMCoreH.jrmctAll(14, player.func_70005_c_() + ";" + sb.toString());
    }

    /**
     * Plain decimal with no grouping, so parseBig can read it back exactly. Null becomes "0".
     */
    public static String formatForNetwork(BigInteger value) {
        if (value == null) {
            return "0";
        }
        return value.toString();
    }
}
