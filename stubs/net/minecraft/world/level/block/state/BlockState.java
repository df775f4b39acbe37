// Stand-in for Minecraft 1.21.1 (not the real game): a block with the one property used here, its facing.
package net.minecraft.world.level.block.state;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;

public record BlockState(Block getBlock, Direction facing) {
}
