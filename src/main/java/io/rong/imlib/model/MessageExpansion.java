package io.rong.imlib.model;

/**
 * One value of a message's expansion map, with the time it was set.
 */
public class MessageExpansion {
    private final String value;
    private final long ts;

    public MessageExpansion(String value, long ts) {
        this.value = value;
        this.ts = ts;
    }

    public String getValue() {
        return value;
    }

    public long getTs() {
        return ts;
    }
}
