// Stand-in for Minecraft 1.21.1 (not the real game): the primitive codecs cbcscope's payloads use.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override public Boolean decode(ByteBuf buffer) { return buffer.readBoolean(); }
        @Override public void encode(ByteBuf buffer, Boolean value) { buffer.writeBoolean(value); }
    };
    public static final StreamCodec<ByteBuf, Float> FLOAT = new StreamCodec<>() {
        @Override public Float decode(ByteBuf buffer) { return buffer.readFloat(); }
        @Override public void encode(ByteBuf buffer, Float value) { buffer.writeFloat(value); }
    };
    /** Seven bits a byte, low bits first, the high bit marking that more follow. */
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = new StreamCodec<>() {
        @Override
        public Long decode(ByteBuf buffer) {
            long value = 0L;
            for (int shift = 0; ; shift += 7) {
                if (shift >= 70) throw new IllegalStateException("VarLong too big");
                byte next = buffer.readByte();
                value |= (long) (next & 0x7F) << shift;
                if ((next & 0x80) == 0) return value;
            }
        }

        @Override
        public void encode(ByteBuf buffer, Long value) {
            long rest = value;
            while ((rest & ~0x7FL) != 0L) {
                buffer.writeByte((int) (rest & 0x7F) | 0x80);
                rest >>>= 7;
            }
            buffer.writeByte((int) rest);
        }
    };
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        // Reads through VAR_LONG, so up to ten bytes are taken and cut to 32 bits, where
        // Minecraft's VarInt rejects more than five bytes.
        @Override public Integer decode(ByteBuf buffer) { return (int) (long) VAR_LONG.decode(buffer); }
        @Override public void encode(ByteBuf buffer, Integer value) { VAR_LONG.encode(buffer, value & 0xFFFFFFFFL); }
    };

    private ByteBufCodecs() {
    }
}
