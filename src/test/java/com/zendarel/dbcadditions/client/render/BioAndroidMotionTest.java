package com.zendarel.dbcadditions.client.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BioAndroidMotionTest {
    @Test
    public void transitionEasesTowardWalkingPose() {
        BioAndroidMotion.Transition transition = new BioAndroidMotion.Transition();
        assertEquals(0F, transition.update(100F, true, false, false, 5, true).walk, 0F);
        assertEquals(0.5F, transition.update(102.5F, true, false, false, 5, true).walk, 1e-6F);
        BioAndroidMotion walking = transition.update(110F, true, false, false, 5, true);
        assertEquals(1F, walking.walk, 0F);
        assertEquals(true, walking.moving);
        assertEquals(0.8F, transition.update(111F, false, false, false, 5, true).walk, 1e-6F);
        // Flight and charge blend the same way; a new form key restarts from rest.
        assertEquals(0.2F, transition.update(112F, false, true, true, 5, false).charge, 1e-6F);
        assertEquals(0F, transition.update(113F, true, true, true, 6, false).flight, 0F);
    }

    @Test
    public void posesBonesFromWeights() {
        BioAndroidMotion charging = new BioAndroidMotion(0F, false, 0F, 1F);
        assertArrayEquals(new float[]{-8, 0, 22}, charging.rotation("right_arm", -1, false, 0F), 1e-5F);
        assertArrayEquals(new float[]{0, 0, 0}, charging.withBipedPose().rotation("right_arm", -1, false, 0F), 0F);
        assertArrayEquals(new float[]{0, 0, 0}, charging.rotation("group2", -1, false, 0F), 0F);
        // Wings spread by side while charging; the attack adds only what the faded biped lost.
        assertEquals(-20F, charging.rotation("wing", -1, false, -1F)[2], 1e-5F);
        assertEquals(-75F, charging.withAttackProgress(0.5F).attackRotation("right_arm")[0], 1e-4F);
        assertNull(new BioAndroidMotion(0F, false, 0F, 0F).withAttackProgress(0.5F).attackRotation("right_arm"));
        // Full absorption aims the tail root up and toward the target.
        float[] tail = new BioAndroidMotion(0F, false, 0F, 0F).withAbsorption(1F, 30F).rotation("tail", 0, false, 0F);
        assertArrayEquals(new float[]{-50, 18, 0}, tail, 1e-4F);
        assertEquals(0.4F, new BioAndroidMotion(0F, false, 0F, 0F).withTransformationCharge(0.4F).charge, 0F);
        assertEquals(1F, charging.withTransformationCharge(0.4F).charge, 0F);
    }
}
