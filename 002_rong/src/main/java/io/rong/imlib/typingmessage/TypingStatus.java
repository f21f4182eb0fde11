package io.rong.imlib.typingmessage;

/** One user typing in a conversation. */
public class TypingStatus {
}
