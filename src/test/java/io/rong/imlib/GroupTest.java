/*
 * Exercises the group API of RongCoreClient. The app signs in as owen, and Party objects for other
 * users act on their own engines. They do so either through call, which returns the service
 * result, or through engine.Serve when a test needs the failure code. setUp serves the service,
 * inits the client, installs the group listener and connects, in that order, so group events reach
 * heard. Each test creates its own group with create and then checks three things. These are what
 * members see, what owen's listener records, and which error codes the service gives for roles,
 * applications, paging and bad parameters.
 */
package io.rong.imlib;

import static org.junit.Assert.assertEquals;

import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.listener.GroupEventExListener;
import io.rong.imlib.model.FollowInfo;
import io.rong.imlib.model.GroupApplicationDirection;
import io.rong.imlib.model.GroupApplicationInfo;
import io.rong.imlib.model.GroupApplicationStatus;
import io.rong.imlib.model.GroupInfo;
import io.rong.imlib.model.GroupInfoKeys;
import io.rong.imlib.model.GroupMemberInfo;
import io.rong.imlib.model.GroupMemberRole;
import io.rong.imlib.model.GroupOperation;
import io.rong.imlib.model.GroupOperationType;
import io.rong.imlib.model.PagingQueryOption;
import io.rong.imlib.model.PagingQueryResult;
import io.rong.imlib.model.QuitGroupConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Groups as an app runs them, with other users of the stand-in acting on their own engines. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    /**
     * App key that scopes the served service, owen's token and every Party in this class.
     */
    static final String APP_KEY = "group-app";
    private final RongCoreClient client = RongCoreClient.getInstance();
    /** What the app's group listener heard. */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        TestHost.serveRongService(RuntimeEnvironment.getApplication(), APP_KEY);
        RongCoreClient.init(RuntimeEnvironment.getApplication(), APP_KEY);
        // Operations are recorded as operation + ':' + operator id, e.g. QUIT:mia, built the same
        // way the tests build their expected strings.
        client.setGroupEventListener(new GroupEventExListener() {
            @Override
            public void onGroupOperation(String groupId, GroupMemberInfo operator, GroupInfo groupInfo,
                    GroupOperation operation, List<GroupMemberInfo> members, long timestamp) {
                heard.add(operation + ":" + operator.getUserId());
            }

            @Override
            public void onGroupInfoChanged(GroupMemberInfo operator, GroupInfo groupInfo, List<GroupInfoKeys> keys, long timestamp) {
                // keys is a List, so an entry reads like keys:[NAME] after a rename.
                heard.add("keys:" + keys);
            }

            @Override
            public void onGroupInfoChanged(GroupMemberInfo operator, GroupInfo newInfo, GroupInfo oldInfo, long timestamp) {
                // This overload gives old and new info; renaming g1 records renamed:Team
                // g1->Renamed.
                heard.add("renamed:" + oldInfo.getGroupName() + "->" + newInfo.getGroupName());
            }

            @Override
            public void onGroupMemberInfoChanged(String groupId, GroupMemberInfo operator, GroupMemberInfo member, long timestamp) {}

            @Override
            public void onGroupApplicationEvent(GroupApplicationInfo info) {
                // Keyed by the joining member's id and status, e.g.
                // application:pia:ManagerUnHandled.
                heard.add("application:" + info.getJoinMemberInfo().getUserId() + ":" + info.getStatus());
            }

            @Override
            public void onGroupRemarkChangedSync(String groupId, GroupOperationType type, String remark, long syncTime) {}

            @Override
            public void onGroupFollowsChangedSync(String groupId, GroupOperationType type, List<String> ids, long syncTime) {}
        });
        // Connects as owen; every client call below acts as owen.
        ConnectTest.connect(NativeObject.issueToken(APP_KEY, "owen"));
    }

    /**
     * Creates a group named Team plus its id, with owen as creator and the given members, and
     * fails the test unless the process code is SUCCESS.
     */
    private void create(String groupId, String... members) {
        GroupInfo info = new GroupInfo();
        info.setGroupId(groupId);
        info.setGroupName("Team " + groupId);
        Answer<CoreErrorCode> created = new Answer<>();
        // CreateGroupCallback has its own signature, so both outcomes are forwarded to the
        // Answer's result callback. errorData is not kept.
        client.createGroup(info, Arrays.asList(members), new IRongCoreCallback.CreateGroupCallback() {
            @Override
            public void onSuccess(CoreErrorCode processCode) {
                created.result().onSuccess(processCode);
            }

            @Override
            public void onError(CoreErrorCode errorCode, String errorData) {
                created.result().onError(errorCode);
            }
        });
        assertEquals(CoreErrorCode.SUCCESS, created.get());
    }

    /**
     * Waits for the answer to arrive and ignores its value.
     */
    private void done(Answer<?> answer) {
        answer.get();
    }

    @Test
    public void createsAGroupThatItsMembersSee() {
        Party mia = new Party(APP_KEY, "mia");
        create("g1", "mia");
        // Mia's event string carries the ordinal of CREATE, not its name, followed by the operator
        // owen.
        mia.awaitEvent("group:g1:" + GroupOperation.CREATE.ordinal() + ":owen");
        List<GroupInfo> joined = mia.call((s, me) -> s.getJoinedGroups(me, Collections.singletonList("g1")));
        // A count of 2 means owen plus mia.
        assertEquals(2, joined.get(0).getMembersCount());

        Answer<List<GroupMemberInfo>> members = new Answer<>();
        // The assertions rely on the result following the requested order: owen first as owner,
        // then mia as a normal member.
        client.getGroupMembers("g1", Arrays.asList("owen", "mia"), members.result());
        assertEquals(GroupMemberRole.OWNER, members.get().get(0).getRole());
        assertEquals(GroupMemberRole.NORMAL, members.get().get(1).getRole());

        GroupInfo rename = new GroupInfo();
        rename.setGroupId("g1");
        rename.setGroupName("Renamed");
        Answer<Void> updated = new Answer<>();
        // Only the name is set. Owen's listener must then record both the old-to-new rename and
        // keys [NAME], which the await below checks together.
        client.updateGroupInfo(rename, updated.examine());
        done(updated);
        mia.awaitEvent("info:Renamed");
        TestHost.await(() -> heard.contains("renamed:Team g1->Renamed") && heard.contains("keys:[NAME]"));

        // mia quits on her own engine; owen hears QUIT:mia and the member count drops from 2 to 1.
        mia.call((s, me) -> s.quitGroup(me, "g1", new QuitGroupConfig()));
        TestHost.await(() -> heard.contains(GroupOperation.QUIT + ":mia"));
        Answer<List<GroupInfo>> info = new Answer<>();
        client.getGroupsInfo(Collections.singletonList("g1"), info.result());
        assertEquals(1, info.get().get(0).getMembersCount());
    }

    @Test
    public void rolesDecideWhoMayKickTransferAndDismiss() {
        Party mia = new Party(APP_KEY, "mia2");
        Party nat = new Party(APP_KEY, "nat2");
        create("g2", "mia2", "nat2");
        Answer<Void> refused = new Answer<>();
        // engine.Serve is used instead of call so the failure code reaches the test. A normal
        // member kicking another is refused with RC_GROUP_PERMISSION_DENIED.
        mia.engine.Serve((s, me) -> s.kickGroupMembers(me, "g2", Collections.singletonList("nat2"), null),
                (code, r) -> refused.result().onFail(code));
        assertEquals(CoreErrorCode.RC_GROUP_PERMISSION_DENIED, refused.error());

        Answer<Void> promoted = new Answer<>();
        // Once owen makes mia2 a manager, the same kick goes through and nat2 hears KICK by mia2.
        client.addGroupManagers("g2", Collections.singletonList("mia2"), promoted.operation());
        done(promoted);
        mia.call((s, me) -> s.kickGroupMembers(me, "g2", Collections.singletonList("nat2"), null));
        nat.awaitEvent("group:g2:" + GroupOperation.KICK.ordinal() + ":mia2");

        Answer<PagingQueryResult<GroupMemberInfo>> managers = new Answer<>();
        // MANAGER filter, first page of up to 10; mia2 is expected as the first manager.
        client.getGroupMembersByRole("g2", GroupMemberRole.MANAGER, new PagingQueryOption(null, 10, true), managers.page());
        assertEquals("mia2", managers.get().getData().get(0).getUserId());

        Answer<Void> transferred = new Answer<>();
        client.transferGroupOwner("g2", "mia2", false, new QuitGroupConfig(), transferred.operation());
        done(transferred);
        Answer<Void> notOwner = new Answer<>();
        // Ownership has moved to mia2, so owen's dismiss is refused with
        // RC_GROUP_PERMISSION_DENIED; only mia2's dismiss goes through.
        client.dismissGroup("g2", notOwner.operation());
        assertEquals(CoreErrorCode.RC_GROUP_PERMISSION_DENIED, notOwner.error());
        mia.call((s, me) -> s.dismissGroup(me, "g2"));
        TestHost.await(() -> heard.contains(GroupOperation.DISMISS + ":mia2"));
        Answer<List<GroupMemberInfo>> gone = new Answer<>();
        // Once dismissed, the group itself is gone, so even a query for owen's own membership
        // fails with RC_GROUP_NOT_EXIST.
        client.getGroupMembers("g2", Collections.singletonList("owen"), gone.result());
        assertEquals(CoreErrorCode.RC_GROUP_NOT_EXIST, gone.error());
    }

    @Test
    public void applicationsAndInvitationsWaitForAnAnswer() {
        Party pia = new Party(APP_KEY, "pia");
        Party quinn = new Party(APP_KEY, "quinn");
        // g3 starts with owen as its only member.
        create("g3");
        // joinGroup on the Party returns an int, so the expected code is compared through
        // getValue.
        assertEquals(CoreErrorCode.RC_GROUP_NEED_MANAGER_ACCEPT.getValue(),
                (int) pia.call((s, me) -> s.joinGroup(me, "g3")));
        TestHost.await(() -> heard.contains("application:pia:" + GroupApplicationStatus.ManagerUnHandled));
        Answer<PagingQueryResult<GroupApplicationInfo>> received = new Answer<>();
        // Received applications still waiting for a manager, first page of up to 20.
        client.getGroupApplications(new PagingQueryOption(null, 20, false),
                new GroupApplicationDirection[] {GroupApplicationDirection.ApplicationReceived},
                new GroupApplicationStatus[] {GroupApplicationStatus.ManagerUnHandled}, received.page());
        assertEquals("pia", received.get().getData().get(0).getJoinMemberInfo().getUserId());
        Answer<CoreErrorCode> accepted = new Answer<>();
        client.acceptGroupApplication("g3", null, "pia", accepted.result());
        assertEquals(CoreErrorCode.SUCCESS, accepted.get());
        // pia's events are keyed by group id, application:g3:Joined, while owen's listener keys
        // them by the joining member.
        pia.awaitEvent("application:g3:" + GroupApplicationStatus.Joined);

        Answer<CoreErrorCode> invited = new Answer<>();
        client.inviteUsersToGroup("g3", Collections.singletonList("quinn"), invited.result());
        // Inviting quinn needs quinn's consent, so the result is RC_GROUP_NEED_INVITEE_ACCEPT and
        // quinn sees an InviteeUnHandled application.
        assertEquals(CoreErrorCode.RC_GROUP_NEED_INVITEE_ACCEPT, invited.get());
        quinn.awaitEvent("application:g3:" + GroupApplicationStatus.InviteeUnHandled);
        // quinn answers owen's invitation on her own engine, after which owen hears JOIN:quinn.
        quinn.call((s, me) -> s.handleGroupInvite(me, "g3", "owen", "", "", true, false));
        TestHost.await(() -> heard.contains(GroupOperation.JOIN + ":quinn"));

        Answer<Void> again = new Answer<>();
        client.acceptGroupInvite("g3", "quinn", again.operation());
        // The invitation has already been answered, so a second accept finds no application.
        assertEquals(CoreErrorCode.RC_GROUP_APPLICATION_NOT_EXIST, again.error());
    }

    @Test
    public void pagesSearchesAndFollows() {
        // Four members: owen plus ray, sam and tia.
        create("g4", "ray", "sam", "tia");
        Answer<PagingQueryResult<GroupMemberInfo>> first = new Answer<>();
        // UNDEF counts every role, owner included. A page size of 3 returns 3 of the 4 members,
        // with totalCount 4 and a token for the next page.
        client.getGroupMembersByRole("g4", GroupMemberRole.UNDEF, new PagingQueryOption(null, 3, true), first.page());
        assertEquals(4, first.get().getTotalCount());
        assertEquals(3, first.get().getData().size());
        Answer<PagingQueryResult<GroupMemberInfo>> second = new Answer<>();
        client.getGroupMembersByRole("g4", GroupMemberRole.UNDEF,
                new PagingQueryOption(first.get().getPageToken(), 3, true), second.page());
        assertEquals(1, second.get().getData().size());
        assertEquals("", second.get().getPageToken());

        Answer<PagingQueryResult<GroupInfo>> found = new Answer<>();
        client.searchJoinedGroups("g4", new PagingQueryOption(null, 10, false), found.page());
        assertEquals("g4", found.get().getData().get(0).getGroupId());

        Answer<Void> followed = new Answer<>();
        // Follows ray and sam; their follow state is checked after the kick below.
        client.addGroupFollows("g4", Arrays.asList("ray", "sam"), followed.operation());
        done(followed);
        Answer<Void> kicked = new Answer<>();
        // Kicking sam also drops him from owen's follows, leaving ray as the only entry.
        client.kickGroupMembers("g4", Collections.singletonList("sam"), new QuitGroupConfig(), kicked.operation());
        done(kicked);
        Answer<List<FollowInfo>> follows = new Answer<>();
        client.getGroupFollows("g4", follows.result());
        assertEquals(1, follows.get().size());
        assertEquals("ray", follows.get().get(0).getUserId());
    }

    @Test
    public void checksItsParameters() {
        GroupInfo badId = new GroupInfo();
        // An id containing a space and ! is rejected with INVALID_PARAMETER_GROUP_ID.
        badId.setGroupId("bad id!");
        badId.setGroupName("x");
        Answer<Void> created = new Answer<>();
        // The examine callback reports error data as a list; only the code is passed on, and
        // success forwards null.
        client.createGroup(badId, null, new IRongCoreCallback.ExamineCreateGroupCallback() {
            @Override
            public void onSuccess(CoreErrorCode processCode) {
                created.result().onSuccess(null);
            }

            @Override
            public void onError(CoreErrorCode errorCode, List<String> errorData) {
                created.result().onError(errorCode);
            }
        });
        assertEquals(CoreErrorCode.INVALID_PARAMETER_GROUP_ID, created.error());

        List<String> ids = new ArrayList<>();
        // 31 ids: the first 21 already exceed what getGroupsInfo accepts, and all 31 exceed what
        // inviteUsersToGroup accepts.
        for (int i = 0; i < 31; i++) {
            ids.add("u" + i);
        }
        Answer<List<GroupInfo>> tooManyGroups = new Answer<>();
        client.getGroupsInfo(ids.subList(0, 21), tooManyGroups.result());
        assertEquals(CoreErrorCode.INVALID_PARAMETER_GROUP_IDS, tooManyGroups.error());
        Answer<CoreErrorCode> tooManyInvites = new Answer<>();
        client.inviteUsersToGroup("g5", ids, tooManyInvites.result());
        assertEquals(CoreErrorCode.RC_INVALID_PARAMETER_USERIDLIST, tooManyInvites.error());
        Answer<PagingQueryResult<GroupMemberInfo>> bigPage = new Answer<>();
        // A page count of 101 is rejected with INVALID_PARAMETER_COUNT.
        client.getGroupMembersByRole("g5", GroupMemberRole.NORMAL, new PagingQueryOption(null, 101, true), bigPage.page());
        assertEquals(CoreErrorCode.INVALID_PARAMETER_COUNT, bigPage.error());
        Answer<Void> blankRemark = new Answer<>();
        // g5 is created only here. The earlier calls on g5 were rejected for their parameters
        // before the group existed.
        create("g5");
        client.setGroupRemark("g5", "   ", blankRemark.operation());
        assertEquals(CoreErrorCode.INVALID_PARAMETER_REMARK, blankRemark.error());
        // Waits for owen's CREATE event, which comes from g5, the only group created in this test.
        TestHost.await(() -> heard.contains(GroupOperation.CREATE + ":owen"));
    }
}
