package io.rong.imlib.model;

/** Stand-in for the RongCloud IM client SDK, which no registry serves: the body of a message. */
public abstract class MessageContent {
}
