/*
 * Runs the hair customization profile end to end in one shared game. It builds a
 * DBCAHairCustomization, round-trips its share code, saves it through
 * DBUPacketHairCustomizationUpdate, stores per-group colours, and carries the profile across a
 * Clone event and a respawn. Packets go out through DBUPackets.sendToServer, and the test calls
 * game.run("") so they are handled. It then reads both the server storage
 * (DBCAHairCustomizationStorage, HairGroupColorStorage) and the client cache in DBCAClientData,
 * where the server's answer to a save also lands as hairCustomizationSaveResult and
 * hairCustomizationSaveMessage.
 */
package com.zendarel.dbcadditions.hair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.packets.DBUPacketHairCustomizationUpdate;
import com.zendarel.dbcadditions.packets.DBUPacketHairGroupColorsUpdate;
import com.zendarel.dbcadditions.packets.DBUPackets;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.launcher.SinglePlayer;

import java.io.File;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.BeforeClass;
import org.junit.Test;

public class HairCustomizationTest {
    private static SinglePlayer game;
    private static UUID id;

    @BeforeClass
    public static void start() throws Exception {
        game = SinglePlayer.start(new File("hair-customization"));
        id = game.player.func_110124_au();
    }

    /** A G1 code (56 slots of 7 digits) with a strand in every slot but the last. */
    private static DBCAHairCustomization studioProfile(int color) {
        char[] g1 = new char[392];
        // 392 = 56 x 7. Index i % 7 == 6 is the last digit of each slot, and i >= 385 covers the
        // whole 56th slot; both are set to '0' and every other digit to '6'. So slot 0 reads
        // "6666660" and slot 55 reads "0000000".
        for (int i = 0; i < g1.length; i++) g1[i] = i >= 385 || i % 7 == 6 ? '0' : '6';
        DBCAHairCustomization profile = DBCAHairCustomization.create(new String(g1), null);
        // Each setter changes a different field, so the round-trip test can check them one by one:
        // the colour of group 3, the alpha, lock 5's shape with 4 pieces and length 1.5, lock 9
        // disabled, and one stroke on slot 5 at x 0.25.
        profile.setColor(3, color);
        profile.setAlpha(0.75F);
        profile.setLockShape(5, 0.5F, -0.25F, 0.1F, 0F, 4, 1.5F, 0.8F);
        profile.setLockEnabled(9, false);
        profile.addStroke(new DBCAHairCustomization.PaintStroke(5, 1, 0xFF0000, 0.25F, 0.5F, 0.1F));
        return profile;
    }

    private static void save(String code) {
        // Setting the result to -1 first means that a -1 still there after the run shows no answer
        // arrived, rather than leaving an earlier 0 or 1 to be misread.
        DBCAClientData.hairCustomizationSaveResult = -1;
        DBUPackets.sendToServer(new DBUPacketHairCustomizationUpdate(code));
        game.run("");
    }

    @Test
    public void aStudioSaveIsStoredBroadcastAndAnsweredAndRateLimited() throws Exception {
        String code = studioProfile(0x33CC99).toShareCode();
        save(code);
        assertEquals(1, DBCAClientData.hairCustomizationSaveResult);
        assertEquals("Hair profile saved and synchronized.", DBCAClientData.hairCustomizationSaveMessage);
        assertEquals(code, DBCAHairCustomizationStorage.read(game.player).toShareCode());
        assertEquals(code, DBCAClientData.getHairCustomization(id).toShareCode());

        // This save follows the first one at once, so it is refused for timing and its different
        // colour is never stored.
        save(studioProfile(0x000001).toShareCode());
        assertEquals(0, DBCAClientData.hairCustomizationSaveResult);
        assertEquals("Wait one second before saving again.", DBCAClientData.hairCustomizationSaveMessage);
        // After waiting out the limit, the only reason left to refuse the next save is the code
        // with six characters cut off, and the stored profile is still the first one.
        Thread.sleep(1000);
        save(code.substring(0, code.length() - 6));
        assertEquals(0, DBCAClientData.hairCustomizationSaveResult);
        assertEquals("Profile rejected: invalid format or data.", DBCAClientData.hairCustomizationSaveMessage);
        assertEquals(code, DBCAHairCustomizationStorage.read(game.player).toShareCode());
    }

    @Test
    public void groupColoursAreStoredInBothPlacesAndSentToClients() {
        // One entry per group (56). All are -1 except the first and last, so both ends of the
        // array get checked.
        int[] colors = new int[56];
        Arrays.fill(colors, -1);
        colors[0] = 0x112233;
        colors[55] = 0xABCDEF;
        DBUPackets.sendToServer(new DBUPacketHairGroupColorsUpdate(colors));
        game.run("");
        assertArrayEquals(colors, HairGroupColorStorage.read(game.player));
        // The group colours also land in the stored profile's colour of the same index. On the
        // client they appear both in the group table keyed by the name "Player" and in the profile
        // keyed by UUID.
        assertEquals(0xABCDEF, DBCAHairCustomizationStorage.read(game.player).getColor(55));
        assertArrayEquals(colors, DBCAClientData.getHairGroupColors("Player"));
        assertEquals(0x112233, DBCAClientData.getHairCustomization(id).getColor(0));
    }

    @Test
    public void aShareCodeImportsBackUnchanged() {
        DBCAHairCustomization exported = studioProfile(0x33CC99);
        exported.setAmount(0.5F);
        // Applying the renderable code fills appliedHairCode, so the share code carries both
        // codes; the applied code comes back as 786 characters.
        exported.setAppliedHairCode(exported.getRenderableHairCode());
        String code = exported.toShareCode();
        DBCAHairCustomization imported = DBCAHairCustomization.fromShareCode(code);
        assertEquals(code, imported.toShareCode());
        assertEquals(exported.getBaseHairCode(), imported.getBaseHairCode());
        assertEquals(786, imported.appliedHairCode.length());
        assertEquals(0x33CC99, imported.getColor(3));
        assertEquals(0.75F, imported.getAlpha(), 0F);
        assertEquals(0.5F, imported.getAmount(), 0F);
        assertEquals(4, imported.getLockEdit(5).pieceCount);
        assertEquals(1.5F, imported.getLockEdit(5).length, 0F);
        assertFalse(imported.getLockEdit(9).enabled);
        assertEquals(0.25F, imported.getStrokesForSlot(5).get(0).x, 0F);
        // 55 because studioProfile leaves only the last of the 56 slots without a strand.
        assertEquals(55, imported.getNativeSegmentCount());
        // Damaged or foreign codes are refused whole.
        assertNull(DBCAHairCustomization.fromShareCode(code.substring(0, code.length() - 3)));
        // Replacing the code's first six characters with either of these headers makes the whole
        // import fail.
        assertNull(DBCAHairCustomization.fromShareCode("DBCAH5" + code.substring(6)));
        assertNull(DBCAHairCustomization.fromShareCode("DBCAX4" + code.substring(6)));
    }

    @Test
    public void theProfileIsRepublishedWhenChangedAndKeptAcrossRespawn() {
        // Every 20 ticks the player's hair data is compared with what was last published.
        String code = studioProfile(0x445566).toShareCode();
        DBCAHairCustomizationStorage.write(game.player, DBCAHairCustomization.fromShareCode(code));
        // 25 ticks include at least one 20-tick check, so a profile written straight into storage
        // reaches the client cache without any packet from the test.
        for (int i = 0; i < 25; i++) game.tick();
        assertEquals(code, DBCAClientData.getHairCustomization(id).toShareCode());
        // The cache is cleared while storage stays the same, so later checks find nothing new to
        // publish and the cache stays empty.
        DBCAClientData.setHairCustomization(id, null);
        for (int i = 0; i < 25; i++) game.tick();
        assertNull(DBCAClientData.getHairCustomization(id));

        EntityPlayerMP clone = new EntityPlayerMP(game.server, game.player.func_71121_q(), game.player.func_146103_bH());
        // The death Clone copies the stored profile onto the new entity. The FML respawn event
        // then publishes it again, and it refills the client cache that was emptied above.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(clone, game.player, true));
        assertEquals(code, DBCAHairCustomizationStorage.read(clone).toShareCode());
        FMLCommonHandler.instance().bus().post(new cpw.mods.fml.common.gameevent.PlayerEvent.PlayerRespawnEvent(clone));
        game.run("");
        assertEquals(code, DBCAClientData.getHairCustomization(id).toShareCode());

        // A clone that already has its own profile keeps it.
        EntityPlayerMP other = new EntityPlayerMP(game.server, game.player.func_71121_q(), game.player.func_146103_bH());
        String own = studioProfile(0x0000FF).toShareCode();
        DBCAHairCustomizationStorage.write(other, DBCAHairCustomization.fromShareCode(own));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(other, game.player, true));
        assertEquals(own, DBCAHairCustomizationStorage.read(other).toShareCode());
    }
}
