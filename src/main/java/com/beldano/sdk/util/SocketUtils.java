/*
 * Static helpers for framing socket data: a big-endian int encoder for header fields and a
 * two-byte alternating XOR over message bodies.
 */
package com.beldano.sdk.util;

/**
 * Byte helpers of the game-data socket frames.
 */
public class SocketUtils {

    /**
     * The int's four bytes, most significant first.
     */
    public static byte[] intToByteArray(int value) {
        // Unsigned shifts followed by byte casts keep the low 8 bits of each step; for example,
        // 258 gives {0, 0, 1, 2}.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * XORs the body with the two key bytes in turn (key1 on even, key2 on odd offsets) into a new
     * array. The same call with the same keys decodes it again. A null body stays null.
     */
    public static byte[] encodeBody(byte[] body, byte key1, byte key2) {
        if (body == null) {
            return null;
        }
        byte[] out = new byte[body.length];
        for (int i = 0; i < body.length; i++) {
            out[i] = (byte) (body[i] ^ (i % 2 == 0 ? key1 : key2));
        }
        return out;
    }
}
