/*
 * Maps the muzzle direction into the camera's view as normalized screen coordinates. Both
 * yaw/elevation pairs become unit vectors, the camera gets a right and up basis, and the muzzle
 * vector is divided by its depth along the camera forward and by the half-extents of the view. An
 * x or y of ±1 lands on the screen edge, and positive y points down. Invalid inputs, a muzzle
 * pointing away from the camera, or non-finite results give the hidden offset, while a snap
 * reported by AimTrackingMath gives a visible centered offset.
 */
package com.example.cbcscope.client;

import com.example.cbcscope.control.AimAngles;
import com.example.cbcscope.control.AimTrackingMath;

/** Projects the camera direction and the visually interpolated muzzle direction into a scope view. */
public final class AimProjection {
    private AimProjection() {
    }

    public static Offset project(
            final AimAngles cameraDirection,
            final AimAngles actualDirection,
            final float verticalFieldOfViewDegrees,
            final float aspectRatio
    ) {
        if (cameraDirection == null
                || actualDirection == null
                || !Float.isFinite(verticalFieldOfViewDegrees)
                || !Float.isFinite(aspectRatio)
                || verticalFieldOfViewDegrees <= 0.0f
                || aspectRatio <= 0.0f) {
            return Offset.HIDDEN;
        }
        if (AimTrackingMath.shouldSnapToCenter(cameraDirection, actualDirection)) {
            return new Offset(0.0f, 0.0f, true);
        }

        final Vector cameraForward = forward(cameraDirection);
        final Vector muzzleForward = forward(actualDirection);

        final Vector worldUp = new Vector(0.0, 1.0, 0.0);
        Vector cameraRight = cameraForward.cross(worldUp).normalize();
        // Looking straight up or down makes forward parallel to world up, so the cross product is
        // near zero and normalize leaves it that way; the fallback equals the right vector for yaw
        // 0.
        if (cameraRight.lengthSquared() < 1.0e-10) {
            cameraRight = new Vector(-1.0, 0.0, 0.0);
        }
        final Vector cameraUp = cameraRight.cross(cameraForward).normalize();

        final double depth = muzzleForward.dot(cameraForward);
        // Zero or negative depth means the muzzle points sideways or behind the camera and cannot
        // be projected.
        if (depth <= 1.0e-5) {
            return Offset.HIDDEN;
        }
        final double halfHeight = Math.tan(Math.toRadians(verticalFieldOfViewDegrees * 0.5));
        final double halfWidth = halfHeight * aspectRatio;
        // Example: a vertical FOV of 90 gives halfHeight 1 and an aspect of 1.5 gives halfWidth
        // 1.5, so a right component of 0.3 at depth 1 yields x 0.2.
        final float x = (float) (muzzleForward.dot(cameraRight) / (depth * halfWidth));
        final float y = (float) (-muzzleForward.dot(cameraUp) / (depth * halfHeight));
        if (!Float.isFinite(x) || !Float.isFinite(y)) {
            return Offset.HIDDEN;
        }
        return new Offset(x, y, true);
    }

    /**
     * Yaw 0 and elevation 0 give (0, 0, 1); positive elevation gives negative y.
     */
    private static Vector forward(final AimAngles direction) {
        final double yaw = Math.toRadians(direction.yaw());
        final double elevation = Math.toRadians(direction.elevation());
        final double horizontal = Math.cos(elevation);
        return new Vector(
                -Math.sin(yaw) * horizontal,
                -Math.sin(elevation),
                Math.cos(yaw) * horizontal
        ).normalize();
    }

    public record Offset(float x, float y, boolean visible) {
        private static final Offset HIDDEN = new Offset(0.0f, 0.0f, false);
    }

    private record Vector(double x, double y, double z) {
        Vector cross(final Vector other) {
            return new Vector(
                    y * other.z - z * other.y,
                    z * other.x - x * other.z,
                    x * other.y - y * other.x
            );
        }

        double dot(final Vector other) {
            return x * other.x + y * other.y + z * other.z;
        }

        double lengthSquared() {
            return dot(this);
        }

        Vector normalize() {
            final double length = Math.sqrt(lengthSquared());
            if (length < 1.0e-10) {
                return this;
            }
            return new Vector(x / length, y / length, z / length);
        }
    }
}
