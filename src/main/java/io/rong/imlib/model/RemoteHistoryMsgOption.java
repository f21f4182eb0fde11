package io.rong.imlib.model;

/**
 * Which server history to fetch: up to {@code count} messages before or after a time (0 means
 * the latest).
 */
public class RemoteHistoryMsgOption {
}
