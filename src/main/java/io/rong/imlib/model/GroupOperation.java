package io.rong.imlib.model;

/**
 * Operations on a group's membership and roles, as reported to group listeners.
 */
public enum GroupOperation {
    CREATE,
    JOIN,
    KICK,
    QUIT,
    DISMISS,
    ADD_MANAGER,
    REMOVE_MANAGER,
    TRANSFER_OWNER
}
