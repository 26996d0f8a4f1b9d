/*
 * Pushes a player's hair share code and group colours to clients, and publishes again when the
 * stored hair data changes. tick polls every 20 ticks, builds a snapshot of the relevant persisted
 * tags, and calls broadcast when it differs from the snapshot saved by the last broadcast.
 * sendToObserver sends the same two packets to a single observer. forget drops a player's
 * snapshot, so the next poll publishes again.
 */
package com.zendarel.dbcadditions.hair;

import com.zendarel.dbcadditions.packets.DBUPacketHairCustomizationSync;
import com.zendarel.dbcadditions.packets.DBUPacketHairGroupColorsSync;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

public final class DBCAHairSyncService {
    /**
     * Weak keys mean players who are never forgotten are not kept reachable by this map; a missing
     * entry forces a publish on the next poll.
     */
    private static final Map<EntityPlayerMP, NBTTagCompound> LAST_PUBLISHED =
        new WeakHashMap<EntityPlayerMP, NBTTagCompound>();

    private DBCAHairSyncService() {
    }

    /**
     * Skips players that are not on a server-side world, or whose field_71093_bK values differ.
     * When the share code is empty nothing is sent, not even the group colours.
     */
    public static void sendToObserver(EntityPlayerMP subject, EntityPlayerMP observer) {
        if (!isServerPlayer(subject) || !isServerPlayer(observer) ||
            subject.field_71093_bK != observer.field_71093_bK) {
            return;
        }

        String code = DBCAHairCustomizationStorage.read(subject).toShareCode();
        if (code.isEmpty()) {
            return;
        }

        DBUPackets.sendToClient(
            new DBUPacketHairCustomizationSync(subject.func_110124_au(), code),
            observer);
        DBUPackets.sendToClient(
            new DBUPacketHairGroupColorsSync(subject.func_70005_c_(), HairGroupColorStorage.read(subject)),
            observer);
    }

    public static void broadcast(EntityPlayerMP subject) {
        if (!isServerPlayer(subject)) {
            return;
        }

        String code = DBCAHairCustomizationStorage.read(subject).toShareCode();
        if (code.isEmpty()) {
            return;
        }

        DBUPackets.sendToAll(
            new DBUPacketHairCustomizationSync(subject.func_110124_au(), code),
            subject.field_70170_p);
        DBUPackets.sendToAll(
            new DBUPacketHairGroupColorsSync(subject.func_70005_c_(), HairGroupColorStorage.read(subject)),
            subject.field_70170_p);
        // Recorded only after sending. When the code is empty this line is not reached, so tick
        // calls broadcast again every 20 ticks.
        LAST_PUBLISHED.put(subject, publicationSnapshot(DataUtils.nbt(subject, "pres")));
    }

    public static void tick(EntityPlayerMP subject) {
        // Polls only when field_70173_aa is a multiple of 20, so a snapshot is built in at most
        // one call out of every twenty.
        if (!isServerPlayer(subject) || subject.field_70173_aa % 20 != 0) {
            return;
        }

        NBTTagCompound current = publicationSnapshot(DataUtils.nbt(subject, "pres"));
        if (shouldPublish(LAST_PUBLISHED.get(subject), current)) {
            broadcast(subject);
        }
    }

    public static void forget(EntityPlayerMP subject) {
        LAST_PUBLISHED.remove(subject);
    }

    private static boolean isServerPlayer(EntityPlayerMP player) {
        return player != null && player.field_70170_p != null && !player.field_70170_p.field_72995_K;
    }

    /**
     * A null previous snapshot means the player was never published or was forgotten, so
     * publishing is forced; otherwise the compounds are compared by content.
     */
    static boolean shouldPublish(NBTTagCompound previous, NBTTagCompound current) {
        return previous == null || !previous.equals(current);
    }

    /**
     * Collects only the tags whose change should trigger a new publish: four top-level jrmc tags,
     * plus the hair studio and group colour tags under DBCAData. Missing tags are left out rather
     * than stored empty, so adding or removing one also counts as a change.
     */
    static NBTTagCompound publicationSnapshot(NBTTagCompound persisted) {
        NBTTagCompound snapshot = new NBTTagCompound();
        if (persisted == null) {
            return snapshot;
        }

        copyTag(persisted, snapshot, "jrmcDNS");
        copyTag(persisted, snapshot, "jrmcDNSH");
        copyTag(persisted, snapshot, "jrmcAccept");
        copyTag(persisted, snapshot, "jrmcRace");

        NBTTagCompound dbca = persisted.func_74775_l("DBCAData");
        for (String key : new String[] {
            "HairStudioV4",
            "HairStudioV3",
            "HairStudioV2",
            "HairStudioV1",
            "HairGroupColors"
        }) {
            copyTag(dbca, snapshot, key);
        }
        return snapshot;
    }

    /**
     * Stores a copy rather than the same tag object, so later edits to the player's data do not
     * alter a stored snapshot.
     */
    private static void copyTag(NBTTagCompound from, NBTTagCompound to, String key) {
        if (from.func_74764_b(key)) {
            to.func_74782_a(key, from.func_74781_a(key).func_74737_b());
        }
    }
}
