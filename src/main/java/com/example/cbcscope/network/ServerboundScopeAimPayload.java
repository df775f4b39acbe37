/*
 * Client-to-server packet carrying the pilot's desired yaw and pitch for a target cannon, a
 * sequence number and an active flag. ServerAimTracker accepts an active packet only when its
 * sequence is positive and greater than the last one accepted for the same target. An inactive
 * packet ends the player's session for that target. The codec writes a UUID, two floats, a
 * variable-length long and a boolean.
 */
package com.example.cbcscope.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Continuous desired-angle packet. The server does not trust this entity reference:
 * active updates resolve it against an authorized connector in the player's inventory.
 */
public record ServerboundScopeAimPayload(
        UUID targetId,
        float desiredYaw,
        float desiredPitch,
        long sequence,
        boolean active) implements CustomPacketPayload {
    public static final Type<ServerboundScopeAimPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cbcscope", "scope_aim"));
    /**
     * The codec pairs must follow the record component order, because the final argument is the
     * canonical constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundScopeAimPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC,
            ServerboundScopeAimPayload::targetId,
            ByteBufCodecs.FLOAT,
            ServerboundScopeAimPayload::desiredYaw,
            ByteBufCodecs.FLOAT,
            ServerboundScopeAimPayload::desiredPitch,
            ByteBufCodecs.VAR_LONG,
            ServerboundScopeAimPayload::sequence,
            ByteBufCodecs.BOOL,
            ServerboundScopeAimPayload::active,
            ServerboundScopeAimPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
