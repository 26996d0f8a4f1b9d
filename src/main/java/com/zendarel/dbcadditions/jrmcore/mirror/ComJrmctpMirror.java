package com.zendarel.dbcadditions.jrmcore.mirror;

import RalveNor.JRMCore.JRMCoreConfig;
import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.utils.DBCANumberFormat;
import com.zendarel.dbcadditions.utils.DBCATp;

import java.math.BigInteger;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

/**
 * TP command and helpers. DBCATp holds the BigInteger value, and the "jrmcTP" int in the "pres"
 * NBT compound holds a capToInt copy.
 */
public class ComJrmctpMirror {

    /**
     * BigInteger-capable TP command handler
     * Supports BigInteger values for TP manipulation
     */
    public static void handleTPCommandBig(ICommandSender sender, String[] args) {
        // Empty arguments return silently, with no usage message.
        if (args.length <= 0)
            return;

        boolean editsNbtKeys = false;
        String amountText = args[0];
        String nbtKeySpec = "";
        
        // Parse amount as BigInteger
        BigInteger amountBig;
        try {
            // Only plain integers are accepted here, with no suffixes unlike the heal command;
            // anything unparsable becomes zero.
            amountBig = new BigInteger(amountText);
        } catch (NumberFormatException e) {
            amountBig = BigInteger.ZERO;
        }

        // Check against max TP limit
        BigInteger maxTP = BigInteger.valueOf(JRMCoreH.getMaxTP());
        // Amounts are clamped to [-maxTP, maxTP]. With maxTP 1000, "5000" becomes 1000 and "-5000"
        // becomes -1000.
        if (amountBig.compareTo(maxTP) > 0) {
            amountBig = maxTP;
        }
        if (amountBig.compareTo(maxTP.negate()) < 0) {
            amountBig = maxTP.negate();
        }

        boolean negative = amountBig.signum() < 0;
        EntityPlayerMP player;
        
        // Parse command arguments
        if (args.length > 2 && args[2].contains("[") && args[2].contains("]")) {
            nbtKeySpec = args[2];
            player = getPlayer(sender, args[1]);
            editsNbtKeys = true;
        } else {
            player = args.length > 1 ? getPlayer(sender, args[1]) : getCommandSender(sender);
        }
        
        if (negative && !editsNbtKeys) {
            amountBig = amountBig.negate();
        }

        // Stays "Console" whenever the sender cannot be used as a player; the exception is
        // swallowed.
        String senderName = "Console";
        try {
            EntityPlayerMP commandSender = getCommandSender(sender);
            senderName = commandSender.func_70005_c_();
        } catch (Exception ignored) {
        }

        // One of three config flags decides announcing: console sender, player acting on
        // themselves, or acting on someone else.
        boolean announce = senderName.equals("Console") ? JRMCoreConfig.ComTPNAC
                : (senderName.equals(player.func_70005_c_()) ? JRMCoreConfig.ComTPNAS : JRMCoreConfig.ComTPNAO);
        
        // Modify TP based on whether we're using NBT or direct modification
        NBTTagCompound nbt = JRMCoreH.nbt(player, "pres");
        if (editsNbtKeys) {
            handleNBTDataModification(nbt, nbtKeySpec, amountBig);
        } else {
            // Use DBCATp for TP storage with BigInteger support
            handleSimpleTPModification(player, negative ? amountBig.negate() : amountBig);
        }

        // Always sync to DBCATp
        syncToDBCATP(player);

        if (announce) {
            notifyAdmins(sender, "%s was given %s TP by %s", player.func_70005_c_(), amountBig.toString(),
                    senderName);
        }
    }

    /**
     * Handle simple TP modification using DBCATp (BigInteger version)
     */
    private static void handleSimpleTPModification(EntityPlayerMP player, BigInteger amount) {
        // Get current TP
        BigInteger currentTP = getCurrentTP(player);
        BigInteger newTP = currentTP.add(amount);
        
        // Ensure TP doesn't go negative
        if (newTP.signum() < 0) {
            newTP = BigInteger.ZERO;
        }
        
        // Set new TP in DBCATp and NBT
        setCurrentTP(player, newTP);
    }

    /**
     * Handle NBT data modification (BigInteger version)
     */
    private static void handleNBTDataModification(NBTTagCompound nbt, String nbtKeySpec, BigInteger amount) {
        // Parse the NBT data: [label(key)label(key)...], where each key names the NBT field to change
        String cleanedData = nbtKeySpec.replace("[", "").replace(")]", "").replace("(", "|");
        String[] entries = cleanedData.split("\\)");
        
        for (String entry : entries) {
            String[] parts = entry.split("\\|");
            // Segments without "|" and names not already present in the compound are skipped, so
            // no new keys are created.
            if (parts.length >= 2 && nbt.func_74764_b(parts[1])) {
                String fieldName = parts[1];
                
                // Get current value as BigInteger
                boolean isInt = nbt.func_150297_b(fieldName, 3);
                String currentValueStr = isInt ? String.valueOf(nbt.func_74762_e(fieldName)) : nbt.func_74779_i(fieldName);
                BigInteger currentValue;
                try {
                    currentValue = new BigInteger(currentValueStr);
                } catch (NumberFormatException e) {
                    currentValue = BigInteger.ZERO;
                }
                
                // Add amount and ensure it doesn't go negative
                BigInteger newValue = currentValue.add(amount);
                // Floored at zero; there is no upper bound here, unlike the command amount.
                if (newValue.signum() < 0) {
                    newValue = BigInteger.ZERO;
                }
                
                // Store as int for int fields, otherwise as BigInteger string
                if (isInt) {
                    nbt.func_74768_a(fieldName, JRMCoreHMirror.capToInt(newValue));
                } else {
                    nbt.func_74778_a(fieldName, newValue.toString());
                }
            }
        }
    }

    /**
     * Get current TP as BigInteger from DBCATp
     */
    public static BigInteger getCurrentTP(EntityPlayer player) {
        if (player == null) return BigInteger.ZERO;
        
        // Prefer DBCATp for BigInteger storage
        BigInteger dbcaTP = DBCATp.getBig(player);
        // DBCATp wins only when it is present and non-negative; otherwise the int NBT copy is
        // used.
        if (dbcaTP != null && dbcaTP.signum() >= 0) {
            return dbcaTP;
        }
        
        // Fallback to NBT for compatibility (int-capped)
        NBTTagCompound nbt = JRMCoreH.nbt(player, "pres");
        return BigInteger.valueOf(nbt.func_74762_e("jrmcTP"));
    }

    /**
     * Set current TP using BigInteger (stores in DBCATp + NBT compatibility)
     */
    public static void setCurrentTP(EntityPlayer player, BigInteger amount) {
        if (player == null || amount == null) return;
        
        // Store in DBCATp (BigInteger)
        DBCATp.setBig(player, amount, true);
        
        // Also store in NBT for compatibility (int-capped)
        int intValue = JRMCoreHMirror.capToInt(amount);
        NBTTagCompound nbt = JRMCoreH.nbt(player, "pres");
        nbt.func_74768_a("jrmcTP", intValue);
    }
    
    /**
     * Sync TP from NBT to DBCATp
     */
    public static void syncToDBCATP(EntityPlayer player) {
        if (player == null) return;
        // NBT is the source in this direction. DBCATp is overwritten whenever it is null or
        // its capped copy differs from the int value.
        NBTTagCompound nbt = JRMCoreH.nbt(player, "pres");
        int nbtTP = nbt.func_74762_e("jrmcTP");
        
        // Overwrite DBCATp with the NBT value if it is missing or its capped copy differs
        BigInteger dbcaTP = DBCATp.getBig(player);
        if (dbcaTP == null || JRMCoreHMirror.capToInt(dbcaTP) != nbtTP) {
            DBCATp.setBig(player, BigInteger.valueOf(nbtTP), true);
        }
    }
    
    /**
     * Sync TP from DBCATp to NBT (for compatibility)
     */
    public static void syncFromDBCATP(EntityPlayer player) {
        if (player == null) return;
        BigInteger dbcaTP = DBCATp.getBig(player);
        // A null DBCATp leaves the NBT copy unchanged.
        if (dbcaTP != null) {
            NBTTagCompound nbt = JRMCoreH.nbt(player, "pres");
            nbt.func_74768_a("jrmcTP", JRMCoreHMirror.capToInt(dbcaTP));
        }
    }

    /**
     * Add TP to a player (BigInteger version)
     */
    public static void addTP(EntityPlayer player, BigInteger amount) {
        if (player == null || amount == null) return;
        
        BigInteger current = getCurrentTP(player);
        // Floored at zero: current 50 with amount -80 gives 0.
        BigInteger newTP = current.add(amount);
        
        // Ensure TP doesn't go negative
        if (newTP.signum() < 0) {
            newTP = BigInteger.ZERO;
        }
        
        setCurrentTP(player, newTP);
    }

    /**
     * Remove TP from a player (BigInteger version)
     * Returns true if successful, false if insufficient TP
     */
    public static boolean removeTP(EntityPlayer player, BigInteger amount) {
        // All or nothing. Zero or negative amounts are rejected, and current 50 with a removal of
        // 80 returns false, leaving TP unchanged.
        if (player == null || amount == null || amount.signum() <= 0) {
            return false;
        }
        
        BigInteger current = getCurrentTP(player);
        if (current.compareTo(amount) < 0) {
            return false; // Insufficient TP
        }
        
        BigInteger newTP = current.subtract(amount);
        setCurrentTP(player, newTP);
        return true;
    }

    /**
     * Set TP to a specific value (BigInteger version)
     */
    public static void setTP(EntityPlayer player, BigInteger amount) {
        if (player == null || amount == null) return;
        
        // Ensure non-negative
        if (amount.signum() < 0) {
            // Negative targets become zero, so stored TP never goes below zero through this path.
            amount = BigInteger.ZERO;
        }
        
        setCurrentTP(player, amount);
    }

    /**
     * Get command sender as EntityPlayerMP; a sender that is no player gets the command's
     * "no player" error.
     */
    private static EntityPlayerMP getCommandSender(ICommandSender sender) {
        return CommandBase.func_71521_c(sender);
    }

    /**
     * Get player by name from command args
     */
    private static EntityPlayerMP getPlayer(ICommandSender sender, String playerName) {
        return CommandBase.func_82359_c(sender, playerName);
    }

    /**
     * Notify admins of TP changes
     * TODO: Implement proper notification system
     */
    private static void notifyAdmins(ICommandSender sender, String format, Object... args) {
        // Placeholder - does nothing yet
    }
    
    /**
     * Parse amount string as a plain BigInteger
     */
    public static BigInteger parseAmount(String amountStr) {
        // Plain decimal only, the same rule as the command amount. Null, empty and unparsable
        // input all give zero.
        if (amountStr == null || amountStr.isEmpty()) {
            return BigInteger.ZERO;
        }
        try {
            // Try parsing as plain BigInteger
            return new BigInteger(amountStr);
        } catch (NumberFormatException e) {
            return BigInteger.ZERO;
        }
    }
    
    /**
     * Format TP value compactly for display
     */
    public static String formatTP(BigInteger amount) {
        // Null prints "0" without reaching the formatter.
        if (amount == null) return "0";
        return DBCANumberFormat.formatCompact(amount);
    }
    
    /**
     * Check if player has enough TP with BigInteger comparison
     */
    public static boolean hasEnoughTP(EntityPlayer player, BigInteger required) {
        // Null arguments count as not enough.
        if (player == null || required == null) return false;
        BigInteger current = getCurrentTP(player);
        return current.compareTo(required) >= 0;
    }
    
    /**
     * Get the maximum allowed TP value
     */
    public static BigInteger getMaxTP() {
        // This is the same bound used to clamp command amounts, widened to BigInteger.
        return BigInteger.valueOf(JRMCoreH.getMaxTP());
    }
}
