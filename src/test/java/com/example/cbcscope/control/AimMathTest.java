/*
 * Checks AimMath. sanitize drops non-finite deltas and clamps each axis to ±90. next turns an
 * angle by a speed-scaled delta, wrapping yaw into [-180,180) and clamping elevation.
 * isKineticallyDriven tells moving speeds from still ones. eq, with its 1e-4 tolerance, is reused
 * by AimTrackingMathTest.
 */
package com.example.cbcscope.control;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Optional;
import org.junit.jupiter.api.Test;

class AimMathTest {
    static void eq(AimAngles e, AimAngles a) {
        assertEquals(e.yaw(), a.yaw(), 1e-4f, "yaw");
        assertEquals(e.elevation(), a.elevation(), 1e-4f, "elevation");
    }

    @Test
    void sanitizeRejectsNonFiniteAndClampsEachAxis() {
        assertEquals(Optional.empty(), AimMath.sanitize(null));
        assertEquals(Optional.empty(), AimMath.sanitize(new AimDelta(Float.NaN, 0f)));
        assertEquals(Optional.empty(), AimMath.sanitize(new AimDelta(0f, Float.NEGATIVE_INFINITY)));
        assertEquals(new AimDelta(90f, -90f), AimMath.sanitize(new AimDelta(200f, -200f)).orElseThrow());
    }

    @Test
    void nextWrapsYawAndClampsElevation() {
        eq(new AimAngles(-170f, 0f), AimMath.next(new AimAngles(170f, 0f), new AimDelta(20f, 0f), 1f, 10f, 60f));
        eq(new AimAngles(170f, 0f), AimMath.next(new AimAngles(-170f, 0f), new AimDelta(-20f, 0f), 1f, 10f, 60f));
        eq(new AimAngles(-180f, 0f), AimMath.next(new AimAngles(170f, 0f), new AimDelta(10f, 0f), 1f, 10f, 60f));
        // Pitch is subtracted: 0-(-80)=80 clamps to the upper limit 60, and at 174, 0-80 clamps to
        // -10, the fourth argument negated.
        eq(new AimAngles(0f, 60f), AimMath.next(new AimAngles(0f, 0f), new AimDelta(0f, -80f), 1f, 10f, 60f));
        eq(new AimAngles(0f, -10f), AimMath.next(new AimAngles(0f, 0f), new AimDelta(0f, 80f), 1f, 10f, 60f));
    }

    @Test
    void nextSubtractsPitchAndScalesSanitizedInputBySpeed() {
        AimAngles start = new AimAngles(10f, 5f);
        eq(new AimAngles(15f, 3f), AimMath.next(start, new AimDelta(10f, 4f), 0.5f, 30f, 30f));
        // 500 clamps to 90 before the 0.5 speed scale, so yaw is 10+45=55. A NaN on one axis at
        // 182 drops the whole delta.
        eq(new AimAngles(55f, 5f), AimMath.next(start, new AimDelta(500f, 0f), 0.5f, 30f, 30f));
        eq(start, AimMath.next(start, new AimDelta(Float.NaN, 4f), 1f, 30f, 30f));
    }

    @Test
    void kineticDriveNeedsNonFiniteOrNoticeableSpeed() {
        assertFalse(AimMath.isKineticallyDriven(0f, 0f));
        // A magnitude of 5e-5 counts as still and 2e-4 as moving, so the threshold lies between
        // them.
        assertFalse(AimMath.isKineticallyDriven(5e-5f, -5e-5f));
        assertTrue(AimMath.isKineticallyDriven(-2e-4f, 0f));
        assertTrue(AimMath.isKineticallyDriven(0f, 2e-4f));
        assertTrue(AimMath.isKineticallyDriven(Float.NaN, 0f));
        assertTrue(AimMath.isKineticallyDriven(0f, Float.POSITIVE_INFINITY));
    }
}
