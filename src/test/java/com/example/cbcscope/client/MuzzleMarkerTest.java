/*
 * Exercises the smoother that eases the muzzle marker's screen position from frame to frame, and
 * the layout calculation that sizes and places the marker. The smoother keeps its last position
 * between update calls, so the order of calls in each test matters.
 */
package com.example.cbcscope.client;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MuzzleMarkerTest {
    final MuzzleMarkerSmoother s = new MuzzleMarkerSmoother();

    static void at(float x, float y, MuzzleMarkerSmoother.Position p) {
        assertEquals(new MuzzleMarkerSmoother.Position(x, y, true), p);
    }

    @Test
    void reseedsOnFirstUseJumpOverTwoPixelsAndLongPause() {
        at(10f, 20f, s.update(10f, 20f, 0.016f));
        // A 2-pixel move is eased, while the 2.1-pixel jump at 101 reseeds straight to the target.
        float eased = s.update(12f, 20f, 0.016f).x();
        assertTrue(eased > 10f && eased < 12f, "" + eased);
        at(12f, 22.1f, s.update(12f, 22.1f, 0.016f));
        // A 0.25 s frame still eases, while 0.26 s at 104 counts as a pause and reseeds.
        float paused = s.update(13f, 22.1f, 0.25f).x();
        assertTrue(paused < 13f, "" + paused);
        at(13.5f, 22.1f, s.update(13.5f, 22.1f, 0.26f));
    }

    @Test
    void longFramesIntegrateAsFiftyMilliseconds() {
        MuzzleMarkerSmoother other = new MuzzleMarkerSmoother();
        s.update(0f, 0f, 0.016f);
        other.update(0f, 0f, 0.016f);
        // A 0.12 s frame gives the same result as a 0.05 s one, so frame time is capped at 0.05 s.
        assertEquals(other.update(1f, 1f, 0.05f), s.update(1f, 1f, 0.12f));
    }

    @Test
    void approachNeverOvershootsTarget() {
        MuzzleMarkerSmoother.Position p = null;
        for (int i = 0; i <= 20; i++) {
            p = s.update(i, 0f, 0.05f);
            assertTrue(p.x() <= i);
        }
        float target = p.x() + 0.2f;
        at(target, 0f, s.update(target, 0f, 0.05f));
    }

    @Test
    void badInputIsInvalidAndForcesReseed() {
        s.update(5f, 5f, 0.016f);
        assertFalse(s.update(Float.NaN, 5f, 0.016f).valid());
        // After an invalid result, the next good input is taken as is rather than eased from
        // (5,5).
        at(5.5f, 5f, s.update(5.5f, 5f, 0.016f));
        assertFalse(s.update(6f, 5f, -0.01f).valid());
        assertFalse(s.update(6f, 5f, Float.POSITIVE_INFINITY).valid());
        at(6f, 5f, s.update(6f, 5f, 0.016f));
    }

    @Test
    void layoutScalesFromDesignAndCentresMarker() {
        MuzzleMarkerLayout.Layout l = MuzzleMarkerLayout.calculate(100, 50, 256, 800, 600, 0.5f, -1f);
        assertEquals(new MuzzleMarkerLayout.Layout(64f, -128f, 368, 276, 64, 48, 140, 206, 32, 48), l);
        MuzzleMarkerLayout.Layout tiny = MuzzleMarkerLayout.calculate(0, 0, 1, 10, 10, 0f, 0f);
        assertEquals(1, tiny.markerWidth());
        assertEquals(1, tiny.markerHeight());
        assertEquals(1, tiny.barsWidth());
    }
}
