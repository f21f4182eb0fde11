package io.rong.imlib.model;

/**
 * Extra switches for sending one message.
 */
public class SendMessageOption {
}
