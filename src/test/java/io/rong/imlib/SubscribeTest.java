/*
 * Exercises subscribeEvent, querySubscribeEvent and unSubscribeEvent for profile and online-status
 * events, as user lea connected in setUp through a served RongService. Other users are created as
 * Party objects on the same app key, and their actions must reach lea's subscribe listener. The
 * tests poll for these events with TestHost.await. One test checks the parameter limits on
 * subscribe type, expiry, publisher count and page size.
 */
package io.rong.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.model.SubscribeEvent.SubscribeType;
import io.rong.imlib.model.SubscribeEventRequest;
import io.rong.imlib.model.SubscribeInfoEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Subscriptions to other users' profiles and online status, and the events they bring. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {
    static final String APP_KEY = "subscribe-app";
    private final RongCoreClient client = RongCoreClient.getInstance();

    @Before
    public void setUp() {
        TestHost.serveRongService(RuntimeEnvironment.getApplication(), APP_KEY);
        RongCoreClient.init(RuntimeEnvironment.getApplication(), APP_KEY);
        ConnectTest.connect(NativeObject.issueToken(APP_KEY, "lea"));
    }

    /**
     * Starts the request and blocks on the answer, returning its error code; the tests read null
     * as success.
     */
    private CoreErrorCode subscribe(SubscribeEventRequest request) {
        Answer<Void> answer = new Answer<>();
        client.subscribeEvent(request, answer.subscribe());
        return answer.await().error;
    }

    @Test
    public void hearsASubscribedUsersProfileChange() {
        // A thread-safe list, so events the listener adds are seen by the polling loop in
        // TestHost.await.
        List<SubscribeInfoEvent> heard = new CopyOnWriteArrayList<>();
        client.addSubscribeEventListener(heard::addAll);
        Party max = new Party(APP_KEY, "max");
        // An expiry of 3600 is well above 60, the lowest value checksItsParameters sees accepted
        // (59 is refused).
        SubscribeEventRequest request = new SubscribeEventRequest(SubscribeType.USER_PROFILE, 3600, Collections.singletonList("max"));
        assertNull(subscribe(request));

        // max changes its own profile, and that change should reach lea as a subscribe event.
        max.call((s, me) -> s.updateMyUserProfile(me, UserProfileTest.profile("Max", "max-1")));
        // Waits for at least one event, then reads the name from the first one.
        TestHost.await(() -> !heard.isEmpty());
        assertEquals("Max", heard.get(0).getUserProfile().getName());

        Answer<List<SubscribeInfoEvent>> paged = new Answer<>();
        // A paged query with a null user list, page 0 and size 10, must still list max among lea's
        // profile subscriptions.
        client.querySubscribeEvent(new SubscribeEventRequest(SubscribeType.USER_PROFILE, null), 0, 10, paged.result());
        assertEquals("max", paged.get().get(0).getUserId());

        Answer<Void> gone = new Answer<>();
        // Unsubscribes with the same request; the unpaged query for it must then come back empty.
        client.unSubscribeEvent(request, gone.subscribe());
        gone.get();
        Answer<List<SubscribeInfoEvent>> none = new Answer<>();
        client.querySubscribeEvent(request, none.result());
        assertTrue(none.get().isEmpty());
    }

    @Test
    public void queriesTheOnlineStatusOfSubscribedUsers() {
        // The tests read an event value of 1 while a user is connected and 0 after its engine
        // disconnects, so ned's party must exist before the query.
        new Party(APP_KEY, "ned");
        SubscribeEventRequest request = new SubscribeEventRequest(SubscribeType.ONLINE_STATUS, 60, Collections.singletonList("ned"));
        subscribe(request);
        Answer<List<SubscribeInfoEvent>> status = new Answer<>();
        client.querySubscribeEvent(request, status.result());
        assertEquals(1, status.get().get(0).getDetails().get(0).getEventValue());
    }

    @Test
    public void hearsSubscribedUsersGoOfflineAndOnline() {
        List<String> heard = new CopyOnWriteArrayList<>();
        client.addSubscribeEventListener(events -> {
            for (SubscribeInfoEvent event : events) {
                heard.add(event.getUserId() + ":" + event.getDetails().get(0).getEventValue());
            }
        });
        Party uma = new Party(APP_KEY, "uma");
        // Subscribes to two users at once: uma is already connected, while vic is not yet.
        assertNull(subscribe(new SubscribeEventRequest(SubscribeType.ONLINE_STATUS, 60, java.util.Arrays.asList("uma", "vic"))));
        // uma drops its connection, which should reach lea as uma:0.
        uma.engine.Disconnect(false);
        TestHost.await(() -> heard.contains("uma:0"));
        // vic connects only after the subscription, which should reach lea as vic:1.
        new Party(APP_KEY, "vic");
        TestHost.await(() -> heard.contains("vic:1"));
        // The exact list also shows that no event came for uma at subscribe time, and that the two
        // arrived in this order.
        assertEquals("[uma:0, vic:1]", heard.toString());
    }

    @Test
    public void checksItsParameters() {
        List<String> one = Collections.singletonList("ned");
        // FRIEND_ONLINE_STATUS is refused as a type for this call.
        assertEquals(CoreErrorCode.INVALID_PARAMETER_SUBSCRIBE_TYPE,
                subscribe(new SubscribeEventRequest(SubscribeType.FRIEND_ONLINE_STATUS, 60, one)));
        // An expiry of 59 is refused, while 60 passes in the other tests.
        assertEquals(CoreErrorCode.INVALID_PARAMETER_SUBSCRIBE_EXPIRY,
                subscribe(new SubscribeEventRequest(SubscribeType.ONLINE_STATUS, 59, one)));
        List<String> many = new ArrayList<>();
        // 201 publisher ids, u0 to u200, must be refused.
        for (int i = 0; i < 201; i++) {
            many.add("u" + i);
        }
        assertEquals(CoreErrorCode.INVALID_PARAMETER_SUBSCRIBE_PUBLISHER_USERIDS,
                subscribe(new SubscribeEventRequest(SubscribeType.ONLINE_STATUS, 60, many)));
        Answer<List<SubscribeInfoEvent>> noPage = new Answer<>();
        // A page size of 0 is refused.
        client.querySubscribeEvent(new SubscribeEventRequest(SubscribeType.ONLINE_STATUS, one), 0, 0, noPage.result());
        assertEquals(CoreErrorCode.INVALID_PARAMETER_SUBSCRIBE_PAGESIZE, noPage.error());
    }
}
