/*
 * Stores a cannon binding in an item stack's custom data, under one nested compound tag. from()
 * rebuilds the record from that tag, and writeTo() writes it back while keeping the other entries
 * in the root. An unassembled binding has no entity id, and its UUID key is simply left out.
 */
package com.example.cbcscope.target;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

/**
 * What a Scope Connector is bound to: the position it was used on and, for an assembled cannon, the
 * cannon entity and the contraption-local block the scope sits on. Kept in the stack's custom data.
 */
public record ScopeBinding(GlobalPos anchor, @Nullable UUID entityId, BlockPos localPos) {
    /**
     * Key of the nested compound in the stack's custom data root; writeTo replaces only this
     * entry.
     */
    private static final String TAG = "cbcscope_binding";

    /**
     * True only when an entity id was stored, meaning the binding targets an assembled cannon
     * entity rather than just a block position.
     */
    public boolean isAssembled() {
        return entityId != null;
    }

    public static Optional<ScopeBinding> from(ItemStack stack) {
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // A stack with no custom data falls back to the empty root and so also returns empty. Any
        // coordinate key that is missing reads as 0.
        if (!root.contains(TAG)) return Optional.empty();
        CompoundTag tag = root.getCompound(TAG);
        GlobalPos anchor = GlobalPos.of(
                ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("dimension"))),
                new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z")));
        BlockPos localPos = new BlockPos(tag.getInt("localX"), tag.getInt("localY"), tag.getInt("localZ"));
        // The entity id is null when the "entity" UUID key is absent, which matches writeTo
        // writing that key only for assembled bindings.
        return Optional.of(new ScopeBinding(anchor, tag.hasUUID("entity") ? tag.getUUID("entity") : null, localPos));
    }

    public void writeTo(ItemStack stack) {
        CompoundTag tag = new CompoundTag();
        tag.putString("dimension", anchor.dimension().location().toString());
        tag.putInt("x", anchor.pos().getX());
        tag.putInt("y", anchor.pos().getY());
        tag.putInt("z", anchor.pos().getZ());
        if (entityId != null) tag.putUUID("entity", entityId);
        tag.putInt("localX", localPos.getX());
        tag.putInt("localY", localPos.getY());
        tag.putInt("localZ", localPos.getZ());
        // The existing root is read, the binding entry is put into it, and the root is set back,
        // so custom data under other keys is carried over rather than dropped.
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        root.put(TAG, tag);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }
}
