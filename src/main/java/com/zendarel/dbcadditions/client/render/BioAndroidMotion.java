/*
 * Computes per-bone Euler offsets for the Bio-Android Bedrock models from a small immutable pose
 * snapshot. A Transition kept per entity eases the walk, flight and charge weights each tick and
 * returns a fresh snapshot. Callers chain with* calls on it to add walk phase, attack progress,
 * transformation charge, absorption or the locked biped pose. The renderer then asks rotation and
 * attackRotation for each bone. Weights pass through unit or approach and so stay within 0..1.
 */
package com.zendarel.dbcadditions.client.render;

/**
 * One frame's pose for the Bedrock models: blend weights (0..1) for walking, flying and charging,
 * plus walk phase, attack swing, transformation charge and absorption. Immutable; every with*
 * returns a copy. Rotations are Euler angles in degrees about the bone pivot, in the biped's y-down
 * space (negative X lifts an arm forward, positive Z moves the right arm outward).
 */
public final class BioAndroidMotion {
    /** Set when armor is worn: the vanilla biped pose is kept whole and limbs get no extra pose. */
    public final boolean bipedLocked;
    /** Charging pose weight; the biped pose fades out by the same amount unless locked. */
    public final float charge;
    /** Absorption strike weight, aiming the tail at the target. */
    public final float absorption;
    /**
     * Animation clock in ticks; it drives the tail's idle sway and the wing flap.
     */
    final float time;
    final boolean moving;
    final float walk;
    final float flight;
    final float walkPhase;
    final float attackProgress;
    final float absorptionYaw;

    public BioAndroidMotion(float animationTime, boolean moving, float flight, float charge) {
        // This constructor sets the walk weight to 1 or 0 at once, with no easing; flight and
        // charge are clamped.
        this(animationTime, moving, moving ? 1.0F : 0.0F, unit(flight), unit(charge), 0.0F, 0.0F, 0.0F, 0.0F, false);
    }

    private BioAndroidMotion(float time, boolean moving, float walk, float flight, float charge, float walkPhase,
                             float attackProgress, float absorption, float absorptionYaw, boolean bipedLocked) {
        this.time = time;
        this.moving = moving;
        this.walk = walk;
        this.flight = flight;
        this.charge = charge;
        this.walkPhase = walkPhase;
        this.attackProgress = attackProgress;
        this.absorption = absorption;
        this.absorptionYaw = absorptionYaw;
        this.bipedLocked = bipedLocked;
    }

    /** Phase in radians of the step cycle, as the biped's limb swing (distance * 0.6662). */
    public BioAndroidMotion withWalkPhase(float phase) {
        return new BioAndroidMotion(time, moving, walk, flight, charge, phase, attackProgress, absorption,
                absorptionYaw, bipedLocked);
    }

    public BioAndroidMotion withAttackProgress(float progress) {
        return new BioAndroidMotion(time, moving, walk, flight, charge, walkPhase, unit(progress), absorption,
                absorptionYaw, bipedLocked);
    }

    /** A transformation charge (0..1) holds the charging pose at least that far. */
    public BioAndroidMotion withTransformationCharge(float transformationCharge) {
        // Taking the max means a stronger charge that is already under way is never lowered.
        return new BioAndroidMotion(time, moving, walk, flight, Math.max(charge, unit(transformationCharge)),
                walkPhase, attackProgress, absorption, absorptionYaw, bipedLocked);
    }

    /** Amount 0..1 and the target's yaw in degrees relative to the player's facing. */
    public BioAndroidMotion withAbsorption(float amount, float yaw) {
        return new BioAndroidMotion(time, moving, walk, flight, charge, walkPhase, attackProgress, unit(amount),
                yaw, bipedLocked);
    }

    public BioAndroidMotion withBipedPose() {
        return new BioAndroidMotion(time, moving, walk, flight, charge, walkPhase, attackProgress, absorption,
                absorptionYaw, true);
    }

    /**
     * The part of the punch that the faded biped pose no longer shows, so an attack stays fully
     * visible while charging. Null when there is nothing to add.
     */
    public float[] attackRotation(String bone) {
        // The weight is the share of the biped pose that charging has faded out. A locked biped
        // shows the whole punch already, so nothing is added.
        float weight = bipedLocked ? 0.0F : charge;
        // Only progress strictly inside 0..1 adds anything. At 0.5 with charge 1, swing is 1 and
        // twist is about sin(4.44) * 12, roughly -11.6, so the right arm gets about {-75, -23.1,
        // -20}.
        if (weight <= 0.0F || attackProgress <= 0.0F || attackProgress >= 1.0F) return null;
        float swing = (float) Math.sin(attackProgress * Math.PI) * weight;
        float twist = (float) Math.sin(Math.sqrt(attackProgress) * Math.PI * 2.0D) * 12.0F * weight;
        if ("right_arm".equals(bone)) return new float[]{-75.0F * swing, twist * 2.0F, -20.0F * swing};
        if ("body".equals(bone)) return new float[]{0.0F, twist, 0.0F};
        return null;
    }

    /**
     * Secondary motion of one bone: tail segments (depth 0 at the root) sway and follow flight,
     * charging and absorption; wings (side -1 or 1) flap; biped limbs take the flying and charging
     * poses. Other bones get zeros.
     */
    public float[] rotation(String bone, int tailDepth, boolean longTail, float wingSide) {
        float[] out = new float[3];
        // A tail depth takes precedence over wingSide, and a negative depth means the bone is not
        // a tail.
        if (tailDepth >= 0) {
            tail(out, tailDepth, longTail);
        } else if (wingSide != 0.0F) {
            wing(out, wingSide);
        } else if (!bipedLocked) {
            limb(out, bone);
        }
        return out;
    }

    private void tail(float[] out, int depth, boolean longTail) {
        // A long tail spreads the same bend over more segments.
        float segment = longTail ? 0.6F : 1.0F;
        // Charging damps the sideways sway down to 30% at full charge.
        float calm = 1.0F - 0.7F * charge;
        float idle = (float) Math.sin(time * 0.1F - depth * 0.8F) * 8.0F * (1.0F - 0.5F * flight);
        float step = (float) Math.sin(walkPhase) * 10.0F * walk;
        // For a short tail in full flight with no charge, every segment gets X 12. With full
        // charge and no flight, the root gets -10 and deeper segments get -5.
        out[0] = (12.0F * flight - (depth == 0 ? 10.0F : 5.0F) * charge) * segment;
        out[1] = (idle + step) * calm * segment;
        // Blends toward the strike pose by the absorption amount. At 1, a short tail's root gets X
        // -50 and Y yaw * 0.6, so a yaw of 30 gives 18. The root's Y ignores segment; deeper
        // segments use yaw * 0.4 * segment.
        if (absorption > 0.0F) {
            // The root rises over the shoulder and the segments turn toward the target.
            float strikeX = (depth == 0 ? -50.0F : -25.0F) * segment;
            float strikeY = absorptionYaw * (depth == 0 ? 0.6F : 0.4F * segment);
            out[0] += (strikeX - out[0]) * absorption;
            out[1] += (strikeY - out[1]) * absorption;
        }
    }

    private void wing(float[] out, float side) {
        // Only the sign of side matters, so 0.5 acts like 1.
        float sign = Math.signum(side);
        float idle = (float) Math.sin(time * 0.15F) * 3.0F * (1.0F - flight);
        float flap = (float) Math.sin(time * 0.6F) * 30.0F * flight;
        // Walking turns the wings in Y in opposite directions by side, fading out as flight rises.
        out[1] = sign * -8.0F * walk * (1.0F - flight);
        out[2] = sign * (idle + flap + 10.0F * flight + 20.0F * charge);
    }

    private void limb(float[] out, String bone) {
        float c = charge;
        // The flight pose is scaled by 1 - charge, so charging overrides it. With flight 1 and
        // charge 0.5, f is 0.5 and the right arm gets X 2 and Z 16.
        float f = flight * (1.0F - c);
        if ("head".equals(bone)) {
            out[0] = -12.0F * c;
        } else if ("body".equals(bone)) {
            out[0] = -4.0F * c;
        } else if ("right_arm".equals(bone)) {
            out[0] = -8.0F * c + 12.0F * f;
            out[2] = 22.0F * c + 10.0F * f;
        } else if ("left_arm".equals(bone)) {
            out[0] = -8.0F * c + 12.0F * f;
            out[2] = -22.0F * c - 10.0F * f;
        } else if ("right_leg".equals(bone)) {
            // The legs differ: the right leg takes X 18f and the left 8f, while their Z values
            // mirror each other.
            out[0] = 18.0F * f;
            out[2] = 8.0F * c;
        } else if ("left_leg".equals(bone)) {
            out[0] = 8.0F * f;
            out[2] = -8.0F * c;
        }
    }

    /** Clamps to 0..1; NaN gives 0. */
    private static float unit(float value) {
        // !(value > 0) catches both NaN and negative values.
        return !(value > 0.0F) ? 0.0F : value > 1.0F ? 1.0F : value;
    }

    /**
     * Eases the walk, flight and charge weights toward their targets by a fixed amount per tick,
     * so poses blend in over a few ticks whatever the frame rate.
     */
    public static final class Transition {
        /** Weight gained or lost per tick: a pose blends fully in 5 ticks. */
        static final float BLEND_PER_TICK = 0.2F;
        /** Flight ends faster once grounded. */
        static final float LANDING_PER_TICK = 0.5F;
        /** Longer gaps (entity off screen) count as this many ticks. */
        private static final float MAX_STEP = 20.0F;
        /**
         * The fields hold the last tick and the eased weights, so each entity needs its own
         * Transition.
         */
        private boolean started;
        private int formKey;
        private float lastTicks;
        private float walk;
        private float flight;
        private float charge;

        /**
         * ticks is the entity's age in ticks (fractions allowed); the time since the previous
         * call sets the step. A new form key restarts from the rest pose.
         */
        public BioAndroidMotion update(float ticks, boolean walking, boolean flying, boolean charging, int formKey,
                                       boolean grounded) {
            float elapsed = 0.0F;
            // On the first call, or after a form change, the weights reset to 0 with no elapsed
            // time, so that call returns the rest pose.
            if (!started || formKey != this.formKey) {
                started = true;
                this.formKey = formKey;
                walk = 0.0F;
                flight = 0.0F;
                charge = 0.0F;
            } else if (ticks > lastTicks) {
                // If ticks did not advance, elapsed stays 0 and the weights hold; lastTicks still
                // takes the new value. A 100-tick gap counts as 20, a step of 4, which already
                // blends any weight fully.
                elapsed = Math.min(MAX_STEP, ticks - lastTicks);
            }
            lastTicks = ticks;
            walk = approach(walk, walking ? 1.0F : 0.0F, BLEND_PER_TICK * elapsed);
            // Once grounded, flight drops at 0.5 per tick and is gone in 2 ticks.
            flight = approach(flight, flying ? 1.0F : 0.0F, (grounded ? LANDING_PER_TICK : BLEND_PER_TICK) * elapsed);
            charge = approach(charge, charging ? 1.0F : 0.0F, BLEND_PER_TICK * elapsed);
            // The result has zero walk phase, attack, absorption and yaw; callers add those
            // through the with* methods.
            return new BioAndroidMotion(ticks, walking, walk, flight, charge, 0.0F, 0.0F, 0.0F, 0.0F, false);
        }

        private static float approach(float value, float target, float step) {
            // Never overshoots the target, and a step of 0 leaves the value unchanged.
            return value < target ? Math.min(target, value + step) : Math.max(target, value - step);
        }
    }
}
