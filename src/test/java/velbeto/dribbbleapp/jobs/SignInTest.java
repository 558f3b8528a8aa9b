/*
 * Drives Dribbble sign-in from the shots screen against the test server. The first test signs in,
 * checks the stored user, the coin count and the action bar, and then destroys the activity. It
 * nulls each listed singleton's cached instance, so the relaunch cannot lean on in-memory state
 * and must show the signed-in bar from stored data. The second test swaps the client's state value
 * before the redirect, checks the failure alert, and follows its OK button through logout to a new
 * authorize request.
 */
package velbeto.dribbbleapp.jobs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import de.greenrobot.event.EventBus;
import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.activities.ShotsActivity;
import velbeto.dribbbleapp.queue.JobsHelper;
import velbeto.dribbbleapp.rest.ResponseCodes;
import velbeto.dribbbleapp.rest.service.DribbbleServiceHelper;
import velbeto.dribbbleapp.rest.service.UserService;
import velbeto.dribbbleapp.rest.service.auth.AuthService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Dribbble sign-in from the shots screen.
 */
public class SignInTest extends CardTestCase {

    /**
     * Token and user stored, token applied at the backend, profile icon shown, kept over a restart.
     */
    @Test
    public void signInIsStoredAppliedAndKeptOverRestart() throws Exception {
        ActivityController<ShotsActivity> controller = launchShots(null);
        signIn(controller);
        UserService user = UserService.getInstance();
        assertEquals(mServer.getSignInUserId(), user.getStoredUser().getId());
        // A RESULT_OK from dribbble("user") shows the backend accepts the token that sign-in
        // stored.
        assertEquals(ResponseCodes.RESULT_OK, dribbble("user"));
        assertEquals(10, user.getCoins());
        assertSignedIn(controller.get());

        controller.pause().stop().destroy();
        // The queue is paused before its singleton field is cleared below.
        JobsHelper.getInstance().pauseQueue();
        // Only static fields whose type is the class itself are nulled, which means the cached
        // instance of each singleton; constants and other statics stay as they are.
        for (Class<?> singleton : new Class<?>[]{UserService.class, AuthService.class, DribbbleServiceHelper.class, JobsHelper.class, EventBus.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        assertSignedIn(launchShots(null).get());
    }

    /**
     * A sign-in the backend refuses (a state it never issued) alerts; OK logs out and signs in again.
     */
    @Test
    public void refusedSignInAlertLogsOutAndSignsInAgain() throws Exception {
        ActivityController<ShotsActivity> controller = launchShots(null);
        ShotsActivity activity = controller.get();
        activity.findViewById(R.id.action_bar_sign_in).performClick();
        Intent browser = nextStarted(activity);
        // The state is replaced after the authorize intent was started, so the state the client
        // holds no longer matches the one issued for that request.
        UserService.getInstance().setState("never-issued");
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(browse(browser.getDataString()))));
        pump(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.authorization_failed), shadowOf(alert).getMessage().toString());
        assertFalse(UserService.getInstance().isUserAuthorizedVelbeto());

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the logout and the new sign-in request run before the checks below.
        settle();
        assertNull(UserService.getInstance().getAuthToken());
        assertTrue(isShown(activity, R.id.action_bar_sign_in));
        assertTrue(nextStarted(activity).getDataString().startsWith(mServer.url() + "/oauth/authorize?"));
    }

    /**
     * The signed-in state is judged only from the action bar: the profile icon is shown and the
     * sign-in button is hidden.
     */
    private static void assertSignedIn(ShotsActivity activity) {
        assertTrue(isShown(activity, R.id.menu_item_imageview_profile));
        assertFalse(isShown(activity, R.id.action_bar_sign_in));
    }
}
