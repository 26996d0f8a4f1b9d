/*
 * Runs the mod's per-tick client work from the local player's own living update. It reads the
 * absorb and inventory keys, runs the Oozaru, Greysian and native transform charges, and counts
 * down two client cooldowns. The health bridge is written on every tick and again right before the
 * full HUD pass, so the HUD reads current body values.
 */
package com.zendarel.dbcadditions.event;

import com.zendarel.dbcadditions.DBCAKeys;
import com.zendarel.dbcadditions.client.DBCAClientGreysianTransform;
import com.zendarel.dbcadditions.client.DBCAJrmcHealthBridge;
import com.zendarel.dbcadditions.client.DBCANativeTransformCharge;
import com.zendarel.dbcadditions.client.DBCAOozaruCharge;
import com.zendarel.dbcadditions.common.DBCAGuiHandler;
import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.packets.DBUPacketAbsorbRequest;
import com.zendarel.dbcadditions.packets.DBUPacketOpenGui;
import com.zendarel.dbcadditions.packets.DBUPackets;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.event.entity.living.LivingEvent;

/**
 * Client handler on the Forge bus. The local player's own living update is its client tick: it
 * reads the mod's keys, runs the transform charges and counts down the client cooldowns.
 */
@SideOnly(Side.CLIENT)
public class DBCAClientHandler {

    @SubscribeEvent
    public void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        // Only the local player's update in the client world counts; every other entity and the
        // server copy of the player are skipped.
        if (player == null || event.entityLiving != player
                || player.field_70170_p == null || !player.field_70170_p.field_72995_K) return;

        readKeys(player);
        updateCharges(player);

        // Both cooldowns count down once per client tick and stop at 0. For example,
        // absorbCooldown 3 reaches 0 three ticks later and then stays there.
        if (DBCAClientData.absorbCooldown > 0) DBCAClientData.absorbCooldown--;
        if (DBCAClientData.energyOverdriveCooldownTicks > 0) DBCAClientData.energyOverdriveCooldownTicks--;

        // This runs after the keys and charges, so the bridge reflects this tick's state.
        DBCAJrmcHealthBridge.writeAll();
    }

    /**
     * JRMC's own packets can overwrite its body mirrors between ticks, so they are written again
     * right before the HUD reads them.
     */
    @SubscribeEvent
    public void onRenderOverlay(RenderGameOverlayEvent.Pre event) {
        // Only the ALL pass is handled, so the bridge is written once per overlay render and not
        // once for each HUD element.
        if (event.type != RenderGameOverlayEvent.ElementType.ALL) return;
        DBCAJrmcHealthBridge.writeAll();
    }

    /** One press is handled per tick; further presses wait for the next ticks. */
    private void readKeys(EntityPlayer player) {
        // Each key is checked on its own, so the absorb request and the GUI request can both go
        // out in the same tick.
        if (DBCAKeys.ABSORB.func_151468_f()) {
            // The server checks race, cooldown and target, and answers in chat.
            DBUPackets.sendToServer(DBUPacketAbsorbRequest.trigger(player.func_70005_c_()));
        }
        if (DBCAKeys.INVENTORY.func_151468_f()) {
            DBUPackets.sendToServer(new DBUPacketOpenGui(DBCAGuiHandler.GUI_CONTAINER));
        }
    }

    /**
     * The Oozaru gesture (looking up at a full moon in base form) needs no key and takes the charge
     * bar while it runs; otherwise the transform key charges the selected Greysian or native form.
     * The two selections exclude each other, so at most one of them charges.
     */
    private void updateCharges(EntityPlayer player) {
        // While the gesture charge runs, both key charges are reset, so a partial Greysian or
        // native charge is not kept and resumed afterwards.
        if (DBCAOozaruCharge.update(player)) {
            DBCAClientGreysianTransform.reset();
            DBCANativeTransformCharge.reset();
            return;
        }
        // Both updaters get the same key state. Only the one whose form is selected makes
        // progress.
        boolean keyHeld = DBCAKeys.TRANSFORM.func_151470_d();
        DBCAClientGreysianTransform.update(player, keyHeld);
        DBCANativeTransformCharge.update(player, keyHeld);
    }
}
