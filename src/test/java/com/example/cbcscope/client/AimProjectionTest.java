/*
 * Checks AimProjection.project, which places the muzzle direction on screen relative to the camera
 * direction. The cases cover sign conventions, aspect scaling, a camera pointing straight down,
 * snapping to centre when the two are nearly aligned, and hiding the result for sideways or rear
 * directions, bad fov or aspect, or a null camera.
 */
package com.example.cbcscope.client;

import static org.junit.jupiter.api.Assertions.*;

import com.example.cbcscope.control.AimAngles;
import org.junit.jupiter.api.Test;

class AimProjectionTest {
    /**
     * Expected offset for a 5-degree deviation at a 70-degree fov: tan 5° divided by tan of the
     * 35° half fov, about 0.1249.
     */
    static final float K = (float) (Math.tan(Math.toRadians(5)) / Math.tan(Math.toRadians(35)));

    /**
     * Arguments are camera yaw and elevation, then muzzle yaw and elevation, then fov and aspect.
     */
    static AimProjection.Offset p(float cy, float ce, float my, float me, float fov, float aspect) {
        return AimProjection.project(new AimAngles(cy, ce), new AimAngles(my, me), fov, aspect);
    }

    static void at(float x, float y, AimProjection.Offset o) {
        assertTrue(o.visible());
        assertEquals(x, o.x(), 1e-4f, "x");
        assertEquals(y, o.y(), 1e-4f, "y");
    }

    @Test
    void muzzleRightAndDownMapToPositiveScreenOffsets() {
        at(K, 0f, p(0f, 0f, 5f, 0f, 70f, 1f));
        at(K, 0f, p(90f, 0f, 95f, 0f, 70f, 1f));
        // With aspect 2 the horizontal offset is halved, and a muzzle 5 degrees to the left gives
        // -K/2.
        at(-K / 2f, 0f, p(0f, 0f, -5f, 0f, 70f, 2f));
        at(0f, K, p(0f, 0f, 0f, 5f, 70f, 1f));
    }

    @Test
    void straightDownCameraUsesFallbackRightAxis() {
        // The camera points at elevation 90 and the muzzle at 85, a 5-degree difference that lands
        // at -K vertically.
        at(0f, -K, p(0f, 90f, 0f, 85f, 70f, 1f));
    }

    @Test
    void nearlyAlignedSnapsToCenter() {
        // A muzzle only 0.1 degrees off is reported as exactly centred and visible.
        AimProjection.Offset o = p(10f, 5f, 10.1f, 5.05f, 70f, 1f);
        assertEquals(new AimProjection.Offset(0f, 0f, true), o);
    }

    @Test
    void sidewaysOrBehindOrBadViewIsHidden() {
        assertFalse(p(0f, 0f, 180f, 0f, 70f, 1f).visible());
        assertFalse(p(0f, 0f, 90f, 0f, 70f, 1f).visible());
        assertFalse(p(0f, 0f, 5f, 0f, 0f, 1f).visible());
        assertFalse(p(0f, 0f, 5f, 0f, Float.NaN, 1f).visible());
        assertFalse(p(0f, 0f, 5f, 0f, 70f, -1f).visible());
        assertFalse(p(0f, 0f, 5f, 0f, 70f, Float.POSITIVE_INFINITY).visible());
        assertFalse(AimProjection.project(null, new AimAngles(0f, 0f), 70f, 1f).visible());
    }
}
