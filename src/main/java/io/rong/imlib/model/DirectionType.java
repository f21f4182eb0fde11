package io.rong.imlib.model;

/**
 * Direction of a friend operation: only on the current user's side, or on both sides.
 */
public enum DirectionType {
    OneWay(1),
    BothWay(2);

    private final int value;

    DirectionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
