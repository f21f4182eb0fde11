/*
 * Exercises the friend API of RongCoreClient end to end. The app signs in as fay, and other users
 * are Party objects that act on their own engines and report the events they receive. setUp serves
 * the service, then inits the client, then installs the friend listener, then connects. Because
 * the listener goes in before connect, every friend event of the session is recorded in heard.
 * Tests make client calls through Answer holders and wait on the other user's events or on heard.
 * They then check the resulting relation, application status or error code.
 */
package io.rong.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.listener.FriendEventListener;
import io.rong.imlib.model.DirectionType;
import io.rong.imlib.model.FriendAddPermission;
import io.rong.imlib.model.FriendApplicationInfo;
import io.rong.imlib.model.FriendApplicationStatus;
import io.rong.imlib.model.FriendApplicationType;
import io.rong.imlib.model.FriendInfo;
import io.rong.imlib.model.FriendRelationInfo;
import io.rong.imlib.model.FriendRelationType;
import io.rong.imlib.model.PagingQueryOption;
import io.rong.imlib.model.PagingQueryResult;
import io.rong.imlib.model.QueryFriendsDirectionType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Friends as an app runs them, with other users of the stand-in answering on their own engines. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {
    /**
     * App key that scopes the served service, fay's token and every Party created in this class.
     */
    static final String APP_KEY = "friend-app";
    private final RongCoreClient client = RongCoreClient.getInstance();
    /** What the app's friend listener heard. */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // Served first, so the client set up on the next line has a service to reach under this
        // app key.
        TestHost.serveRongService(RuntimeEnvironment.getApplication(), APP_KEY);
        RongCoreClient.init(RuntimeEnvironment.getApplication(), APP_KEY);
        // Each callback turns an event into a short string, such as added:gus or deleted:[gus].
        // Tests look for these strings with contains.
        client.setFriendEventListener(new FriendEventListener() {
            @Override
            public void onFriendAdded(DirectionType directionType, String userId, String name, String portraitUri, long time) {
                heard.add("added:" + userId);
            }

            @Override
            public void onFriendDeleted(DirectionType directionType, List<String> userIds, long time) {
                // userIds is a List, so its toString gives entries such as deleted:[gus].
                heard.add("deleted:" + userIds);
            }

            @Override
            public void onFriendApplicationStatusChanged(String userId, FriendApplicationType type,
                    FriendApplicationStatus status, DirectionType directionType, long time, String extra) {
                // Built exactly as the tests build their expected strings, type + ':' + userId +
                // ':' + status, e.g. Received:jon:UnHandled.
                heard.add(type + ":" + userId + ":" + status);
            }

            @Override
            public void onFriendInfoChangedSync(String userId, String remark, Map<String, String> ext, long time) {}
        });
        // Connects as fay with a token issued for this app key; every client call below acts as
        // fay.
        ConnectTest.connect(NativeObject.issueToken(APP_KEY, "fay"));
    }

    /**
     * Requests a both-way add with the greeting hi and reduces the outcome to one code. That code
     * is the error code if the call failed, or else the code passed to success. Tests can then
     * compare a single value, such as SUCCESS or RC_FRIEND_NEED_ACCEPT, whichever path the service
     * reports it on.
     */
    private CoreErrorCode add(String userId) {
        Answer<CoreErrorCode> added = new Answer<>();
        client.addFriend(userId, DirectionType.BothWay, "hi", added.result());
        // await must finish before error is read; only then is it known which of error or value
        // holds the outcome.
        return added.await().error != null ? added.error : added.value;
    }

    /**
     * Checks fay's relation with a single user; callers read the first entry of the returned list.
     */
    private List<FriendRelationInfo> relations(String userId) {
        Answer<List<FriendRelationInfo>> relations = new Answer<>();
        client.checkFriends(Collections.singletonList(userId), DirectionType.BothWay, relations.result());
        return relations.get();
    }

    @Test
    public void addsAFriendWhoAllowsItAndSetsTheirRemark() {
        // gus sets no add permission, so fay's add is expected to succeed outright.
        Party gus = new Party(APP_KEY, "gus");
        assertEquals(CoreErrorCode.SUCCESS, add("gus"));
        // gus hears friend:fay and fay's listener hears added:gus; only after both does the
        // relation read BothWay.
        gus.awaitEvent("friend:fay");
        TestHost.await(() -> heard.contains("added:gus"));
        assertEquals(FriendRelationType.BothWay, relations("gus").get(0).getRelationType());

        Answer<Void> remarked = new Answer<>();
        // The remark Gussie is what searchFriendsInfo then finds gus by, so the search depends on
        // this call having finished.
        client.setFriendInfo("gus", "Gussie", null, remarked.operation());
        remarked.get();
        Answer<List<FriendInfo>> found = new Answer<>();
        client.searchFriendsInfo("Gussie", found.result());
        assertEquals("gus", found.get().get(0).getUserId());
        Answer<List<FriendInfo>> mutual = new Answer<>();
        client.getFriends(QueryFriendsDirectionType.BothWay, mutual.result());
        assertTrue(mutual.get().stream().anyMatch(friend -> "gus".equals(friend.getUserId())));

        Answer<Void> deleted = new Answer<>();
        // After a both-way delete, gus is told with fay's id in a list. The relation check still
        // returns an entry for gus, now of type None.
        client.deleteFriends(Collections.singletonList("gus"), DirectionType.BothWay, deleted.operation());
        deleted.get();
        gus.awaitEvent("unfriend:[fay]");
        assertEquals(FriendRelationType.None, relations("gus").get(0).getRelationType());
    }

    @Test
    public void applicationsFollowTheTargetsPermission() {
        Party hal = new Party(APP_KEY, "hal");
        // hal requires verification, so fay's add is left pending with RC_FRIEND_NEED_ACCEPT, and
        // hal sees an UnHandled application from fay.
        hal.call((s, me) -> s.setFriendAddPermission(me, FriendAddPermission.NeedVerify.getValue()));
        assertEquals(CoreErrorCode.RC_FRIEND_NEED_ACCEPT, add("hal"));
        hal.awaitEvent("friendApplication:fay:" + FriendApplicationStatus.UnHandled);
        // Once hal handles fay's application, fay's listener hears two events. One is the status
        // change on her Sent application and the other is added:hal. The await needs both.
        hal.call((s, me) -> s.handleFriendApplication(me, "fay", "", true));
        TestHost.await(() -> heard.contains(FriendApplicationType.Sent + ":hal:" + FriendApplicationStatus.Accepted)
                && heard.contains("added:hal"));
        Answer<PagingQueryResult<FriendApplicationInfo>> sent = new Answer<>();
        // First page of up to 10, filtered to Sent applications with status Accepted; hal's is
        // expected first.
        client.getFriendApplications(new PagingQueryOption(null, 10, false), new FriendApplicationType[] {FriendApplicationType.Sent},
                new FriendApplicationStatus[] {FriendApplicationStatus.Accepted}, sent.page());
        assertEquals("hal", sent.get().getData().get(0).getUserId());

        Party ivy = new Party(APP_KEY, "ivy");
        // NoOneAllowed makes the add fail outright with RC_FRIEND_ADD_NOT_ALLOWED instead of
        // leaving an application pending.
        ivy.call((s, me) -> s.setFriendAddPermission(me, FriendAddPermission.NoOneAllowed.getValue()));
        assertEquals(CoreErrorCode.RC_FRIEND_ADD_NOT_ALLOWED, add("ivy"));
    }

    @Test
    public void refusesAnApplicationItReceived() {
        Answer<Void> verify = new Answer<>();
        // fay now requires verification, read back through getFriendAddPermission before jon
        // applies.
        client.setFriendAddPermission(FriendAddPermission.NeedVerify, verify.operation());
        verify.get();
        Answer<FriendAddPermission> permission = new Answer<>();
        client.getFriendAddPermission(permission.result());
        assertEquals(FriendAddPermission.NeedVerify, permission.get());

        Party jon = new Party(APP_KEY, "jon");
        // Because fay needs verification, jon's add shows up on fay's side as a Received UnHandled
        // application, not as added.
        jon.call((s, me) -> s.addFriend(me, "fay", DirectionType.BothWay.getValue(), "hello"));
        TestHost.await(() -> heard.contains(FriendApplicationType.Received + ":jon:" + FriendApplicationStatus.UnHandled));
        Answer<Void> refused = new Answer<>();
        // Refusing notifies jon with status Refused and leaves the relation at None.
        client.refuseFriendApplication("jon", refused.operation());
        refused.get();
        jon.awaitEvent("friendApplication:fay:" + FriendApplicationStatus.Refused);
        assertEquals(FriendRelationType.None, relations("jon").get(0).getRelationType());
        Answer<Void> again = new Answer<>();
        client.acceptFriendApplication("jon", again.operation());
        // The refused application cannot be accepted afterwards; the service answers
        // RC_FRIEND_APPLICATION_NOT_EXIST.
        assertEquals(CoreErrorCode.RC_FRIEND_APPLICATION_NOT_EXIST, again.error());
    }

    @Test
    public void checksItsParameters() {
        // 21 ids, u0 to u20, is more than checkFriends accepts, so the list is rejected with
        // RC_INVALID_PARAMETER_USERIDLIST.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            ids.add("u" + i);
        }
        Answer<List<FriendRelationInfo>> tooMany = new Answer<>();
        client.checkFriends(ids, DirectionType.OneWay, tooMany.result());
        assertEquals(CoreErrorCode.RC_INVALID_PARAMETER_USERIDLIST, tooMany.error());
        Answer<List<FriendInfo>> noDirection = new Answer<>();
        // A null query direction is rejected with its own code rather than defaulting to a
        // direction.
        client.getFriends(null, noDirection.result());
        assertEquals(CoreErrorCode.INVALID_PARAMETER_QUERY_FRIENDS_DIRECTION_TYPE, noDirection.error());
        Answer<Void> blankRemark = new Answer<>();
        // A remark of only spaces is rejected. examine() gives the callback form used here, which
        // reports the error code like operation() does.
        client.setFriendInfo("kim", "  ", null, blankRemark.examine());
        assertEquals(CoreErrorCode.INVALID_PARAMETER_REMARK, blankRemark.error());
        Answer<Void> notFriend = new Answer<>();
        // A well-formed remark for kim passes the parameter checks but fails with RC_NOT_FRIEND,
        // since fay never added kim.
        client.setFriendInfo("kim", "Kim", null, notFriend.examine());
        assertEquals(CoreErrorCode.RC_NOT_FRIEND, notFriend.error());
        Answer<PagingQueryResult<FriendApplicationInfo>> noTypes = new Answer<>();
        // A null types array is rejected even though the status filter beside it is valid.
        client.getFriendApplications(new PagingQueryOption(null, 10, false), null,
                new FriendApplicationStatus[] {FriendApplicationStatus.Accepted}, noTypes.page());
        assertEquals(CoreErrorCode.INVALID_PARAMETER_FRIEND_APPLICATION_TYPE, noTypes.error());
    }
}
