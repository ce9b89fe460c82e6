/*
 * Registers the app's single notification channel and hands out its id for building notifications.
 */
package com.cytavel.bundlelibrary.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationHelper {
  private static final String CHANNEL_ID = "hello_channel";

  /**
   * Notification channels exist only from Android 8.0 (API 26); on older versions this method does
   * nothing.
   */
  public static void createChannel(Context context) {
    // check should create notification channel
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel =
          new NotificationChannel(CHANNEL_ID, "示例应用通知", NotificationManager.IMPORTANCE_DEFAULT);
      channel.setDescription("示例应用通知");
      NotificationManager notificationManager =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // If the system service is unavailable, the channel is simply not created, and no error is
      // raised.
      if (notificationManager == null) {
        return;
      }
      notificationManager.createNotificationChannel(channel);
    }
  }

  public static String getChannelId() {
    return CHANNEL_ID;
  }
}
