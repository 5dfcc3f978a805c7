package com.fenrenix.webeecam.pushNotification;

import android.app.Activity;

/** Opened by a tap on the push notification. */
public class NotificationResultActivity extends Activity {
}
