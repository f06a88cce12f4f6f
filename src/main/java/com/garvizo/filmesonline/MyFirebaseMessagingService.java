/*
 * For every incoming message it stores "S" under notiAtualiza, makes sure a high-importance
 * channel exists on Android O and later, and posts a notification that opens MainActivity with its
 * parent stack behind it. The title and body come from the message's notification part when
 * present. Every message reuses notification id 1 and request code 0.
 */
package com.garvizo.filmesonline;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public MyFirebaseMessagingService() {
    }

    public boolean atualizar = false;

    /**
     * Same object as this; its Context methods work once the service is attached, which is the
     * case by the time onMessageReceived runs.
     */
    Context ctx = this;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        SharedPreferences shd = getSharedPreferences("notiAtualiza", Context.MODE_PRIVATE);
        // commit writes the flag synchronously before the notification is built.
        shd.edit().putString("notiAtualiza", "S").commit();


        NotificationManager notificationManager =
                (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    new NotificationChannel("channel-01", "Channel Name",
                            NotificationManager.IMPORTANCE_HIGH);

            // Creating a channel with an existing id again does not add a second channel.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // A message with only a data payload has no notification part; it gets the app's name.
        RemoteMessage.Notification aviso = message.getNotification();
        NotificationCompat.Builder notification = new NotificationCompat.Builder(ctx, "channel-01")
                .setSmallIcon(R.drawable.ic_launcher_ico_not)
                .setContentTitle(aviso != null ? aviso.getTitle() : getString(R.string.app_name))

                .setStyle(new NotificationCompat.BigTextStyle().bigText(aviso != null ? aviso.getBody() : null));

        Intent notificationIntent = new Intent(this, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(notificationIntent);

        PendingIntent notifPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setContentIntent(notifPendingIntent);

        // The fixed id 1 makes each new message replace the previous notification.
        notificationManager.notify(1, notification.build());
    }
}
