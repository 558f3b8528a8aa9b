/*
 * Runs an hourly check on one background thread while the service lives; the first run is one hour
 * after onCreate. For an authorized user each run asks Dribbble for shots from followed users with
 * If-Modified-Since set an hour back, and a non-empty result posts notification id 1.
 * Independently, if the last recorded app visit is over three days old, each run posts the
 * reminder as id 2. onDestroy cancels the schedule and stops the thread; binding is not supported.
 */
package velbeto.dribbbleapp.notifications.local;

import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.ShotBucketApplication;
import velbeto.dribbbleapp.notifications.NotificationHelper;
import velbeto.dribbbleapp.rest.service.UserService;
import velbeto.dribbblesdk.service.retrofit.DribbbleWebServiceHelper;
import velbeto.dribbblesdk.service.retrofit.services.DribbbleUserService;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class ScheduledTasksService extends Service {
  private final static int NOTIFICATION_ID_SHOTS = 1;
  private final static int NOTIFICATION_ID_LAUNCH = 2;
  /**
   * One thread, so runs never overlap.
   */
  final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
  ScheduledFuture scheduledFutureHandler;


  @Override
  public void onCreate() {
    super.onCreate();
    // Seconds, so 3600 is one hour.
    int period = 3600;
    final Runnable hourlyTask = new Runnable() {
      public void run() {
        if (UserService.getInstance().isUserAuthorizedVelbeto()) {
          doRequest();
        }

        if (userNotEnterAppForLongTime()) {
          NotificationHelper.sendNotification(ShotBucketApplication.getResourceString(R.string.you_dont_launch_app), NOTIFICATION_ID_LAUNCH);
        }

      }
    };
    // If a run throws, ScheduledExecutorService cancels all later runs.
    scheduledFutureHandler = scheduler.scheduleAtFixedRate(hourlyTask, period, period, TimeUnit.SECONDS);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (scheduledFutureHandler != null) {
      // true interrupts a run in progress; shutdown then lets the thread end.
      scheduledFutureHandler.cancel(true);
    }
    scheduler.shutdown();
  }

  private void doRequest() {
    Date current = new Date();
    // 60 * 60 * 1000 = 3,600,000 ms, matching the one-hour period, so each run asks only about the
    // last interval.
    Date oneHourAgo = new Date(current.getTime() - (60 * 60 * 1000));
    checkForNewShots(oneHourAgo);
  }

  private void checkForNewShots(Date since) {
    DribbbleUserService ds = getDribbbleUserService(UserService.getInstance().getAuthToken(), since);
    try {
      // New shots since If-Modified-Since post the notification. A 304 means nothing changed;
      // it and any other RetrofitError post nothing.
      if (!ds.shotsForUserFollowedByUser().isEmpty()) {
        NotificationHelper.sendNotification(ShotBucketApplication.getResourceString(R.string.new_shots), NOTIFICATION_ID_SHOTS);
      }
    } catch (RetrofitError ignored) {
    }
  }

  private boolean userNotEnterAppForLongTime() {
    // A last visit of 0 means none recorded and gives no reminder. The limit is 1000 * 60 * 60 *
    // 24 * 3 = 259,200,000 ms; a visit 80 hours ago exceeds 72 hours, so the reminder is re-posted
    // each hour until a new visit is recorded.
    return (UserService.getInstance().getLastVisitedTime()) > 0 &&
      (new Date().getTime() - UserService.getInstance().getLastVisitedTime() > 1000L * 60L * 60L * 24L * 3L);
  }

  /**
   * Builds a new RestAdapter on each call; its interceptor adds both headers to every request of
   * the returned service.
   */
  public static DribbbleUserService getDribbbleUserService(final String authToken, final Date ifModifiedSince) {
    // HTTP date format. Locale.US keeps day and month names in English on any device; the time is
    // given in GMT, as HTTP requires.
    final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    RestAdapter adapter = new RestAdapter.Builder()
      .setEndpoint(DribbbleWebServiceHelper.DRIBBBLE_URL)
      .setRequestInterceptor(new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
          request.addHeader("Authorization", "Bearer " + authToken);
          // Formats the same fixed date on each request, so repeated calls keep the same cutoff.
          request.addHeader("If-Modified-Since", dateFormat.format(ifModifiedSince));
        }
      }).build();
    return adapter.create(DribbbleUserService.class);
  }
}
