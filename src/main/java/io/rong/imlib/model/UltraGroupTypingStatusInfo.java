package io.rong.imlib.model;

/**
 * A user typing in one channel of an ultra group, and when the status was sent.
 */
public class UltraGroupTypingStatusInfo {
}
