/*
 * Holds one chat line as a serializable bean, with the send time stored as a plain long of epoch
 * milliseconds.
 */
package se.galvolin.rumble.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One chat line. The time is kept as epoch milliseconds, the form the server sends.
 */
public class ChatMessage implements Serializable {
    /**
     * Fixed, so serialized messages stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String message;
    private long sender;
    private String senderUsername;
    private boolean read;
    private long timeSent;

    public ChatMessage() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getSender() {
        return sender;
    }

    public void setSender(long sender) {
        this.sender = sender;
    }

    public void setSenderUsername(String senderUsername) {
        this.senderUsername = senderUsername;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Keeps only Date.getTime(): a Date one second after the epoch stores 1000, and a null Date
     * throws NullPointerException here.
     */
    public void setTimeSent(Date timeSent) {
        this.timeSent = timeSent.getTime();
    }
}
