/*
 * Yaw and elevation pair in degrees, shared by the aim-control code.
 */
package com.example.cbcscope.control;

public record AimAngles(float yaw, float elevation) {
}
