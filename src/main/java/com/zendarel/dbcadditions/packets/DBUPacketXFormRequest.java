/*
 * Carries one transformation request from client to server as a single int and applies it on the
 * server. The handler reads that int either as the moon-transform sentinel or as a form item ID.
 * For an item ID it checks race and transform requirements and records the choice as the player's
 * selected form. It then takes one of three paths: bio-android divine forms, custom DBCA forms, or
 * native JRMC states. The moon, custom and native paths compare the player's state before and
 * after the ascend call, and play the transform sound only when the state actually moved.
 */
package com.zendarel.dbcadditions.packets;

import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.server.config.dbc.JGConfigDBCGoD;
import RalveNor.JRMCore.server.config.dbc.JGConfigUltraInstinct;

import com.zendarel.dbcadditions.data.DBCAPlayer;
import com.zendarel.dbcadditions.data.forms.DBCAForm;
import com.zendarel.dbcadditions.data.forms.FormItem;
import com.zendarel.dbcadditions.data.forms.FormItemsDBA;
import com.zendarel.dbcadditions.stats.DBCADerivedStats;
import com.zendarel.dbcadditions.utils.DBCAI18n;
import com.zendarel.dbcadditions.utils.DBCAOozaruTransform;
import com.zendarel.dbcadditions.utils.DataUtils;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

public class DBUPacketXFormRequest implements IMessage {
    /**
     * Sentinel sent in place of a form item ID to ask for the Oozaru transform. It is separate
     * from the -1 that getTargetStateForRequest returns to mean "no valid target".
     */
    public static final int MOON_TRANSFORM_REQUEST = -2;

    /**
     * The whole payload, written and read as one 4-byte int in the same order.
     */
    private int formItemID;

    /**
     * The network layer builds the message with this no-argument constructor and then fills it
     * through fromBytes.
     */
    public DBUPacketXFormRequest() {
    }

    public DBUPacketXFormRequest(int formItemID) {
        this.formItemID = formItemID;
    }

    @Override
    public void toBytes(ByteBuf buffer) {
        buffer.writeInt(this.formItemID);
    }

    @Override
    public void fromBytes(ByteBuf buffer) {
        this.formItemID = buffer.readInt();
    }

    /**
     * Runs on the server for requests sent from the client with DBUPackets.sendToServer.
     */
    public static class Handler extends DBUMessageHandler<DBUPacketXFormRequest> {
        @Override
        public void onServerSide(EntityPlayerMP player, DBUPacketXFormRequest message) {
            if (player == null) return;

            DBCAPlayer dbca = DBCAPlayer.get(player);
            if (message.formItemID == MOON_TRANSFORM_REQUEST) {
                int targetState = DBCAOozaruTransform.getTargetStateForRequest(player);
                int previousState = JRMCoreH.getByte(player, "jrmcState");

                // A target of -1 means the moon or Power Ball, looking-up and base-form conditions
                // failed, so only that case warns the player. A request for the state the player
                // is already in returns silently.
                if (targetState == -1 || previousState == targetState) {
                    if (targetState == -1) {
                        player.func_145747_a(DBCAI18n.chat("§cDBCA: Oozaru requires a full moon or Power Ball, looking upward, and base form."));
                    }
                    return;
                }

                dbca.ascendNativeForm(targetState);
                // Re-reads jrmcState after ascending so the sound plays only if the ascend really
                // reached the target.
                if (JRMCoreH.getByte(player, "jrmcState") == targetState) {
                    playTransformSound(player);
                }
                return;
            }

            FormItem item = FormItemsDBA.getFormItem(message.formItemID);
            if (item == null
                    || !item.isRaceCorrect((byte) DataUtils.getJrmcRaceByte(player), DataUtils.getDBCARace(player))
                    || !item.canTransform(player)) {
                player.func_145747_a(DBCAI18n.chat("§cDBCA: you do not meet the requirements for that form."));
                return;
            }

            // Saves NBT only when the selection changes, so repeated requests for the same form
            // cause no extra writes.
            if (dbca.selectedForm != message.formItemID) {
                dbca.selectedForm = message.formItemID;
                dbca.saveNBTData();
            }

            if (FormItemsDBA.isBioAndroidDivineForm(item)) {
                applyBioAndroidDivineForm(player, item);
                return;
            }

            if (item.isCustomForm()) {
                DBCAForm form = item.getCustomForm();
                // A missing custom form, or a player already in it, ends the request with no
                // change and no message.
                if (form == null || DataUtils.getDBCAStateId(player) == form.getID()) {
                    return;
                }

                int previousJrmcState = JRMCoreH.getByte(player, "jrmcState");
                int previousDbcaForm = DataUtils.getDBCAStateId(player);
                dbca.ascendDBAFormFromSelector(form.getID());
                // The sound needs both that the player is now in the requested form and that the
                // DBCA form or the jrmcState differs from before the call.
                if (DataUtils.getDBCAStateId(player) == form.getID()
                        && (previousDbcaForm != form.getID() || JRMCoreH.getByte(player, "jrmcState") != previousJrmcState)) {
                    playTransformSound(player);
                } else if (isGreysianItem(message.formItemID) && DataUtils.getDBCAStateId(player) != form.getID()) {
                    player.func_145747_a(DBCAI18n.chat("§cDBCA: the server received the Greysian form request but did not apply it."));
                }
                return;
            }

            int state = FormItemsDBA.getNativeJrmcState(item);
            int previousState = JRMCoreH.getByte(player, "jrmcState");
            int previousDbcaForm = dbca.DBAForm;
            // A negative state means the item maps to no native JRMC state. The same state with no
            // DBA form active means there is nothing to change. With DBAForm at, say, 5 and the
            // same state, the request still proceeds, so that ascendNativeForm can run for it.
            if (state < 0 || (previousState == state && dbca.DBAForm == 0)) {
                return;
            }

            dbca.ascendNativeForm(state);
            // Plays the sound when the target state is reached and either the state changed or a
            // DBA form was active before the call.
            if (JRMCoreH.getByte(player, "jrmcState") == state
                    && (previousState != state || previousDbcaForm != 0)) {
                playTransformSound(player);
            }
        }

        private static void playTransformSound(EntityPlayerMP player) {
            player.field_70170_p.func_72956_a(player, "jinryuudragonbc:1610.sss", 1.0F, 1.0F);
        }

        /**
         * Each Greysian form item is null-checked first, so that an unset entry does not throw and
         * simply never matches.
         */
        private static boolean isGreysianItem(int itemId) {
            return (FormItemsDBA.GreysianCalm != null && itemId == FormItemsDBA.GreysianCalm.getID())
                    || (FormItemsDBA.GreysianEmotionsUnleashed != null
                    && itemId == FormItemsDBA.GreysianEmotionsUnleashed.getID())
                    || (FormItemsDBA.GreysianFullEmotions != null
                    && itemId == FormItemsDBA.GreysianFullEmotions.getID());
        }

        private static void applyBioAndroidDivineForm(EntityPlayerMP player, FormItem item) {
            boolean ultraInstinct = FormItemsDBA.isBioAndroidUltraInstinct(item);
            // Ultra Instinct needs CONFIG_UI_LEVELS above 0 and skill 16 at level 1 or more. The
            // other divine form needs CONFIG_GOD_ENABLED and skill 18 at level 1 or more.
            if ((ultraInstinct && (JGConfigUltraInstinct.CONFIG_UI_LEVELS <= 0 || JRMCoreH.SklLvl(16, player) <= 0))
                    || (!ultraInstinct && (!JGConfigDBCGoD.CONFIG_GOD_ENABLED || JRMCoreH.SklLvl(18, player) <= 0))) {
                player.func_145747_a(DBCAI18n.chat("§cDBCA: unlock the required DBC skill and enable its form first."));
                return;
            }

            String status = JRMCoreH.getString(player, "jrmcStatusEff");
            // Checks the status effect that this form sets below: 19 for Ultra Instinct, 20
            // otherwise.
            boolean alreadyActive = JRMCoreH.StusEfcts(ultraInstinct ? 19 : 20, status);
            DBCAPlayer dbca = DBCAPlayer.get(player);
            // Descends unless the requested effect is already on and the player is fully at base,
            // with both JRMC states and DBAForm at 0. Re-requesting the active form from base
            // therefore skips the descend.
            if (!alreadyActive
                    || JRMCoreH.getByte(player, "jrmcState") != 0
                    || JRMCoreH.getByte(player, "jrmcState2") != 0
                    || dbca.DBAForm != 0) {
                dbca.descend();
            }

            // Clears effects 5, 13 and the opposite divine effect, so that only the requested one
            // is left set.
            JRMCoreH.StusEfcts(5, player, false);
            JRMCoreH.StusEfcts(13, player, false);
            JRMCoreH.StusEfcts(ultraInstinct ? 20 : 19, player, false);
            if (ultraInstinct) {
                JRMCoreH.setByte((byte) 1, player, "jrmcState2");
                JRMCoreH.StusEfcts(19, player, true);
            } else {
                JRMCoreH.setByte((byte) 0, player, "jrmcState2");
                JRMCoreH.StusEfcts(20, player, true);
            }

            // Drops cached derived stats so they are rebuilt for the new effects, then sends a
            // transform sync to this player's client.
            DBCADerivedStats.invalidate(player);
            DBUPackets.sendToClient(new DBUPacketTransformSync(0, player), player);
        }
    }

}
