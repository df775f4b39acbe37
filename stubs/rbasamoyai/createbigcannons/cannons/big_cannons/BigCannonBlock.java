// Stand-in for Create Big Cannons (not the real mod): a block of a big cannon, facing along the barrel.
package rbasamoyai.createbigcannons.cannons.big_cannons;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public interface BigCannonBlock {
    Direction getFacing(BlockState state);
}
