package io.rong.imlib.model;

/**
 * Why a sent message was blocked by the server's content check.
 */
public enum MessageBlockType {
    UNKNOWN(0),
    BLOCK_GLOBAL(1),
    BLOCK_CUSTOM(2),
    BLOCK_THIRD_PARTY(3);

    public final int value;

    MessageBlockType(int value) {
        this.value = value;
    }

    /** An unknown value gives UNKNOWN. */
    public static MessageBlockType valueOf(int value) {
        for (MessageBlockType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
