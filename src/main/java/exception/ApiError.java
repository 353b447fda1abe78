/*
 * Exception that carries a backend failure's numeric code beside its message, so callers can
 * branch on the code.
 */
package exception;

/**
 * Error of a backend request: the answer's code (or -1 for a network failure) and its message.
 */
public class ApiError extends Exception {

    private final int type;

    public ApiError(int type, String message) {
        super(message);
        this.type = type;
    }

    /**
     * The answer's code, 401 for an expired token, -1 when no answer arrived.
     */
    public int getType() {
        return type;
    }
}
