/*
 * Applies client-side stat packets to the local player and the shared JRMCoreH fields. Each
 * handler takes the sender's name and a payload string and parses decimal fields with parseBig. It
 * writes to the DBCA body, ki, stamina or TP store only when the name matches the local player.
 * Attribute packets replace JRMCoreH.PlyrAttrbts and recompute its int max values. The format
 * methods turn BigInteger values into display text.
 */
package com.zendarel.dbcadditions.jrmcore.mirror;

import RalveNor.JRMCore.JRMCoreClient;
import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.utils.DBCAHealth;
import com.zendarel.dbcadditions.utils.DBCAKi;
import com.zendarel.dbcadditions.utils.DBCANumberFormat;
import com.zendarel.dbcadditions.utils.DBCAStamina;
import com.zendarel.dbcadditions.utils.DBCATp;

import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;

public class JRMCorePacHanCMirror {

    /**
     * Null, empty or malformed text becomes zero instead of throwing, so a bad packet writes zero
     * rather than skipping the update.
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
     * The packet is dropped unless the local player exists and its name equals playerName exactly,
     * since the same packet can name other players.
     */
    public static void handleData8(String playerName, String data) {
        if (playerName == null || data == null) {
            return;
        }
        BigInteger value = parseBig(data);
        EntityPlayer player = JRMCoreClient.mc.field_71439_g;
        if (player != null && player.func_70005_c_().equals(playerName)) {
            DBCAHealth.setCurBody(player, value, true);
        }
    }

    public static void handleData9(String playerName, String data) {
        if (playerName == null || data == null) {
            return;
        }
        BigInteger value = parseBig(data);
        EntityPlayer player = JRMCoreClient.mc.field_71439_g;
        if (player != null && player.func_70005_c_().equals(playerName)) {
            DBCAKi.setCurKi(player, value, true);
        }
    }

    /**
     * curRelease is set from the first field whatever the name, and only the stamina write is
     * limited to the local player. A non-byte first field throws NumberFormatException out of this
     * method.
     */
    public static void handleData10(String playerName, String data) {
        if (playerName == null || data == null) {
            return;
        }
        String[] parts = data.split(";");
        EntityPlayer player = JRMCoreClient.mc.field_71439_g;
        if (parts.length > 0) {
            JRMCoreH.curRelease = Byte.parseByte(parts[0]);
        }
        if (parts.length > 1 && player != null && player.func_70005_c_().equals(playerName)) {
            BigInteger value = parseBig(parts[1]);
            DBCAStamina.setCurStamina(player, value, true);
        }
    }

    /**
     * With fewer than six fields the missing attributes stay 0, and extra fields are ignored. A
     * non-integer field throws before PlyrAttrbts is replaced.
     */
    public static void handleData14(String playerName, String data, EntityPlayer player) {
        if (playerName == null || data == null || player == null) {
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

        // Synced DBCA maxima take priority. statBig is used only when a maximum is missing, zero
        // or negative. Because the body and stamina fallbacks share statIndex 2, attribute 2 and a
        // zero bonus, they produce the same number.
        BigInteger maxBody = DBCAHealth.getMaxBody(player);
        if (maxBody == null || maxBody.signum() <= 0) {
            maxBody = JRMCoreHMirror.statBig(player, 2, powerType, 2, attributes[2], race, classID, 0.0f);
        }
        // The JRMCoreH fields are ints, so large values are capped at Integer.MAX_VALUE.
        JRMCoreH.maxBody = JRMCoreHMirror.capToInt(maxBody);

        BigInteger maxEnergy = DBCAKi.getMaxKi(player);
        if (maxEnergy == null || maxEnergy.signum() <= 0) {
            // Only the energy fallback adds the skill-level bonus from SklLvl_KiBs for the current
            // power type.
            maxEnergy = JRMCoreHMirror.statBig(player, 5, powerType, 5, attributes[5], race, classID,
                    JRMCoreH.SklLvl_KiBs(powerType));
        }
        JRMCoreH.maxEnergy = JRMCoreHMirror.capToInt(maxEnergy);

        BigInteger maxStamina = DBCAStamina.getMaxStamina(player);
        if (maxStamina == null || maxStamina.signum() <= 0) {
            maxStamina = JRMCoreHMirror.statBig(player, 2, powerType, 3, attributes[2], race, classID, 0.0f);
        }
        JRMCoreH.maxStamina = JRMCoreHMirror.capToInt(maxStamina);
    }

    /**
     * Needs at least three ';'-separated coordinates. A missing fourth field means a power of
     * zero, and a non-numeric coordinate throws.
     */
    public static void handleExpl(String playerName, String data) {
        if (playerName == null || data == null) {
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
     * The first ','-separated field must be an integer. Missing trailing fields default to an
     * empty owner, type 0 and zero amounts.
     */
    public static void handleTri(String playerName, String data) {
        if (playerName == null || data == null) {
            return;
        }
        String[] parts = data.split(",");
        if (parts.length > 0) {
            int entityId = Integer.parseInt(parts[0]);
            String owner = parts.length > 1 ? parts[1] : "";
            int type = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
            BigInteger damage = parts.length > 3 ? parseBig(parts[3]) : BigInteger.ZERO;
            BigInteger extra = parts.length > 4 ? parseBig(parts[4]) : BigInteger.ZERO;
        }
    }

    /**
     * The TP value is applied only to the local player whose name matches. Malformed text sets TP
     * to zero.
     */
    public static void handleData2(String playerName, String data) {
        if (playerName == null || data == null) {
            return;
        }
        BigInteger tp = parseBig(data);
        EntityPlayer player = JRMCoreClient.mc.field_71439_g;
        if (player != null && player.func_70005_c_().equals(playerName)) {
            DBCATp.setBig(player, tp, true);
        }
    }

    /**
     * Unlike handleData14, attributes are replaced only when all six fields are present. Shorter
     * payloads leave PlyrAttrbts unchanged.
     */
    public static void handleData3(String playerName, String data) {
        if (playerName == null || data == null) {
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

    private static EntityPlayer getPlayer(String playerName) {
        if (playerName == null) {
            return null;
        }
        return null;
    }

    /**
     * Null shows as "0". Otherwise formatCompact builds the text and formatFull gives the full
     * form.
     */
    public static String formatForDisplay(BigInteger value) {
        if (value == null) {
            return "0";
        }
        return DBCANumberFormat.formatCompact(value);
    }

    public static String formatFull(BigInteger value) {
        if (value == null) {
            return "0";
        }
        return DBCANumberFormat.full(value);
    }
}
