/*
 * Encodes BigIntegers of any size as base-128 varints, low seven bits first with a continuation
 * bit. The length is capped at MAX_BYTES, so a value can hold at most 4096 * 7 = 28672 bits.
 * Signed values are first mapped by zigzag (0 to 0, -1 to 1, 1 to 2, -2 to 3), so small magnitudes
 * of either sign stay short. The length functions predict encoded sizes without encoding, letting
 * senders pick the shorter form, and the ByteBuf methods wrap the byte-array codec.
 */
package com.zendarel.dbcadditions.network;

import io.netty.buffer.ByteBuf;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/** Varint codec for non-negative and zigzag-encoded signed BigInteger values. */
public final class DBCAWireBigInteger {

    public static final int MAX_BYTES = 4096;
    private static final BigInteger MASK_7F = BigInteger.valueOf(0x7FL);

    private DBCAWireBigInteger() {
    }

    public static byte[] encodeUnsigned(BigInteger value) {
        BigInteger remaining = value == null ? BigInteger.ZERO : value;
        if (remaining.signum() < 0) throw new IllegalArgumentException("negative unsigned value");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The do/while emits one zero byte for a value of 0; the size check runs after each byte,
        // so exactly MAX_BYTES bytes are still accepted.
        do {
            int bits = remaining.and(MASK_7F).intValue();
            remaining = remaining.shiftRight(7);
            if (remaining.signum() != 0) bits |= 0x80;
            out.write(bits);
            if (out.size() > MAX_BYTES) {
                throw new IllegalArgumentException("BigInteger wire limit exceeded");
            }
        } while (remaining.signum() != 0);
        return out.toByteArray();
    }

    /**
     * The input must hold exactly one varint: the first byte without the continuation bit must be
     * the last byte, and running out of bytes before reaching it also fails.
     */
    public static BigInteger decodeUnsigned(byte[] bytes) {
        if (bytes == null || bytes.length < 1 || bytes.length > MAX_BYTES) {
            throw new IllegalArgumentException("invalid unsigned varint length");
        }
        BigInteger result = BigInteger.ZERO;
        int shift = 0;
        for (int index = 0; index < bytes.length; index++) {
            int current = bytes[index] & 0xFF;
            result = result.or(BigInteger.valueOf((long) (current & 0x7F)).shiftLeft(shift));
            if ((current & 0x80) == 0) {
                if (index != bytes.length - 1) {
                    throw new IllegalArgumentException("trailing varint bytes");
                }
                return result;
            }
            shift += 7;
        }
        throw new IllegalArgumentException("unterminated varint");
    }

    public static byte[] encodeSigned(BigInteger value) {
        BigInteger signed = value == null ? BigInteger.ZERO : value;
        // Zigzag maps n >= 0 to 2n and n < 0 to 2|n| - 1, e.g. -3 becomes 5.
        BigInteger zigzag = signed.signum() >= 0
                ? signed.shiftLeft(1)
                : signed.negate().shiftLeft(1).subtract(BigInteger.ONE);
        return encodeUnsigned(zigzag);
    }

    public static BigInteger decodeSigned(byte[] bytes) {
        BigInteger zigzag = decodeUnsigned(bytes);
        BigInteger magnitude = zigzag.shiftRight(1);
        // Odd values are negative: 5 shifts to 2 and decodes to -2 - 1 = -3.
        return zigzag.testBit(0) ? magnitude.negate().subtract(BigInteger.ONE) : magnitude;
    }

    public static int unsignedLength(BigInteger value) {
        BigInteger safe = value == null ? BigInteger.ZERO : value;
        if (safe.signum() < 0) throw new IllegalArgumentException("negative unsigned value");
        // Gives ceil(bitLength / 7) bytes, with at least 1 for zero, matching encodeUnsigned's
        // output length; e.g. 1005 has 10 bits and needs 2 bytes.
        return Math.max(1, (safe.bitLength() + 6) / 7);
    }

    /**
     * Uses the same zigzag mapping as encodeSigned, so within the size cap it equals the length of
     * encodeSigned(value).
     */
    public static int signedLength(BigInteger value) {
        BigInteger signed = value == null ? BigInteger.ZERO : value;
        BigInteger zigzag = signed.signum() >= 0
                ? signed.shiftLeft(1)
                : signed.negate().shiftLeft(1).subtract(BigInteger.ONE);
        return unsignedLength(zigzag);
    }

    public static void writeUnsigned(ByteBuf buffer, BigInteger value) {
        buffer.writeBytes(encodeUnsigned(value));
    }

    public static void writeSigned(ByteBuf buffer, BigInteger value) {
        buffer.writeBytes(encodeSigned(value));
    }

    public static BigInteger readUnsigned(ByteBuf buffer) {
        return read(buffer, false);
    }

    public static BigInteger readSigned(ByteBuf buffer) {
        return read(buffer, true);
    }

    /**
     * Consumes bytes up to and including the first one without the continuation bit; if the buffer
     * ends first, or MAX_BYTES bytes pass without one, it throws after those bytes have already
     * been read.
     */
    private static BigInteger read(ByteBuf buffer, boolean signed) {
        byte[] scratch = new byte[MAX_BYTES];
        int count = 0;
        while (buffer.isReadable() && count < MAX_BYTES) {
            byte current = buffer.readByte();
            scratch[count++] = current;
            if ((current & 0x80) == 0) {
                byte[] exact = new byte[count];
                System.arraycopy(scratch, 0, exact, 0, count);
                return signed ? decodeSigned(exact) : decodeUnsigned(exact);
            }
        }
        throw new IllegalArgumentException("unterminated or oversized BigInteger varint");
    }
}
