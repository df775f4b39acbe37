/*
 * Carries a scope-fire request from client to server: a target UUID, a power-toggle flag, a fire
 * power and an aim sequence number. The stream codec writes and reads these fields, and type()
 * returns the fixed identifier that routes the payload.
 */
package com.example.cbcscope.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundScopeFirePayload(UUID targetId, boolean togglePower, int firePower, long aimSequence)
        implements CustomPacketPayload {

    /**
     * Client and server must register the same identifier, cbcscope:scope_fire, for this payload
     * to be matched.
     */
    public static final CustomPacketPayload.Type<ServerboundScopeFirePayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("cbcscope", "scope_fire"));

    /**
     * Fields are encoded in the listed order, which is the wire order. Variable-length encoding
     * makes small values cheap: a firePower of 5 takes one byte, while a negative int takes five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundScopeFirePayload> STREAM_CODEC =
            StreamCodec.composite(UUIDUtil.STREAM_CODEC, ServerboundScopeFirePayload::targetId, ByteBufCodecs.BOOL,
                    ServerboundScopeFirePayload::togglePower, ByteBufCodecs.VAR_INT, ServerboundScopeFirePayload::firePower,
                    ByteBufCodecs.VAR_LONG, ServerboundScopeFirePayload::aimSequence,
                    ServerboundScopeFirePayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
