/*
 * Follows a push click through PushAdapter.handlePushIntent to the activity that Robolectric
 * records as started. A vendor click carries a JSON string extra "rc". With VIVO saved as the done
 * configuration, the opened intent takes its action from the payload's intent URI, carries
 * pushType VIVO and carries the parsed message as a parcelable. A click that already carries a
 * PushNotificationMessage is tagged RONG instead.
 */
package io.rong.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import io.rong.push.common.PushCacheHelper;
import io.rong.push.notification.PushNotificationMessage;
import io.rong.push.platform.PushAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A click on a push notification reaches PushManager, which opens the message's intent. */
@RunWith(RobolectricTestRunner.class)
public class PushClickTest {
    /**
     * An intent URI holding only an action, so the opened intent's action shows which URI was
     * used.
     */
    private static final String OPEN = "intent:#Intent;action=io.rong.push.test.OPEN;end";

    @Test
    public void aVendorsClickIntentOpensTheMessagesIntent() {
        Application app = RuntimeEnvironment.getApplication();
        // This saved configuration is where the opened intent's pushType VIVO comes from.
        PushCacheHelper.getInstance().saveConfigDone(app, PushType.VIVO);
        Intent click = new Intent().putExtra("rc", "{\"pushId\":\"p1\",\"targetId\":\"bob\",\"intent\":\"" + OPEN + "\"}");

        PushAdapter.getAdapter(app).handlePushIntent(app, click);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("io.rong.push.test.OPEN", opened.getAction());
        assertEquals("VIVO", opened.getStringExtra("pushType"));
        PushNotificationMessage message = opened.getParcelableExtra("message");
        assertEquals("bob", message.getTargetId());

        // A click without payload opens nothing.
        PushAdapter.getAdapter(app).handlePushIntent(app, new Intent());
        // No "rc" and no message extra, so no activity is started and the next one is null.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theRongChannelsClickCarriesTheMessageItself() {
        Application app = RuntimeEnvironment.getApplication();
        PushNotificationMessage message = new PushNotificationMessage();
        message.setPushId("p2");
        message.setIntent(OPEN);

        // No "rc" extra here; the message extra itself is used, and the pushType is expected to be
        // RONG.
        PushAdapter.getAdapter(app).handlePushIntent(app, new Intent().putExtra("message", message));

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("RONG", opened.getStringExtra("pushType"));
        assertEquals("p2", ((PushNotificationMessage) opened.getParcelableExtra("message")).getPushId());
    }
}
