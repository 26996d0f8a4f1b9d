/*
 * Pins DBCANumberFormat in both directions. Parsing handles amounts typed into commands, with
 * suffixes, separators and sign. Compact display keeps at most the two largest thousand-groups.
 */
package com.zendarel.dbcadditions.utils;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;

import org.junit.Test;

public class DBCANumberFormatTest {
    private static BigInteger big(String s) { return new BigInteger(s); }

    @Test
    public void parsesTheAmountsThatCommandsTake() {
        // "B" and "mm" both mean 10^9 here: 5 → 5000000000.
        assertEquals(big("5000000000"), DBCANumberFormat.parseHumanNumber("5B"));
        assertEquals(big("5000000000"), DBCANumberFormat.parseHumanNumber("5mm"));
        // Surrounding spaces are ignored, and so are commas and underscores inside the number.
        assertEquals(big("1234567"), DBCANumberFormat.parseHumanNumber(" 1,234_567 "));
        // Suffixes step in powers of 1000: "UDc" is 1000^12 and "Qad" is 1000^15.
        assertEquals(big("3").multiply(BigInteger.valueOf(1000).pow(12)), DBCANumberFormat.parseHumanNumber("3UDc"));
        assertEquals(big("7").multiply(BigInteger.valueOf(1000).pow(15)), DBCANumberFormat.parseHumanNumber("7Qad"));
        // Blank input parses to zero rather than failing.
        assertEquals(BigInteger.ZERO, DBCANumberFormat.parseHumanNumber("  "));
        assertEquals(big("-20000"), DBCANumberFormat.parseHumanNumber("-20K"));
    }

    @Test(expected = NumberFormatException.class)
    public void refusesFractionsAndText() {
        // A fraction is refused even though 2.5K would be a whole number.
        DBCANumberFormat.parseHumanNumber("2.5K");
    }

    @Test
    public void compactTruncatesToTwoGroups() {
        // 1,234,567,890 keeps the B and M groups; 567 is dropped, not rounded.
        assertEquals("1B 234M", DBCANumberFormat.compact(1234567890L));
        // In 5,000,123 the K group is 000, so it is left out and 123 is dropped.
        assertEquals("5M", DBCANumberFormat.compact(5000123L));
        // 1999 truncates to 1K, not 2K.
        assertEquals("1K", DBCANumberFormat.compact(1999L));
        assertEquals("-1K", DBCANumberFormat.compact(-1500L));
        assertEquals("999", DBCANumberFormat.compact(999L));
        // 1000^22 shows as 1000Vg: Vg is the largest suffix, 1000^21, so larger amounts show as a
        // multiple of it.
        assertEquals("1000Vg", DBCANumberFormat.compact(BigInteger.valueOf(1000).pow(22)));
    }
}
