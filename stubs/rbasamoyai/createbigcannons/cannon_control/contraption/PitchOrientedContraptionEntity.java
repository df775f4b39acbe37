// Stand-in for Create Big Cannons (not the real mod): an assembled cannon. Its blocks lie along the initial
// orientation; yaw is Minecraft's yaw of the barrel and pitch its elevation, positive up.
package rbasamoyai.createbigcannons.cannon_control.contraption;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import rbasamoyai.createbigcannons.cannon_control.ControlPitchContraption;

public class PitchOrientedContraptionEntity extends AbstractContraptionEntity {
    public float pitch;
    public float prevPitch;
    public float yaw;
    public float prevYaw;
    private final Direction initialOrientation;
    private final ControlPitchContraption controller;
    private final AbstractMountedCannonContraption cannon;

    public PitchOrientedContraptionEntity(Level level, AbstractMountedCannonContraption cannon,
                                          Direction initialOrientation, ControlPitchContraption controller) {
        super(level, cannon);
        this.cannon = cannon;
        this.initialOrientation = initialOrientation;
        this.controller = controller;
        this.yaw = initialOrientation.toYRot();
        this.prevYaw = yaw;
        controller.attach(this);
    }

    public ControlPitchContraption getController() { return controller; }
    public Direction getInitialOrientation() { return initialOrientation; }
    public float maximumDepression() { return cannon.maximumDepression(); }
    public float maximumElevation() { return cannon.maximumElevation(); }
    public float getRotationCoefficient() { return 1.0F; }

    @Override
    public void tick() {
        super.tick();
        prevPitch = pitch;
        prevYaw = yaw;
    }

    /** Turns the initial orientation to yaw 0, raises it by the elevation, then turns it to the yaw. */
    @Override
    protected Vec3 applyRotation(Vec3 localVec, float partialTicks) {
        float radians = (float) Math.PI / 180.0F;
        return localVec.yRot(initialOrientation.toYRot() * radians)
                .xRot(Mth.lerp(partialTicks, prevPitch, pitch) * radians)
                .yRot(-Mth.lerp(partialTicks, prevYaw, yaw) * radians);
    }
}
