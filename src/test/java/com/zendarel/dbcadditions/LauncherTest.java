package com.zendarel.dbcadditions;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import net.minecraft.launchwrapper.Launch;

import org.junit.Test;

public class LauncherTest {
    @Test
    public void startsTheModThroughItsCoremodAndMixinsAndRunsCommands() throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream("/dbcatp add 5B\n/dbcatp spend 6B\n/jrmctp 2B\n/jrmctp -1B\nstop\n".getBytes("UTF-8")));
        System.setOut(new PrintStream(shown, true, "UTF-8"));
        try {
            Launch.main(new String[] {"launcher"});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String text = shown.toString("UTF-8");
        assertTrue(text, text.contains("[launcher] coremod com.zendarel.dbcadditions.coremod.DBCAdditionsCoremod"));
        assertTrue(text, text.contains("Added 5B to Player (now 5B)."));
        assertTrue(text, text.contains("Player only has 5B TP, not enough for 6B."));
        // JRMCore's own /jrmctp, which the late mixin MixinComJrmctpDbcaTp turns into BigInteger TP.
        assertTrue(text, text.contains("[launcher] mixins.dbcadditions.late.json: 140 mixins listed"));
        assertTrue(text, text.contains("Added 2B TP to Player (now 7B)."));
        assertTrue(text, text.contains("Removed 1B TP from Player (now 6B)."));
        assertTrue(text, text.contains("[launcher] stopped"));
    }
}
