package com.example.cbcscope.target;

import com.simibubi.create.content.contraptions.Contraption;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBlock;

/**
 * Finds a cannon's barrel from a block of it: the barrel runs along the cannon's facing through the
 * contiguous cannon blocks, and the muzzle is the far face of the last one.
 */
public final class CannonGeometryResolver {
    private CannonGeometryResolver() {
    }

    /** Empty when localPos is not a block of the cannon's contraption. */
    public static Optional<AssembledGeometry> resolveAssembledModel(PitchOrientedContraptionEntity cannon, BlockPos localPos) {
        Contraption contraption = cannon.getContraption();
        // A position outside the contraption gives no geometry, rather than a barrel of one block.
        if (!contraption.getBlocks().containsKey(localPos)) return Optional.empty();
        // The facing at assembly, matching the contraption-local frame of localPos.
        Direction facing = cannon.getInitialOrientation();
        // The walk stops at the first missing block, so a gap ends the barrel.
        BlockPos last = lastAlong(localPos, facing, contraption.getBlocks()::containsKey);
        Vec3 seat = Vec3.atCenterOf(localPos);
        // The seat is the used block, not necessarily the breech. ahead is one block past it along
        // the facing.
        return Optional.of(new AssembledGeometry(seat, muzzle(last, facing), seat.add(step(facing))));
    }

    /** Empty unless the block at pos is a cannon block; the result is in world space. */
    public static Optional<CannonGeometry> resolveStatic(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof BigCannonBlock cannon)) return Optional.empty();
        Direction facing = cannon.getFacing(state);
        // Any cannon block continues the barrel, whatever its own facing.
        BlockPos last = lastAlong(pos, facing, next -> level.getBlockState(next).getBlock() instanceof BigCannonBlock);
        // For STATIC_CANNON this gives anchor (0.5, 64.5, 0.5), muzzle (3, 64.5, 0.5) and forward
        // (1, 0, 0).
        return Optional.of(CannonGeometry.of(Vec3.atCenterOf(pos), muzzle(last, facing), step(facing)));
    }

    private static BlockPos lastAlong(BlockPos start, Direction facing, Predicate<BlockPos> isCannon) {
        BlockPos last = start;
        while (isCannon.test(last.relative(facing))) {
            last = last.relative(facing);
        }
        return last;
    }

    private static Vec3 muzzle(BlockPos last, Direction facing) {
        // The centre of the last block plus half a step: last (2,64,0) facing east gives (3, 64.5,
        // 0.5).
        return Vec3.atCenterOf(last).add(step(facing).scale(0.5D));
    }

    private static Vec3 step(Direction facing) {
        return new Vec3(facing.getStepX(), facing.getStepY(), facing.getStepZ());
    }
}
