package com.example.cbcscope.target;

import net.minecraft.world.phys.Vec3;

/**
 * A cannon's scope points: the seated block's centre (anchor), the muzzle, the barrel's direction and
 * the view's up. Yaw and pitch follow the camera: yaw 0 faces +Z, pitch above 0 looks down.
 */
public record CannonGeometry(Vec3 anchor, Vec3 muzzle, Vec3 forward, Vec3 up, float yaw, float pitch) {
    /** Derives the angles and the up vector, without roll, from the barrel's direction. */
    public static CannonGeometry of(Vec3 anchor, Vec3 muzzle, Vec3 forward) {
        Vec3 unit = forward.normalize();
        // Forward +Z gives yaw 0, and +X gives atan2(-1, 0) = -90 degrees.
        double yaw = Math.atan2(-unit.x, unit.z);
        // The clamp keeps asin defined when rounding pushes y past ±1. Straight up gives pitch
        // -90.
        double pitch = -Math.asin(Math.max(-1.0D, Math.min(1.0D, unit.y)));
        // Perpendicular to forward with no roll. A level barrel gives up = (0, 1, 0).
        Vec3 up = new Vec3(-Math.sin(yaw) * Math.sin(pitch), Math.cos(pitch), Math.cos(yaw) * Math.sin(pitch));
        return new CannonGeometry(anchor, muzzle, unit, up, (float) Math.toDegrees(yaw), (float) Math.toDegrees(pitch));
    }
}
