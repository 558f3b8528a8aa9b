/*
 * Posts a notification titled with the app name, with the default notification sound and the app
 * icon, using the application context, and hands out increasing ids for notifications that should
 * not replace each other.
 */
package velbeto.dribbbleapp.notifications;

import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.ShotBucketApplication;

import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationHelper {
  private static final AtomicInteger idCounter = new AtomicInteger(2);

  /**
   * Ids start at 3, above the fixed ids 1 and 2 of ScheduledTasksService's notifications, and grow
   * by one per call for the life of the process.
   */
  public static int getID() {
    return idCounter.incrementAndGet();
  }

  public static void sendNotification(String msg, int id) {
    Context ctx = ShotBucketApplication.getAppContext();
    Uri uriSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    NotificationCompat.Builder builder =
      new NotificationCompat.Builder(ctx);
    builder.setContentTitle(ShotBucketApplication.getResourceString(R.string.app_name))
      .setContentText(msg)
      .setSound(uriSound)
      .setSmallIcon(R.drawable.notification);

    NotificationManager notificationManager =
      (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

    // Posting with an id already shown replaces that notification, so the fixed ids 1 and 2 each
    // show at most one notification.
    notificationManager.notify(id, builder.build());
  }
}
