package com.zendarel.dbcadditions.client.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BioAndroidNpcdbcOverrideTest {
    @Test
    public void picksModelAndPaletteFromBodyType() {
        BioAndroidNpcdbcOverride maxLarva = BioAndroidNpcdbcOverride.forBodyType(7, " BioAndroid:26", new int[]{1, 2, 3, 4});
        assertEquals(7, maxLarva.formId);
        assertEquals(4, maxLarva.modelIndex);
        assertArrayEquals(new int[]{1, 2, 3, 4}, maxLarva.colors);
        assertEquals(3, BioAndroidNpcdbcOverride.forBodyType(1, "bioandroid:25", null).modelIndex);
        assertEquals(0, BioAndroidNpcdbcOverride.forBodyType(1, "bioandroid:0", null).modelIndex);
        // A non-numeric stage means Semi-Perfect; no body colors keep the atlas.
        BioAndroidNpcdbcOverride fallback = BioAndroidNpcdbcOverride.forBodyType(1, "bioandroid:x", null);
        assertEquals(2, fallback.modelIndex);
        assertArrayEquals(new int[]{-1, -1, -1, -1}, fallback.colors);
        assertNull(BioAndroidNpcdbcOverride.forBodyType(1, "greysian:31", null));
        assertNull(BioAndroidNpcdbcOverride.forBodyType(1, null, null));
    }
}
