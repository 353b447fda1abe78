package socket;

/**
 * A message sent over the game-data socket.
 */
public abstract class SocketMessage {

    /**
     * Id that pairs an answer with its request.
     */
    public abstract int getMsgId();

    /**
     * The message as the bytes written to the socket.
     */
    public abstract byte[] pack();
}
