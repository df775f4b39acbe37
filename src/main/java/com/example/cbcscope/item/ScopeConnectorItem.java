/*
 * Lets a connector stack be bound to a cannon by clicking either a block or a carriage. useOn
 * first looks for a nearby assembled cannon whose controller is the clicked block entity, and
 * otherwise checks whether the clicked block is an unassembled cannon block. onEntityInteract, a
 * game-bus handler, does the same for carriages. Both paths match cannons through
 * cannonControlledBy and write the binding only on the logical server. The client copy of the
 * stack gets the binding only when the host copies the inventory across.
 */
package com.example.cbcscope.item;

import com.example.cbcscope.target.CannonGeometryResolver;
import com.example.cbcscope.target.ScopeBinding;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import rbasamoyai.createbigcannons.cannon_control.carriage.CannonCarriageEntity;
import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;

/**
 * Binds itself to the cannon it is used on: an assembled cannon through its mount block or carriage,
 * else an unassembled cannon block. The binding is written on the server; a new one replaces the old.
 */
@EventBusSubscriber(modid = "cbcscope")
public class ScopeConnectorItem extends Item {
    /** How far from its controller an assembled cannon is looked for. */
    private static final double CANNON_SEARCH_RADIUS = 8.0D;

    /**
     * Properties come from the registration, which caps the stack at one.
     */
    public ScopeConnectorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Block route: the clicked block entity must control an assembled cannon, and the binding
        // stores the dimension and clicked position, the cannon's UUID and local position ZERO.
        // Fallback: an unassembled cannon block gives a binding with a null UUID, and its geometry
        // is only used to test that one exists.
        Optional<ScopeBinding> binding = Optional.ofNullable(level.getBlockEntity(pos))
                .flatMap(blockEntity -> cannonControlledBy(level, blockEntity, pos))
                .map(cannon -> new ScopeBinding(GlobalPos.of(level.dimension(), pos), cannon.getUUID(), BlockPos.ZERO))
                .or(() -> CannonGeometryResolver.resolveStatic(level, pos)
                        .map(geometry -> new ScopeBinding(GlobalPos.of(level.dimension(), pos), null, BlockPos.ZERO)));
        // PASS when neither route matches, e.g. clicking stone.
        if (binding.isEmpty()) return InteractionResult.PASS;
        // Only the server writes the stack; the client sees the binding after its inventory is
        // copied.
        if (!level.isClientSide) binding.get().writeTo(context.getItemInHand());
        // SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Using the connector on a carriage binds it to the cannon that the carriage carries. */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        ItemStack stack = event.getItemStack();
        // Other items or other targets leave the event uncancelled for normal handling.
        if (!(stack.getItem() instanceof ScopeConnectorItem) || !(event.getTarget() instanceof CannonCarriageEntity carriage)) return;
        Level level = event.getLevel();
        // The carriage's floored block position is what the binding records.
        BlockPos pos = carriage.blockPosition();
        Optional<PitchOrientedContraptionEntity> cannon = cannonControlledBy(level, carriage, pos);
        if (cannon.isEmpty()) return;
        if (!level.isClientSide) {
            new ScopeBinding(GlobalPos.of(level.dimension(), pos), cannon.get().getUUID(), BlockPos.ZERO).writeTo(stack);
        }
        // The result is set before cancelling, so whoever posted the event can read it.
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
        event.setCanceled(true);
    }

    private static Optional<PitchOrientedContraptionEntity> cannonControlledBy(Level level, Object controller, BlockPos near) {
        // Searches a box around the block grown 8 in every direction (17 blocks wide) and takes
        // the first cannon whose controller is this very object, compared by identity.
        return level.getEntitiesOfClass(PitchOrientedContraptionEntity.class, new AABB(near).inflate(CANNON_SEARCH_RADIUS)).stream()
                .filter(cannon -> cannon.getController() == controller)
                .findFirst();
    }
}
