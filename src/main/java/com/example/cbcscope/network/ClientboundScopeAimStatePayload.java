/*
 * Server-to-client packet that reports a remote cannon's actual yaw and pitch. It also carries the
 * last pilot sequence the server accepted and the server tick the report was made on. The codec
 * writes the fields in declaration order: the UUID, two floats, then both longs as variable-length
 * longs.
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
 * processedSequence echoes the newest aim sequence the server accepted for this target, which ties
 * the reported angles to a client request.
 */
public record ClientboundScopeAimStatePayload(
        UUID targetId, float actualYaw, float actualPitch, long processedSequence, long serverTick) implements CustomPacketPayload {
    public static final Type<ClientboundScopeAimStatePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cbcscope", "scope_aim_state"));
    /**
     * The codec pairs must stay in the same order as the record components, because the final
     * argument is the canonical constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundScopeAimStatePayload> STREAM_CODEC = StreamCodec
            .composite(
                    UUIDUtil.STREAM_CODEC, ClientboundScopeAimStatePayload::targetId,
                    ByteBufCodecs.FLOAT, ClientboundScopeAimStatePayload::actualYaw,
                    ByteBufCodecs.FLOAT, ClientboundScopeAimStatePayload::actualPitch,
                    ByteBufCodecs.VAR_LONG, ClientboundScopeAimStatePayload::processedSequence,
                    ByteBufCodecs.VAR_LONG, ClientboundScopeAimStatePayload::serverTick,
                    ClientboundScopeAimStatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
