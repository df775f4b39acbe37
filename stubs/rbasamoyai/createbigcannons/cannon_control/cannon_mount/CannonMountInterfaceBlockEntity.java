// Stand-in for Create Big Cannons (not the real mod): a cannon mount's yaw or pitch input shaft.
package rbasamoyai.createbigcannons.cannon_control.cannon_mount;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;

public class CannonMountInterfaceBlockEntity extends KineticBlockEntity {
    public CannonMountInterfaceBlockEntity(BlockPos pos) {
        super(pos);
    }
}
