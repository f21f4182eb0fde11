package io.rong.imlib.model;

/**
 * 好友关系类型
 */
public enum  FriendRelationType {
    /**
     * 不是好友
     */
    None,
    /**
     * 在本人好友列表中
     */
    InMyFriendList,
    /**
     * 在其他人好友列表中
     */
    InOtherFriendList,
    /**
     * 互为好友
     */
    BothWay;

    /**
     * ordinal 转为 FriendRelationType 类型
     *
     * @param ordinal ordinal 值
     */
    public static FriendRelationType ordinalOf(int ordinal) {
        // -1 is the null marker written when parcelling. Any other out-of-range ordinal falls back
        // to None.
        if (ordinal == -1) return null;
        for (FriendRelationType type : FriendRelationType.values()) {
            if (ordinal == type.ordinal()) {
                return type;
            }
        }
        return FriendRelationType.None;
    }
}
