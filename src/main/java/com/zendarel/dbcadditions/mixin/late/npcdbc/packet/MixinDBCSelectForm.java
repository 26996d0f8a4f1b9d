/*
 * Takes over DBCSelectForm.receiveData for DBCA form items and custom-race players. The HEAD hook
 * peeks at the form id and DBC marker without consuming them and stores the sender in a
 * thread-local. It then either records the choice in DBCAPlayer and cancels, or lets the native
 * code run. While the native code runs, the redirect replaces every read of DBCData.Race with the
 * custom race profile's formRaceId, found through that thread-local. The RETURN hook clears the
 * thread-local, and each cancel path clears it first because a cancelled call never reaches
 * RETURN.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.packet;

import com.zendarel.dbcadditions.data.DBCAPlayer;
import com.zendarel.dbcadditions.data.forms.FormItem;
import com.zendarel.dbcadditions.data.forms.FormItemsDBA;
import com.zendarel.dbcadditions.data.races.DBCACustomRaceProfile;
import com.zendarel.dbcadditions.data.races.DBCARaces;
import com.zendarel.dbcadditions.utils.DBCAUtils;
import com.zendarel.dbcadditions.utils.DataUtils;

import io.netty.buffer.ByteBuf;

import kamkeel.npcdbc.data.dbcdata.DBCData;
import kamkeel.npcdbc.network.packets.player.form.DBCSelectForm;

import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Thin receive-side bridge from NpcDBC's native form-wheel packet into DBCA's form system. */
@Mixin(value = DBCSelectForm.class, remap = false)
public abstract class MixinDBCSelectForm {

    @Unique
    private static final int BIO_ANDROID_RACE_ID = 6;

    /**
     * Carries the sender from the HEAD hook to the Race redirect, which receives only the DBCData
     * and has no other way to find the player.
     */
    @Unique
    private static final ThreadLocal<EntityPlayer> DBCA_PACKET_PLAYER = new ThreadLocal<>();

    @Inject(method = "receiveData", at = @At("HEAD"), cancellable = true, require = 0)
    private void dbca_interceptDbcaFormItems(ByteBuf buffer, EntityPlayer player, CallbackInfo ci) {
        if (buffer == null || player == null) {
            return;
        }

        // Set before peeking, so every path that falls through to the native handler, including
        // the early returns below, has the player available to the redirect.
        DBCA_PACKET_PLAYER.set(player);

        buffer.markReaderIndex();
        int formId;
        boolean isDBC;
        try {
            /*
             * Peek the int form id and the boolean DBC-menu marker; the reader
             * index is reset afterwards so the native handler still reads them.
             */
            formId = buffer.readInt();
            isDBC = buffer.readBoolean();
        } catch (Throwable t) {
            // A buffer too short for an int and a boolean restores the index and leaves the packet
            // entirely to the native handler.
            buffer.resetReaderIndex();
            return;
        }
        buffer.resetReaderIndex();

        // A form id of -1 clears a custom-race player's DBCA selection, and this is checked before
        // the DBC marker. The hook then returns without cancelling, so the native handler still
        // runs with the Race redirect active.
        if (formId == -1 && DBCARaces.isCustomRace(player)) {
            DBCAPlayer dbcaPlayer = DBCAPlayer.get(player);
            dbcaPlayer.selectedForm = -1;
            dbcaPlayer.saveNBTData();
            return;
        }

        if (isDBC) {
            return;
        }

        // Ids outside DBCAUtils' DBCA range reach the native handler untouched; an accepted id is
        // mapped back with fromNpcdbcDbcaFormItemId before lookup.
        if (!DBCAUtils.isNpcdbcDbcaFormItemId(formId)) {
            return;
        }

        // A DBCA form item id from a player without a custom race is dropped entirely rather than
        // passed to native code.
        if (!DBCARaces.isCustomRace(player)) {
            DBCA_PACKET_PLAYER.remove();
            ci.cancel();
            return;
        }

        int formItemId = DBCAUtils.fromNpcdbcDbcaFormItemId(formId);
        FormItem item = FormItemsDBA.getFormItem(formItemId);
        // Only a known item the player can transform into is stored and saved; an unknown or
        // refused item falls through to the cancel below.
        if (item != null && item.canTransform(player)) {
            DBCAPlayer dbcaPlayer = DBCAPlayer.get(player);
            dbcaPlayer.selectedForm = formItemId;
            dbcaPlayer.saveNBTData();
            DBCA_PACKET_PLAYER.remove();
            ci.cancel();
            return;
        }

        /* Prevent accidental native release for DBCA custom-race form intents. */
        DBCA_PACKET_PLAYER.remove();
        ci.cancel();
    }

    @Inject(method = "receiveData", at = @At("RETURN"), require = 0)
    private void dbca_clearPacketPlayer(ByteBuf buffer, EntityPlayer player, CallbackInfo ci) {
        DBCA_PACKET_PLAYER.remove();
    }

    /**
     * Replaces each read of DBCData.Race inside receiveData. With no thread-local player, or no
     * profile for DataUtils.getDBCARace, it returns the real Race, or 0 when dbcData is null.
     */
    @Redirect(
            method = "receiveData",
            at = @At(value = "FIELD", target = "Lkamkeel/npcdbc/data/dbcdata/DBCData;Race:B"),
            require = 0)
    private byte dbca_spoofNpcdbcRaceForDbcaCustomRaces(DBCData dbcData) {
        EntityPlayer player = DBCA_PACKET_PLAYER.get();
        if (player != null) {
            DBCACustomRaceProfile profile = DBCACustomRaceProfile.byDbcaId(DataUtils.getDBCARace(player));
            if (profile != null) {
                return (byte) profile.formRaceId;
            }
        }
        return dbcData != null ? dbcData.Race : 0;
    }
}
