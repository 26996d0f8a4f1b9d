/*
 * Checks that an active NPCDBC custom form scales the attributes DBCAFullAttributeService reports.
 * A fake "npcdbc" ModContainer goes into the mod list before start, and every attribute begins at
 * 1000. transform() builds a Form, changes its multipliers in the saved NBT, reads it back, saves
 * it through FormController and sets the player's addonFormID, so the next attributes() call
 * reflects that form. Form id 30028 stands in for DBCA form 28, and ids 0 and -1 mean no form.
 */
package com.zendarel.dbcadditions.integration.npcdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.math.BigInteger;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendarel.dbcadditions.attributes.DBCAAttribute;
import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.data.forms.DBCAForm;
import com.zendarel.dbcadditions.data.forms.DBCAForms;
import com.zendarel.dbcadditions.stats.DBCAFullAttributeService;
import com.zendarel.dbcadditions.utils.DBCAUtils;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.ModContainer;
import cpw.mods.fml.common.launcher.SinglePlayer;
import kamkeel.npcdbc.controllers.FormController;
import kamkeel.npcdbc.data.dbcdata.DBCData;
import kamkeel.npcdbc.data.form.Form;
import net.minecraft.nbt.NBTTagCompound;

public class NpcdbcFormMultiplierBridgeTest {
    private static SinglePlayer game;

    @BeforeClass
    public static void start() throws Exception {
        Loader.instance().getIndexedModList().put("npcdbc", new ModContainer() {
            public String getModId() { return "npcdbc"; }
            public String getVersion() { return "1.7.10"; }
            public File getSource() { return null; }
        });
        game = SinglePlayer.start(new File("npcdbc-forms"));
        // With a base of 1000, a multiplier shows directly in the result: x2 gives 2000.
        for (DBCAAttribute a : DBCAAttribute.values()) DBCAAttributes.set(game.player, a, BigInteger.valueOf(1000));
    }

    /** The player's STR, DEX, CON and WIL as the mod computes them for combat and the stat sheet. */
    private static String attributes() {
        StringBuilder out = new StringBuilder();
        // CON serves as a control: no edited multiplier touches it, so it stays 1000 in every
        // case.
        for (DBCAAttribute a : new DBCAAttribute[] {DBCAAttribute.STR, DBCAAttribute.DEX, DBCAAttribute.CON, DBCAAttribute.WILL})
            out.append(DBCAFullAttributeService.getFullAttributeBig(game.player, a)).append(' ');
        return out.toString().trim();
    }

    /** NPCDBC loads a saved custom form; transforming into it sets the player's addonFormID. */
    private static void transform(int id, float str, float dex, float will, float masteryPerLevel) {
        Form form = new Form(id, "Form" + id);
        // The multipliers are written into the saved NBT and then read back, so they arrive
        // through the same path a loaded form's values take.
        NBTTagCompound saved = form.writeToNBT();
        saved.func_74776_a("strengthMulti", str);
        saved.func_74776_a("dexMulti", dex);
        saved.func_74776_a("willMulti", will);
        saved.func_74775_l("mastery").func_74776_a("attributeMultiPerLevel", masteryPerLevel);
        form.readFromNBT(saved);
        FormController.getInstance().saveForm(form);
        DBCData.get(game.player).addonFormID = id;
    }

    @Test
    public void anActiveNpcdbcFormMultipliesStrDexAndWil() {
        DBCData data = DBCData.get(game.player);
        data.Race = 0;
        data.addonFormLevel = 50;
        transform(7, 2f, 3f, 1.5f, 0.01f);
        // For race 0: STR 1000 x 2 = 2000, DEX x 3 = 3000, CON 1000, WIL x 1.5 = 1500.
        assertEquals("a human gets no form mastery", "2000 3000 1000 1500", attributes());
        data.Race = 1;
        transform(8, 2f, 3f, 1.5f, 0.01f);
        // Race 1 adds mastery of 1 + 0.01 x 50 = 1.5, giving STR 1000 x 2 x 1.5 = 3000, DEX 4500
        // and WIL 2250.
        assertEquals("a saiyan's mastery (x1.5 at level 50) is folded in", "3000 4500 1000 2250", attributes());
        data.addonFormID = -1;
        assertEquals("1000 1000 1000 1000", attributes());
        data.addonFormID = 0;
        assertEquals("id 0 is no form", "1000 1000 1000 1000", attributes());
    }

    @Test
    public void anNpcdbcFormAbove30000MirrorsTheDbcaForm() {
        DBCData.get(game.player).Race = 0;
        transform(30028, 9f, 9f, 9f, 0f);
        // The NPCDBC multipliers of 9 are ignored: id 30028 takes DBCA form 28 at x3, so STR, DEX
        // and WIL become 3000 while CON stays 1000.
        assertEquals("DBCA's Perfect (x3) applies, not the NPCDBC row", "3000 3000 1000 3000", attributes());
        DBCData.get(game.player).addonFormID = -1;
    }

    @Test
    public void npcdbcScreensGetOneFakeFormPerDbcaForm() {
        // as MixinDBCData.getForm returns it while an NPCDBC screen shows a DBCA form
        DBCAForm perfect = DBCAForms.getForm(28);
        Form fake = DBCAUtils.getFakeForm(28, perfect);
        assertEquals(28, fake.getID());
        assertEquals("perfect", fake.getName());
        assertEquals(DBCAUtils.translate("perfect"), fake.menuName);
        // The fake form is cached per id, so asking again returns the same object.
        assertSame(fake, DBCAUtils.getFakeForm(28, perfect));
        DBCAForm superPerfect = DBCAForms.getForm(29);
        // Changing DisplayName changes the menuName of the fake form built for id 29.
        superPerfect.DisplayName = "Super Perfect Cell";
        assertEquals("Super Perfect Cell", DBCAUtils.getFakeForm(29, superPerfect).menuName);
    }
}
