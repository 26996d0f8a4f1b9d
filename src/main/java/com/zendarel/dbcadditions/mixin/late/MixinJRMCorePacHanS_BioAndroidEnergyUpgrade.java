/*
 * Changes JRMCore's skill upgrade handler for custom races. One head hook cancels upgrades of
 * skill ID 9 in slots 0 to 99 for the listed races. For a Bio-Android upgrading slot 100, another
 * head hook records the skill string, its level and the configured energy cost in thread-locals.
 * While these are set, the redirect checks energy instead of charging TP and the constant hooks
 * lift rank limits to 8. The return hook deducts the energy only if the stored level rose, then
 * clears the state.
 */
package com.zendarel.dbcadditions.mixin.late;

import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.JRMCorePacHanS;
import RalveNor.JRMCore.server.JGPlayerMP;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.data.ability.DBCAAbsorptionProgress;
import com.zendarel.dbcadditions.data.races.DBCARaces;
import com.zendarel.dbcadditions.utils.DBCAI18n;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = JRMCorePacHanS.class, remap = false)
public abstract class MixinJRMCorePacHanS_BioAndroidEnergyUpgrade {
    /* Blocks upgrading skill 9 for Bio-Android and Greysian players. */
    @Inject(method = "handleStats3(BBBLnet/minecraft/entity/player/EntityPlayer;)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void dbca$capGodSkillForBioAndroidAndGreysian(byte action, byte slot, byte operation, EntityPlayer player, CallbackInfo ci) {
        // Only action 3 with operation 1 on slots 0 to 99 is checked; slot 100 is the evolution
        // upgrade handled further down.
        if (player == null || action != 3 || operation != 1 || slot < 0 || slot >= 100) return;
        byte customRace = DataUtils.getDBCARace(player);
        int jrmcRace = JRMCoreH.getByte(player, "jrmcRace");
        // The mod's race or JRMCore race values 6 or 7 qualify; any other player passes through.
        if (customRace != DBCARaces.BIO_ANDROID.ID && customRace != DBCARaces.GREYSIAN.ID && jrmcRace != 6 && jrmcRace != 7) return;
        NBTTagCompound persisted = DataUtils.nbt(player, "pres");
        if (persisted == null || JRMCoreH.DBCSkillsIDs == null || JRMCoreH.DBCSkillsIDs.length <= 9) return;
        JGPlayerMP jgPlayer = new JGPlayerMP(player); /* skills in nbt */
        jgPlayer.setNBT(persisted);
        String[] playerSkills = jgPlayer.getSkills();
        // The slot's skill string is looked up in JRMCore's table, and only a match for ID 9
        // cancels; a slot beyond the player's skill list passes.
        if (playerSkills != null && slot < playerSkills.length && JRMCoreH.SklID(playerSkills[slot], JRMCoreH.DBCSkillsIDs) == 9) ci.cancel();
    }

    /**
     * Set together by the slot-100 head hook and read by the redirect and constant hooks; a
     * non-null player is what switches those hooks on.
     */
    @Unique
    private static final ThreadLocal<EntityPlayer> DBCA$UPGRADE_PLAYER = new ThreadLocal<>(); /* Per-packet state for the evolution upgrade flow */
    @Unique
    private static final ThreadLocal<String> DBCA$UPGRADE_BEFORE = new ThreadLocal<>();
    @Unique
    private static final ThreadLocal<Integer> DBCA$UPGRADE_LEVEL = new ThreadLocal<>();
    @Unique
    private static final ThreadLocal<BigInteger> DBCA$UPGRADE_ENERGY_COST = new ThreadLocal<>();
    /**
     * Set by the redirect when energy is short, telling the return hook not to deduct.
     */
    @Unique
    private static final ThreadLocal<Boolean> DBCA$UPGRADE_DENIED = new ThreadLocal<>();
    /* Capture and reset state at the beginning of handler. */
    @Inject(method = "handleStats3(BBBLnet/minecraft/entity/player/EntityPlayer;)V", at = @At("HEAD"), require = 0)
    private void dbca$beginBioAndroidUpgrade(byte action, byte slot, byte operation, EntityPlayer player, CallbackInfo ci) {
        // Cleared first so values left by an earlier handler call on this thread cannot carry into
        // this one.
        DBCA$UPGRADE_PLAYER.remove();
        DBCA$UPGRADE_BEFORE.remove();
        DBCA$UPGRADE_LEVEL.remove();
        DBCA$UPGRADE_ENERGY_COST.remove();
        DBCA$UPGRADE_DENIED.remove();
        if (player == null || action != 3 || slot != 100 || operation != 1 || DataUtils.getDBCARace(player) != DBCARaces.BIO_ANDROID.ID) return;
        NBTTagCompound persisted = DataUtils.nbt(player, "pres"); /* Record the current skill and level so only successful rank increases consume energy. */
        // An absent key reads as an empty string, which dbca$level turns into level 0.
        String currentSkill = persisted.func_74779_i("jrmcSSltX");
        int currentLevel = dbca$level(currentSkill);
        int nextLevel = currentLevel + 1;
        // dbca$level never returns a negative, so this stops the flow only when the level is
        // Integer.MAX_VALUE and the increment wraps.
        if (nextLevel < 1) return;
        DBCA$UPGRADE_PLAYER.set(player);
        DBCA$UPGRADE_BEFORE.set(currentSkill);
        DBCA$UPGRADE_LEVEL.set(currentLevel);
        // The cost is for the level being reached: at level 3 the cost for level 4 is looked up.
        DBCA$UPGRADE_ENERGY_COST.set(DBCAConfig.getBioAndroidUpgradeEnergyCost(nextLevel));
    }

    /* Bio-Android upgrades cost energy instead of TP */
    @Redirect(method = "handleStats3(BBBLnet/minecraft/entity/player/EntityPlayer;)V", at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;skillTPCost_X(Ljava/lang/String;I[[I)I"), require = 0)
    private int dbca$replaceBioAndroidTPCost(String skill, int race, int[][] costs) {
        EntityPlayer player = DBCA$UPGRADE_PLAYER.get();
        BigInteger energyCost = DBCA$UPGRADE_ENERGY_COST.get();
        // With no recorded upgrade the original TP cost is computed, so other packets keep
        // JRMCore's pricing.
        if (player == null || energyCost == null) return JRMCoreH.skillTPCost_X(skill, race, costs);
        // With 500 EN against a cost of 800, the upgrade is marked denied, the player is told, and
        // -1 is returned in place of the TP cost.
        if (DBCAAbsorptionProgress.energy(player).compareTo(energyCost) < 0) {
            DBCA$UPGRADE_DENIED.set(Boolean.TRUE);
            player.func_145747_a(DBCAI18n.chat("Insufficient energy: need %s EN for this upgrade.", energyCost.toString()));
            return -1;
        }
        return 0; /* Energy is deducted after a successful upgrade. */
    }

    /* Raise JRMCore's rank limits to 8 while a Bio-Android upgrade is in progress. */
    @ModifyConstant(method = "handleStats3(BBBLnet/minecraft/entity/player/EntityPlayer;)V", constant = @Constant(intValue = 5, ordinal = 0), require = 0)
    private int dbca$bioRankLimitCompare(int original) { return DBCA$UPGRADE_PLAYER.get() == null ? original : 8; }

    /**
     * Each hook replaces one occurrence, by ordinal, of the literal 5 or 6 in handleStats3; with
     * no recorded upgrade it returns the literal unchanged.
     */
    @ModifyConstant(method = "handleStats3(BBBLnet/minecraft/entity/player/EntityPlayer;)V", constant = @Constant(intValue = 5, ordinal = 1), require = 0)
    private int dbca$bioRankLimitValue(int original) { return DBCA$UPGRADE_PLAYER.get() == null ? original : 8; }

    @ModifyConstant(method = "handleStats3(BBBLnet/minecraft/entity/player/EntityPlayer;)V", constant = @Constant(intValue = 6, ordinal = 0), require = 0)
    private int dbca$bioAndroidRankSixCompare(int original) { return DBCA$UPGRADE_PLAYER.get() == null ? original : 8; }

    @ModifyConstant(method = "handleStats3(BBBLnet/minecraft/entity/player/EntityPlayer;)V", constant = @Constant(intValue = 6, ordinal = 1), require = 0)
    private int dbca$bioAndroidRankSixValue(int original) { return DBCA$UPGRADE_PLAYER.get() == null ? original : 8; }

    /* Deduct the energy cost only if the skill level actually rose, then clear the per-packet state. */
    @Inject(method = "handleStats3(BBBLnet/minecraft/entity/player/EntityPlayer;)V", at = @At("RETURN"), require = 0)
    private void dbca$finishBioAndroidUpgrade(byte action, byte slot, byte operation, EntityPlayer player, CallbackInfo ci) {
        EntityPlayer upgradePlayer = DBCA$UPGRADE_PLAYER.get();
        String before = DBCA$UPGRADE_BEFORE.get();
        Integer level = DBCA$UPGRADE_LEVEL.get();
        BigInteger energyCost = DBCA$UPGRADE_ENERGY_COST.get();
        if (upgradePlayer == null || before == null || level == null || energyCost == null) return;
        try {
            if (Boolean.TRUE.equals(DBCA$UPGRADE_DENIED.get()) || player != upgradePlayer) return; /* Only accepted rank upgrades consume energy */
            String after = DataUtils.nbt(player, "pres").func_74779_i("jrmcSSltX");
            // The level is read again after JRMCore ran: before level 3 and after level 4 deducts,
            // while an unchanged string or a level that did not rise charges nothing.
            if (before.equals(after) || dbca$level(after) <= level) return;
            BigInteger balance = DBCAAbsorptionProgress.energy(upgradePlayer);
            // The balance is read again rather than trusting the redirect's check, and nothing is
            // deducted if it is now short.
            if (balance.compareTo(energyCost) < 0) return; /* Re-check the balance before deducting */
            DBCAAbsorptionProgress.setEnergy(upgradePlayer, balance.subtract(energyCost));
            player.func_145747_a(DBCAI18n.chat("Evolution upgraded. Cost: %s EN.", energyCost.toString()));
        } finally {
            DBCA$UPGRADE_PLAYER.remove();
            DBCA$UPGRADE_BEFORE.remove();
            DBCA$UPGRADE_LEVEL.remove();
            DBCA$UPGRADE_ENERGY_COST.remove();
            DBCA$UPGRADE_DENIED.remove();
        }
    }

    @Unique
    private static int dbca$level(String skill) { /* Level is the number after the two-character prefix */
        // Two characters followed by "12" give 12; a length of two or less, a non-numeric tail or
        // a negative number gives 0.
        if (skill == null || skill.length() <= 2) return 0;
        try { return Math.max(0, Integer.parseInt(skill.substring(2))); }
        catch (NumberFormatException ignored) { return 0; }
    }
}
