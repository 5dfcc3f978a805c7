/*
 * Turns each incoming push intent into a system notification, handling intents one at a time on an
 * IntentService worker thread. onHandleIntent asks GoogleCloudMessaging for the message type,
 * builds the text from the extras, and passes it to showNotification. showNotification picks a
 * title from the package name, makes sure the channel exists and posts the notification.
 * Afterwards the wake lock taken by the broadcast receiver that started the service is released,
 * whatever the message held.
 */
package com.fenrenix.webeecam.pushNotification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.fenrenix.webeecam.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class NotificationService extends IntentService {
    public NotificationService() {
        super("NotificationService");
    }
    private void showNotification(String msg){
// The Intent to be launched when the user clicks on the notification.
        Intent resultIntent = new Intent(this, NotificationResultActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification,
        // updating it in place; FLAG_IMMUTABLE stops the receiving side from altering the wrapped
        // intent.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, 0, resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
// Create a notification using the support library.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "gcm");
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSmallIcon(R.drawable.gcm_notification_icon);
        notificationBuilder.setColor(Color.parseColor("#284370"));
        notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS| Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        notificationBuilder.setContentIntent(resultPendingIntent);
        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
//	Title depends on which edition of the app is installed.
        String title = "";

        String pname = getApplicationContext().getPackageName();
        // Only this exact package name gets the plain title; every other package id gets the free
        // title.
        if(pname.equals("com.fenrenix.webeecam")) {
            title = "Webeecam"	;
        }
        else {
            title = "Webeecam Free";
        }

        notificationBuilder.setContentTitle(title);
// 	Expandable big-text style.
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(msg);
        notificationBuilder.setStyle(bigText);
        notificationBuilder.setContentText(msg);
        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.
                        NOTIFICATION_SERVICE);
        // From Android 8 a notification shows only on a channel that exists.
        if (Build.VERSION.SDK_INT >= 26) {
            // The id "gcm" matches the builder's channel id; creating an existing channel again on
            // every message does not add a second one.
            notificationManager.createNotificationChannel(new NotificationChannel("gcm", "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The fixed id 1 makes each new message replace the previous notification instead of
        // adding another.
        notificationManager.notify(1, notificationBuilder.build());
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // A missing or empty bundle shows nothing but still falls through to the wake-lock release
        // below.
        if (extras != null && !extras.isEmpty()) { // has effect of
// unparcelling Bundle
		                /*
		                 * Filter messages based on message type; any other
		                 * message type is ignored.
		                 */
            GoogleCloudMessaging gcm =
                    GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);
            // Message types other than these three post no notification.
            if ("send_error".equals(messageType)) {
                showNotification("Send error: " +
                        extras.toString());
            } else if ("deleted_messages".equals(messageType)) {
                showNotification("Deleted messages on server: " +
                        extras.toString());
            } else if ("gcm".equals(messageType)) {
                // String concatenation turns a missing message extra into the text null instead of
                // throwing.
                String msg = extras.get("message") + "";
                showNotification(msg);
            }
        }
// Release the wake lock provided by the WakefulBroadcastReceiver.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }
}
