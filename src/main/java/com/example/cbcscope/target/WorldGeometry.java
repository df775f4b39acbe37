package com.example.cbcscope.target;

import net.minecraft.world.phys.Vec3;

/** A cannon's geometry in world space, in the conventions of {@link CannonGeometry}. */
public record WorldGeometry(Vec3 anchor, Vec3 muzzle, Vec3 forward, Vec3 up, float yaw, float pitch) {
}
