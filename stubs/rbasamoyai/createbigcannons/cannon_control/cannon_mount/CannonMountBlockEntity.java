// Stand-in for Create Big Cannons (not the real mod): a cannon mount; cannonYaw is the barrel's yaw and cannonPitch
// its elevation.
package rbasamoyai.createbigcannons.cannon_control.cannon_mount;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;

import rbasamoyai.createbigcannons.cannon_control.ControlPitchContraption;
import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;

public class CannonMountBlockEntity extends KineticBlockEntity implements ControlPitchContraption {
    private float cannonYaw;
    private float cannonPitch;
    private float clientYawDiff;
    private float clientPitchDiff;
    private final CannonMountInterfaceBlockEntity yawInterface;
    private final CannonMountInterfaceBlockEntity pitchInterface;
    private PitchOrientedContraptionEntity mountedContraption;

    public CannonMountBlockEntity(BlockPos pos, CannonMountInterfaceBlockEntity yawInterface,
                                  CannonMountInterfaceBlockEntity pitchInterface) {
        super(pos);
        this.yawInterface = yawInterface;
        this.pitchInterface = pitchInterface;
    }

    @Override
    public void attach(PitchOrientedContraptionEntity cannon) {
        mountedContraption = cannon;
        cannonYaw = cannon.yaw;
        cannonPitch = cannon.pitch;
    }

    private void applyRotation() {
        if (mountedContraption == null) return;
        mountedContraption.yaw = cannonYaw;
        mountedContraption.pitch = cannonPitch;
    }
}
