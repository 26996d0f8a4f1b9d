/*
 * Gates JRMC-native transforms behind a 60-tick charge while a DBCA native form is selected.
 * update takes whether the key is held and returns false only when the selection is not a native
 * form for this player; otherwise it returns true. Static fields track the form being charged, the
 * JRMC state when charging began, the tick count and the last completed form, which blocks repeat
 * requests until a reset. Progress is mirrored into JRMCoreH.TransSaiCurRg, and start and end are
 * reported through DBCAClientTransformStatus.
 */
package com.zendarel.dbcadditions.client;

import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.p.DBC.DBCPascend;
import RalveNor.JRMCore.p.PD;

import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.data.forms.FormItem;
import com.zendarel.dbcadditions.data.forms.FormItemsDBA;
import com.zendarel.dbcadditions.packets.DBUPacketXFormRequest;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.utils.DataUtils;

import net.minecraft.entity.player.EntityPlayer;

/**
 * Client-side charge gate for JRMC-native transforms while a DBCA form is selected.
 *
 * <p>Once the charge completes, either a {@code DBCPascend} packet or a DBCA
 * form request is sent to the server.</p>
 */
public final class DBCANativeTransformCharge {
    private static final int CHARGE_TICKS = 60;
    private static final int NO_TARGET = -1;

    private static int chargeTicks;
    private static int targetForm = NO_TARGET;
    private static int startState = NO_TARGET;
    private static int completedTarget = NO_TARGET;

    private DBCANativeTransformCharge() {
    }

    public static boolean update(EntityPlayer player, boolean keyHeld) {
        FormItem selected = player == null ? null : FormItemsDBA.getFormItem(DBCAClientData.selectedForm);
        if (!isSelectedNativeForm(player, selected)) {
            reset();
            return false;
        }

        // Greysian God skips the canTransform check; any other form that fails it is reset but
        // still returns true.
        boolean greysianGod = FormItemsDBA.GreysianGod != null && selected.getID() == FormItemsDBA.GreysianGod.getID();
        if (!greysianGod && !selected.canTransform(player)) {
            reset();
            return true;
        }

        if (!keyHeld) {
            reset();
            return true;
        }

        int selectedId = selected.getID();
        // After a completed charge, holding the key does nothing more; only a reset clears
        // completedTarget.
        if (completedTarget == selectedId) return true;

        if (targetForm != selectedId) {
            reset();
            targetForm = selectedId;
            startState = JRMCoreH.State;
        }

        // If JRMC's state changes on its own during the charge, the charge counts as done and no
        // packet is sent. A negative state at the start disables this check.
        if (startState >= 0 && JRMCoreH.State != startState) {
            completedTarget = selectedId;
            chargeTicks = 0;
            targetForm = NO_TARGET;
            startState = NO_TARGET;
            JRMCoreH.TransSaiCurRg = 0;
            DBCAClientTransformStatus.setActive(false);
            return true;
        }

        if (chargeTicks == 0) {
            DBCAClientTransformStatus.setActive(true);
        }
        if (chargeTicks < CHARGE_TICKS) chargeTicks++;
        // Example: 30 held ticks give 30*100/60 = 50 percent; the 60th tick reaches 100 and sends
        // exactly one request.
        int percent = Math.min(100, chargeTicks * 100 / CHARGE_TICKS);
        JRMCoreH.TransSaiCurRg = (byte) percent;
        if (percent >= 100) {
            completedTarget = selectedId;
            // Greysian God and bio-android divine forms go through the DBCA form request; every
            // other native form sends DBCPascend with 0.
            if (greysianGod || FormItemsDBA.isBioAndroidDivineForm(selected)) {
                DBUPackets.sendToServer(new DBUPacketXFormRequest(selectedId));
            } else {
                PD.sendToServer(new DBCPascend((byte) 0));
            }
            JRMCoreH.TransSaiCurRg = 0;
            DBCAClientTransformStatus.setActive(false);
        }
        return true;
    }

    public static void reset() {
        // The progress value and status are touched only when something was in progress, so idle
        // resets leave JRMC's progress value alone.
        boolean wasCharging = chargeTicks > 0 || targetForm != NO_TARGET || completedTarget != NO_TARGET;
        chargeTicks = 0;
        targetForm = NO_TARGET;
        startState = NO_TARGET;
        completedTarget = NO_TARGET;
        if (wasCharging) {
            JRMCoreH.TransSaiCurRg = 0;
            DBCAClientTransformStatus.setActive(false);
        }
    }

    public static int getPercent() {
        return Math.min(100, chargeTicks * 100 / CHARGE_TICKS);
    }

    public static boolean isSelectedNativeForm(EntityPlayer player, FormItem item) {
        if (player == null || item == null || item.isCustomForm()) return false;
        byte race = (byte) DataUtils.getJrmcRaceByte(player);
        byte customRace = DataUtils.getDBCARace(player);
        boolean bioDivineForm = FormItemsDBA.isBioAndroidDivineForm(item) && DataUtils.isBioAndroidRace(player);
        return (FormItemsDBA.getNativeJrmcState(item) >= 0 || bioDivineForm) && item.isRaceCorrect(race, customRace);
    }
}
