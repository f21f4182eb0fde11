/*
 * Extends GroupEventListener with a group-info change callback that delivers full snapshots.
 */
package io.rong.imlib.listener;

import androidx.annotation.NonNull;

import io.rong.imlib.model.GroupInfo;
import io.rong.imlib.model.GroupMemberInfo;

/**
 * 群组事件监听
 *
 * <p>!!! 仅用于内部
 */
public interface GroupEventExListener extends GroupEventListener {

    /**
     * Passes both the new and old GroupInfo, so implementers can compare them directly.
     */
    void onGroupInfoChanged(
            @NonNull GroupMemberInfo operator,
            @NonNull GroupInfo newGroupInfo,
            @NonNull GroupInfo oldGroupInfo,
            long timestamp);
}
