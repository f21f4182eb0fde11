package io.rong.imlib.model;

/**
 * 群申请方向
 */
public enum GroupApplicationDirection {
    // 以本人角色方向显示
    // 本人申请/被邀请方向
    // 本人被邀请/申请方向
    ApplicationSent, InvitationSent, InvitationReceived, ApplicationReceived;

    /**
     * ordinal 转为 {@link GroupApplicationDirection} 值
     *
     * @param ordinal ordinal 值
     */
    public static GroupApplicationDirection ordinalOf(int ordinal) {
        // -1 maps to null, and other unknown ordinals fall back to ApplicationSent. Constants are
        // parcelled by ordinal, so their order must not change.
        if (ordinal == -1) return null;
        for (GroupApplicationDirection value : GroupApplicationDirection.values()) {
            if (value.ordinal() == ordinal) {
                return value;
            }
        }
        return GroupApplicationDirection.ApplicationSent;
    }
}
