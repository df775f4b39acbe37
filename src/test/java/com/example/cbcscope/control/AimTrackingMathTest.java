/*
 * Checks the aim-tracking math: rate-limited stepping, mouse-delta caps by frame time and zoom,
 * the lead constraint, centre snapping, world-to-local target mapping and wrapping into
 * [-180,180).
 */
package com.example.cbcscope.control;

import static com.example.cbcscope.control.AimMathTest.eq;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AimTrackingMathTest {
    static final AimAngles O = new AimAngles(0f, 0f);

    static AimAngles a(float yaw, float elevation) {
        return new AimAngles(yaw, elevation);
    }

    /**
     * Gives the offset of desired from the actual aim O, with a 20-degree yaw limit and a
     * 10-degree elevation limit. The expected results put the lead cap at 7 and 3.5 degrees.
     */
    static AimAngles lead(float dYaw, float dElev, AimDelta in) {
        return AimTrackingMath.applyLeadConstraint(a(dYaw, dElev), O, in, 20f, 10f);
    }

    @Test
    void stepTowardIsRateLimitedPerAxisAndStopsAtTarget() {
        // Rates of 20 and 40 over 0.1 s give steps of 2 and 4 degrees. A negative yaw rate leaves
        // yaw still.
        eq(a(2f, -4f), AimTrackingMath.stepToward(O, a(10f, -10f), 20f, 40f, 0.1f));
        eq(a(1f, -1f), AimTrackingMath.stepToward(O, a(1f, -1f), 20f, 40f, 0.1f));
        eq(a(0f, 4f), AimTrackingMath.stepToward(O, a(10f, 10f), -5f, 40f, 0.1f));
    }

    @Test
    void stepTowardTakesShortWayThroughPlusMinus180() {
        // 178 to -178 is 4 degrees through 180, within the 10-degree step, so the target is
        // reached instead of travelling 356 degrees.
        eq(a(-178f, 0f), AimTrackingMath.stepToward(a(178f, 0f), a(-178f, 0f), 100f, 0f, 0.1f));
    }

    @Test
    void stepTowardReturnsCurrentForBadTimeOrAngles() {
        AimAngles cur = a(5f, 5f);
        for (float dt : new float[] {0f, -0.1f, Float.NaN, Float.POSITIVE_INFINITY})
            assertSame(cur, AimTrackingMath.stepToward(cur, a(50f, 50f), 10f, 10f, dt));
        assertSame(cur, AimTrackingMath.stepToward(cur, a(Float.NaN, 0f), 10f, 10f, 1f));
    }

    static void d(float yaw, float pitch, AimDelta a) {
        eq(a(yaw, pitch), a(a.yaw(), a.pitch()));
    }

    @Test
    void cameraDeltaUsesZoomRatesAndFallback() {
        AimDelta big = new AimDelta(100f, -100f);
        // The expected caps are 45 and 35 degrees per second at zoom 0, 30 and 24 at zoom 1, and
        // 18 and 14 at zoom 2; zoom 7 uses the zoom-0 rates.
        d(4.5f, -3.5f, AimTrackingMath.limitCameraDelta(big, 0.1f, 0));
        d(1.5f, -1.2f, AimTrackingMath.limitCameraDelta(big, 0.05f, 1));
        d(1.8f, -1.4f, AimTrackingMath.limitCameraDelta(big, 0.1f, 2));
        d(-4.5f, 3.5f, AimTrackingMath.limitCameraDelta(new AimDelta(-100f, 100f), 0.1f, 7));
        d(-0.5f, 0.2f, AimTrackingMath.limitCameraDelta(new AimDelta(-0.5f, 0.2f), 0.1f, 2));
    }

    @Test
    void cameraDeltaInvalidInputIsZero() {
        assertEquals(AimDelta.ZERO, AimTrackingMath.limitCameraDelta(null, 0.1f, 0));
        assertEquals(AimDelta.ZERO, AimTrackingMath.limitCameraDelta(new AimDelta(Float.NaN, 1f), 0.1f, 0));
        assertEquals(AimDelta.ZERO, AimTrackingMath.limitCameraDelta(new AimDelta(1f, 1f), 0f, 0));
        assertEquals(AimDelta.ZERO, AimTrackingMath.limitCameraDelta(new AimDelta(1f, 1f), Float.NaN, 0));
    }

    @Test
    void leadInputReducingErrorPassesEvenBeyondLimit() {
        eq(a(9f, -3f), lead(10f, -6f, new AimDelta(-1f, 3f)));
    }

    @Test
    void leadIsPinnedAtMaxLeadPerAxis() {
        eq(a(7f, -3.5f), lead(6f, -3f, new AimDelta(2f, -1f)));
        eq(a(-7f, 3.5f), lead(-10f, 5f, AimDelta.ZERO));
        // -178 is 4 degrees past 178 the short way. 4+5=9 pins at 7, so desired is 185, reported
        // as -175.
        eq(a(-175f, 0f), AimTrackingMath.applyLeadConstraint(a(-178f, 0f), a(178f, 0f), new AimDelta(5f, 0f), 20f, 10f));
    }

    @Test
    void leadInputIsSmoothstepDampedInOuterFifth() {
        eq(a(4f, 0f), lead(3f, 0f, new AimDelta(1f, 0f)));
        // The outer fifth of the 7-degree cap runs from 5.6 to 7. At 5.95, t=0.25 and smoothstep
        // gives 0.15625, so the input 0.4 is scaled by 0.84375 to 0.3375. At 6.3, t=0.5, which
        // halves the input.
        eq(a(6.2875f, 0f), lead(5.95f, 0f, new AimDelta(0.4f, 0f)));
        eq(a(-6.5f, 0f), lead(-6.3f, 0f, new AimDelta(-0.4f, 0f)));
    }

    @Test
    void snapToCenterWithinRadiusTheShortWayRound() {
        assertTrue(AimTrackingMath.shouldSnapToCenter(O, a(0.1f, 0.1f)));
        assertFalse(AimTrackingMath.shouldSnapToCenter(O, a(0.11f, 0.11f)));
        assertTrue(AimTrackingMath.shouldSnapToCenter(a(179.95f, 0f), a(-179.95f, 0f)));
        assertFalse(AimTrackingMath.shouldSnapToCenter(O, a(Float.NaN, 0f)));
    }

    @Test
    void localTargetShiftsByWorldErrorAndClampsToLimits() {
        // The yaw error -170-170 wraps to +20 and is added, taking 30 to 50. The elevation error
        // 5-10=-5 is subtracted, taking 20 to 25. Yaw is wrapped but not clamped, as 170+20 giving
        // -170 shows.
        eq(a(50f, 25f), AimTrackingMath.localTargetFromWorld(a(170f, 10f), a(-170f, 5f), a(30f, 20f), 10f, 40f));
        eq(a(30f, 40f), AimTrackingMath.localTargetFromWorld(O, a(0f, -30f), a(30f, 20f), 10f, 40f));
        eq(a(30f, -10f), AimTrackingMath.localTargetFromWorld(O, a(0f, 50f), a(30f, 20f), 10f, 40f));
        eq(a(-170f, 0f), AimTrackingMath.localTargetFromWorld(O, a(20f, 0f), a(170f, 0f), 10f, 40f));
        AimAngles local = a(1f, 2f);
        assertSame(local, AimTrackingMath.localTargetFromWorld(a(Float.NaN, 0f), O, local, 10f, 40f));
    }

    @Test
    void wrapDegreesRangeAndNonFinite() {
        assertEquals(0f, AimTrackingMath.wrapDegrees(Float.NaN));
        assertEquals(-180f, AimTrackingMath.wrapDegrees(-180f));
        assertEquals(-180f, AimTrackingMath.wrapDegrees(540f));
        assertEquals(170f, AimTrackingMath.wrapDegrees(-190f));
    }
}
