/*
 * Decides whether a server player may control a given cannon entity. resolve looks up the UUID in
 * the player's current level and requires a living pitch-oriented contraption. It then scans the
 * inventory for a scope connector whose binding matches, and the first match returns the cannon.
 * matches is a side-effect-free check that can be used on its own.
 */
package com.example.cbcscope.network;

import com.example.cbcscope.item.ScopeConnectorItem;
import com.example.cbcscope.target.ScopeBinding;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;

/** Pure checks plus server resolution of inventory-carried authority. */
public final class RemoteControlAuthorization {
    private RemoteControlAuthorization() {
    }

    /**
     * Every condition must hold: a non-null binding that is assembled, a target id equal to the
     * bound entity id, and a bound anchor in the given dimension. A connector bound in one
     * dimension never authorizes while the player is in another.
     */
    public static boolean matches(ScopeBinding binding, UUID targetId, ResourceKey<Level> dimension) {
        return binding != null
                && binding.isAssembled()
                && targetId != null
                && targetId.equals(binding.entityId())
                && dimension.equals(binding.anchor().dimension());
    }

    public static Optional<PitchOrientedContraptionEntity> resolve(
            ServerPlayer player,
            UUID targetId) {
        if (player == null || targetId == null) {
            return Optional.empty();
        }
        // The lookup covers only the player's own level, so a cannon in another dimension is never
        // found here.
        Entity entity = player.serverLevel().getEntity(targetId);
        if (!(entity instanceof PitchOrientedContraptionEntity cannon) || !cannon.isAlive()) {
            return Optional.empty();
        }

        ResourceKey<Level> dimension = player.serverLevel().dimension();
        Inventory inventory = player.getInventory();
        // Scans every slot the inventory reports and stops at the first connector that authorizes
        // the target.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (authorizes(inventory.getItem(slot), targetId, dimension)) {
                return Optional.of(cannon);
            }
        }
        return Optional.empty();
    }

    private static boolean authorizes(
            ItemStack stack,
            UUID targetId,
            ResourceKey<Level> dimension) {
        // Non-connector items are rejected before any binding data is read from the stack.
        if (!(stack.getItem() instanceof ScopeConnectorItem)) {
            return false;
        }
        return ScopeBinding.from(stack)
                .filter(binding -> matches(binding, targetId, dimension))
                .isPresent();
    }
}
