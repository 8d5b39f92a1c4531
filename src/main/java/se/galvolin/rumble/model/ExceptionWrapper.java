package se.galvolin.rumble.model;

/**
 * The body of a server error reply: {"message":"..."}.
 */
public class ExceptionWrapper {
    private String message;

    public ExceptionWrapper() {
    }

    public String getMessage() {
        return message;
    }
}
