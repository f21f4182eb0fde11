/*
 * Maps each friend-add permission to a fixed integer code, and valueOf turns a code back into a
 * constant.
 */
package io.rong.imlib.model;

/**
 * 好友添加权限
 */
public enum FriendAddPermission {

    /**
     * 无需验证
     */
    Free(1),
    /**
     * 需要验证
     */
    NeedVerify(2),
    /**
     * 不允许任何人添加
     */
    NoOneAllowed(3);

    private final int value;

    FriendAddPermission(int value) {
        this.value = value;
    }


    public int getValue() {
        return value;
    }

    /**
     * Searches the constants in turn; a code with no match, such as 0, falls back to Free, while 2
     * gives NeedVerify.
     */
    public static FriendAddPermission valueOf(int value) {
        for (FriendAddPermission type : FriendAddPermission.values()) {
            if (value == type.getValue()) {
                return type;
            }
        }
        return FriendAddPermission.Free;
    }

}
