/*
 * Tests the three ways a client asks to enter a custom form: a transform request by form id, and
 * an XForm request and a form selection by form item id. The game starts from a config with one
 * form, rage, limited to SAI and tied to the skill rage; the form and its item are looked up once
 * and reused. The success test walks each path and returns to form 0 after each. The refusal test
 * checks the chat answers for the wrong race, a missing skill and unknown ids.
 */
package com.zendarel.dbcadditions.packets;

import static org.junit.Assert.assertEquals;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.data.DBCAPlayer;
import com.zendarel.dbcadditions.data.forms.DBCAForm;
import com.zendarel.dbcadditions.data.forms.DBCAForms;
import com.zendarel.dbcadditions.data.forms.FormItem;
import com.zendarel.dbcadditions.data.forms.FormItemsDBA;
import com.zendarel.dbcadditions.data.skills.DBCASkills;
import com.zendarel.dbcadditions.utils.DataUtils;

import cpw.mods.fml.common.launcher.SinglePlayer;
import cpw.mods.fml.common.network.simpleimpl.IMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class CustomFormTransformTest {
    private static SinglePlayer game;
    private static DBCAForm rage;
    private static FormItem item;

    @BeforeClass
    public static void start() throws Exception {
        File dir = new File("custom-form-transform");
        new File(dir, "config").mkdirs();
        // The form needs both the SAI race and the rage skill, which lets the refusal test fail
        // each condition separately.
        Files.write(new File(dir, "config/dbcadditions_custom_forms.json").toPath(),
                "[{\"name\":\"rage\",\"races\":\"SAI\",\"multiplier\":2,\"skillName\":\"rage\",\"tpCostBig\":\"0\"}]"
                        .getBytes(StandardCharsets.UTF_8));
        game = SinglePlayer.start(dir);
        rage = DBCAForms.getForm("rage");
        item = FormItemsDBA.getFormItemByForm(rage.getID());
    }

    /**
     * Sends a packet to the server, runs one step, and returns the chat lines that step produced.
     */
    private static List<String> send(IMessage request) {
        DBUPackets.sendToServer(request);
        return game.run("");
    }

    private static int skillId() {
        // Takes the first required custom skill of the form item; the tests assume the form's item
        // lists its skill there.
        return item.getRequiredCustomSkills().keySet().iterator().next();
    }

    @Test
    public void aSaiyanWithTheSkillEntersTheFormThroughEachRequest() {
        // Race byte 1 is the Saiyan case, matching the SAI restriction.
        JRMCoreH.setByte(1, game.player, "jrmcRace");
        send(new DBUPacketLearnSkill(skillId()));
        assertEquals(1, DBCASkills.getPlayerSkillLevel(DataUtils.getDBCASkills(game.player), skillId()));

        // A successful transform request must set the form id on the server and in DBCAClientData,
        // and also select the form's item.
        assertEquals(Collections.singletonList("DBCA: form applied."), send(new DBUPacketTransformRequest(rage.getID())));
        assertEquals(rage.getID(), DataUtils.getDBCAStateId(game.player));
        assertEquals(rage.getID(), DBCAClientData.currentDBAForm);
        assertEquals(item.getID(), DBCAPlayer.get(game.player).selectedForm);
        // Form 0 leaves the form, so each path below starts from the base state.
        send(new DBUPacketTransformRequest(0));
        assertEquals(0, DataUtils.getDBCAStateId(game.player));

        // Success through XForm sends no chat line, unlike the transform request.
        assertEquals(Collections.emptyList(), send(new DBUPacketXFormRequest(item.getID())));
        assertEquals(rage.getID(), DataUtils.getDBCAStateId(game.player));
        send(new DBUPacketTransformRequest(0));

        // Clearing the selection first makes the next select a real change; selecting the item
        // then also enters the form.
        send(new DBUPacketSelectForm(-1));
        assertEquals(-1, DBCAPlayer.get(game.player).selectedForm);
        assertEquals(Collections.emptyList(), send(new DBUPacketSelectForm(item.getID())));
        assertEquals(rage.getID(), DataUtils.getDBCAStateId(game.player));
        assertEquals(item.getID(), DBCAPlayer.get(game.player).selectedForm);
        send(new DBUPacketTransformRequest(0));
    }

    @Test
    public void theWrongRaceOrAMissingSkillIsRefused() {
        List<String> racial = Collections.singletonList("DBCA: you do not meet the racial requirements for that form.");
        List<String> other = Collections.singletonList("DBCA: you do not meet the requirements for that form.");
        for (int race : new int[] {0, 1}) { // a Human with the skill, a Saiyan without it
            JRMCoreH.setByte(race, game.player, "jrmcRace");
            DBCAPlayer data = DBCAPlayer.get(game.player);
            // Race 0 with the skill fails only the race check; race 1 after clearSkills fails only
            // the skill check.
            if (race == 0) data.learnSkill(DBCASkills.getSkill(skillId()));
            else data.clearSkills();
            // The transform request answers with the racial message in both cases, while the
            // item-based requests use the general one.
            assertEquals(racial, send(new DBUPacketTransformRequest(rage.getID())));
            assertEquals(other, send(new DBUPacketXFormRequest(item.getID())));
            assertEquals(other, send(new DBUPacketSelectForm(item.getID())));
            // No refused request may leave a form applied.
            assertEquals(0, DBCAPlayer.get(game.player).DBAForm);
        }
        // An id 5000 above Perfect's is assumed to match no form, which gives the not-found
        // message.
        assertEquals(Collections.singletonList("DBCA: requested form was not found."),
                send(new DBUPacketTransformRequest(DBCAForms.Perfect.getID() + 5000)));
        // An unknown item id gets the general requirements message, not the not-found one.
        assertEquals(other, send(new DBUPacketXFormRequest(987654)));
    }
}
