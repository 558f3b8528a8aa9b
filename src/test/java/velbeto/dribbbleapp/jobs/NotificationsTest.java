/*
 * Starts the push, token and scheduled services directly and reads what they post through the
 * shadow NotificationManager. Token registration is tracked by a UserService flag. A resume while
 * it is false sends the token again, and a token refresh clears it and starts
 * GcmRegisterIntentService, which sets it again. The hourly test takes the first queued task from
 * ScheduledTasksService's private scheduler by reflection and runs it by hand, changing the token,
 * the shots on mServer and the last visit time between runs.
 */
package velbeto.dribbbleapp.jobs;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import velbeto.dribbbleapp.AppTestCase;
import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.activities.ShotsActivity;
import velbeto.dribbbleapp.notifications.gcm.GcmRegisterIntentService;
import velbeto.dribbbleapp.notifications.gcm.MyGcmListenerService;
import velbeto.dribbbleapp.notifications.gcm.MyInstanceIDListeenerService;
import velbeto.dribbbleapp.notifications.local.ScheduledTasksService;
import velbeto.dribbbleapp.rest.service.UserService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages, device token registration and the hourly check.
 */
public class NotificationsTest extends AppTestCase {

    /** A push message's "alert" is shown as a notification. */
    @Test
    public void pushAlertBecomesNotification() throws Exception {
        // The alert is nested in the JSON of the "payload" extra.
        app().startService(new Intent(app(), MyGcmListenerService.class)
                .putExtra("from", "sender").putExtra("payload", "{\"alert\":\"Ada liked your shot\"}"));
        pump(() -> !notifications().getAllNotifications().isEmpty());
        assertEquals("Ada liked your shot", text(notifications().getAllNotifications().get(0)));
    }

    /** The device token is registered while unsent on resume, and again after a token refresh. */
    @Test
    public void deviceTokenRegisteredOnResumeAndRefresh() throws Exception {
        ActivityController<ShotsActivity> controller = launchShots(null);
        signIn(controller);
        UserService users = UserService.getInstance();
        users.setGcmRegisterTokenWasSent(false);
        // Pausing and resuming with the flag false makes the screen send the token again.
        controller.pause().resume();
        pump(users::isGcmRegisterTokenWasSent);
        // Starting the listener as the system would on a token refresh.
        Robolectric.buildService(MyInstanceIDListeenerService.class).create().startCommand(0, 1);
        assertFalse(users.isGcmRegisterTokenWasSent());
        assertEquals(GcmRegisterIntentService.class.getName(),
                shadowOf(app()).peekNextStartedService().getComponent().getClassName());
        pump(users::isGcmRegisterTokenWasSent);
    }

    /** Hourly: new shots of followed users notify, a 304 or a refused token (401) does not; three days away remind. */
    @Test
    public void hourlyCheckNotifiesNewShotsAndLongAbsence() throws Exception {
        signIn(launchShots(null));
        ScheduledTasksService service = Robolectric.buildService(ScheduledTasksService.class).create().get();
        Field field = ScheduledTasksService.class.getDeclaredField("scheduler");
        field.setAccessible(true);
        // The first queued task is taken and run directly, so each check happens at once instead
        // of after its delay.
        Runnable hourly = ((ScheduledThreadPoolExecutor) field.get(service)).getQueue().peek();
        String token = UserService.getInstance().getAuthToken();
        UserService.getInstance().setAuthToken("revoked");
        // Run with a token the server refuses, then (after restoring it) with no new shots;
        // neither run may notify.
        hourly.run();
        UserService.getInstance().setAuthToken(token);
        hourly.run();
        assertTrue(notifications().getAllNotifications().isEmpty());
        mServer.postShot(2, "Fresh Icons");
        hourly.run();
        assertEquals(app().getString(R.string.new_shots), text(notifications().getNotification(1)));
        // Only notification 1 exists, so no absence reminder was posted yet.
        assertNull(notifications().getNotification(2));
        // Last visit set four days back (345,600,000 ms), past the three-day limit, so the next
        // run posts the reminder as notification 2.
        UserService.getInstance().setLastVisitedTime(System.currentTimeMillis() - 4 * 24 * 3600 * 1000L);
        hourly.run();
        assertEquals(app().getString(R.string.you_dont_launch_app), text(notifications().getNotification(2)));
    }

    private static String text(Notification notification) {
        // String.valueOf turns a missing text into "null" instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(app().getSystemService(NotificationManager.class));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
