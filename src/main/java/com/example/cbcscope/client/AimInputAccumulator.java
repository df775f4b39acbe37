/*
 * Sums per-frame yaw and pitch deltas until consume() hands out the total as one AimDelta and
 * resets both sums to zero. add() drops any call with a NaN or infinite value, so one bad sample
 * cannot poison the running sum.
 */
package com.example.cbcscope.client;

import com.example.cbcscope.control.AimDelta;

import java.util.Optional;

public final class AimInputAccumulator {
    private double yaw;
    private double pitch;

    public void add(double yawDelta, double pitchDelta) {
        if (!Double.isFinite(yawDelta) || !Double.isFinite(pitchDelta)) {
            return;
        }
        yaw += yawDelta;
        pitch += pitchDelta;
    }

    public Optional<AimDelta> consume() {
        final double consumedYaw = yaw;
        final double consumedPitch = pitch;
        clear();
        if (consumedYaw == 0.0 && consumedPitch == 0.0) {
            return Optional.empty();
        }
        // Sums are kept in double and narrowed to float only here.
        return Optional.of(new AimDelta((float) consumedYaw, (float) consumedPitch));
    }

    public void clear() {
        yaw = 0.0;
        pitch = 0.0;
    }
}
