/*
 * Exercises the custom form editor packets in a single-player game started from a forms JSON
 * holding one form. It first checks that pre-init loads that form and that a login event sends
 * forms, form items and skills to the client. It then drives REQUEST, SAVE, SAVE_HAIR and RELOAD
 * as an operator and checks the server registry, the file on disk, the client snapshot and the
 * message the client receives. Last, it confirms that a non-operator changes nothing. The tests
 * share one game and one file, so edits made by one test stay visible to the next.
 */
package com.zendarel.dbcadditions.packets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mojang.authlib.GameProfile;
import com.zendarel.dbcadditions.data.forms.CustomFormManager;
import com.zendarel.dbcadditions.data.forms.DBCAForm;
import com.zendarel.dbcadditions.data.forms.DBCAForms;
import com.zendarel.dbcadditions.data.forms.FormItem;
import com.zendarel.dbcadditions.data.forms.FormItemsDBA;
import com.zendarel.dbcadditions.data.skills.DBCASkill;
import com.zendarel.dbcadditions.data.skills.DBCASkills;
import com.zendarel.dbcadditions.hair.DBCAHairCustomization;
import com.zendarel.dbcadditions.utils.DBCAI18n;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.launcher.SinglePlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.UUID;

import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.entity.player.EntityPlayerMP;

import org.junit.BeforeClass;
import org.junit.Test;

public class CustomFormEditorTest {
    private static final File DIR = new File("custom-form-editor");
    private static final File JSON = new File(DIR, "config/dbcadditions_custom_forms.json");
    private static SinglePlayer game;

    @BeforeClass
    public static void start() throws Exception {
        JSON.getParentFile().mkdirs();
        // Written before the game starts so that pre-init finds the form; the test below expects
        // the empty skillName to yield a skill named kept_skill.
        write("[{\"name\":\"kept\",\"displayName\":\"Kept\",\"skillName\":\"\",\"multiplier\":1.5}]");
        game = SinglePlayer.start(DIR);
    }

    private static void write(String text) throws Exception {
        Files.write(JSON.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String file() throws Exception {
        return new String(Files.readAllBytes(JSON.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Sends one editor packet, runs a step so the server answers, and returns the message the
     * client stored.
     */
    private static String send(int action, String json, String message) {
        DBUPackets.sendToServer(new DBUPacketCustomFormEditor(action, json, message));
        game.run("");
        return CustomFormManager.getClientMessage();
    }

    @Test
    public void formsFromTheFileAreLoadedInPreInitAndSentToAClientOnLogin() {
        DBCAForm kept = DBCAForms.getForm("kept");
        assertEquals(1.5, kept.getMultiplierExact(), 0.0);
        // A client keeps its own item and skill registries; the login sync fills them. Forms share
        // one registry in single player, where the client swaps in the copy it read.
        FormItemsDBA.FormItems = new LinkedHashSet<FormItem>();
        DBCASkills.SKILLS = new LinkedHashSet<DBCASkill>();
        try {
            FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedInEvent(game.player));
            game.run("");
            DBCAForm synced = DBCAForms.getForm("kept");
            // A different object with the same id and multiplier shows the client replaced the
            // registry entry with its own decoded copy.
            assertNotSame(kept, synced);
            assertEquals(kept.getID(), synced.getID());
            assertEquals(1.5, synced.getMultiplierExact(), 0.0);
            FormItem item = FormItemsDBA.getFormItemByForm(kept.getID());
            assertEquals("Kept", item.getDisplayName());
            int skillId = item.getRequiredCustomSkills().keySet().iterator().next();
            assertEquals("kept_skill", DBCASkills.getSkill(skillId).getName());
        } finally {
            // Restores the host sets even on failure, since other tests read these static
            // registries.
            FormItemsDBA.FormItems = FormItemsDBA.FormItemsHost;
            DBCASkills.SKILLS = DBCASkills.HOST_SKILLS;
        }
    }

    @Test
    public void operatorRequestsSavesReloadsAndSetsFormHair() throws Exception {
        assertEquals("Editor connected to server.", send(DBUPacketCustomFormEditor.REQUEST, "", ""));
        String listed = CustomFormManager.getClientSnapshot();
        assertTrue(listed, listed.contains("\"kept\""));

        // Inserts the new form before the closing bracket of the listed array, so the saved JSON
        // still contains kept.
        String json = listed.substring(0, listed.lastIndexOf(']'))
                + ",{\"name\":\"Rage Mode\",\"skillName\":\"rage\",\"races\":\"SAI\",\"multiplier\":2.5}]";
        assertEquals("Saved and applied without restarting.", send(DBUPacketCustomFormEditor.SAVE, json, ""));
        // The test expects the display name Rage Mode to be stored under the key rage_mode.
        DBCAForm rage = DBCAForms.getForm("rage_mode");
        assertEquals(2.5, rage.getMultiplierExact(), 0.0);
        assertEquals(CustomFormManager.getDefinitionsJson(), CustomFormManager.getClientSnapshot());
        assertTrue(file(), file().contains("\"rage_mode\"") && file().contains("\"kept\""));

        // A multiplier of 0 is refused with a localized error, and the earlier value 2.5 stays
        // applied.
        String refused = send(DBUPacketCustomFormEditor.SAVE, json.replace("2.5", "0"), "");
        assertTrue(refused, refused.startsWith("No se guard\u00f3: El multiplicador"));
        assertEquals(2.5, DBCAForms.getForm("rage_mode").getMultiplierExact(), 0.0);

        // A G1 hair profile: the form keeps the canonical share code and draws its G2 conversion.
        char[] g1 = new char[392];
        // Builds a 392-character profile of '5' with a '0' at every seventh position (indexes 6,
        // 13, 20 and so on).
        for (int i = 0; i < g1.length; i++) g1[i] = i % 7 == 6 ? '0' : '5';
        String hair = DBCAHairCustomization.create(new String(g1), null).toShareCode();
        String id = String.valueOf(rage.getID());
        assertEquals("Hair saved and applied to the form.", send(DBUPacketCustomFormEditor.SAVE_HAIR, id, hair));
        assertEquals(hair, DBCAForms.getForm("rage_mode").getHairProfile());
        // Only the length of the written CustomHair string is checked, not its content.
        assertEquals(786, DBCAForms.getForm("rage_mode").write().func_74779_i("CustomHair").length());
        assertTrue(file().contains(hair));
        assertEquals("No se guard\u00f3 el cabello: El perfil de cabello no contiene un c\u00f3digo v\u00e1lido.",
                send(DBUPacketCustomFormEditor.SAVE_HAIR, id, "DBCAH4notacode"));
        // An id with no saved form is refused before any hair is stored.
        assertEquals("No se guard\u00f3 el cabello: Guarda la forma antes de asignarle cabello.",
                send(DBUPacketCustomFormEditor.SAVE_HAIR, "999999", hair));

        // Edits the file on disk directly, so the value 4.0 can only come from the RELOAD packet.
        write(file().replace("2.5", "4.0"));
        assertEquals("Server JSON reloaded live.", send(DBUPacketCustomFormEditor.RELOAD, "", ""));
        assertEquals(4.0, DBCAForms.getForm("rage_mode").getMultiplierExact(), 0.0);
        // A JSON object where an array is expected makes the reload fail, and the 4.0 loaded
        // before stays in effect.
        write("{\"notForms\":1}");
        String failed = send(DBUPacketCustomFormEditor.RELOAD, "", "");
        assertTrue(failed, failed.startsWith("No se pudo recargar: "));
        // The editor shows a reload failure localized, also one that cannot create the folder.
        assertEquals("Reload failed: Could not create /a/b", DBCAI18n.localize("No se pudo recargar: Could not create /a/b"));
        assertEquals(4.0, DBCAForms.getForm("rage_mode").getMultiplierExact(), 0.0);
    }

    @Test
    public void aPlayerWhoIsNoOperatorIsRefused() throws Exception {
        GameProfile profile = new GameProfile(UUID.randomUUID(), "Guest");
        // The guest is registered with the server, and the client's player is swapped for one with
        // the same profile, so the packets sent next come from the guest.
        EntityPlayerMP guest = new EntityPlayerMP(game.server, game.player.func_71121_q(), profile);
        game.server.func_71203_ab().field_72404_b.add(guest);
        EntityClientPlayerMP own = game.mc.field_71439_g;
        game.mc.field_71439_g = new EntityClientPlayerMP(game.mc.field_71441_e, profile);
        String before = file();
        try {
            String json = "[{\"name\":\"sneaky\",\"multiplier\":9}]";
            // SAVE goes first, so a refused save followed by a refused request shows that neither
            // wrote anything nor sent definitions.
            for (int action : Arrays.asList(DBUPacketCustomFormEditor.SAVE, DBUPacketCustomFormEditor.REQUEST)) {
                assertEquals("Administrator permission is required.", send(action, json, ""));
                assertEquals("[]", CustomFormManager.getClientSnapshot());
            }
        } finally {
            // Restores the real client player and removes the guest, even when an assertion fails.
            game.mc.field_71439_g = own;
            game.server.func_71203_ab().field_72404_b.remove(guest);
        }
        assertNull(DBCAForms.getForm("sneaky"));
        // The file must be byte-for-byte what it was before the guest's attempts.
        assertEquals(before, file());
        assertFalse(file().contains("sneaky"));
    }
}
