// Stand-in for Create Big Cannons (not the real mod): a carriage; its yaw turns the cannon and its x rotation is
// the cannon's elevation.
package rbasamoyai.createbigcannons.cannon_control.carriage;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import rbasamoyai.createbigcannons.cannon_control.ControlPitchContraption;
import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;

public class CannonCarriageEntity extends Entity implements ControlPitchContraption {
    private PitchOrientedContraptionEntity cannon;

    public CannonCarriageEntity(Level level) {
        super(level);
    }

    @Override
    public void attach(PitchOrientedContraptionEntity cannon) {
        this.cannon = cannon;
        setYRot(cannon.yaw);
    }

    public void applyRotation() {
        if (cannon == null) return;
        cannon.yaw = getYRot();
        cannon.pitch = getXRot();
    }
}
