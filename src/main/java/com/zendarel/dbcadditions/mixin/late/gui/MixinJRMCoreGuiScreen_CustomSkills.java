/*
 * Redirects lookups in the skills screen render method func_73863_a: name, translated text, mind
 * cost, TP cost and max level. When the skill code resolves to a DBCASkill, the values come from
 * that skill; otherwise the native JRMCoreH call runs. The SklName redirect stores the translated
 * custom name and description in two instance fields, and the two trl redirects read them. Those
 * redirects therefore depend on SklName having run for the same skill earlier in the pass. A HEAD
 * inject on the button handler claims button IDs 300 to 389 for custom skills. It sends remove and
 * upgrade packets and cancels the native handler only when it acts.
 */
package com.zendarel.dbcadditions.mixin.late.gui;

import RalveNor.JRMCore.JRMCoreGuiScreen;
import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.data.races.DBCARaces;
import com.zendarel.dbcadditions.data.skills.DBCASkill;
import com.zendarel.dbcadditions.data.skills.DBCASkills;
import com.zendarel.dbcadditions.packets.DBUPacketRemoveSkill;
import com.zendarel.dbcadditions.packets.DBUPacketUpgradeSkill;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.math.BigInteger;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.util.StatCollector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.Slice;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Custom skill names, descriptions, costs, max level and button handling in the skills screen.
 */
@Mixin(value = JRMCoreGuiScreen.class, remap = false)
public abstract class MixinJRMCoreGuiScreen_CustomSkills extends GuiScreen {

    /**
     * Shared with the native handler: this flag and IDtoProcessConfirmFor must both have been set
     * by a 360+slot press before a 300+slot press removes a custom skill.
     */
    @Shadow
    private boolean confirmationWindow;

    @Shadow
    private int IDtoProcessConfirmFor;

    /**
     * Text for the skill last passed to dbca_getSkillName, or null when that skill is built in.
     */
    @Unique
    private String dbca$currCustomName = null;

    @Unique
    private String dbca$currCustomDesc = null;

    @Unique
    private static DBCASkill dbca$findCustomSkillByCode(String code) {
        // Codes shorter than two characters never reach the skill lookup and are treated as
        // built-in.
        if (code == null || code.length() < 2) {
            return null;
        }
        return DBCASkills.getSkillByCode(code);
    }

    /**
     * Replaces usage of {@code JRMCoreH.SklName(skill, PlyrSkills, PlyrSkillsC)} to work with custom skills.
     */
    @Redirect(
            method = "func_73863_a(IIF)V",
            at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;SklName(Ljava/lang/String;[Ljava/lang/String;[Ljava/lang/String;)Ljava/lang/String;")
    )
    private String dbca_getSkillName(String curSkl, String[] PlyrSkills, String[] PlyrSkillsC) {
        // Both fields are cleared on every call, so a built-in skill drawn after a custom one does
        // not inherit its text.
        dbca$currCustomName = null;
        dbca$currCustomDesc = null;

        DBCASkill sklCust = dbca$findCustomSkillByCode(curSkl);

        if (sklCust != null) {

            dbca$currCustomName = StatCollector.func_74838_a(sklCust.getDisplayName());
            dbca$currCustomDesc = StatCollector.func_74838_a(sklCust.getDescription());

            // The raw display name goes back to the native code, while the translated copies are
            // kept for the trl redirects.
            return sklCust.getDisplayName();
        }
        // Forward to the built-in behaviour if no custom skill was found
        return JRMCoreH.SklName(curSkl, PlyrSkills, PlyrSkillsC);
    }

    @Unique
    private String dbca$translateCustomSkillText(String pre, String suf) {
        // With no custom skill current or a null key, the native translation runs unchanged;
        // otherwise any key containing Desc gets the custom description and every other key the
        // custom name.
        if (dbca$currCustomName == null || suf == null) {
            return JRMCoreH.trl(pre, suf);
        }
        if (suf.contains("Desc")) {
            return dbca$currCustomDesc;
        }
        return dbca$currCustomName;
    }

    /**
     * The skill name and description are translated from keys built with skill IDs,
     * so for custom skills these calls return the custom skill's own text instead.
     */
    @Redirect(
            method = "func_73863_a(IIF)V",
            slice = @Slice(
                    from = @At(value = "FIELD", target = "LRalveNor/JRMCore/JRMCoreH;PlyrSkills:[Ljava/lang/String;", ordinal = 7),
                    to = @At(value = "FIELD", target = "LRalveNor/JRMCore/JRMCoreH;curTP:I", ordinal = 3)
            ),
            at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;trl(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", ordinal = 0),
            require = 1
    )
    private String dbca_getCustomSkillName(String pre, String suf) {
        return dbca$translateCustomSkillText(pre, suf);
    }

    /**
     * Targets the second trl call in the same slice; the text returned still depends on whether
     * its key contains Desc, not on the call position.
     */
    @Redirect(
            method = "func_73863_a(IIF)V",
            slice = @Slice(
                    from = @At(value = "FIELD", target = "LRalveNor/JRMCore/JRMCoreH;PlyrSkills:[Ljava/lang/String;", ordinal = 7),
                    to = @At(value = "FIELD", target = "LRalveNor/JRMCore/JRMCoreH;curTP:I", ordinal = 3)
            ),
            at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;trl(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", ordinal = 1),
            require = 1
    )
    private String dbca_getCustomSkillDescription(String pre, String suf) {
        return dbca$translateCustomSkillText(pre, suf);
    }

    @Redirect(
            method = "func_73863_a(IIF)V",
            at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;skillMindRequirement(Ljava/lang/String;[Ljava/lang/String;[[I)I")
    )
    private int dbca_customSkillMindCost(String code, String[] ALLPlyrSkills, int[][] ALLPlyrSkillPclLvls) {
        DBCASkill sklCust = dbca$findCustomSkillByCode(code);
        if (sklCust != null) {
            return sklCust.getMindCost();
        } else {
            return JRMCoreH.skillMindRequirement(code, ALLPlyrSkills, ALLPlyrSkillPclLvls);
        }
    }

    @Redirect(
            method = "func_73863_a(IIF)V",
            at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;skillTPCost(Ljava/lang/String;[Ljava/lang/String;[[I)I")
    )
    private int dbca_customSkillTpCost(String code, String[] ALLPlyrSkills, int[][] ALLPlyrSkillPclLvls) {
        DBCASkill sklCust = dbca$findCustomSkillByCode(code);
        if (sklCust != null) {
            // The level is the number after the first two characters of the code, and the cost is
            // base TP times (level plus 2); code ab3 with a base of 100 gives 100 × 5 = 500. A
            // missing or non-numeric suffix leaves the level at 0, so the cost is twice the base.
            // Results above Integer.MAX_VALUE are clamped to it.
            int level = 0;
            if (code != null && code.length() > 2) {
                try {
                    level = Integer.parseInt(code.substring(2));
                } catch (Throwable ignored) {
                    level = 0;
                }
            }
            BigInteger cost = sklCust.getTPCostBig().multiply(BigInteger.valueOf(level + 2L));
            return cost.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0 ? Integer.MAX_VALUE : cost.intValue();
        } else {
            return JRMCoreH.skillTPCost(code, ALLPlyrSkills, ALLPlyrSkillPclLvls);
        }
    }

    /**
     * Use the same override logic as for SklName to get the max level.
     * -1 signifies 1 available skill level.
     */
    @Redirect(
            method = "func_73863_a(IIF)V",
            at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;SklInit(Ljava/lang/String;[Ljava/lang/String;[I)I")
    )
    private int dbca_getMaxLevel(String curSkl, String[] PlyrSkills, int[] PlyrSkillsX) {
        DBCASkill sklCust = dbca$findCustomSkillByCode(curSkl);

        if (sklCust != null) {
            // Shifts the custom max level down by two into the native convention, so a max level
            // of 1 gives -1 and a max level of 5 gives 3.
            return sklCust.getMaxLevel() - 2;
        }

        // Built-in skill 9 is reported as having a single level for the races checked in
        // dbca$isSingleLevelGodSkill.
        if (dbca$isSingleLevelGodSkill(curSkl, PlyrSkills)) {
            return -1;
        }

        return JRMCoreH.SklInit(curSkl, PlyrSkills, PlyrSkillsX);
    }

    @Unique
    private static boolean dbca$isSingleLevelGodSkill(String curSkl, String[] PlyrSkills) {
        // Applies only when slot 9 of the player's skills starts with the built-in ID at index 9
        // and the current code resolves to skill ID 9.
        if (curSkl == null
                || PlyrSkills == null
                || PlyrSkills.length <= 9
                || JRMCoreH.DBCSkillsIDs == null
                || JRMCoreH.DBCSkillsIDs.length <= 9
                || PlyrSkills[9] == null
                || !PlyrSkills[9].startsWith(JRMCoreH.DBCSkillsIDs[9])) {
            return false;
        }
        if (JRMCoreH.SklID(curSkl, PlyrSkills) != 9) {
            return false;
        }

        Minecraft mc = Minecraft.func_71410_x();
        EntityClientPlayerMP player = mc == null ? null : mc.field_71439_g;
        if (player == null) {
            return false;
        }

        // Either the DBCA race (Bio Android or Greysian) or a JRMC race byte of 6 or 7 qualifies.
        byte dbcaRace = DataUtils.getDBCARace(player);
        int jrmcRace = JRMCoreH.getByte(player, "jrmcRace");
        return dbcaRace == DBCARaces.BIO_ANDROID.ID
                || dbcaRace == DBCARaces.GREYSIAN.ID
                || jrmcRace == 6
                || jrmcRace == 7;
    }

    /**
     * Handle packet sending on Custom Skills
     */
    @Inject(
            method = "func_146284_a(Lnet/minecraft/client/gui/GuiButton;)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = true
    )
    private void dbca_onActionPerformed(GuiButton button, CallbackInfo ci) {
        // Only button IDs 300 to 389 are examined here; all others go straight to the native
        // handler.
        if (button.field_146127_k < 300 || button.field_146127_k >= 390) return;

        Minecraft mc = Minecraft.func_71410_x();
        EntityClientPlayerMP player = mc == null ? null : mc.field_71439_g;
        if (player == null) return;

        String[] plyrSkills = JRMCoreH.PlyrSkills;
        if (plyrSkills == null) return;

        for (DBCASkill sklPlayer : DBCASkills.getPlayerSkills(DataUtils.getDBCASkills(player))) {
            // A custom skill's entry in PlyrSkills is its code followed by its level minus one, so
            // a level 3 skill is looked up with suffix 2; skills not present in the list are
            // skipped.
            String sklCode = sklPlayer.idToCode() + (sklPlayer.getLevel() - 1);
            int sklSlot = Arrays.asList(plyrSkills).indexOf(sklCode);

            if (sklSlot < 0) {
                continue;
            }

            // For a skill in slot 4, button 364 opens the removal confirmation, 304 removes the
            // skill once that confirmation is pending for slot 4, and 334 upgrades it.
            if (button.field_146127_k == 300 + 60 + sklSlot) { // 360+
                this.confirmationWindow = true;
                this.IDtoProcessConfirmFor = sklSlot;
                ci.cancel();
                return;
            }
            if (button.field_146127_k == 300 + sklSlot) {
                // An unconfirmed or mismatched removal press keeps scanning, and if no other skill
                // matches, the native handler runs.
                if (!this.confirmationWindow || sklSlot != this.IDtoProcessConfirmFor) {
                    continue; // removal not confirmed for this slot
                }
                DBUPackets.sendToServer(new DBUPacketRemoveSkill(sklPlayer.getID()));
                this.confirmationWindow = false;
                this.IDtoProcessConfirmFor = -1;
                ci.cancel();
                return;
            }
            if (button.field_146127_k != 330 + sklSlot) {
                continue;
            }
            // At max level the press is consumed without sending an upgrade packet.
            if (sklPlayer.getLevel() >= sklPlayer.getMaxLevel()) {
                ci.cancel();
                return;
            }
            DBUPackets.sendToServer(new DBUPacketUpgradeSkill(sklPlayer.getID()));
            ci.cancel();
            return;
        }
    }
}
