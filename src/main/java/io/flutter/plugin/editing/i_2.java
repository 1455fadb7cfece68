package io.flutter.plugin.editing;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/** R8 outline helpers of the refresh reminder: its notification channel and builder. */
public final class i_2 {
    static final String CHANNEL_ID = "doseflow_alarm_refresh";

    public static NotificationChannel d() {
        return new NotificationChannel(CHANNEL_ID, "Alarm refresh", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void k(NotificationChannel channel) {
        channel.setDescription("Reminds you to open the app when upcoming alarms need refreshing.");
    }

    public static Notification.Builder c(Context context) {
        return new Notification.Builder(context, CHANNEL_ID);
    }
}
