/*
 * Math for aim tracking in the scope. It covers rate-limited stepping toward a target, per-zoom
 * limits on camera input, a lead window that keeps the desired aim within a fraction of the FOV
 * from the actual aim, a center-snap test, and the conversion of world aim error into a local
 * cannon target. Yaw is always wrapped into [-180, 180). Elevation is not wrapped and may hold
 * either a world pitch or a local elevation, depending on the caller.
 */
package com.example.cbcscope.control;

public final class AimTrackingMath {
    /**
     * The outer 20% of the lead window damps input instead of applying it fully.
     */
    public static final float SOFT_EDGE_FRACTION = 0.20f;
    public static final float LEAD_FRACTION_OF_HALF_FOV = 0.35f;
    public static final float CENTER_SNAP_DEGREES = 0.15f;

    private AimTrackingMath() {}

    /**
     * Non-finite input, or a delta of zero or less, returns current unchanged, and negative rates
     * count as zero. Yaw moves the short way: from 170 toward -170 at 30 deg/s over 0.1 s, it
     * moves 3 degrees to 173.
     */
    public static AimAngles stepToward(AimAngles current, AimAngles target, float yawRate, float pitchRate, float deltaSeconds) {
        if (!finite(current) || !finite(target) || !Float.isFinite(deltaSeconds) || deltaSeconds <= 0f) return current;
        float yawStep = Math.max(0f, yawRate) * deltaSeconds;
        float pitchStep = Math.max(0f, pitchRate) * deltaSeconds;
        float yaw = wrapDegrees(current.yaw() + clamp(
                shortestDifference(current.yaw(), target.yaw()), -yawStep, yawStep));
        float pitch = current.elevation() + clamp(
                target.elevation() - current.elevation(), -pitchStep, pitchStep);
        return new AimAngles(yaw, pitch);
    }

    /**
     * Caps each axis at its rate times deltaSeconds; at zoom 1 over 0.05 s, yaw is capped at 1.5
     * and pitch at 1.2. Invalid input gives ZERO.
     */
    public static AimDelta limitCameraDelta(AimDelta raw, float deltaSeconds, int zoomLevel) {
        if (raw == null || !Float.isFinite(raw.yaw()) || !Float.isFinite(raw.pitch())
                || !Float.isFinite(deltaSeconds) || deltaSeconds <= 0f) return AimDelta.ZERO;
        Rates rates = cameraRates(zoomLevel);
        float maxYaw = rates.yaw() * deltaSeconds;
        float maxPitch = rates.pitch() * deltaSeconds;
        return new AimDelta(
                clamp(raw.yaw(), -maxYaw, maxYaw),
                clamp(raw.pitch(), -maxPitch, maxPitch)
        );
    }

    /**
     * A small predictive window absorbs camera impulses,
     * but once the maximum lead is reached the target stays at that lead from the actual aim.
     * Desired and actual are world aims that carry the camera's pitch (above 0 looks down) as their
     * elevation, so the pitch input adds to it.
     */
    public static AimAngles applyLeadConstraint(AimAngles desired, AimAngles actual,
                                                AimDelta input, float horizontalHalfFov,
                                                float verticalHalfFov) {
        if (!finite(desired) || !finite(actual) || input == null) return desired;
        // The lead budget is 35% of the half FOV; a 29.3 degree half width allows about 10.2
        // degrees of yaw lead.
        float yaw = constrainedAxis(desired.yaw(), actual.yaw(), input.yaw(),
                Math.max(0f, horizontalHalfFov) * LEAD_FRACTION_OF_HALF_FOV, true);
        float pitch = constrainedAxis(desired.elevation(), actual.elevation(), input.pitch(),
                Math.max(0f, verticalHalfFov) * LEAD_FRACTION_OF_HALF_FOV, false);
        // constrainedAxis may return yaw outside ±180, so it is wrapped here; pitch is left
        // unwrapped.
        return new AimAngles(wrapDegrees(yaw), pitch);
    }

    /**
     * Uses a circular radius of 0.15 degrees: errors of 0.1 on both axes give 0.02 ≤ 0.0225, so
     * the aim snaps.
     */
    public static boolean shouldSnapToCenter(AimAngles desired, AimAngles actual) {
        if (!finite(desired) || !finite(actual)) return false;
        float yawError = shortestDifference(desired.yaw(), actual.yaw());
        float pitchError = actual.elevation() - desired.elevation();
        return yawError * yawError + pitchError * pitchError
                <= CENTER_SNAP_DEGREES * CENTER_SNAP_DEGREES;
    }

    public static float shortestDifference(float from, float to) {
        return wrapDegrees(to - from);
    }

    public static float wrapDegrees(float value) {
        // NaN and infinities map to 0 instead of spreading through later math.
        if (!Float.isFinite(value)) return 0f;
        value %= 360f;
        if (value >= 180f) value -= 360f;
        if (value < -180f) value += 360f;
        return value;
    }

    /**
     * Input that moves back toward actual is applied in full. Any other case pins a lead at or
     * beyond maxLead to actual ± maxLead, which includes zero input, so an over-lead is pulled
     * back to the edge. Inside the soft zone, input is damped with a smoothstep. Example: maxLead
     * 10 gives softStart 8; an error of 9 with input 0.5 gives t 0.5 and smooth 0.5, so 0.25 is
     * added.
     */
    private static float constrainedAxis(float desired, float actual, float input,
                                         float maxLead, boolean angular) {
        if (!Float.isFinite(input) || maxLead <= 0f) return desired;
        float directError = angular
                ? shortestDifference(actual, desired)
                : desired - actual;
        boolean movingAway = input == 0f
                || directError == 0f
                || Math.signum(directError) == Math.signum(input);
        if (!movingAway) return desired + input;

        float currentLead = directError + input;
        if (Math.abs(currentLead) >= maxLead) {
            return actual + Math.copySign(maxLead, currentLead);
        }

        float softStart = maxLead * (1f - SOFT_EDGE_FRACTION);
        float d = Math.abs(directError);
        if (d <= softStart) return desired + input;
        float t = clamp((d - softStart) / (maxLead - softStart), 0f, 1f);
        float smooth = t * t * (3f - 2f * t);
        return desired + input * (1f - smooth);
    }

    /**
     * Shifts the current local angles by the world-space error between the actual and desired aim,
     * clamping elevation to the cannon's depression and elevation limits. The world aims carry the
     * camera's pitch (above 0 looks down) as their elevation, so their error is subtracted.
     */
    public static AimAngles localTargetFromWorld(AimAngles worldActual, AimAngles worldDesired,
                                                 AimAngles localActual, float maximumDepression,
                                                 float maximumElevation) {
        if (!finite(worldActual) || !finite(worldDesired) || !finite(localActual)) return localActual;
        float desiredYawError = shortestDifference(worldActual.yaw(), worldDesired.yaw());
        // A desired pitch 3 below the actual pitch (aiming higher) gives an error of -3, which
        // raises local elevation by 3.
        float desiredElevationError = worldDesired.elevation() - worldActual.elevation();
        return new AimAngles(
                wrapDegrees(localActual.yaw() + desiredYawError),
                clamp(
                        localActual.elevation() - desiredElevationError,
                        -Math.max(0f, maximumDepression),
                        Math.max(0f, maximumElevation)
                )
        );
    }

    /**
     * Yaw and pitch caps in degrees per second. Zoom 0 and any unlisted level use the widest
     * rates.
     */
    private static Rates cameraRates(int zoomLevel) {
        return switch (zoomLevel) {
            case 1 -> new Rates(30f, 24f);
            case 2 -> new Rates(18f, 14f);
            default -> new Rates(45f, 35f);
        };
    }

    /**
     * A null value counts as non-finite.
     */
    private static boolean finite(AimAngles angles) {
        return angles != null && Float.isFinite(angles.yaw()) && Float.isFinite(angles.elevation());
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private record Rates(float yaw, float pitch) {}
}
