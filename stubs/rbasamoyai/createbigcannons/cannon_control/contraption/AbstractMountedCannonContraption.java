// Stand-in for Create Big Cannons (not the real mod): a mounted cannon's blocks and limits; powered by redstone it
// fires, and each shot is recorded with the barrel's world direction.
package rbasamoyai.createbigcannons.cannon_control.contraption;

import com.simibubi.create.content.contraptions.Contraption;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import rbasamoyai.createbigcannons.cannon_control.ControlPitchContraption;

public class AbstractMountedCannonContraption extends Contraption {
    private final float maximumDepression;
    private final float maximumElevation;
    private final List<Vec3> shots = new ArrayList<>();

    public AbstractMountedCannonContraption(float maximumDepression, float maximumElevation) {
        this.maximumDepression = maximumDepression;
        this.maximumElevation = maximumElevation;
    }

    public float maximumDepression() { return maximumDepression; }
    public float maximumElevation() { return maximumElevation; }
    public List<Vec3> shots() { return shots; }

    public void onRedstoneUpdate(ServerLevel level, PitchOrientedContraptionEntity entity, boolean togglePower,
                                 int firePower, ControlPitchContraption controller) {
        if (!togglePower || firePower <= 0) return;
        Vec3 breech = Vec3.atCenterOf(BlockPos.ZERO);
        Vec3 ahead = Vec3.atCenterOf(BlockPos.ZERO.relative(entity.getInitialOrientation()));
        shots.add(entity.toGlobalVector(ahead, 1.0F).subtract(entity.toGlobalVector(breech, 1.0F)).normalize());
    }
}
