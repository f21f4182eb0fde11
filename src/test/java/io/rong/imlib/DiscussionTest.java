package io.rong.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.discussion.base.RongDiscussionClient;
import io.rong.imlib.discussion.base.RongDiscussionClient.DiscussionInviteStatus;
import io.rong.imlib.discussion.model.Discussion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** The discussion calls as an app makes them, as alice; bob is another engine driven directly. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionTest {
    private static final String APP_KEY = "discussion-app-key";
    private final RongDiscussionClient client = RongDiscussionClient.getInstance();
    private NativeObject bob;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.serveRongService(app, APP_KEY);
        RongCoreClient.init(app, APP_KEY);
        assertEquals("alice", ConnectTest.connect(NativeObject.issueToken(APP_KEY, "alice")).userId);
        bob = new NativeObject();
        bob.InitClient(APP_KEY);
        AtomicInteger connected = new AtomicInteger(-1);
        bob.Connect(NativeObject.issueToken(APP_KEY, "bob"), (code, userId) -> connected.set(code));
        TestHost.await(() -> connected.get() == 0);
    }

    @After
    public void tearDown() {
        bob.Disconnect(true);
        RongCoreClient.getInstance().logout();
        TestHost.await(() -> RongCoreClient.getInstance().getCurrentConnectionStatus()
                == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.SIGN_OUT);
    }

    private String create(String name, String... userIds) {
        AtomicReference<Object> answer = new AtomicReference<>();
        client.createDiscussion(name, Arrays.asList(userIds), new RongDiscussionClient.CreateDiscussionCallback() {
            @Override
            public void onSuccess(String id) {
                answer.set(id);
            }

            @Override
            public void onError(CoreErrorCode errorCode) {
                answer.set(errorCode);
            }
        });
        TestHost.await(() -> answer.get() != null);
        return String.valueOf(answer.get());
    }

    /** The discussion, or the error code the call answered with. */
    private Object get(String id) {
        AtomicReference<Object> answer = new AtomicReference<>();
        client.getDiscussion(id, new IRongCoreCallback.ResultCallback<Discussion>() {
            @Override
            public void onSuccess(Discussion discussion) {
                answer.set(discussion);
            }

            @Override
            public void onError(CoreErrorCode errorCode) {
                answer.set(errorCode);
            }
        });
        TestHost.await(() -> answer.get() != null);
        return answer.get();
    }

    static CoreErrorCode op(Consumer<IRongCoreCallback.OperationCallback> call) {
        AtomicReference<CoreErrorCode> answer = new AtomicReference<>();
        call.accept(new IRongCoreCallback.OperationCallback() {
            @Override
            public void onSuccess() {
                answer.set(CoreErrorCode.SUCCESS);
            }

            @Override
            public void onError(CoreErrorCode errorCode) {
                answer.set(errorCode);
            }
        });
        TestHost.await(() -> answer.get() != null);
        return answer.get();
    }

    /** Bob's own read of the discussion from the server, or null when refused. */
    private NativeObject.DiscussionInfo bobReads(String id) {
        AtomicReference<Object> answer = new AtomicReference<>();
        bob.GetDiscussionInfo(id, new NativeObject.DiscussionInfoListener() {
            @Override
            public void onReceived(NativeObject.DiscussionInfo info) {
                answer.set(info);
            }

            @Override
            public void OnError(int code) {
                answer.set(code);
            }
        });
        TestHost.await(() -> answer.get() != null);
        return answer.get() instanceof NativeObject.DiscussionInfo ? (NativeObject.DiscussionInfo) answer.get() : null;
    }

    /** Runs one of bob's engine calls and returns its code. */
    private static int bobDoes(Consumer<NativeObject.PublishAckListener> call) {
        AtomicInteger code = new AtomicInteger(Integer.MIN_VALUE);
        call.accept((result, uid, time) -> code.set(result));
        TestHost.await(() -> code.get() != Integer.MIN_VALUE);
        return code.get();
    }

    @Test
    public void createsAndReadsADiscussion() {
        String id = create("team", "bob", "carol");

        Discussion discussion = (Discussion) get(id);
        assertEquals(id, discussion.getId());
        assertEquals("team", discussion.getName());
        assertEquals("alice", discussion.getCreatorId());
        assertTrue(discussion.isOpen());
        assertEquals(Arrays.asList("alice", "bob", "carol"), discussion.getMemberIdList());
        assertEquals("alice,bob,carol", bobReads(id).getUserIds());
    }

    @Test
    public void renamesAndAddsMembersSeenByTheOthers() {
        String id = create("team", "bob");

        assertEquals(CoreErrorCode.SUCCESS, op(cb -> client.setDiscussionName(id, "renamed", cb)));
        assertEquals(CoreErrorCode.SUCCESS, op(cb -> client.addMemberToDiscussion(id, Arrays.asList("dave", "bob"), cb)));

        assertEquals("renamed", ((Discussion) get(id)).getName());
        assertEquals("renamed", bobReads(id).getDiscussionName());
        assertEquals("alice,bob,dave", bobReads(id).getUserIds());
    }

    @Test
    public void changesByAnotherMemberReachThisClientsCopy() {
        String id = create("team", "bob", "carol");
        assertEquals("team", ((Discussion) get(id)).getName());

        assertEquals(0, bobDoes(ack -> bob.RenameDiscussion(id, "bob's name", ack)));
        TestHost.await(() -> "bob's name".equals(((Discussion) get(id)).getName()));

        AtomicReference<String> bobsId = new AtomicReference<>();
        bob.CreateInviteDiscussion("bob's", new String[] {"alice", "carol"}, new NativeObject.CreateDiscussionCallback() {
            @Override
            public void OnSuccess(String discussionId) {
                bobsId.set(discussionId);
            }

            @Override
            public void OnError(int code) {}
        });
        TestHost.await(() -> bobsId.get() != null);
        TestHost.await(() -> get(bobsId.get()) instanceof Discussion);
        assertEquals(0, bobDoes(ack -> bob.RemoveMemberFromDiscussion(bobsId.get(), "carol", ack)));
        TestHost.await(() -> ((Discussion) get(bobsId.get())).getMemberIdList().equals(Arrays.asList("bob", "alice")));
    }

    @Test
    public void onlyTheCreatorRemovesMembersAndClosesInvites() {
        String id = create("team", "bob", "carol");
        assertEquals(CoreErrorCode.SUCCESS, op(cb -> client.removeMemberFromDiscussion(id, "carol", cb)));
        assertEquals(Arrays.asList("alice", "bob"), ((Discussion) get(id)).getMemberIdList());
        assertEquals(CoreErrorCode.SUCCESS, op(cb -> client.setDiscussionInviteStatus(id, DiscussionInviteStatus.CLOSED, cb)));
        assertFalse(((Discussion) get(id)).isOpen());

        int adminOnly = CoreErrorCode.DISCUSSION_ADMIN_ONLY.getValue();
        assertEquals(adminOnly, bobDoes(ack -> bob.InviteMemberToDiscussion(id, new String[] {"dave"}, ack)));
        assertEquals(adminOnly, bobDoes(ack -> bob.RemoveMemberFromDiscussion(id, "alice", ack)));
        assertEquals(adminOnly, bobDoes(ack -> bob.SetInviteStatus(id, 0, ack)));
        assertEquals("alice,bob", bobReads(id).getUserIds());
    }

    @Test
    public void quittingEndsMembership() {
        String id = create("team", "bob");

        assertEquals(CoreErrorCode.SUCCESS, op(cb -> client.quitDiscussion(id, cb)));

        assertEquals(CoreErrorCode.NOT_IN_DISCUSSION, get(id));
        assertEquals(CoreErrorCode.NOT_IN_DISCUSSION, op(cb -> client.setDiscussionName(id, "x", cb)));
        assertEquals(CoreErrorCode.NOT_IN_DISCUSSION, op(cb -> client.addMemberToDiscussion(id, Arrays.asList("alice"), cb)));
        NativeObject.DiscussionInfo left = bobReads(id);
        assertEquals("bob", left.getUserIds());
        assertEquals("bob", left.getAdminId());
    }

    @Test
    public void refusesBadArguments() {
        assertEquals(CoreErrorCode.PARAMETER_ERROR.toString(), create("team"));
        assertEquals(CoreErrorCode.PARAMETER_ERROR, op(cb -> client.setDiscussionInviteStatus("id", null, cb)));
        assertEquals(CoreErrorCode.PARAMETER_ERROR, get(""));
    }
}
