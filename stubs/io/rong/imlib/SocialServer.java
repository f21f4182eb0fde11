package io.rong.imlib;

import io.rong.imlib.listener.FriendEventListener;
import io.rong.imlib.model.DirectionType;
import io.rong.imlib.model.FollowInfo;
import io.rong.imlib.model.FriendAddPermission;
import io.rong.imlib.model.FriendApplicationInfo;
import io.rong.imlib.model.FriendApplicationStatus;
import io.rong.imlib.model.FriendApplicationType;
import io.rong.imlib.model.FriendInfo;
import io.rong.imlib.model.FriendRelationInfo;
import io.rong.imlib.model.FriendRelationType;
import io.rong.imlib.model.GroupApplicationDirection;
import io.rong.imlib.model.GroupApplicationInfo;
import io.rong.imlib.model.GroupApplicationStatus;
import io.rong.imlib.model.GroupApplicationType;
import io.rong.imlib.model.GroupInfo;
import io.rong.imlib.model.GroupInfoKeys;
import io.rong.imlib.model.GroupMemberInfo;
import io.rong.imlib.model.GroupMemberRole;
import io.rong.imlib.model.GroupOperation;
import io.rong.imlib.model.GroupOperationType;
import io.rong.imlib.model.PagingQueryOption;
import io.rong.imlib.model.PagingQueryResult;
import io.rong.imlib.model.QueryFriendsDirectionType;
import io.rong.imlib.model.QuitGroupConfig;
import io.rong.imlib.model.SubscribeEvent.SubscribeType;
import io.rong.imlib.model.SubscribeEventRequest;
import io.rong.imlib.model.SubscribeInfoEvent;
import io.rong.imlib.model.UserProfile;
import io.rong.imlib.model.UserProfileKeys;
import io.rong.imlib.model.UserProfileVisibility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the IM server's user, group, friend and subscription services, one per app key,
 * shared by every engine in the process. Each call acts as the user "me" of the calling engine,
 * applies the server's rules (refusals throw a Refusal with the error code) and pushes the
 * resulting events to the engines of the users concerned that are online.
 *
 * <p>Rules kept here: joining a group always waits for an owner or manager; an invited user joins
 * by accepting; owners and managers change group info and kick normal members, only the owner
 * kicks managers, dismisses, transfers and names managers. Adding a friend follows the target's
 * add permission. Profiles marked invisible are shown only to their owner and friends.
 */
final class SocialServer {
    private static final Map<String, SocialServer> SERVERS = new HashMap<>();
    private static final int ANDROID = 2;

    /** One request of an engine to the server. */
    interface Op<T> {
        T run(SocialServer server, String me);
    }

    /** A refused request and its error code. */
    static final class Refusal extends RuntimeException {
        final int code;

        Refusal(IRongCoreEnum.CoreErrorCode code) {
            super(code.name());
            this.code = code.getValue();
        }
    }

    private static final class Member {
        String userId;
        GroupMemberRole role;
        String nickname;
        String extra;
        long joinedTime;
    }

    private static final class Group {
        final GroupInfo info = new GroupInfo();
        final LinkedHashMap<String, Member> members = new LinkedHashMap<>();
        final Map<String, String> remarks = new HashMap<>();
        final Map<String, LinkedHashMap<String, Long>> follows = new HashMap<>();
    }

    private static final class GroupApplication {
        String groupId;
        String joinerId;
        String inviterId;
        String operatorId;
        GroupApplicationType type;
        GroupApplicationStatus status;
        long time;
        String reason;
    }

    private static final class Friend {
        String remark;
        Map<String, String> extProfile = new HashMap<>();
        long addTime;
    }

    private static final class FriendApplication {
        String applicantId;
        String targetId;
        int direction;
        FriendApplicationStatus status;
        long time;
        String extra;
        final Set<String> deletedBy = new LinkedHashSet<>();
    }

    private static final class Subscription {
        String targetId;
        int type;
        int expiry;
        long time;
    }

    private final String appKey;
    private final Map<String, Map<String, String>> profiles = new HashMap<>();
    private final Map<String, Map<String, String>> extProfiles = new HashMap<>();
    private final Map<String, String> uniqueIds = new HashMap<>();
    private final Map<String, Integer> visibilities = new HashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final List<GroupApplication> groupApplications = new ArrayList<>();
    private final Map<String, LinkedHashMap<String, Friend>> friends = new HashMap<>();
    private final List<FriendApplication> friendApplications = new ArrayList<>();
    private final Map<String, Integer> addPermissions = new HashMap<>();
    private final Map<String, List<Subscription>> subscriptions = new HashMap<>();

    private SocialServer(String appKey) {
        this.appKey = appKey;
    }

    static synchronized SocialServer of(String appKey) {
        SocialServer server = SERVERS.get(appKey);
        if (server == null) {
            server = new SocialServer(appKey);
            SERVERS.put(appKey, server);
        }
        return server;
    }

    private static Refusal refuse(IRongCoreEnum.CoreErrorCode code) {
        return new Refusal(code);
    }

    // Users.

    /** The group's member ids, whom a group message reaches; none for an unknown group. */
    synchronized List<String> memberIdsOf(String groupId) {
        Group group = groups.get(groupId);
        return group == null ? new ArrayList<>() : new ArrayList<>(group.members.keySet());
    }

    synchronized UserProfile profileOf(String userId) {
        UserProfile profile = new UserProfile();
        profile.setUserId(userId);
        profile.setUniqueId(uniqueIds.get(userId));
        Map<String, String> fields = profiles.get(userId);
        if (fields != null) {
            String value;
            if ((value = fields.get(UserProfileKeys.NAME.getValue())) != null) profile.setName(value);
            if ((value = fields.get(UserProfileKeys.PORTRAIT_URI.getValue())) != null) profile.setPortraitUri(value);
            if ((value = fields.get(UserProfileKeys.EMAIL.getValue())) != null) profile.setEmail(value);
            if ((value = fields.get(UserProfileKeys.BIRTHDAY.getValue())) != null) profile.setBirthday(value);
            if ((value = fields.get(UserProfileKeys.GENDER.getValue())) != null) profile.setGender(Integer.parseInt(value));
            if ((value = fields.get(UserProfileKeys.LOCATION.getValue())) != null) profile.setLocation(value);
            if ((value = fields.get(UserProfileKeys.ROLE.getValue())) != null) profile.setRole(Integer.parseInt(value));
            if ((value = fields.get(UserProfileKeys.LEVEL.getValue())) != null) profile.setLevel(Integer.parseInt(value));
        }
        Map<String, String> ext = extProfiles.get(userId);
        profile.setUserExtProfile(ext == null ? null : new HashMap<>(ext));
        return profile;
    }

    private String nameOf(String userId) {
        Map<String, String> fields = profiles.get(userId);
        return fields == null ? null : fields.get(UserProfileKeys.NAME.getValue());
    }

    private String portraitOf(String userId) {
        Map<String, String> fields = profiles.get(userId);
        return fields == null ? null : fields.get(UserProfileKeys.PORTRAIT_URI.getValue());
    }

    /** Whether viewer may see user's profile: its owner, a friend, or anyone unless invisible. */
    private boolean visible(String viewer, String userId) {
        return viewer.equals(userId)
                || !Integer.valueOf(UserProfileVisibility.Invisible.getValue()).equals(visibilities.get(userId))
                || friendsOf(userId).containsKey(viewer);
    }

    /** Stores the fields that are set; subscribers of the user's profile hear of the change. */
    synchronized Integer updateMyUserProfile(String me, UserProfile profile) {
        if (profile.getUserProfile() != null) {
            mapOf(profiles, me).putAll(profile.getUserProfile());
        }
        if (profile.getUserExtProfile() != null) {
            mapOf(extProfiles, me).putAll(profile.getUserExtProfile());
        }
        if (profile.getUniqueId() != null) {
            uniqueIds.put(me, profile.getUniqueId());
        }
        tellSubscribers(me, SubscribeType.USER_PROFILE);
        return 0;
    }

    /** The user went online or offline: the subscribers of its online status hear it. */
    synchronized void onlineChanged(String userId) {
        tellSubscribers(userId, SubscribeType.ONLINE_STATUS);
    }

    /** The live subscribers of the user's event of the type hear its present state. */
    private void tellSubscribers(String userId, SubscribeType type) {
        final long now = System.currentTimeMillis();
        for (Map.Entry<String, List<Subscription>> entry : subscriptions.entrySet()) {
            for (Subscription subscription : entry.getValue()) {
                if (subscription.targetId.equals(userId) && subscription.type == type.getType()
                        && live(subscription, now)) {
                    final SubscribeInfoEvent event = infoEvent(subscription, now);
                    NativeObject.notifyOnline(appKey, Collections.singleton(entry.getKey()), engine -> {
                        if (engine.subscribeEventListener != null) {
                            engine.subscribeEventListener.onEventChange(Collections.singletonList(event));
                        }
                    });
                }
            }
        }
    }

    synchronized List<UserProfile> getUserProfiles(String me, List<String> userIds) {
        List<UserProfile> result = new ArrayList<>();
        for (String userId : userIds) {
            if ((profiles.containsKey(userId) || uniqueIds.containsKey(userId)) && visible(me, userId)) {
                result.add(profileOf(userId));
            }
        }
        return result;
    }

    synchronized UserProfile searchUserProfileByUniqueId(String me, String uniqueId) {
        for (Map.Entry<String, String> entry : uniqueIds.entrySet()) {
            if (entry.getValue().equals(uniqueId) && visible(me, entry.getKey())) {
                return profileOf(entry.getKey());
            }
        }
        throw refuse(IRongCoreEnum.CoreErrorCode.RC_USER_PROFILE_NOT_EXIST);
    }

    synchronized Boolean setVisibility(String me, int visibility) {
        visibilities.put(me, visibility);
        return true;
    }

    synchronized Integer getVisibility(String me) {
        Integer visibility = visibilities.get(me);
        return visibility == null ? 0 : visibility;
    }

    // Subscriptions.

    private static boolean live(Subscription subscription, long now) {
        return now < subscription.time + subscription.expiry * 1000L;
    }

    private SubscribeInfoEvent infoEvent(Subscription subscription, long now) {
        boolean online = NativeObject.isOnline(appKey, subscription.targetId);
        NativeObject.SubscribeStatus status = new NativeObject.SubscribeStatus(
                subscription.type == SubscribeType.ONLINE_STATUS.getType() ? (online ? 1 : 0) : 1, now, ANDROID);
        SubscribeInfoEvent event = new SubscribeInfoEvent(new NativeObject.SubscribeEvent(subscription.targetId,
                subscription.type, subscription.time, subscription.expiry, new NativeObject.SubscribeStatus[] {status}));
        if (subscription.type == SubscribeType.USER_PROFILE.getType()) {
            event.setUserProfile(profileOf(subscription.targetId));
        }
        return event;
    }

    private List<Subscription> liveSubscriptions(String me, int type) {
        List<Subscription> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        List<Subscription> mine = subscriptions.get(me);
        if (mine != null) {
            for (Subscription subscription : mine) {
                if (subscription.type == type && live(subscription, now)) {
                    result.add(subscription);
                }
            }
        }
        return result;
    }

    /** A renewed subscription replaces the earlier one to the same user and event. */
    synchronized Integer subscribe(String me, SubscribeEventRequest request, boolean subscribe) {
        List<Subscription> mine = subscriptions.get(me);
        if (mine == null) {
            mine = new ArrayList<>();
            subscriptions.put(me, mine);
        }
        int type = request.getSubscribeType().getType();
        for (String userId : request.getUserIds()) {
            for (int i = mine.size() - 1; i >= 0; i--) {
                if (mine.get(i).type == type && mine.get(i).targetId.equals(userId)) {
                    mine.remove(i);
                }
            }
            if (subscribe) {
                Subscription subscription = new Subscription();
                subscription.targetId = userId;
                subscription.type = type;
                subscription.expiry = request.getExpiry();
                subscription.time = System.currentTimeMillis();
                mine.add(subscription);
            }
        }
        return 0;
    }

    synchronized List<SubscribeInfoEvent> querySubscriptions(String me, SubscribeEventRequest request) {
        List<SubscribeInfoEvent> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Subscription subscription : liveSubscriptions(me, request.getSubscribeType().getType())) {
            if (request.getUserIds().contains(subscription.targetId)) {
                result.add(infoEvent(subscription, now));
            }
        }
        return result;
    }

    synchronized List<SubscribeInfoEvent> subscriptionPage(String me, SubscribeEventRequest request, int startIndex, int pageSize) {
        List<SubscribeInfoEvent> result = new ArrayList<>();
        List<Subscription> all = liveSubscriptions(me, request.getSubscribeType().getType());
        long now = System.currentTimeMillis();
        for (int i = Math.max(startIndex, 0); i < all.size() && result.size() < pageSize; i++) {
            result.add(infoEvent(all.get(i), now));
        }
        return result;
    }

    // Groups.

    private Group group(String groupId) {
        Group group = groups.get(groupId);
        if (group == null) {
            throw refuse(IRongCoreEnum.CoreErrorCode.RC_GROUP_NOT_EXIST);
        }
        return group;
    }

    private static Member member(Group group, String userId) {
        Member member = group.members.get(userId);
        if (member == null) {
            throw refuse(IRongCoreEnum.CoreErrorCode.RC_NOT_GROUP_MEMBER);
        }
        return member;
    }

    /** The acting member, refused unless its role is one of the given. */
    private static Member actor(Group group, String me, GroupMemberRole... roles) {
        Member member = member(group, me);
        for (GroupMemberRole role : roles) {
            if (member.role == role) {
                return member;
            }
        }
        throw refuse(IRongCoreEnum.CoreErrorCode.RC_GROUP_PERMISSION_DENIED);
    }

    private GroupInfo infoOf(Group group) {
        GroupInfo info = new GroupInfo();
        info.setGroupId(group.info.getGroupId());
        info.setGroupName(group.info.getGroupName());
        info.setPortraitUri(group.info.getPortraitUri());
        info.setIntroduction(group.info.getIntroduction());
        info.setNotice(group.info.getNotice());
        info.setOwnerId(group.info.getOwnerId());
        info.setMembersCount(group.members.size());
        info.setCreateTime(group.info.getCreateTime());
        return info;
    }

    /** A member's info; a user outside the group gets the UNDEF role. */
    private GroupMemberInfo memberInfo(Group group, String userId) {
        GroupMemberInfo info = new GroupMemberInfo();
        info.setUserId(userId);
        info.setName(nameOf(userId));
        info.setPortraitUri(portraitOf(userId));
        Member member = group == null ? null : group.members.get(userId);
        info.setRole(member == null ? GroupMemberRole.UNDEF : member.role);
        if (member != null) {
            info.setNickname(member.nickname);
            info.setExtra(member.extra);
            info.setJoinedTime(member.joinedTime);
        }
        return info;
    }

    private List<GroupMemberInfo> memberInfos(Group group, Collection<String> userIds) {
        List<GroupMemberInfo> result = new ArrayList<>();
        for (String userId : userIds) {
            result.add(memberInfo(group, userId));
        }
        return result;
    }

    private Member join(Group group, String userId, GroupMemberRole role, long now) {
        Member member = new Member();
        member.userId = userId;
        member.role = role;
        member.joinedTime = now;
        group.members.put(userId, member);
        return member;
    }

    /** Tells the members, and the users who just left, of an operation on the group. */
    private void groupOperation(Group group, String me, GroupOperation operation, List<GroupMemberInfo> operated,
            Collection<String> alsoTo, long now) {
        final String groupId = group.info.getGroupId();
        final GroupMemberInfo operator = memberInfo(group, me);
        final GroupInfo info = infoOf(group);
        Set<String> to = new LinkedHashSet<>(group.members.keySet());
        to.addAll(alsoTo);
        NativeObject.notifyOnline(appKey, to, engine -> {
            if (engine.groupEventListener != null) {
                engine.groupEventListener.onGroupOperation(groupId, operator, info, operation.ordinal(), operated, now);
            }
        });
    }

    synchronized Integer createGroup(String me, GroupInfo info, List<String> userIds) {
        if (groups.containsKey(info.getGroupId())) {
            throw refuse(IRongCoreEnum.CoreErrorCode.RC_GROUP_ALREADY_EXIST);
        }
        long now = System.currentTimeMillis();
        Group group = new Group();
        group.info.setGroupId(info.getGroupId());
        group.info.setGroupName(info.getGroupName());
        group.info.setPortraitUri(info.getPortraitUri());
        group.info.setIntroduction(info.getIntroduction());
        group.info.setNotice(info.getNotice());
        group.info.setOwnerId(me);
        group.info.setCreateTime(now);
        join(group, me, GroupMemberRole.OWNER, now);
        if (userIds != null) {
            for (String userId : userIds) {
                if (!group.members.containsKey(userId)) {
                    join(group, userId, GroupMemberRole.NORMAL, now);
                }
            }
        }
        groups.put(info.getGroupId(), group);
        groupOperation(group, me, GroupOperation.CREATE, memberInfos(group, group.members.keySet()),
                Collections.emptyList(), now);
        return 0;
    }

    synchronized Integer updateGroupInfo(String me, GroupInfo info) {
        Group group = group(info.getGroupId());
        actor(group, me, GroupMemberRole.OWNER, GroupMemberRole.MANAGER);
        final List<String> keys = new ArrayList<>();
        if (info.getGroupName() != null) {
            group.info.setGroupName(info.getGroupName());
            keys.add(GroupInfoKeys.NAME.name());
        }
        if (info.getPortraitUri() != null) {
            group.info.setPortraitUri(info.getPortraitUri());
            keys.add(GroupInfoKeys.PORTRAIT_URI.name());
        }
        if (info.getIntroduction() != null) {
            group.info.setIntroduction(info.getIntroduction());
            keys.add(GroupInfoKeys.INTRODUCTION.name());
        }
        if (info.getNotice() != null) {
            group.info.setNotice(info.getNotice());
            keys.add(GroupInfoKeys.NOTICE.name());
        }
        final GroupMemberInfo operator = memberInfo(group, me);
        final GroupInfo changed = infoOf(group);
        final long now = System.currentTimeMillis();
        NativeObject.notifyOnline(appKey, group.members.keySet(), engine -> {
            if (engine.groupEventListener != null) {
                engine.groupEventListener.onGroupInfoChanged(operator, changed, keys, now);
            }
        });
        return 0;
    }

    synchronized List<GroupInfo> getGroupsInfo(String me, List<String> groupIds) {
        List<GroupInfo> result = new ArrayList<>();
        for (String groupId : groupIds) {
            Group group = groups.get(groupId);
            if (group != null) {
                result.add(infoOf(group));
            }
        }
        return result;
    }

    /** Removes members; with removeFollow the group's follows of them go too. */
    private void leave(Group group, Collection<String> userIds, QuitGroupConfig config) {
        for (String userId : userIds) {
            group.members.remove(userId);
            group.follows.remove(userId);
            group.remarks.remove(userId);
            if (config == null || config.isRemoveFollow()) {
                for (Map<String, Long> followed : group.follows.values()) {
                    followed.remove(userId);
                }
            }
        }
    }

    synchronized Integer kickGroupMembers(String me, String groupId, List<String> userIds, QuitGroupConfig config) {
        Group group = group(groupId);
        Member actor = actor(group, me, GroupMemberRole.OWNER, GroupMemberRole.MANAGER);
        for (String userId : userIds) {
            Member member = member(group, userId);
            if (member.role == GroupMemberRole.OWNER || (member.role == GroupMemberRole.MANAGER && actor.role != GroupMemberRole.OWNER)) {
                throw refuse(IRongCoreEnum.CoreErrorCode.RC_GROUP_PERMISSION_DENIED);
            }
        }
        List<GroupMemberInfo> operated = memberInfos(group, userIds);
        leave(group, userIds, config);
        groupOperation(group, me, GroupOperation.KICK, operated, userIds, System.currentTimeMillis());
        return 0;
    }

    /** The owner transfers the group before quitting it. */
    synchronized Integer quitGroup(String me, String groupId, QuitGroupConfig config) {
        Group group = group(groupId);
        actor(group, me, GroupMemberRole.NORMAL, GroupMemberRole.MANAGER);
        List<GroupMemberInfo> operated = memberInfos(group, Collections.singletonList(me));
        leave(group, Collections.singletonList(me), config);
        groupOperation(group, me, GroupOperation.QUIT, operated, Collections.singletonList(me), System.currentTimeMillis());
        return 0;
    }

    synchronized Integer dismissGroup(String me, String groupId) {
        Group group = group(groupId);
        actor(group, me, GroupMemberRole.OWNER);
        List<String> members = new ArrayList<>(group.members.keySet());
        List<GroupMemberInfo> operated = memberInfos(group, members);
        GroupMemberInfo operator = memberInfo(group, me);
        groups.remove(groupId);
        group.members.clear();
        final long now = System.currentTimeMillis();
        final GroupInfo info = infoOf(group);
        NativeObject.notifyOnline(appKey, members, engine -> {
            if (engine.groupEventListener != null) {
                engine.groupEventListener.onGroupOperation(groupId, operator, info, GroupOperation.DISMISS.ordinal(), operated, now);
            }
        });
        return 0;
    }

    /** The old owner stays as a manager when quitGroup is false, else leaves the group. */
    synchronized Integer transferGroupOwner(String me, String groupId, String newOwnerId, boolean quitGroup, QuitGroupConfig config) {
        Group group = group(groupId);
        Member owner = actor(group, me, GroupMemberRole.OWNER);
        Member newOwner = member(group, newOwnerId);
        if (newOwner == owner) {
            throw refuse(IRongCoreEnum.CoreErrorCode.RC_GROUP_PERMISSION_DENIED);
        }
        newOwner.role = GroupMemberRole.OWNER;
        group.info.setOwnerId(newOwnerId);
        owner.role = GroupMemberRole.MANAGER;
        List<GroupMemberInfo> operated = memberInfos(group, Collections.singletonList(newOwnerId));
        if (quitGroup) {
            leave(group, Collections.singletonList(me), config);
        }
        groupOperation(group, me, GroupOperation.TRANSFER_OWNER, operated, Collections.singletonList(me), System.currentTimeMillis());
        return 0;
    }

    synchronized Integer updateGroupManagers(String me, String groupId, List<String> userIds, boolean add) {
        Group group = group(groupId);
        actor(group, me, GroupMemberRole.OWNER);
        for (String userId : userIds) {
            if (member(group, userId).role == GroupMemberRole.OWNER) {
                throw refuse(IRongCoreEnum.CoreErrorCode.RC_GROUP_PERMISSION_DENIED);
            }
        }
        for (String userId : userIds) {
            group.members.get(userId).role = add ? GroupMemberRole.MANAGER : GroupMemberRole.NORMAL;
        }
        groupOperation(group, me, add ? GroupOperation.ADD_MANAGER : GroupOperation.REMOVE_MANAGER,
                memberInfos(group, userIds), Collections.emptyList(), System.currentTimeMillis());
        return 0;
    }

    /**
     * One page: the page token is the offset of its first item; order true is oldest first. The
     * next page's token is empty after the last page.
     */
    private static <T> PagingQueryResult<T> page(List<T> items, Comparator<T> byTime, PagingQueryOption option) {
        List<T> sorted = new ArrayList<>(items);
        sorted.sort(option.isOrder() ? byTime : byTime.reversed());
        int start = 0;
        try {
            start = option.getPageToken() == null || option.getPageToken().isEmpty() ? 0 : Integer.parseInt(option.getPageToken());
        } catch (NumberFormatException e) {
            throw refuse(IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_PAGING_QUERY_OPTION);
        }
        int end = Math.min(sorted.size(), start + option.getCount());
        List<T> data = start >= end ? new ArrayList<>() : new ArrayList<>(sorted.subList(start, end));
        return new PagingQueryResult<>(end < sorted.size() ? String.valueOf(end) : "", sorted.size(), data);
    }

    synchronized PagingQueryResult<GroupMemberInfo> getGroupMembersByRole(String me, String groupId, int role, PagingQueryOption option) {
        Group group = group(groupId);
        member(group, me);
        List<GroupMemberInfo> result = new ArrayList<>();
        for (Member member : group.members.values()) {
            if (role == GroupMemberRole.UNDEF.ordinal() || member.role.ordinal() == role) {
                result.add(memberInfo(group, member.userId));
            }
        }
        return page(result, Comparator.comparingLong(GroupMemberInfo::getJoinedTime), option);
    }

    synchronized List<GroupMemberInfo> getGroupMembers(String me, String groupId, List<String> userIds) {
        Group group = group(groupId);
        member(group, me);
        List<String> found = new ArrayList<>();
        for (String userId : userIds) {
            if (group.members.containsKey(userId)) {
                found.add(userId);
            }
        }
        return memberInfos(group, found);
    }

    /** A member sets its own info; owners and managers set anyone's. */
    synchronized Integer setGroupMemberInfo(String me, String groupId, String userId, String nickname, String extra) {
        Group group = group(groupId);
        Member target = member(group, userId);
        if (!me.equals(userId)) {
            actor(group, me, GroupMemberRole.OWNER, GroupMemberRole.MANAGER);
        } else {
            member(group, me);
        }
        target.nickname = nickname;
        target.extra = extra;
        final GroupMemberInfo operator = memberInfo(group, me);
        final GroupMemberInfo changed = memberInfo(group, userId);
        final long now = System.currentTimeMillis();
        NativeObject.notifyOnline(appKey, group.members.keySet(), engine -> {
            if (engine.groupEventListener != null) {
                engine.groupEventListener.onGroupMemberInfoChanged(groupId, operator, changed, now);
            }
        });
        return 0;
    }

    synchronized PagingQueryResult<GroupMemberInfo> searchGroupMembers(String me, String groupId, String name, PagingQueryOption option) {
        Group group = group(groupId);
        member(group, me);
        List<GroupMemberInfo> result = new ArrayList<>();
        for (Member member : group.members.values()) {
            GroupMemberInfo info = memberInfo(group, member.userId);
            if (contains(info.getNickname(), name) || contains(info.getName(), name)) {
                result.add(info);
            }
        }
        return page(result, Comparator.comparingLong(GroupMemberInfo::getJoinedTime), option);
    }

    private static boolean contains(String text, String part) {
        return text != null && text.contains(part);
    }

    private GroupApplicationDirection directionFor(GroupApplication application, String viewer) {
        if (viewer.equals(application.joinerId)) {
            return application.type == GroupApplicationType.Application
                    ? GroupApplicationDirection.ApplicationSent : GroupApplicationDirection.InvitationReceived;
        }
        if (viewer.equals(application.inviterId)) {
            return GroupApplicationDirection.InvitationSent;
        }
        Group group = groups.get(application.groupId);
        Member member = group == null ? null : group.members.get(viewer);
        if (application.type == GroupApplicationType.Application && member != null
                && (member.role == GroupMemberRole.OWNER || member.role == GroupMemberRole.MANAGER)) {
            return GroupApplicationDirection.ApplicationReceived;
        }
        return null;
    }

    private GroupApplicationInfo applicationInfo(GroupApplication application, String viewer) {
        Group group = groups.get(application.groupId);
        GroupApplicationInfo info = new GroupApplicationInfo();
        info.setGroupId(application.groupId);
        info.setJoinMemberInfo(memberInfo(group, application.joinerId));
        info.setInviterInfo(application.inviterId == null ? null : memberInfo(group, application.inviterId));
        info.setOperatorInfo(application.operatorId == null ? null : memberInfo(group, application.operatorId));
        info.setStatus(application.status);
        info.setDirection(directionFor(application, viewer));
        info.setType(application.type);
        info.setOperationTime(application.time);
        info.setReason(application.reason);
        return info;
    }

    /** Tells everyone who sees the application of its new state. */
    private void applicationEvent(GroupApplication application) {
        Set<String> to = new LinkedHashSet<>();
        to.add(application.joinerId);
        if (application.inviterId != null) {
            to.add(application.inviterId);
        }
        Group group = groups.get(application.groupId);
        if (group != null) {
            to.addAll(group.members.keySet());
        }
        for (String viewer : to) {
            if (directionFor(application, viewer) != null) {
                final GroupApplicationInfo info = applicationInfo(application, viewer);
                NativeObject.notifyOnline(appKey, Collections.singleton(viewer), engine -> {
                    if (engine.groupEventListener != null) {
                        engine.groupEventListener.onGroupApplicationEvent(info);
                    }
                });
            }
        }
    }

    private GroupApplication apply(String groupId, String joinerId, String inviterId, GroupApplicationType type,
            GroupApplicationStatus status) {
        GroupApplication application = new GroupApplication();
        application.groupId = groupId;
        application.joinerId = joinerId;
        application.inviterId = inviterId;
        application.type = type;
        application.status = status;
        application.time = System.currentTimeMillis();
        groupApplications.add(application);
        applicationEvent(application);
        return application;
    }

    /** Answers SUCCESS for a member, else files an application that an owner or manager answers. */
    synchronized Integer joinGroup(String me, String groupId) {
        Group group = group(groupId);
        if (group.members.containsKey(me)) {
            return 0;
        }
        apply(groupId, me, null, GroupApplicationType.Application, GroupApplicationStatus.ManagerUnHandled);
        return IRongCoreEnum.CoreErrorCode.RC_GROUP_NEED_MANAGER_ACCEPT.getValue();
    }

    /** Each invited user who is not a member yet joins by accepting. */
    synchronized Integer inviteUsersToGroup(String me, String groupId, List<String> userIds) {
        Group group = group(groupId);
        member(group, me);
        for (String userId : userIds) {
            if (!group.members.containsKey(userId)) {
                apply(groupId, userId, me, GroupApplicationType.Invitation, GroupApplicationStatus.InviteeUnHandled);
            }
        }
        return IRongCoreEnum.CoreErrorCode.RC_GROUP_NEED_INVITEE_ACCEPT.getValue();
    }

    /**
     * An owner or manager answers an application (isAdmin), an invitee an invitation. Agreeing
     * adds the joiner to the group.
     */
    synchronized Integer handleGroupInvite(String me, String groupId, String inviterId, String applicantId,
            String reason, boolean agree, boolean isAdmin) {
        Group group = group(groupId);
        if (isAdmin) {
            actor(group, me, GroupMemberRole.OWNER, GroupMemberRole.MANAGER);
        }
        GroupApplication found = null;
        for (GroupApplication application : groupApplications) {
            boolean pending = isAdmin
                    ? application.type == GroupApplicationType.Application && application.status == GroupApplicationStatus.ManagerUnHandled
                            && application.joinerId.equals(applicantId)
                    : application.type == GroupApplicationType.Invitation && application.status == GroupApplicationStatus.InviteeUnHandled
                            && application.joinerId.equals(me) && application.inviterId.equals(inviterId);
            if (pending && application.groupId.equals(groupId)) {
                found = application;
            }
        }
        if (found == null) {
            throw refuse(IRongCoreEnum.CoreErrorCode.RC_GROUP_APPLICATION_NOT_EXIST);
        }
        long now = System.currentTimeMillis();
        found.operatorId = me;
        found.time = now;
        found.reason = reason;
        found.status = agree ? GroupApplicationStatus.Joined
                : isAdmin ? GroupApplicationStatus.ManagerRefused : GroupApplicationStatus.InviteeRefused;
        if (agree && !group.members.containsKey(found.joinerId)) {
            join(group, found.joinerId, GroupMemberRole.NORMAL, now);
            groupOperation(group, me, GroupOperation.JOIN, memberInfos(group, Collections.singletonList(found.joinerId)),
                    Collections.emptyList(), now);
        }
        applicationEvent(found);
        return 0;
    }

    synchronized PagingQueryResult<GroupApplicationInfo> getGroupApplications(String me, int[] directions, int[] status,
            PagingQueryOption option) {
        List<GroupApplicationInfo> result = new ArrayList<>();
        for (GroupApplication application : groupApplications) {
            GroupApplicationDirection direction = directionFor(application, me);
            if (direction != null && has(directions, direction.ordinal()) && has(status, application.status.ordinal())) {
                result.add(applicationInfo(application, me));
            }
        }
        return page(result, Comparator.comparingLong(GroupApplicationInfo::getOperationTime), option);
    }

    private static boolean has(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    private List<GroupInfo> joined(String me, int role, String name) {
        List<GroupInfo> result = new ArrayList<>();
        for (Group group : groups.values()) {
            Member member = group.members.get(me);
            if (member != null && (role == GroupMemberRole.UNDEF.ordinal() || member.role.ordinal() == role)
                    && (name == null || contains(group.info.getGroupName(), name))) {
                result.add(infoOf(group));
            }
        }
        return result;
    }

    synchronized PagingQueryResult<GroupInfo> getJoinedGroupsByRole(String me, int role, PagingQueryOption option) {
        return page(joined(me, role, null), Comparator.comparingLong(GroupInfo::getCreateTime), option);
    }

    synchronized PagingQueryResult<GroupInfo> searchJoinedGroups(String me, String name, PagingQueryOption option) {
        return page(joined(me, GroupMemberRole.UNDEF.ordinal(), name), Comparator.comparingLong(GroupInfo::getCreateTime), option);
    }

    synchronized List<GroupInfo> getJoinedGroups(String me, List<String> groupIds) {
        List<GroupInfo> result = new ArrayList<>();
        for (String groupId : groupIds) {
            Group group = groups.get(groupId);
            if (group != null && group.members.containsKey(me)) {
                result.add(infoOf(group));
            }
        }
        return result;
    }

    synchronized Integer setGroupRemark(String me, String groupId, String remark) {
        Group group = group(groupId);
        member(group, me);
        group.remarks.put(me, remark);
        final int type = (remark == null || remark.isEmpty() ? GroupOperationType.REMOVE : GroupOperationType.ADD).ordinal();
        final long now = System.currentTimeMillis();
        NativeObject.notifyDevices(appKey, me, null, engine -> {
            if (engine.groupEventListener != null) {
                engine.groupEventListener.onGroupRemarkChangedSync(groupId, type, remark, now);
            }
        });
        return 0;
    }

    synchronized Integer updateGroupFollows(String me, String groupId, List<String> userIds, boolean add) {
        Group group = group(groupId);
        member(group, me);
        LinkedHashMap<String, Long> followed = group.follows.get(me);
        if (followed == null) {
            followed = new LinkedHashMap<>();
            group.follows.put(me, followed);
        }
        for (String userId : userIds) {
            if (add) {
                member(group, userId);
                followed.put(userId, System.currentTimeMillis());
            } else {
                followed.remove(userId);
            }
        }
        final int type = (add ? GroupOperationType.ADD : GroupOperationType.REMOVE).ordinal();
        final List<String> changed = new ArrayList<>(userIds);
        final long now = System.currentTimeMillis();
        NativeObject.notifyDevices(appKey, me, null, engine -> {
            if (engine.groupEventListener != null) {
                engine.groupEventListener.onGroupFollowsChangedSync(groupId, type, changed, now);
            }
        });
        return 0;
    }

    synchronized List<FollowInfo> getGroupFollows(String me, String groupId) {
        Group group = group(groupId);
        member(group, me);
        List<FollowInfo> result = new ArrayList<>();
        Map<String, Long> followed = group.follows.get(me);
        if (followed != null) {
            for (Map.Entry<String, Long> entry : followed.entrySet()) {
                FollowInfo info = new FollowInfo();
                info.setUserId(entry.getKey());
                info.setTime(entry.getValue());
                result.add(info);
            }
        }
        return result;
    }

    // Friends.

    private LinkedHashMap<String, Friend> friendsOf(String userId) {
        LinkedHashMap<String, Friend> list = friends.get(userId);
        if (list == null) {
            list = new LinkedHashMap<>();
            friends.put(userId, list);
        }
        return list;
    }

    private static <V> Map<String, V> mapOf(Map<String, Map<String, V>> maps, String key) {
        Map<String, V> map = maps.get(key);
        if (map == null) {
            map = new HashMap<>();
            maps.put(key, map);
        }
        return map;
    }

    private interface FriendEvent {
        void send(FriendEventListener listener);
    }

    private void friendEvent(String userId, FriendEvent event) {
        NativeObject.notifyOnline(appKey, Collections.singleton(userId), engine -> {
            if (engine.friendEventListener != null) {
                event.send(engine.friendEventListener);
            }
        });
    }

    /** Adds userId to owner's list, and tells owner. */
    private void befriend(String owner, String userId, DirectionType direction, long now) {
        if (!friendsOf(owner).containsKey(userId)) {
            Friend friend = new Friend();
            friend.addTime = now;
            friendsOf(owner).put(userId, friend);
        }
        final String name = nameOf(userId);
        final String portrait = portraitOf(userId);
        friendEvent(owner, listener -> listener.onFriendAdded(direction, userId, name, portrait, now));
    }

    private void applicationChanged(final FriendApplication application) {
        final DirectionType direction = application.direction == DirectionType.BothWay.getValue() ? DirectionType.BothWay : DirectionType.OneWay;
        friendEvent(application.applicantId, listener -> listener.onFriendApplicationStatusChanged(
                application.targetId, FriendApplicationType.Sent, application.status, direction, application.time, application.extra));
        friendEvent(application.targetId, listener -> listener.onFriendApplicationStatusChanged(
                application.applicantId, FriendApplicationType.Received, application.status, direction, application.time, application.extra));
    }

    /**
     * Follows the target's add permission: free adds at once (both lists for BothWay), verify
     * files an application and answers RC_FRIEND_NEED_ACCEPT, no-one-allowed refuses.
     */
    synchronized Integer addFriend(String me, String userId, int direction, String extra) {
        int permission = getFriendAddPermission(userId);
        if (permission == FriendAddPermission.NoOneAllowed.getValue()) {
            throw refuse(IRongCoreEnum.CoreErrorCode.RC_FRIEND_ADD_NOT_ALLOWED);
        }
        long now = System.currentTimeMillis();
        if (permission == FriendAddPermission.NeedVerify.getValue()) {
            FriendApplication application = new FriendApplication();
            application.applicantId = me;
            application.targetId = userId;
            application.direction = direction;
            application.status = FriendApplicationStatus.UnHandled;
            application.time = now;
            application.extra = extra;
            friendApplications.add(application);
            applicationChanged(application);
            return IRongCoreEnum.CoreErrorCode.RC_FRIEND_NEED_ACCEPT.getValue();
        }
        DirectionType type = direction == DirectionType.BothWay.getValue() ? DirectionType.BothWay : DirectionType.OneWay;
        befriend(me, userId, type, now);
        if (type == DirectionType.BothWay) {
            befriend(userId, me, type, now);
        }
        return 0;
    }

    synchronized Integer deleteFriends(String me, List<String> userIds, int direction) {
        final long now = System.currentTimeMillis();
        final DirectionType type = direction == DirectionType.BothWay.getValue() ? DirectionType.BothWay : DirectionType.OneWay;
        for (String userId : userIds) {
            friendsOf(me).remove(userId);
            if (type == DirectionType.BothWay && friendsOf(userId).remove(me) != null) {
                friendEvent(userId, listener -> listener.onFriendDeleted(type, Collections.singletonList(me), now));
            }
        }
        final List<String> deleted = new ArrayList<>(userIds);
        friendEvent(me, listener -> listener.onFriendDeleted(type, deleted, now));
        return 0;
    }

    /** Answers the pending application that userId sent to me. */
    synchronized Integer handleFriendApplication(String me, String userId, String reason, boolean accept) {
        FriendApplication found = null;
        for (FriendApplication application : friendApplications) {
            if (application.applicantId.equals(userId) && application.targetId.equals(me)
                    && application.status == FriendApplicationStatus.UnHandled) {
                found = application;
            }
        }
        if (found == null) {
            throw refuse(IRongCoreEnum.CoreErrorCode.RC_FRIEND_APPLICATION_NOT_EXIST);
        }
        long now = System.currentTimeMillis();
        found.status = accept ? FriendApplicationStatus.Accepted : FriendApplicationStatus.Refused;
        found.time = now;
        applicationChanged(found);
        if (accept) {
            DirectionType type = found.direction == DirectionType.BothWay.getValue() ? DirectionType.BothWay : DirectionType.OneWay;
            befriend(userId, me, type, now);
            if (type == DirectionType.BothWay) {
                befriend(me, userId, type, now);
            }
        }
        return 0;
    }

    synchronized Integer setFriendInfo(String me, String userId, String remark, Map<String, String> extProfile) {
        Friend friend = friendsOf(me).get(userId);
        if (friend == null) {
            throw refuse(IRongCoreEnum.CoreErrorCode.RC_NOT_FRIEND);
        }
        friend.remark = remark;
        if (extProfile != null) {
            friend.extProfile = new HashMap<>(extProfile);
        }
        final Map<String, String> ext = new HashMap<>(friend.extProfile);
        final long now = System.currentTimeMillis();
        NativeObject.notifyDevices(appKey, me, null, engine -> {
            if (engine.friendEventListener != null) {
                engine.friendEventListener.onFriendInfoChangedSync(userId, remark, ext, now);
            }
        });
        return 0;
    }

    synchronized List<FriendRelationInfo> checkFriends(String me, List<String> userIds) {
        List<FriendRelationInfo> result = new ArrayList<>();
        for (String userId : userIds) {
            boolean mine = friendsOf(me).containsKey(userId);
            boolean theirs = friendsOf(userId).containsKey(me);
            FriendRelationInfo info = new FriendRelationInfo();
            info.setUserId(userId);
            info.setRelationType(mine && theirs ? FriendRelationType.BothWay : mine ? FriendRelationType.InMyFriendList
                    : theirs ? FriendRelationType.InOtherFriendList : FriendRelationType.None);
            result.add(info);
        }
        return result;
    }

    private FriendInfo friendInfo(String me, String userId, Friend friend) {
        FriendInfo info = new FriendInfo();
        info.setUserId(userId);
        info.setName(nameOf(userId));
        info.setPortraitUri(portraitOf(userId));
        info.setRemark(friend.remark);
        info.setExtProfile(new HashMap<>(friend.extProfile));
        info.setAddTime(friend.addTime);
        info.setDirectionType(friendsOf(userId).containsKey(me) ? DirectionType.BothWay : DirectionType.OneWay);
        return info;
    }

    /** direction: 1 one-way friends only, 2 mutual friends only, 3 both. */
    synchronized List<FriendInfo> getFriends(String me, int direction) {
        List<FriendInfo> result = new ArrayList<>();
        for (Map.Entry<String, Friend> entry : friendsOf(me).entrySet()) {
            FriendInfo info = friendInfo(me, entry.getKey(), entry.getValue());
            if (direction == QueryFriendsDirectionType.Both.getValue()
                    || (direction == QueryFriendsDirectionType.BothWay.getValue()) == (info.getDirectionType() == DirectionType.BothWay)) {
                result.add(info);
            }
        }
        return result;
    }

    synchronized PagingQueryResult<FriendApplicationInfo> getFriendApplications(String me, int[] types, int[] status,
            PagingQueryOption option) {
        List<FriendApplicationInfo> result = new ArrayList<>();
        for (FriendApplication application : friendApplications) {
            FriendApplicationType type = me.equals(application.applicantId) ? FriendApplicationType.Sent
                    : me.equals(application.targetId) ? FriendApplicationType.Received : null;
            if (type != null && !application.deletedBy.contains(me) && has(types, type.getValue())
                    && has(status, application.status.ordinal())) {
                String other = type == FriendApplicationType.Sent ? application.targetId : application.applicantId;
                FriendApplicationInfo info = new FriendApplicationInfo();
                info.setUserId(other);
                info.setName(nameOf(other));
                info.setPortraitUri(portraitOf(other));
                info.setApplicationType(type);
                info.setApplicationStatus(application.status);
                info.setOperationTime(application.time);
                info.setExtra(application.extra);
                result.add(info);
            }
        }
        return page(result, Comparator.comparingLong(FriendApplicationInfo::getOperationTime), option);
    }

    synchronized Integer deleteFriendApplication(String me, String userId, int type) {
        boolean found = false;
        for (FriendApplication application : friendApplications) {
            boolean sent = application.applicantId.equals(me) && application.targetId.equals(userId);
            boolean received = application.targetId.equals(me) && application.applicantId.equals(userId);
            if (type == FriendApplicationType.Sent.getValue() ? sent : received) {
                found |= application.deletedBy.add(me);
            }
        }
        if (!found) {
            throw refuse(IRongCoreEnum.CoreErrorCode.RC_FRIEND_APPLICATION_NOT_EXIST);
        }
        return 0;
    }

    synchronized List<FriendInfo> getFriendsInfo(String me, List<String> userIds) {
        List<FriendInfo> result = new ArrayList<>();
        for (String userId : userIds) {
            Friend friend = friendsOf(me).get(userId);
            if (friend != null) {
                result.add(friendInfo(me, userId, friend));
            }
        }
        return result;
    }

    synchronized List<FriendInfo> searchFriendsInfo(String me, String name) {
        List<FriendInfo> result = new ArrayList<>();
        for (Map.Entry<String, Friend> entry : friendsOf(me).entrySet()) {
            FriendInfo info = friendInfo(me, entry.getKey(), entry.getValue());
            if (contains(info.getName(), name) || contains(info.getRemark(), name)) {
                result.add(info);
            }
        }
        return result;
    }

    synchronized Integer setFriendAddPermission(String me, int permission) {
        addPermissions.put(me, permission);
        return 0;
    }

    /** Free (1) until the user sets another. */
    synchronized Integer getFriendAddPermission(String me) {
        Integer permission = addPermissions.get(me);
        return permission == null ? FriendAddPermission.Free.getValue() : permission;
    }
}
