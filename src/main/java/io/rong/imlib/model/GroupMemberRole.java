package io.rong.imlib.model;

/**
 * Role of a member in a group. The ordinal is what the engine receives, so the order is fixed.
 */
public enum GroupMemberRole {
    UNDEF,
    NORMAL,
    MANAGER,
    OWNER
}
