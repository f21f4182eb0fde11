/*
 * Names the four public service requests; the helper sends these strings and the IPC module
 * compares them to choose what to run.
 */
package io.rong.imlib.publicservice.base;

public class MethodKey {
    public static final String Method_SearchPublicService = "searchPublicService";
    public static final String Method_SubscribePublicService = "subscribePublicService";
    public static final String Method_GetPublicServiceProfile = "getPublicServiceProfile";
    public static final String Method_GetPublicServiceList = "getPublicServiceList";
}
