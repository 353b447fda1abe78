/*
 * Framing contract: pack adds the header on send, and readers take getHeaderLength bytes, then
 * getBodyLength from them.
 */
package protocol;

import java.nio.ByteOrder;

/**
 * Frame rule of a length-prefixed socket stream: a fixed-size header that carries the body's
 * length.
 */
public interface LengthProtocol {

    /**
     * Turns packed message bytes into the bytes written to the socket.
     */
    byte[] pack(byte[] body);

    /**
     * How many bytes to read before the body length is known.
     */
    int getHeaderLength();

    /**
     * The body length stored in a frame header read in the given byte order.
     */
    int getBodyLength(byte[] header, ByteOrder byteOrder);
}
