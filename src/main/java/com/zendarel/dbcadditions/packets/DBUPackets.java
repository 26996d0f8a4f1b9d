/*
 * Owns the mod's one network channel and binds each message class to a numeric discriminator and
 * the side whose handler receives it. It also gives helpers that send to the server, to one
 * player, to players near a point, to everyone, to one world's players or to one dimension's
 * players. registerPackets must run before any helper sends, because the channel can only encode
 * message classes it has registered. Handlers bound with Side.SERVER receive packets sent through
 * sendToServer. Those bound with Side.CLIENT receive packets sent through the player-targeted
 * helpers.
 */
package com.zendarel.dbcadditions.packets;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.DimensionManager;

public class DBUPackets {

    /**
     * Every message of the mod goes through this one channel, so both client and server must
     * register it under the same channel name.
     */
    private static final SimpleNetworkWrapper dispatcher = NetworkRegistry.INSTANCE.newSimpleChannel("dbcadditions");

    /**
     * Each discriminator must be unique on this channel and must match on client and server.
     * Changing or reusing one breaks decoding between the two sides.
     */
    public static void registerPackets() {
        // Side.SERVER here means this handler runs on the server, for messages the client sends.
        dispatcher.registerMessage(DBUPacketWish.Handler.class, DBUPacketWish.class, 0, Side.SERVER);
        dispatcher.registerMessage(DBUPacketSelectForm.Handler.class, DBUPacketSelectForm.class, 1, Side.SERVER);
        dispatcher.registerMessage(DBUPacketTransformRequest.Handler.class, DBUPacketTransformRequest.class, 2, Side.SERVER);
        // Side.CLIENT means the client handles this message, so the server sends it with
        // sendToClient or a broadcast helper.
        dispatcher.registerMessage(DBUPacketTransformSync.Handler.class, DBUPacketTransformSync.class, 3, Side.CLIENT);
        dispatcher.registerMessage(DBUPacketLearnSkill.Handler.class, DBUPacketLearnSkill.class, 4, Side.SERVER);
        dispatcher.registerMessage(DBUPacketRemoveSkill.Handler.class, DBUPacketRemoveSkill.class, 5, Side.SERVER);
        dispatcher.registerMessage(DBUPacketUpgradeSkill.Handler.class, DBUPacketUpgradeSkill.class, 6, Side.SERVER);
        dispatcher.registerMessage(DBUPacketResetData.Handler.class, DBUPacketResetData.class, 7, Side.CLIENT);
        dispatcher.registerMessage(DBUPacketSync.Handler.class, DBUPacketSync.class, 8, Side.CLIENT);
        dispatcher.registerMessage(DBUPacketOpenGui.Handler.class, DBUPacketOpenGui.class, 9, Side.SERVER);
        dispatcher.registerMessage(DBUPacketTpSync.Handler.class, DBUPacketTpSync.class, 10, Side.CLIENT);
        dispatcher.registerMessage(DBUPacketTpRequest.Handler.class, DBUPacketTpRequest.class, 11, Side.SERVER);
        dispatcher.registerMessage(DBUPacketSkillsSync.Handler.class, DBUPacketSkillsSync.class, 12, Side.CLIENT);
        dispatcher.registerMessage(DBUPacketUpgradeAttribute.Handler.class, DBUPacketUpgradeAttribute.class, 13, Side.SERVER);
        dispatcher.registerMessage(DBUPacketAttributesSync.Handler.class, DBUPacketAttributesSync.class, 14, Side.CLIENT);
        // Discriminators are not registered in numeric order; these hair packets use 34, 35 and 40
        // to 42. Choose any new number by checking every existing one, not just the last line.
        dispatcher.registerMessage(DBUPacketHairGroupColorsUpdate.Handler.class, DBUPacketHairGroupColorsUpdate.class, 34, Side.SERVER);
        dispatcher.registerMessage(DBUPacketHairGroupColorsSync.Handler.class, DBUPacketHairGroupColorsSync.class, 35, Side.CLIENT);
        dispatcher.registerMessage(DBUPacketHairCustomizationUpdate.Handler.class, DBUPacketHairCustomizationUpdate.class, 40, Side.SERVER);
        dispatcher.registerMessage(DBUPacketHairCustomizationSync.Handler.class, DBUPacketHairCustomizationSync.class, 41, Side.CLIENT);
        dispatcher.registerMessage(DBUPacketHairCustomizationResult.Handler.class, DBUPacketHairCustomizationResult.class, 42, Side.CLIENT);
        // The health, stamina and ki sync packets are bound to their ClientHandler nested class,
        // not to a class named Handler.
        dispatcher.registerMessage(DBUPacketHealthSync.ClientHandler.class, DBUPacketHealthSync.class, 15, Side.CLIENT);
        dispatcher.registerMessage(DBUPacketDamageSync.Handler.class, DBUPacketDamageSync.class, 16, Side.CLIENT);
        dispatcher.registerMessage(DBUPacketStaminaSync.ClientHandler.class, DBUPacketStaminaSync.class, 18, Side.CLIENT);
        dispatcher.registerMessage(DBUPacketKiSync.ClientHandler.class, DBUPacketKiSync.class, 19, Side.CLIENT);
        dispatcher.registerMessage(DBUPacketRequestStats.Handler.class, DBUPacketRequestStats.class, 20, Side.SERVER);
        dispatcher.registerMessage(DBUPacketAbsorbRequest.Handler.class, DBUPacketAbsorbRequest.class, 21, Side.SERVER);
        dispatcher.registerMessage(DBUPacketAbsorbSync.Handler.class, DBUPacketAbsorbSync.class, 22, Side.CLIENT);
        dispatcher.registerMessage(DBUPacketBigSync.Handler.class, DBUPacketBigSync.class, 23, Side.CLIENT);
        dispatcher.registerMessage(DBUPacketSenseKiRequest.Handler.class, DBUPacketSenseKiRequest.class, 24, Side.SERVER);
        dispatcher.registerMessage(DBUPacketSenseKiSync.Handler.class, DBUPacketSenseKiSync.class, 25, Side.CLIENT);
        dispatcher.registerMessage(DBUPacketStoryLifeSync.Handler.class, DBUPacketStoryLifeSync.class, 26, Side.CLIENT);
        dispatcher.registerMessage(AttributeResyncRequest.Handler.class, AttributeResyncRequest.class, 27, Side.SERVER);
        dispatcher.registerMessage(AttributeSyncMessage.Handler.class, AttributeSyncMessage.class, 28, Side.CLIENT);
        dispatcher.registerMessage(ServerLimitsMessage.Handler.class, ServerLimitsMessage.class, 29, Side.CLIENT);
        dispatcher.registerMessage(TPSyncMessage.Handler.class, TPSyncMessage.class, 30, Side.CLIENT);
        dispatcher.registerMessage(TPGainMessage.Handler.class, TPGainMessage.class, 31, Side.CLIENT);
        dispatcher.registerMessage(TPSpendMessage.Handler.class, TPSpendMessage.class, 32, Side.SERVER);
        dispatcher.registerMessage(TPStatsSyncMessage.Handler.class, TPStatsSyncMessage.class, 33, Side.CLIENT);
        dispatcher.registerMessage(DBUPacketMeleeStatSync.Handler.class, DBUPacketMeleeStatSync.class, 36, Side.CLIENT);
        dispatcher.registerMessage(DBUPacketEvolutionSync.Handler.class, DBUPacketEvolutionSync.class, 37, Side.CLIENT);
        dispatcher.registerMessage(DBUPacketEnergyOverdriveSync.Handler.class, DBUPacketEnergyOverdriveSync.class, 38, Side.CLIENT);
        dispatcher.registerMessage(DBUPacketEnergyOverdriveToggle.Handler.class, DBUPacketEnergyOverdriveToggle.class, 39, Side.SERVER);
        dispatcher.registerMessage(DBUPacketMindUnleashedToggle.Handler.class, DBUPacketMindUnleashedToggle.class, 43, Side.SERVER);
        dispatcher.registerMessage(DBUPacketMindUnleashedSync.Handler.class, DBUPacketMindUnleashedSync.class, 44, Side.CLIENT);
        dispatcher.registerMessage(DBUPacketCustomFormsSync.Handler.class, DBUPacketCustomFormsSync.class, 45, Side.CLIENT);
        dispatcher.registerMessage(DBUPacketCustomFormEditor.Handler.class, DBUPacketCustomFormEditor.class, 46, Side.SERVER);
        dispatcher.registerMessage(DBUPacketCustomFormEditorReply.Handler.class, DBUPacketCustomFormEditorReply.class, 47, Side.CLIENT);
        // The form request from DBUPacketXFormRequest is handled on the server under discriminator
        // 48.
        dispatcher.registerMessage(DBUPacketXFormRequest.Handler.class, DBUPacketXFormRequest.class, 48, Side.SERVER);
        dispatcher.registerMessage(DBUPacketGreysianMultipliersSync.Handler.class, DBUPacketGreysianMultipliersSync.class, 49, Side.CLIENT);
        dispatcher.registerMessage(DBUPacketFormMasterySync.Handler.class, DBUPacketFormMasterySync.class, 50, Side.CLIENT);
        dispatcher.registerMessage(DBUPacketPotaraFusionSync.Handler.class, DBUPacketPotaraFusionSync.class, 51, Side.CLIENT);
    }

    /**
     * Client-side only: it sends on the client's connection to the server.
     */
    public static void sendToServer(IMessage message) {
        dispatcher.sendToServer(message);
    }

    /**
     * Server-side: it sends to the connection of this one player only.
     */
    public static void sendToClient(IMessage message, EntityPlayerMP player) {
        dispatcher.sendTo(message, player);
    }

    /**
     * Reaches players in the given dimension within range of the point (x, y, z), using the
     * channel's own area targeting.
     */
    public static void sendToAllAround(IMessage message, int dimensionId, double x, double y, double z, double range) {
        dispatcher.sendToAllAround(message, new NetworkRegistry.TargetPoint(dimensionId, x, y, z, range));
    }

    /**
     * Loops over the given world's player list itself, so only players in that world receive the
     * message. This differs from the no-argument-world overload, which reaches every connected
     * player.
     */
    public static void sendToAll(IMessage message, World world) {
        for (Object obj : world.field_73010_i) {
            // The player list holds plain Objects, so anything that is not a server player is
            // skipped before the cast.
            if (!(obj instanceof EntityPlayerMP)) continue;
            sendToClient(message, (EntityPlayerMP) obj);
        }
    }

    /**
     * Sends to every connected player in every dimension.
     */
    public static void sendToAll(IMessage message) {
        dispatcher.sendToAll(message);
    }

    public static void sendToDimension(IMessage message, int dimensionId) {
        WorldServer world = DimensionManager.getWorld(dimensionId);
        // DimensionManager returns null for a dimension that is not loaded. In that case no one
        // receives the message, and no error is raised.
        if (world == null) return;

        for (Object obj : world.field_73010_i) {
            if (!(obj instanceof EntityPlayerMP)) continue;
            sendToClient(message, (EntityPlayerMP) obj);
        }
    }

}
