package io.rong.imlib.model;

/**
 * How a message is recalled: as an admin, and whether it is deleted rather than replaced by a
 * recall notice.
 */
public class RecallMessageOption {
}
