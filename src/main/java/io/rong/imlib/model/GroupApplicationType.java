package io.rong.imlib.model;

/**
 * 群申请类型
 */
public enum GroupApplicationType {
    // 申请和邀请；
    Application, Invitation;

    /**
     * ordinal 转为 {@link GroupApplicationType} 值
     *
     * @param ordinal ordinal 值
     */
    public static GroupApplicationType ordinalOf(int ordinal) {
        // -1 gives null, and any other unknown ordinal falls back to Application. The constant
        // order is part of the parcel format.
        if (ordinal == -1) {
            return null;
        }
        for (GroupApplicationType value : GroupApplicationType.values()) {
            if (value.ordinal() == ordinal) {
                return value;
            }
        }
        return GroupApplicationType.Application;
    }
}
