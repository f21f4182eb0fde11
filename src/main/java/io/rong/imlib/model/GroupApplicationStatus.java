package io.rong.imlib.model;

/**
 * 群申请状态
 */
public enum GroupApplicationStatus {
    // 未处理状态：分为管理员和被邀请人：AMU IMU
    // 拒绝状态：分为管理员和被邀请人：AMR, IMR
    // 接受状态+忽略：Joined，即入群/忽略邀请的同一种状态
    // 过期：Expired
    ManagerUnHandled, ManagerRefused, InviteeUnHandled, InviteeRefused, Joined, Expired;

    /**
     * ordinal 转为 {@link GroupApplicationStatus} 值
     *
     * @param ordinal ordinal 值
     */
    public static GroupApplicationStatus ordinalOf(int ordinal) {
        // -1 is the null marker from parcelling, and unknown ordinals fall back to Expired.
        // Constants are parcelled by ordinal, so keep their order.
        if (ordinal == -1) {
            return null;
        }
        for (GroupApplicationStatus value : GroupApplicationStatus.values()) {
            if (value.ordinal() == ordinal) {
                return value;
            }
        }
        return GroupApplicationStatus.Expired;
    }
}
