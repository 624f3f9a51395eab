package com.drateno.mobtask.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.drateno.mobtask.R;
import com.drateno.mobtask.activity.MainActivity;
import com.drateno.mobtask.activity.TaskDetailActivity;

/**
 * Notifications of the service. Each kind is posted under its drawable id, which is also its icon:
 * task comments under ic_notify_logo, other messages under ic_signature. cancel clears the
 * notification of that id (TaskDetailActivity clears ic_notify_logo when a task opens,
 * the task list clears ic_signature).
 */
public final class NotifyUtil {
    private static final String CHANNEL_ID = "mobtask";

    /**
     * A tap opens TaskDetailActivity with key=value (the task id under "main_task_id") and
     * from_notify=true, which opens the talk tab.
     */
    public static void showNotification(String title, Context context, String key, String value) {
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra(key, value);
        intent.putExtra("from_notify", true);
        notify(context, R.drawable.ic_notify_logo, title, intent);
    }

    /** A tap opens MainActivity, with key=value when key is not empty. */
    public static void showMessageNotification(String title, Context context, String key, String value) {
        Intent intent = new Intent(context, MainActivity.class);
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra(key, value);
        }
        notify(context, R.drawable.ic_signature, title, intent);
    }

    /** Clears the notification posted under id. */
    public static void cancel(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    @SuppressWarnings("deprecation")
    private static void notify(Context context, int id, String text, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(id)
                .setTicker(text)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND);
        nm.notify(id, builder.getNotification());
    }
}
