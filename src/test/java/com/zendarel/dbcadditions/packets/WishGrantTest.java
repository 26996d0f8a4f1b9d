/*
 * Sends wish packets as the client would and runs the game once per wish, then checks where the
 * player ended up or what it was given. wish() returns game.player so a call can be passed
 * straight to assertAt. The travel test moves one player through dimensions 98, 100, 0 and 99 in a
 * fixed order. The Potara test loops over wishes 4 to 9, clearing inventory and cooldown before
 * each.
 */
package com.zendarel.dbcadditions.packets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.data.DBCAPlayer;
import com.zendarel.dbcadditions.dimensions.SacredWorldKai;
import com.zendarel.dbcadditions.dimensions.UniversalArenaWorld;
import com.zendarel.dbcadditions.items.ItemPotara;

import cpw.mods.fml.common.launcher.SinglePlayer;

import java.io.File;
import java.util.Arrays;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;

import org.junit.BeforeClass;
import org.junit.Test;

/** Wishes sent by the client: travel to the mod's dimensions and Potara earrings. */
public class WishGrantTest {
    private static SinglePlayer game;

    @BeforeClass
    public static void start() throws Exception {
        game = SinglePlayer.start(new File("wish-grant"));
    }

    private static EntityPlayerMP wish(int wish) {
        DBUPackets.sendToServer(new DBUPacketWish((byte) wish));
        game.run("");
        return game.player;
    }

    /**
     * Position is compared as one "x,y,z" string, so a failure shows all three coordinates at
     * once, and the doubles must match exactly.
     */
    private static void assertAt(EntityPlayerMP p, int dimension, double x, double y, double z) {
        assertEquals(dimension, p.field_71093_bK);
        assertEquals(dimension, p.field_70170_p.field_73011_w.field_76574_g);
        assertTrue(p.field_70170_p.field_72996_f.contains(p));
        assertEquals(x + "," + y + "," + z, p.field_70165_t + "," + p.field_70163_u + "," + p.field_70161_v);
    }

    @Test
    public void travelWishesMoveThePlayerToTheirDimensionAndSpot() {
        EntityPlayerMP p = game.player;
        // The start position 5,80,7 is what wish 0 must keep.
        p.func_70107_b(5, 80, 7);
        // The Sacred World keeps the player's position.
        assertAt(wish(0), 98, 5, 80, 7);
        assertTrue(p.field_70170_p.field_73011_w instanceof SacredWorldKai);
        // Wish 3 lands at a fixed spot in dimension 100, whatever the starting position.
        assertAt(wish(3), 100, 0, 74, -39);
        assertTrue(p.field_70170_p.field_73011_w instanceof UniversalArenaWorld);
        // Wish 2 returns to dimension 0 at 80,220,60.
        assertAt(wish(2), 0, 80, 220, 60);
        // Dimension 99 has no provider in this mod; the wish still sets the landing spot.
        p = wish(1);
        // The (int) casts truncate toward zero, so only the whole-number part of each coordinate
        // is checked.
        assertEquals(-10 + "," + 70 + "," + 0, (int) p.field_70165_t + "," + (int) p.field_70163_u + "," + (int) p.field_70161_v);
    }

    @Test
    public void potaraWishesGiveTheirColourAndStartTheCooldown() {
        String[] colours = {"yellow", "green", "blue", "red", "pink", "white"};
        // Wishes 4 to 9 map in order onto colours[w − 4]: wish 4 gives yellow, wish 9 white.
        for (int w = 4; w <= 9; w++) {
            ItemStack[] inv = game.player.field_71071_by.field_70462_a;
            // An emptied inventory is why the earrings are looked for in slot 0.
            Arrays.fill(inv, null);
            DBCAPlayer data = DBCAPlayer.get(game.player);
            // Cooldown is reset and saved before each wish so every wish starts from the same
            // state.
            data.PotaraCooldown = 0;
            data.saveNBTData();
            wish(w);
            ItemStack got = inv[0];
            assertEquals(colours[w - 4], ((ItemPotara) got.func_77973_b()).color);
            assertEquals(DBCAConfig.PotaraAmount, got.field_77994_a);
            // After a wish made from a cooldown of 0, the cooldown is twice
            // DBCAConfig.PotaraCooldown.
            assertEquals(DBCAConfig.PotaraCooldown * 2, DBCAPlayer.get(game.player).PotaraCooldown);
        }
    }
}
