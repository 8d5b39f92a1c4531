package se.galvolin.rumble.api;

import se.galvolin.rumble.model.RumbleResult;

/**
 * Receives the result of a RumbleDataSource request on the main thread.
 */
public interface IRumbleDelegate {
    void callDone(RumbleResult result);
}
