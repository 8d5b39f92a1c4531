package se.galvolin.rumble.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat of one game. The list is never null; the connector's adapter fills it from the JSON
 * key "messages", which may hold one message or an array.
 */
public class ChatConversation implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<ChatMessage> messageList = new ArrayList<ChatMessage>();

    public ChatConversation() {
    }

    public List<ChatMessage> getMessages() {
        return messageList;
    }

    public void setMessages(List<ChatMessage> messages) {
        this.messageList = messages;
    }
}
