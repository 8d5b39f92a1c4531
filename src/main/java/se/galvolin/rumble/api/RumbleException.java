package se.galvolin.rumble.api;

/**
 * A failed server call. The message is what the screens match on.
 */
public class RumbleException extends Exception {
    private static final long serialVersionUID = 1L;

    public RumbleException(String message) {
        super(message);
    }

    public RumbleException(String message, Throwable cause) {
        super(message, cause);
    }
}
