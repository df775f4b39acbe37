// Stand-in for Minecraft 1.21.1 (not the real game): a block type with a default state.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public BlockState defaultBlockState() {
        // A new state on each call here; Minecraft returns one shared default state per block.
        return new BlockState(this, Direction.NORTH);
    }
}
