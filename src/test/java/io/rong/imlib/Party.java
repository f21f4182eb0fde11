/*
 * Drives a second user of the same app from the test. The constructor connects the user's own
 * engine, then installs group and friend listeners that append one string per event to events.
 * call runs a SocialServer operation as that user and blocks until it has the code and the result;
 * awaitEvent polls events for an exact string. The listeners are set only after connecting, so
 * events from before that point are not recorded.
 */
package io.rong.imlib;

import io.rong.imlib.listener.FriendEventListener;
import io.rong.imlib.model.DirectionType;
import io.rong.imlib.model.FriendApplicationStatus;
import io.rong.imlib.model.FriendApplicationType;
import io.rong.imlib.model.GroupApplicationInfo;
import io.rong.imlib.model.GroupInfo;
import io.rong.imlib.model.GroupMemberInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Another user of the app, on an engine of its own, driven by the test; it records its events. */
class Party {
    final String userId;
    final NativeObject engine = new NativeObject();
    /** Events heard, as "kind:detail" strings. */
    final List<String> events = new CopyOnWriteArrayList<>();

    Party(String appKey, String userId) {
        this.userId = userId;
        engine.InitClient(appKey);
        AtomicReference<String> connected = new AtomicReference<>();
        // The connect callback stores the user id, and the poll waits until a non-null id arrives.
        engine.Connect(NativeObject.issueToken(appKey, userId), (code, id) -> connected.set(id));
        TestHost.await(() -> connected.get() != null);
        engine.SetGroupEventListener(new IGroupEventListener.Default() {
            @Override
            public void onGroupOperation(String groupId, GroupMemberInfo operator, GroupInfo info, int operation,
                    List<GroupMemberInfo> members, long time) {
                // E.g. operation 3 on group g1 by alice is recorded as "group:g1:3:alice". The
                // operator is dereferenced, so the event needs one.
                events.add("group:" + groupId + ":" + operation + ":" + operator.getUserId());
            }

            @Override
            public void onGroupInfoChanged(GroupMemberInfo operator, GroupInfo info, List<String> keys, long time) {
                events.add("info:" + info.getGroupName());
            }

            @Override
            public void onGroupApplicationEvent(GroupApplicationInfo info) {
                events.add("application:" + info.getGroupId() + ":" + info.getStatus());
            }
        });
        engine.SetFriendEventListener(new FriendEventListener() {
            @Override
            public void onFriendAdded(DirectionType directionType, String userId, String name, String portraitUri, long time) {
                events.add("friend:" + userId);
            }

            @Override
            public void onFriendDeleted(DirectionType directionType, List<String> userIds, long time) {
                // The id list is appended in its list form, e.g. "unfriend:[bob]".
                events.add("unfriend:" + userIds);
            }

            @Override
            public void onFriendApplicationStatusChanged(String userId, FriendApplicationType type,
                    FriendApplicationStatus status, DirectionType directionType, long time, String extra) {
                events.add("friendApplication:" + userId + ":" + status);
            }

            @Override
            public void onFriendInfoChangedSync(String userId, String remark, Map<String, String> ext, long time) {}
        });
    }

    /** Runs a request on the server as this user; returns its result, failing on a refusal. */
    <T> T call(SocialServer.Op<T> op) {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // The code and the result are stored together in one array, so the poll sees both at once.
        engine.Serve(op, (code, result) -> answer.set(new Object[] {code, result}));
        TestHost.await(() -> answer.get() != null);
        // Any code other than 0 fails the test, with the user and the code in the message.
        if ((Integer) answer.get()[0] != 0) {
            throw new AssertionError(userId + " refused " + answer.get()[0]);
        }
        // The caller's T must match what the operation returns, or the cast fails where the result
        // is used.
        @SuppressWarnings("unchecked")
        T result = (T) answer.get()[1];
        return result;
    }

    void awaitEvent(String event) {
        TestHost.await(() -> events.contains(event));
    }
}
