package io.rong.imlib.model;

/**
 * Whether users were added to or removed from a group list.
 */
public enum GroupOperationType {
    ADD,
    REMOVE
}
