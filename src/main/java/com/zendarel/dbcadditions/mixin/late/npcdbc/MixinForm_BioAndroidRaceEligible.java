/*
 * Replaces both Form.raceEligible checks for forms that mirror a DBCA FormItem or whose race is a
 * custom profile's form race id. The mirrored item is checked before the form's own race. The
 * race-id variant has no player argument, so it finds the client player through reflection, which
 * keeps it loadable where the client class is absent. A custom race matches when the player's DBCA
 * race id or JRMCore race byte equals the profile's. When neither case applies and
 * NpcdbcAllRacesHack is set, every race is eligible; otherwise the original check runs.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.data.forms.FormItem;
import com.zendarel.dbcadditions.data.races.DBCACustomRaceProfile;
import com.zendarel.dbcadditions.integration.npcdbc.DBCAFormsNpcdbcBridge;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import kamkeel.npcdbc.data.form.Form;

import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Form.class, remap = false)
public abstract class MixinForm_BioAndroidRaceEligible {

    @Shadow
    private int race;

    @Inject(method = "raceEligible(Lnet/minecraft/entity/player/EntityPlayer;)Z", at = @At("HEAD"), cancellable = true, require = 0)
    private void dbca_raceEligibleBioAndroid(EntityPlayer player, CallbackInfoReturnable<Boolean> cir) {
        FormItem dbcaItem = dbca_findDbcaMirror();
        if (dbcaItem != null && player != null) {
            // With both a mirror item and a player, the item's verdict is final. A null player
            // falls through to the form-race check.
            cir.setReturnValue(dbca_itemMatchesPlayer(dbcaItem, player));
            return;
        }

        DBCACustomRaceProfile customProfile = DBCACustomRaceProfile.byFormRace(race);
        if (customProfile != null) {
            // A null player is never eligible for a custom race form.
            cir.setReturnValue(player != null && dbca_playerMatchesCustomRace(race, player));
            return;
        }

        if (DBCAConfig.NpcdbcAllRacesHack) cir.setReturnValue(true);
    }

    @Inject(method = "raceEligible(I)Z", at = @At("HEAD"), cancellable = true, require = 0)
    private void dbca_raceEligibleBioAndroid_int(int _dbcRace, CallbackInfoReturnable<Boolean> cir) {
        FormItem dbcaItem = dbca_findDbcaMirror();
        if (dbcaItem != null) {
            // A mirror item that maps to a custom profile compares the given id with the profile's
            // formRaceId, ignoring this form's race field.
            DBCACustomRaceProfile customProfile = dbca_profileForItem(dbcaItem);
            if (customProfile != null) {
                cir.setReturnValue(_dbcRace == customProfile.formRaceId);
                return;
            }

            // Otherwise the client player's actual races are preferred. Without a client player,
            // the given id is checked as an NPCDBC race byte.
            EntityPlayer clientPlayer = dbca_getClientPlayer();
            if (clientPlayer != null)
                cir.setReturnValue(dbcaItem.isRaceCorrect(JRMCoreH.getByte(clientPlayer, "jrmcRace"), DataUtils.getDBCARace(clientPlayer)));
            else cir.setReturnValue(dbcaItem.isRaceCorrectNpcdbcRace((byte) _dbcRace));
            return;
        }

        DBCACustomRaceProfile customProfile = DBCACustomRaceProfile.byFormRace(race);
        if (customProfile != null) {
            EntityPlayer clientPlayer = dbca_getClientPlayer();
            // Without a client player, eligibility falls back to comparing the given id with the
            // profile's formRaceId.
            cir.setReturnValue(clientPlayer != null ? dbca_playerMatchesCustomRace(race, clientPlayer) : _dbcRace == customProfile.formRaceId);
            return;
        }

        if (DBCAConfig.NpcdbcAllRacesHack) {
            cir.setReturnValue(true);
            return;
        }

        EntityPlayer clientPlayer = dbca_getClientPlayer();
        if (clientPlayer == null) {
            return;
        }
    }

    @Unique
    private FormItem dbca_findDbcaMirror() {
        // Any Throwable from the lookup yields null, so the hooks fall through to the race-based
        // checks.
        try {
            return DBCAFormsNpcdbcBridge.findFormItemForNpcdbcForm((Form) (Object) this);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Unique
    private static boolean dbca_playerMatchesCustomRace(int formRace, EntityPlayer player) {
        DBCACustomRaceProfile profile = DBCACustomRaceProfile.byFormRace(formRace);
        if (profile == null || player == null) {
            return false;
        }
        // Either match is enough. The profile is looked up again from the form race, so an unknown
        // id gives false.
        return DataUtils.getDBCARace(player) == profile.dbcaRace.ID
            || JRMCoreH.getByte(player, "jrmcRace") == profile.jrmcRaceId;
    }

    @Unique
    private static boolean dbca_itemMatchesPlayer(FormItem item, EntityPlayer player) {
        DBCACustomRaceProfile profile = dbca_profileForItem(item);
        if (profile != null) return dbca_playerMatchesCustomRace(profile.formRaceId, player);
        return item.isRaceCorrect(JRMCoreH.getByte(player, "jrmcRace"), DataUtils.getDBCARace(player));
    }

    @Unique
    private static DBCACustomRaceProfile dbca_profileForItem(FormItem item) {
        // Only custom forms with a non-null custom form are mapped to a profile.
        if (item == null || !item.isCustomForm() || item.getCustomForm() == null) return null;

        String name = item.getCustomForm().getName();
        // The first profile, in allProfiles order, whose stageMin to stageMax range contains the
        // stage of the form name wins. Example: stage 3 matches a profile with range 1 to 4.
        for (DBCACustomRaceProfile profile : DBCACustomRaceProfile.allProfiles()) {
            int stage = profile.formNameToStage(name);
            if (stage >= profile.stageMin && stage <= profile.stageMax) return profile;
        }

        return null;
    }

    @Unique
    private static EntityPlayer dbca_getClientPlayer() {
        // Uses reflection so the class needs no link to the client-only Minecraft class. Any
        // failure, such as that class being absent, gives null.
        try {
            Class<?> mcCls = Class.forName("net.minecraft.client.Minecraft");
            Method getMc = mcCls.getDeclaredMethod("getMinecraft");
            Object mc = getMc.invoke(null);
            if (mc == null) return null;

            Field thePlayer = mcCls.getDeclaredField("thePlayer");
            thePlayer.setAccessible(true);

            Object p = thePlayer.get(mc);
            if (!(p instanceof EntityPlayer)) return null;

            return (EntityPlayer) p;
        } catch (Throwable e) {
            return null;
        }
    }
}
