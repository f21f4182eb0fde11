/*
 * Lists the two friend-application directions with fixed codes 1 and 2, and converts between those
 * codes and the constants, one at a time or as an int array.
 */
package io.rong.imlib.model;

/**
 * 好友请求类型
 */
public enum FriendApplicationType {

    /**
     * 请求是由当前用户发送出去的；
     */
    Sent(1),
    /**
     * 请求是由对方用户发过来的；
     */
    Received(2);

    private final int value;

    FriendApplicationType(int value) {
        this.value = value;
    }


    public int getValue() {
        return value;
    }

    public static FriendApplicationType valueOf(int value) {
        for (FriendApplicationType type : FriendApplicationType.values()) {
            if (value == type.getValue()) {
                return type;
            }
        }
        return FriendApplicationType.Sent;
    }


    /**
     * Converts each type to its code and keeps positions, so {Received, null} gives {2, 0}; a null
     * or empty input yields a new empty array.
     */
    public static int[] valueArray(FriendApplicationType[] types) {
        if (types == null || types.length == 0) {
            return new int[0];
        }
        int[] ordinalArray = new int[types.length];
        for (int i = 0; i < types.length; i++) {
            ordinalArray[i] = types[i] != null ? types[i].getValue() : 0;
        }
        return ordinalArray;
    }
}
