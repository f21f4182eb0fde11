package io.rong.imlib.model;

/**
 * Which local history to read: up to {@code count} messages before or after a time (0 means
 * the latest).
 */
public class HistoryMessageOption {
}
