package io.rong.imlib.listener;

import io.rong.imlib.model.DirectionType;
import io.rong.imlib.model.FriendApplicationStatus;
import io.rong.imlib.model.FriendApplicationType;

import java.util.List;
import java.util.Map;

/** Receives friend events: friends added or deleted, applications and friend info changes. */
public interface FriendEventListener {

    /** A friend was added, by this user or by the other one. */
    void onFriendAdded(DirectionType directionType, String userId, String name, String portraitUri,
            long operationTime);

    /** Friends were deleted. */
    void onFriendDeleted(DirectionType directionType, List<String> userIds, long operationTime);

    /** A friend application was sent, received, accepted or refused. */
    void onFriendApplicationStatusChanged(String userId, FriendApplicationType applicationType,
            FriendApplicationStatus status, DirectionType directionType, long operationTime,
            String extra);

    /** This user changed a friend's remark or extra profile on another device. */
    void onFriendInfoChangedSync(String userId, String remark, Map<String, String> extProfile,
            long operationTime);
}
