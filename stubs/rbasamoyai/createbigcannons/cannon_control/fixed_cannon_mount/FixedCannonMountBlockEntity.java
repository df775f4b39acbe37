// Stand-in for Create Big Cannons (not the real mod): a fixed mount; its angles are the stored ones plus the scroll
// slots, and its pitch turns about a fixed world axis, so it raises the barrel for east and north facings and lowers
// it for south and west ones.
package rbasamoyai.createbigcannons.cannon_control.fixed_cannon_mount;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

import rbasamoyai.createbigcannons.cannon_control.ControlPitchContraption;
import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;

public class FixedCannonMountBlockEntity extends BlockEntity implements ControlPitchContraption {
    private float cannonYaw;
    private float cannonPitch;
    private final FixedCannonMountScrollValueBehaviour yawSlot = new FixedCannonMountScrollValueBehaviour();
    private final FixedCannonMountScrollValueBehaviour pitchSlot = new FixedCannonMountScrollValueBehaviour();
    private PitchOrientedContraptionEntity mountedContraption;

    public FixedCannonMountBlockEntity(BlockPos pos) {
        super(pos);
    }

    @Override
    public void attach(PitchOrientedContraptionEntity cannon) {
        mountedContraption = cannon;
        cannonYaw = cannon.yaw;
    }

    private void applyRotation() {
        if (mountedContraption == null) return;
        Direction facing = mountedContraption.getInitialOrientation();
        boolean positive = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE;
        float sign = positive == (facing.getAxis() == Direction.Axis.X) ? 1.0F : -1.0F;
        mountedContraption.yaw = cannonYaw + yawSlot.getValue();
        mountedContraption.pitch = (cannonPitch + pitchSlot.getValue()) * sign;
    }

    /** A small angle adjustment, set by scrolling on the mount. */
    public static class FixedCannonMountScrollValueBehaviour {
        /**
         * Nothing here ever sets this, so it stays 0; in the mod, scrolling on the mount changes
         * it.
         */
        private int value;

        public int getValue() { return value; }
    }
}
