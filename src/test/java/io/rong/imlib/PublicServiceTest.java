/*
 * Exercises search, profile lookup and subscription of public service accounts through
 * RongPublicServiceClient. setUp starts the local service, registers three accounts for the key
 * (two of the public service type and one of the app type) and connects as alice; tearDown logs
 * out and waits for SIGN_OUT. answer returns either the result or the error code, so one
 * assertEquals covers both outcomes. ids reduces a profile list to its target ids in list order.
 */
package io.rong.imlib;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.IRongCoreEnum.SearchType;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Conversation.PublicServiceType;
import io.rong.imlib.publicservice.base.RongPublicServiceClient;
import io.rong.imlib.publicservice.model.PublicServiceProfile;
import io.rong.imlib.publicservice.model.PublicServiceProfileList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** The public service calls as an app makes them, on accounts the app server registered. */
@RunWith(RobolectricTestRunner.class)
public class PublicServiceTest {
    private static final String APP_KEY = "public-service-app-key";
    private final RongPublicServiceClient client = RongPublicServiceClient.getInstance();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.serveRongService(app, APP_KEY);
        RongCoreClient.init(app, APP_KEY);
        // The conversation type's numeric value serves as the account type at registration.
        int service = ConversationType.PUBLIC_SERVICE.getValue();
        // Only "news" gets a portrait and an extra, so the profile test can read them back; the
        // other accounts pass null.
        NativeObject.registerPublicService(APP_KEY, "news", "City news", service, "http://127.0.0.1/news.png", "{\"lang\":\"en\"}");
        NativeObject.registerPublicService(APP_KEY, "weather", "Weather", service, null, null);
        NativeObject.registerPublicService(APP_KEY, "news-app", "News app", ConversationType.APP_PUBLIC_SERVICE.getValue(), null, null);
        assertEquals("alice", ConnectTest.connect(NativeObject.issueToken(APP_KEY, "alice")).userId);
    }

    @After
    public void tearDown() {
        RongCoreClient.getInstance().logout();
        TestHost.await(() -> RongCoreClient.getInstance().getCurrentConnectionStatus()
                == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.SIGN_OUT);
    }

    /** The result, or the error code the call answered with. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object answer(Consumer<IRongCoreCallback.ResultCallback> call) {
        AtomicReference<Object> answer = new AtomicReference<>();
        // A raw callback type lets the same helper serve calls whose results are a profile, a
        // profile list or other values.
        call.accept(new IRongCoreCallback.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                answer.set(result);
            }

            @Override
            public void onError(CoreErrorCode errorCode) {
                // Errors share the slot with results; callers tell them apart by comparing with an
                // expected CoreErrorCode.
                answer.set(errorCode);
            }
        });
        TestHost.await(() -> answer.get() != null);
        return answer.get();
    }

    private static List<String> ids(Object list) {
        List<String> ids = new ArrayList<>();
        // The answer must be a PublicServiceProfileList; an error code here fails the cast.
        for (PublicServiceProfile profile : ((PublicServiceProfileList) list).getPublicServiceData()) {
            ids.add(profile.getTargetId());
        }
        return ids;
    }

    @Test
    public void searchesByNameExactlyOrInPartAndByType() {
        // EXACT compares the whole account name. "Weather" finds weather, while "news" is an id
        // and not a full name, so it finds nothing.
        assertEquals(Arrays.asList("weather"), ids(answer(cb -> client.searchPublicService(SearchType.EXACT, "Weather", cb))));
        assertEquals(Arrays.asList(), ids(answer(cb -> client.searchPublicService(SearchType.EXACT, "news", cb))));
        // FUZZY matches part of a name: "ews" is in both "City news" and "News app", so both
        // accounts are found.
        assertEquals(Arrays.asList("news", "news-app"), ids(answer(cb -> client.searchPublicService(SearchType.FUZZY, "ews", cb))));
        // Restricting by type keeps only the account that was registered with that type.
        assertEquals(Arrays.asList("news-app"), ids(answer(cb ->
                client.searchPublicServiceByType(PublicServiceType.APP_PUBLIC_SERVICE, SearchType.FUZZY, "ews", cb))));
        assertEquals(Arrays.asList("news"), ids(answer(cb ->
                client.searchPublicServiceByType(PublicServiceType.PUBLIC_SERVICE, SearchType.FUZZY, "ews", cb))));
        // As asserted, a null search type is refused as a parameter error, while a null keyword
        // answers IPC_DISCONNECT.
        assertEquals(CoreErrorCode.PARAMETER_ERROR, answer(cb -> client.searchPublicService(null, "news", cb)));
        assertEquals(CoreErrorCode.IPC_DISCONNECT, answer(cb -> client.searchPublicService(SearchType.EXACT, null, cb)));
    }

    @Test
    public void readsAnAccountsProfile() {
        PublicServiceProfile news = (PublicServiceProfile) answer(cb ->
                client.getPublicServiceProfile(PublicServiceType.PUBLIC_SERVICE, "news", cb));
        assertEquals("City news", news.getName());
        assertEquals(Uri.parse("http://127.0.0.1/news.png"), news.getPortraitUri());
        assertEquals(ConversationType.PUBLIC_SERVICE, news.getPublicServiceType());
        assertEquals("{\"lang\":\"en\"}", news.getExtra());

        // Profiles are looked up by type and id together, so news under the app type does not
        // exist.
        assertEquals(CoreErrorCode.RC_PUBLIC_SERVICE_PROFILE_NOT_EXIST, answer(cb ->
                client.getPublicServiceProfile(PublicServiceType.APP_PUBLIC_SERVICE, "news", cb)));
    }

    @Test
    public void subscribesOnceAndUnsubscribes() {
        // A fresh user has no subscriptions.
        assertEquals(Arrays.asList(), ids(answer(client::getPublicServiceList)));
        assertEquals(CoreErrorCode.SUCCESS, DiscussionTest.op(cb -> client.subscribePublicService(PublicServiceType.PUBLIC_SERVICE, "news", cb)));
        assertEquals(CoreErrorCode.SUCCESS, DiscussionTest.op(cb -> client.subscribePublicService(PublicServiceType.APP_PUBLIC_SERVICE, "news-app", cb)));
        // Subscribing to news a second time succeeds, but the list below still holds it once.
        assertEquals(CoreErrorCode.SUCCESS, DiscussionTest.op(cb -> client.subscribePublicService(PublicServiceType.PUBLIC_SERVICE, "news", cb)));
        assertEquals(Arrays.asList("news", "news-app"), ids(answer(client::getPublicServiceList)));

        assertEquals(CoreErrorCode.SUCCESS, DiscussionTest.op(cb -> client.unsubscribePublicService(PublicServiceType.PUBLIC_SERVICE, "news", cb)));
        assertEquals(Arrays.asList("news-app"), ids(answer(client::getPublicServiceList)));

        // Subscribing under the wrong type fails as the lookup did, and a null type is a parameter
        // error.
        assertEquals(CoreErrorCode.RC_PUBLIC_SERVICE_PROFILE_NOT_EXIST, DiscussionTest.op(cb ->
                client.subscribePublicService(PublicServiceType.APP_PUBLIC_SERVICE, "news", cb)));
        assertEquals(CoreErrorCode.PARAMETER_ERROR, DiscussionTest.op(cb -> client.subscribePublicService(null, "news", cb)));
    }
}
