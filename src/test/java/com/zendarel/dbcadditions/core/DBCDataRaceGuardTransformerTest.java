/*
 * Builds a minimal DBCData class with a byte Race field, a getRaceName that indexes JRMCoreH.Races
 * by that field and a race getter. It passes the bytes through DBCDataRaceGuardTransformer and
 * loads the result, then sets Race by reflection to check that only the table index is clamped and
 * the stored race is not.
 */
package com.zendarel.dbcadditions.core;

import static org.junit.Assert.assertEquals;

import com.zendarel.dbcadditions.asm.transformer.Asm;

import RalveNor.JRMCore.JRMCoreH;

import org.junit.Test;
import org.objectweb.asm.Opcodes;

public class DBCDataRaceGuardTransformerTest implements Opcodes {
    @Test
    public void raceIndexIntoJRMCoreTablesIsClampedButTheRaceItselfIsNot() throws Exception {
        // DBCData: getRaceName() { return JRMCoreH.Races[Race]; }, race() { return Race; }
        String race = "kamkeel/npcdbc/data/dbcdata/DBCData.Race:B";
        Asm d = new Asm("kamkeel/npcdbc/data/dbcdata/DBCData", "java/lang/Object", "()V").field("Race", "B", false)
                .method(false, "getRaceName", "()Ljava/lang/String;", GETSTATIC, "RalveNor/JRMCore/JRMCoreH.Races:[Ljava/lang/String;",
                        ALOAD, 0, GETFIELD, race, AALOAD, ARETURN)
                .method(false, "race", "()I", ALOAD, 0, GETFIELD, race, IRETURN);
        Object data = Asm.load(new DBCDataRaceGuardTransformer().transform(d.dotted(), d.dotted(), d.bytes())).newInstance();
        String[] races = JRMCoreH.Races;
        // Each pair is {stored Race, expected Races index}: 2 stays 2, length + 1 clamps to length
        // - 1, and -3 clamps to 0, while race() still returns the stored value.
        for (byte[] k : new byte[][] {{2, 2}, {(byte) (races.length + 1), (byte) (races.length - 1)}, {-3, 0}}) {
            data.getClass().getField("Race").setByte(data, k[0]);
            assertEquals(races[k[1]], Asm.named(data.getClass(), "getRaceName").invoke(data));
            assertEquals((int) k[0], Asm.named(data.getClass(), "race").invoke(data));
        }
    }
}
