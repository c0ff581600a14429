package io.rong.imlib.model;

/** Stand-in for the RongCloud IM client SDK, which no registry serves: conversation kinds. */
public class Conversation {

    public enum ConversationType {
        SYSTEM
    }
}
