package com.jaltetix.notifications.firebase;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.jaltetix.R;
import com.jaltetix.activity.FragmentChangeActivity;

import java.util.Map;

/**
 * Receives the push messages about new issues. A message's data: "issueID" (the issue to open),
 * "title" and "message" (the text shown). The app's listener shows it in the app while the main
 * screen is in front; otherwise a notification is posted that opens the main screen with the
 * "issueID" extra.
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String CHANNEL_ID = "issues";

    public interface OnNotificationReceivedListener {
        /**
         * @return true when the message was shown in the app, false when a notification is to be
         * posted instead
         */
        boolean onNotificationReceived(String issueID, String title, String message);
    }

    private static OnNotificationReceivedListener sListener;

    public static void setOnNotificationReceivedListener(OnNotificationReceivedListener listener) {
        sListener = listener;
    }

    public static void removeNotificationReceiveListener() {
        sListener = null;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        final String issueID = data.get("issueID");
        final String title = data.get("title") != null ? data.get("title") : getString(R.string.app_name);
        final String message = data.get("message");
        final Context context = getApplicationContext();
        // the listener works with the main screen's views
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sListener == null || !sListener.onNotificationReceived(issueID, title, message)) {
                postNotification(context, issueID, title, message);
            }
        });
    }

    private static void postNotification(Context context, String issueID, String title, String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_issues), android.app.NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(android.app.NotificationManager.class).createNotificationChannel(channel);
        }
        Intent intent = new Intent(context, FragmentChangeActivity.class);
        intent.putExtra("issueID", issueID);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int id = issueID == null ? 0 : issueID.hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
