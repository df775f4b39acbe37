/*
 * Steps cannon aim one tick at a time. Input deltas are checked for finiteness and clamped to ±90
 * per axis, then scaled by a speed. The yaw step is added and wrapped into [-180, 180). The pitch
 * step is subtracted from elevation, which is kept within the depression and elevation limits.
 */
package com.example.cbcscope.control;

import java.util.Optional;

public final class AimMath {
    public static final float MAX_INPUT_PER_TICK = 90f;
    private static final float KINETIC_SPEED_EPSILON = 1e-4f;

    private AimMath() {
    }

    /**
     * Null or non-finite input gives an empty result, and each finite axis is clamped to ±90.
     */
    public static Optional<AimDelta> sanitize(AimDelta input) {
        if (input == null || !Float.isFinite(input.yaw()) || !Float.isFinite(input.pitch())) {
            return Optional.empty();
        }
        return Optional.of(new AimDelta(
                clamp(input.yaw(), -MAX_INPUT_PER_TICK, MAX_INPUT_PER_TICK),
                clamp(input.pitch(), -MAX_INPUT_PER_TICK, MAX_INPUT_PER_TICK)));
    }

    /**
     * Invalid input counts as zero, so current is only wrapped and clamped. Positive pitch lowers
     * elevation: an elevation of 10 with pitch 2 and speed 3 gives 4, before clamping to
     * -maximumDepression..maximumElevation.
     */
    public static AimAngles next(AimAngles current, AimDelta input, float speed,
                                 float maximumDepression, float maximumElevation) {
        AimDelta safe = sanitize(input).orElse(AimDelta.ZERO);
        float yaw = wrapDegrees(current.yaw() + safe.yaw() * speed);
        float elevation = clamp(
                current.elevation() - safe.pitch() * speed,
                -maximumDepression,
                maximumElevation
        );
        return new AimAngles(yaw, elevation);
    }

    /** Returns true when either speed is non-finite or noticeably non-zero. */
    public static boolean isKineticallyDriven(float pitchSpeed, float yawSpeed) {
        return !Float.isFinite(pitchSpeed) || !Float.isFinite(yawSpeed)
                || Math.abs(pitchSpeed) > KINETIC_SPEED_EPSILON
                || Math.abs(yawSpeed) > KINETIC_SPEED_EPSILON;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Java's % keeps the sign of the value, so 190 becomes -170 and -190 becomes 170.
     */
    private static float wrapDegrees(float value) {
        value %= 360f;
        if (value >= 180f) value -= 360f;
        if (value < -180f) value += 360f;
        return value;
    }
}
