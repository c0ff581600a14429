package io.rong.imlib.model;

/**
 * Stand-in for the RongCloud IM client SDK, which no registry serves: a received message.
 * A new message is stamped with the current time and the next message id.
 */
public class Message {

    private static int lastId;

    private final Conversation.ConversationType conversationType;
    private final MessageContent content;
    private final long sentTime = System.currentTimeMillis();
    private final int messageId = ++lastId;

    public Message(Conversation.ConversationType conversationType, MessageContent content) {
        this.conversationType = conversationType;
        this.content = content;
    }

    public MessageContent getContent() {
        return content;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public long getSentTime() {
        return sentTime;
    }

    public int getMessageId() {
        return messageId;
    }
}
