package io.rong.imlib.model;

/**
 * 好友请求状态
 */
public enum FriendApplicationStatus {
    /**
     * 未处理
     */
    UnHandled,
    /**
     * 已同意
     */
    Accepted,
    /**
     * 已拒绝
     */
    Refused,
    /**
     * 请求已过期
     */
    Expired;

    /**
     * ordinal 转为 FriendApplicationStatus 类型
     *
     * @param ordinal ordinal 值
     */
    public static FriendApplicationStatus ordinalOf(int ordinal) {
        // -1 is the null marker written when parcelling. Any other ordinal outside 0 to 3 falls
        // back to UnHandled. Keep the constant order fixed, since it is the parcel format.
        if (ordinal == -1) return null;
        for (FriendApplicationStatus type : FriendApplicationStatus.values()) {
            if (ordinal == type.ordinal()) {
                return type;
            }
        }
        return FriendApplicationStatus.UnHandled;
    }
}
