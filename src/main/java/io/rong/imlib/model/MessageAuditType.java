package io.rong.imlib.model;

/**
 * Whether a message goes through the server's content audit.
 */
public enum MessageAuditType {
    DISALLOW(0),
    ALLOW(1);

    private final int value;

    MessageAuditType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** An unknown value gives DISALLOW. */
    public static MessageAuditType valueOf(int value) {
        return value == ALLOW.value ? ALLOW : DISALLOW;
    }
}
