// Stand-in for Create Big Cannons (not the real mod): a barrel block.
package rbasamoyai.createbigcannons.cannons.big_cannons;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BigCannonTubeBlock extends Block implements BigCannonBlock {
    @Override
    public Direction getFacing(BlockState state) {
        return state.facing();
    }
}
