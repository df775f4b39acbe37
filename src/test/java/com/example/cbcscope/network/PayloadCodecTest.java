/*
 * Round-trips every payload through its stream codec, checking the exact byte count and that
 * decoding consumes every byte.
 */
package com.example.cbcscope.network;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    static <T> void roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value, int bytes) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, value);
        assertEquals(bytes, buf.readableBytes());
        assertEquals(value, codec.decode(buf));
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void allPayloadsRoundTripEveryFieldWithoutLeftovers() {
        UUID id = UUID.randomUUID();
        // VarInt and VarLong hold 7 bits a byte: -3 needs all 32 bits, so 5 bytes, and
        // Long.MAX_VALUE needs 63 bits, so 9 bytes.
        roundTrip(ServerboundScopeFirePayload.STREAM_CODEC,
                new ServerboundScopeFirePayload(id, true, -3, Long.MAX_VALUE), 16 + 1 + 5 + 9);
        roundTrip(ServerboundScopeFirePayload.STREAM_CODEC,
                new ServerboundScopeFirePayload(id, false, 127, 1L), 16 + 1 + 1 + 1);
        // Two floats take 8 bytes. 2^40+7 needs 41 bits, so 6 bytes; at 385, 2^33 needs 34 bits,
        // so 5 bytes.
        roundTrip(ServerboundScopeAimPayload.STREAM_CODEC,
                new ServerboundScopeAimPayload(id, -179.5f, 42.25f, (1L << 40) + 7, true), 16 + 8 + 6 + 1);
        roundTrip(ClientboundScopeAimStatePayload.STREAM_CODEC,
                new ClientboundScopeAimStatePayload(id, 12.5f, -30.125f, Long.MAX_VALUE - 1, 1L << 33), 16 + 8 + 9 + 5);
    }
}
