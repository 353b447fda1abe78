/*
 * Tells the socket layer how to frame incoming data: a fixed 14-byte header whose last four bytes,
 * at offset 10, hold the body length, matching the layout written by SocketMessageProtocol.pack.
 */
package com.beldano.sdk.bean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import protocol.LengthProtocol;

public class SocketMessageLengthProtocol implements LengthProtocol {
    @Override
    public byte[] pack(byte[] body) {
        // Returns the bytes unchanged, adding no length prefix.
        return body;
    }

    @Override
    public int getHeaderLength() {
        return 14;
    }

    @Override
    public int getBodyLength(byte[] header, ByteOrder byteOrder) {
        int bodyLength = 0;
        // A null or shorter header yields 0 instead of throwing.
        if (header != null && header.length >= getHeaderLength()) {
            ByteBuffer buffer = ByteBuffer.wrap(header);
            buffer.order(byteOrder);
            bodyLength = buffer.getInt(10);
        }
        return bodyLength;
    }

}
