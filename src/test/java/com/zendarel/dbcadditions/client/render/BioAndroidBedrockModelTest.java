/*
 * Loads the Bio-Android form geometry through BioAndroidBedrockModel.load and reads its private
 * walk clip by reflection. It samples the right arm's rotation track inside the clip and past its
 * end. It then checks the phase-driven swing that bones without a clip receive.
 */
package com.zendarel.dbcadditions.client.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import net.minecraft.util.ResourceLocation;

import org.junit.Test;

/** The Bio-Android model as BioAndroidNewModelRenderer loads it: the form's geometry with its walk clip. */
public class BioAndroidBedrockModelTest {
    @Test
    public void loadsTheFormGeometryWithItsWalkClipAndSwingsLimbsWithoutOne() throws Exception {
        BioAndroidBedrockModel model = BioAndroidBedrockModel.load(
                new ResourceLocation("dbcadditions", "models/bio_android/player_bio_androide_form0.geo.json"));
        // The clip is held in a private field named animation, so it is read reflectively.
        Field clip = BioAndroidBedrockModel.class.getDeclaredField("animation");
        clip.setAccessible(true);
        BioAndroidBedrockModel.Animation walk = (BioAndroidBedrockModel.Animation) clip.get(model);
        assertEquals(2F, walk.length, 0F);
        // Halfway between the keyframes at 0 and 1, and wrapped past the clip's end.
        assertArrayEquals(new float[] {20, 0, 0}, walk.bones.get("right_arm").rotation.sample(0.5F, walk.length), 1e-5F);
        // A time of 2.5 wraps to 0.5 in a clip of length 2, so it must give the same rotation as
        // the sample above.
        assertArrayEquals(new float[] {20, 0, 0}, walk.bones.get("right_arm").rotation.sample(2.5F, walk.length), 1e-5F);
        // Bones without a clip swing by phase: legs opposite, arms against the legs at 48%.
        float quarter = (float) Math.PI / 2;
        // At a quarter turn the leg reaches its full 22, and the arm reaches 22 × 0.48 = 10.56.
        assertArrayEquals(new float[] {22, 0, 0}, BioAndroidBedrockModel.proceduralWalkRotationPhase("right_leg", quarter), 1e-4F);
        assertArrayEquals(new float[] {10.56F, 0, 0}, BioAndroidBedrockModel.proceduralWalkRotationPhase("left_arm", quarter), 1e-4F);
    }
}
