/*
 * Writes and reads non-negative int and long values as base-128 varints: seven bits per byte, low
 * bits first, with the high bit set on every byte except the last. Readers cap the length at 5
 * bytes for ints and 10 for longs. They throw IllegalArgumentException on truncated, oversized or
 * negative results.
 */
package com.zendarel.dbcadditions.network;

import io.netty.buffer.ByteBuf;

/** Bounded varint read/write helpers for packet payloads. */
public final class DBCAWire {

    private DBCAWire() {
    }

    /**
     * Example: 300 is written as 0xAC then 0x02, that is the low seven bits 44 with the
     * continuation bit, then the remaining 2.
     */
    public static void writeVarInt(ByteBuf buffer, int value) {
        if (value < 0) {
            throw new IllegalArgumentException("negative varint");
        }
        while ((value & ~0x7F) != 0) {
            buffer.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte(value);
    }

    /**
     * A result with bit 31 set comes out negative and is rejected, as is any value above maximum.
     */
    public static int readVarInt(ByteBuf buffer, int maximum) {
        int result = 0;
        int shift = 0;
        for (int index = 0; index < 5; index++) {
            if (!buffer.isReadable()) {
                throw new IllegalArgumentException("truncated varint");
            }
            int current = buffer.readUnsignedByte();
            result |= (current & 0x7F) << shift;
            if ((current & 0x80) == 0) {
                if (result < 0 || result > maximum) {
                    throw new IllegalArgumentException("varint exceeds limit");
                }
                return result;
            }
            shift += 7;
        }
        throw new IllegalArgumentException("oversized varint");
    }

    public static void writeVarLong(ByteBuf buffer, long value) {
        if (value < 0) {
            throw new IllegalArgumentException("negative varlong");
        }
        while ((value & ~0x7FL) != 0L) {
            buffer.writeByte(((int) value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte((int) value);
    }

    /**
     * Unlike readVarInt there is no caller-supplied maximum; only negative results, from bit 63
     * being set, are refused.
     */
    public static long readVarLong(ByteBuf buffer) {
        long result = 0L;
        int shift = 0;
        for (int index = 0; index < 10; index++) {
            if (!buffer.isReadable()) {
                throw new IllegalArgumentException("truncated varlong");
            }
            int current = buffer.readUnsignedByte();
            result |= ((long) (current & 0x7F)) << shift;
            if ((current & 0x80) == 0) {
                if (result < 0L) {
                    throw new IllegalArgumentException("negative varlong result");
                }
                return result;
            }
            shift += 7;
        }
        throw new IllegalArgumentException("oversized varlong");
    }
}
