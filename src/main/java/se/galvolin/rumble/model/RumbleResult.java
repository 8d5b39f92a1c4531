package se.galvolin.rumble.model;

import se.galvolin.rumble.api.RumbleException;

/**
 * What a delegate receives when a request is done: the request's name, its data, and the
 * exception when it failed.
 */
public class RumbleResult {
    private String method;
    private Object data;
    private RumbleException exception;

    public RumbleResult(String method, Object data, RumbleException exception) {
        this.method = method;
        this.data = data;
        this.exception = exception;
    }

    public String getMethod() {
        return method;
    }

    public Object getData() {
        return data;
    }

    public RumbleException getException() {
        return exception;
    }
}
