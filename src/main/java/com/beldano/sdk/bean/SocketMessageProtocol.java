/*
 * Builds the binary frame for one socket message. pack encodes the body with two bytes taken from
 * header, then writes cmd, header, msgId and body length ahead of the body in a single buffer. The
 * subclasses in SocketMessageEnums fill the fields through the constructors, and the no-argument
 * constructor leaves them for the setters.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.util.SocketUtils;

import socket.SocketMessage;

import java.io.Serializable;
import java.nio.ByteBuffer;

//socket 消息的封包格式
public class SocketMessageProtocol extends SocketMessage implements Serializable {
    public short cmd;               /**< Cmd: unsigned short */
    public int header;                /**< Header: 第3、4字节用作消息体编码的密钥 */
    public byte[] body;
    public int bodyLength;
    public int msgId;

    public SocketMessageProtocol() {}

    public byte[] getBody() {
        return body;
    }

    public int getHeader() {
        return header;
    }

    @Override
    public int getMsgId() {
        return msgId;
    }

    @Override
    public byte[] pack() {
        byte[] key = SocketUtils.intToByteArray(getHeader());
        // The encoded bytes replace the body field, so body no longer holds the plain input once
        // pack has run.
        setBody(SocketUtils.encodeBody(getBody(), key[2], key[3]));

        // 2 bytes cmd + 4 header + 4 msgId + 4 body length; for example, a 5-byte encoded body
        // makes a 19-byte frame with 5 stored at bytes 10 to 13.
        int length = 14;
        if (getBody() != null) {
            length += getBody().length;
        }
        ByteBuffer buff = ByteBuffer.allocate(length);
        buff.clear();
        // ByteBuffer writes big-endian by default, so the length reader must be given the same
        // byte order.
        buff.putShort(this.cmd);
        buff.putInt(this.getHeader());
        buff.putInt(this.getMsgId());
        if (getBody() != null) {
            setBodyLength(getBody().length);
        }
        buff.putInt(bodyLength);
        buff.put(getBody());
        return buff.array();
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setBodyLength(int bodyLength) {
        this.bodyLength = bodyLength;
    }

    public void setCmd(short cmd) {
        this.cmd = cmd;
    }

    public void setHeader(int header) {
        this.header = header;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    /**
     * 消息构造函数
     *
     * @param cmd    命令的cmd号
     * @param header 消息头
     * @param body   消息体的内容(二进制格式)
     */
    public SocketMessageProtocol(short cmd, int header, byte[] body) {
        this.cmd = cmd;
        this.header = header;
        this.body = body;
    }

    /**
     * 消息构造函数
     *
     * @param cmd    命令的cmd号
     * @param header 消息头
     * @param msgId  socket 消息id
     * @param body   消息体的内容(二进制格式)
     */
    public SocketMessageProtocol(short cmd, int header, int msgId, byte[] body) {
        this.cmd = cmd;
        this.header = header;
        this.msgId = msgId;
        this.body = body;
    }


}
