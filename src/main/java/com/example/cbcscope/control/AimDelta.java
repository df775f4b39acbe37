/*
 * Per-input yaw and pitch change in degrees; ZERO means no input.
 */
package com.example.cbcscope.control;

public record AimDelta(float yaw, float pitch) {
    public static final AimDelta ZERO = new AimDelta(0f, 0f);
}
