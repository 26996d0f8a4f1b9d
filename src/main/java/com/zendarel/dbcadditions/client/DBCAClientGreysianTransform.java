/*
 * Runs a client-side charge toward a transformation into a custom form with a positive greysian
 * rank, and is called with the current key state. While the key is held and the selected item
 * stays valid, each call advances chargeTicks and mirrors the progress into
 * JRMCoreH.TransSaiCurRg. At 60 ticks it sends one DBUPacketXFormRequest and latches requestSent.
 * An invalid state or a released key calls reset, which clears the state.
 */
package com.zendarel.dbcadditions.client;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.data.forms.DBCAForm;
import com.zendarel.dbcadditions.data.forms.DBCAForms;
import com.zendarel.dbcadditions.data.forms.FormItem;
import com.zendarel.dbcadditions.data.forms.FormItemsDBA;
import com.zendarel.dbcadditions.packets.DBUPacketXFormRequest;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.utils.DataUtils;

import net.minecraft.entity.player.EntityPlayer;

public final class DBCAClientGreysianTransform {
    private static final int CHARGE_TICKS = 60; // 3.0s charge at 20 TPS
    private static int chargeTicks = 0;
    private static int targetItem = -1;
    /**
     * Latches once the request is sent, so keeping the key held does not send it again until
     * reset.
     */
    private static boolean requestSent = false;

    public static void update(EntityPlayer player, boolean keyHeld) {
        if (player == null || player.field_70170_p == null || !player.field_70170_p.field_72995_K) {
            reset();
            return;
        }

        FormItem item = FormItemsDBA.getFormItem(DBCAClientData.selectedForm);
        if (item == null) {
            reset();
            return;
        }

        int current = DataUtils.getDBCAStateId(player);
        DBCAForm target = item.getCustomForm();
        // Valid only for a custom form with a positive greysian rank that differs from the
        // player's current state and that passes canTransform.
        boolean valid = item.isCustomForm()
                && DBCAForms.greysianRank(item.customForm) > 0
                && target != null
                && target.getID() != current
                && item.canTransform(player);

        if (!valid || !keyHeld) {
            reset();
            return;
        }

        // Switching to a different form item restarts the charge from zero.
        if (targetItem != item.getID()) reset();
        targetItem = item.getID();

        if (requestSent) return;

        if (chargeTicks == 0)
            DBCAClientTransformStatus.setActive(true);
        if (chargeTicks < CHARGE_TICKS) chargeTicks++;
        // Charge as a percentage; for example, 30 ticks gives 30*100/60 = 50.
        JRMCoreH.TransSaiCurRg = (byte) Math.min(100, chargeTicks * 100 / CHARGE_TICKS);

        if (chargeTicks >= CHARGE_TICKS) {
            requestSent = true;
            DBUPackets.sendToServer(new DBUPacketXFormRequest(item.getID()));
            JRMCoreH.TransSaiCurRg = 0;
            DBCAClientTransformStatus.setActive(false);
        }
    }

    public static void reset() {
        // The shared progress and status are cleared only if there was charge, a target or a sent
        // request, so idle calls leave TransSaiCurRg untouched.
        boolean wasActive = chargeTicks > 0 || targetItem >= 0 || requestSent;
        chargeTicks = 0;
        targetItem = -1;
        requestSent = false;
        if (wasActive) {
            JRMCoreH.TransSaiCurRg = 0;
            DBCAClientTransformStatus.setActive(false);
        }
    }
}
