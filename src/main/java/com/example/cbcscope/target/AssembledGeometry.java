package com.example.cbcscope.target;

import net.minecraft.world.phys.Vec3;

import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;

/**
 * Contraption-local scope points of an assembled cannon: the seated block's centre, the muzzle and a
 * point one block ahead of the seat along the barrel.
 */
public record AssembledGeometry(Vec3 seat, Vec3 muzzle, Vec3 ahead) {
    /** The geometry as the cannon's interpolated pose places it. */
    public CannonGeometry at(PitchOrientedContraptionEntity cannon, float partialTick) {
        // Both points go through the same pose, so ahead minus anchor is the barrel's world
        // direction, one block long.
        Vec3 anchor = cannon.toGlobalVector(seat, partialTick);
        return CannonGeometry.of(anchor, cannon.toGlobalVector(muzzle, partialTick),
                cannon.toGlobalVector(ahead, partialTick).subtract(anchor));
    }
}
