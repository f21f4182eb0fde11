/*
 * Names the func strings that DiscussionExtensionIPCModule compares against to pick an operation.
 * Sender and receiver must use these exact values, because an unmatched string is ignored without
 * any error.
 */
package io.rong.imlib.discussion.base;

public class MethodKey {
    public static final String Method_GetDiscussion = "getDiscussion";
    public static final String Method_CreateDiscussion = "createDiscussion";

    public static final String Method_SetDiscussionName = "setDiscussionName";
    public static final String Method_AddMemberToDiscussion = "addMemberToDiscussion";
    public static final String Method_QuitDiscussion = "quitDiscussion";
    public static final String Method_RemoveDiscussionMember = "removeDiscussionMember";
    public static final String Method_SetDiscussionInviteStatus = "setDiscussionInviteStatus";
}
