/*
 * Drives the client aim state through activation, server updates, physical observations,
 * interpolation and input shaping. JUnit makes a new instance per test, so each test starts with a
 * fresh inactive state and a random target id.
 */
package com.example.cbcscope.client;

import static org.junit.jupiter.api.Assertions.*;

import com.example.cbcscope.control.AimAngles;
import com.example.cbcscope.control.AimDelta;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class ClientAimTrackingStateTest {
    final UUID id = UUID.randomUUID();
    final ClientAimTrackingState s = new ClientAimTrackingState();

    static void eq(float yaw, float elevation, AimAngles a) {
        assertEquals(yaw, a.yaw(), 1e-3f, "yaw");
        assertEquals(elevation, a.elevation(), 1e-3f, "elevation");
    }

    @Test
    void acceptNeedsActiveTargetNewerSequenceAndNoOlderTick() {
        AimAngles a = new AimAngles(1f, 2f);
        assertFalse(s.accept(id, a, 1, 1));
        s.activate(id, new AimAngles(0f, 0f));
        assertFalse(s.accept(UUID.randomUUID(), a, 1, 1));
        assertFalse(s.accept(id, new AimAngles(Float.NaN, 0f), 1, 1));
        assertFalse(s.accept(id, a, 0, 1));
        assertTrue(s.accept(id, a, 2, 5));
        // Sequence 2 fails again even at a later tick. Sequence 3 at tick 4 fails because tick 5
        // was already accepted.
        assertFalse(s.accept(id, a, 2, 6));
        assertFalse(s.accept(id, a, 1, 6));
        assertFalse(s.accept(id, a, 3, 4));
        assertTrue(s.accept(id, new AimAngles(4f, 4f), 3, 5));
        // actual(1) reads the latest accepted angles, and actual(0) reads the previous ones, here
        // the update (1,2).
        eq(4f, 4f, s.actual(1f));
        eq(1f, 2f, s.actual(0f));
    }

    @Test
    void physicalObservationOnlySeedsBeforeFirstAcceptedUpdate() {
        s.activate(id, new AimAngles(0f, 0f));
        s.observePhysical(new AimAngles(10f, 5f));
        eq(10f, 5f, s.actual(0f));
        eq(10f, 5f, s.actual(1f));
        s.accept(id, new AimAngles(20f, 6f), 1, 1);
        // Once an update is accepted, observations are ignored; before that, an observation set
        // both ends to (10,5).
        s.observePhysical(new AimAngles(-50f, -5f));
        eq(20f, 6f, s.actual(1f));
        eq(10f, 5f, s.actual(0f));
    }

    @Test
    void actualInterpolatesYawTheShortWayAndClampsPartialTick() {
        s.activate(id, new AimAngles(170f, 0f));
        s.accept(id, new AimAngles(-170f, 10f), 1, 1);
        // 170 to -170 is 20 degrees through 180, so halfway is 180, reported as -180. Partial
        // ticks outside 0..1 are clamped.
        eq(-180f, 5f, s.actual(0.5f));
        eq(175f, 2.5f, s.actual(0.25f));
        eq(-170f, 10f, s.actual(2f));
        eq(170f, 0f, s.actual(-1f));
    }

    @Test
    void captureRateLimitsInputThenConstrainsLead() {
        s.activate(id, new AimAngles(0f, 0f));
        s.capture(new AimDelta(100f, -100f), 0.05f, 1, 20f, 20f);
        eq(1.5f, -1.2f, s.desired());
        s.alignDesiredTo(new AimAngles(6.5f, 0f));
        // 6.5 plus another 1.5 would be 8, but desired stays within 7 of the actual aim (0,0),
        // which is 35% of the 20-degree limit; 10 likewise gives 3.5 at 68.
        s.capture(new AimDelta(100f, 0f), 0.05f, 1, 20f, 20f);
        eq(7f, 0f, s.desired());
        s.alignDesiredTo(new AimAngles(10f, -10f));
        s.constrain(20f, 10f);
        eq(7f, -3.5f, s.desired());
    }

    @Test
    void activateWithInvalidInputResets() {
        s.activate(id, new AimAngles(0f, 0f));
        s.activate(id, new AimAngles(Float.NaN, 0f));
        assertFalse(s.isActive());
        s.activate(id, new AimAngles(0f, 0f));
        s.activate(null, new AimAngles(0f, 0f));
        assertNull(s.targetId());
    }
}
