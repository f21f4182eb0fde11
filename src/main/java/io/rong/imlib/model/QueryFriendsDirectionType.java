package io.rong.imlib.model;

/**
 * Which friends a query returns: one-way friends, two-way friends, or both.
 */
public enum QueryFriendsDirectionType {
    OneWay(1),
    BothWay(2),
    Both(3);

    private final int value;

    QueryFriendsDirectionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
