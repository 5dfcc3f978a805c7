/*
 * Sends GCM message broadcasts through the manifest's receiver and checks what NotificationService
 * posts. A plain message becomes a Webeecam-titled notification on a registered channel, and
 * tapping it opens NotificationResultActivity. The send_error and deleted_messages types post a
 * prefixed text, while other types post nothing. Each delivery must leave the latest wake lock
 * released.
 */
package com.fenrenix.webeecam.pushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /** Broadcasts a GCM intent to the manifest's receiver and runs the service it starts; returns the posted notification. */
    private Notification deliver(String type, String message) {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
        // With no message_type extra, the message counts as a plain message.
        if (type != null) gcm.putExtra("message_type", type);
        // The ordered broadcast reaches the manifest receiver through the main looper, hence the
        // idle. The receiver must start NotificationService, whose onHandleIntent is then called
        // directly on the test's thread.
        app.sendOrderedBroadcast(gcm, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(NotificationService.class, started).create().get().onHandleIntent(started);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Returns notification id 1, or null when nothing was posted under that id.
        return shadowOf(manager).getNotification(1);
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void gcmMessagePostsTitledNotificationThatOpensResultActivity() throws Exception {
        Notification n = deliver(null, "Firmware update ready");
        assertEquals("Firmware update ready", text(n));
        assertEquals("Webeecam", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        // Sending the content intent starts the result activity, which shows up as the app's next
        // started activity.
        n.contentIntent.send();
        assertEquals(NotificationResultActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void errorTypesPostTheirTextsAndOtherTypesNothing() {
        // The unknown type must post nothing, so getNotification(1) returns null.
        assertNull(deliver("unknown", "x"));
        // Error texts start with their type's prefix, followed by the intent extras bundle's
        // toString, such as "Send error: Bundle[…".
        assertTrue(text(deliver("send_error", "x")).startsWith("Send error: Bundle["));
        assertTrue(text(deliver("deleted_messages", "x")).startsWith("Deleted messages on server: Bundle["));
    }
}
