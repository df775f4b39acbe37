// Stand-in for the optional compact-mount mod (not the real mod): a compact mount turned by its own shaft; it only
// pitches, about a fixed world axis as the fixed mount does, and keeps the barrel's initial yaw.
package com.cubester.cbc_compact_mount.content;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import rbasamoyai.createbigcannons.cannon_control.ControlPitchContraption;
import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;

public class CompactCannonMountBlockEntity extends KineticBlockEntity implements ControlPitchContraption {
    protected float cannonPitch;
    private float clientPitchDiff;
    protected PitchOrientedContraptionEntity mountedContraption;

    public CompactCannonMountBlockEntity(BlockPos pos) {
        super(pos);
    }

    @Override
    public void attach(PitchOrientedContraptionEntity cannon) {
        mountedContraption = cannon;
    }

    protected void applyRotation() {
        if (mountedContraption == null) return;
        Direction facing = mountedContraption.getInitialOrientation();
        boolean positive = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE;
        mountedContraption.pitch = cannonPitch * (positive == (facing.getAxis() == Direction.Axis.X) ? 1.0F : -1.0F);
    }
}
