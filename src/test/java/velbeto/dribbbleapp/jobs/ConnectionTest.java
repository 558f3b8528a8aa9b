/*
 * Tests how the shots and profile screens respond as the network drops and comes back. The test
 * server is stopped to make loads fail, and restarted on the same port. setNetwork() changes the
 * shadow ConnectivityManager's active network, sends the connectivity broadcast and runs the main
 * looper. alerts() finds the shown alert dialogs by their message, so each test can count them. A
 * NetworkInfo saved at the start of a test stands for being online again.
 */
package velbeto.dribbbleapp.jobs;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.AdapterView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import host.Host;
import velbeto.dribbbleapp.AppTestCase;
import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.activities.ShotsActivity;
import velbeto.dribbbleapp.activities.UserProfileActivity;
import velbeto.dribbbleapp.enums.ShotCategory;
import velbeto.dribbbleapp.rest.service.UserService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Connection loss and return, and the retry of a failed load.
 */
public class ConnectionTest extends AppTestCase {

    /** A featured load that fails on the network (error kind 404) offers a retry that loads it. */
    @Test
    public void failedLoadOffersRetryThatReloads() throws Exception {
        // The server is down from launch, so the first load fails and the test waits for its
        // alert.
        ShotsActivity activity = launchOffline();
        restartServer();
        // This alert is the only one shown; its positive button triggers the retry against the
        // restarted server.
        alerts(R.string.failed_to_receive_shots)[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump(() -> topCardTitle(activity) != null);
        assertEquals("Blue Weather Icons", topCardTitle(activity));
    }

    /** A failed load of a Dribbble category stops the spinner, is offered on return and reloads when the connection is back. */
    @Test
    public void failedCategoryLoadIsOfferedAndReloaded() throws Exception {
        // The current network is kept so that it can be restored later through setNetwork.
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        ActivityController<ShotsActivity> controller = launchShots(null);
        ShotsActivity activity = controller.get();
        // The featured shots are followed by the recent ones; then nothing more is asked for.
        Adapter cards = ((AdapterView<?>) activity.findViewById(R.id.frame)).getAdapter();
        // Waiting for both the full stack and the hidden spinner means loading has ended before
        // the server is stopped.
        pump(() -> cards.getCount() == 12 && !isShown(activity, R.id.progressBar));
        mServer.stop();
        // The server is down, so the popular load fails, and the wait below shows the spinner
        // stops.
        pickCategory(activity, ShotCategory.POPULAR);
        pump(() -> !isShown(activity, R.id.progressBar));
        // Cycling the activity through stop and restart brings the failure back, and exactly one
        // alert for it is shown.
        controller.pause().stop().restart().resume();
        assertEquals(1, alerts(R.string.failed_to_receive_shots).length);
        restartServer();
        // The connectivity broadcast that signals return is what starts the reload of the failed
        // category.
        setNetwork(online);
        pump(() -> topCardTitle(activity) != null);
        assertEquals("Loading Loop", topCardTitle(activity));
    }

    /** Loss shows one alert however often it is told; return reloads only after a failed load. */
    @Test
    public void lossAlertsOnceAndReturnReloadsFailedLoad() throws Exception {
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        ShotsActivity activity = launchOffline();
        // The loss is reported twice to check that a repeated notice adds no second alert.
        setNetwork(null);
        setNetwork(null);
        assertEquals(1, alerts(R.string.internet_connection_was_lost).length);
        restartServer();
        setNetwork(online);
        pump(() -> topCardTitle(activity) != null);
        assertEquals("Blue Weather Icons", topCardTitle(activity));
        // Running the started services empties their queue, so the check below sees only what the
        // second return starts, which after a load that succeeded is nothing.
        Host.runStartedServices();
        setNetwork(online);
        assertNull(shadowOf(app()).peekNextStartedService());
    }

    /** The profile screen alerts on loss, not on return. */
    @Test
    public void profileAlertsOnLossOnly() throws Exception {
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(app(), UserProfileActivity.class).putExtra("argUserId", 2L)).setup();
        // Returning before any loss shows no loss alert on this screen.
        setNetwork(online);
        assertEquals(0, alerts(R.string.internet_connection_was_lost).length);
        setNetwork(null);
        assertEquals(1, alerts(R.string.internet_connection_was_lost).length);
    }

    private ShotsActivity launchOffline() throws Exception {
        mServer.stop();
        UserService.getInstance().setLastVisitedTime(System.currentTimeMillis());
        ShotsActivity activity = Robolectric.buildActivity(ShotsActivity.class).setup().get();
        pump(() -> alerts(R.string.failed_to_receive_shots).length == 1);
        return activity;
    }

    private void restartServer() throws Exception {
        // Restarting on the same port keeps the app's server address valid, and both references
        // are pointed at the new instance.
        mServer = Host.sServer = restart(mServer.getPort());
    }

    private static void setNetwork(NetworkInfo info) {
        // The shadow's network is changed first, so receivers of the broadcast see the new state.
        shadowOf(connectivity()).setActiveNetworkInfo(info);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // idle() runs the work waiting on the main looper, so receivers have acted before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only dialogs still showing are counted, so dismissed ones drop out. String.valueOf turns a
     * null message into "null", which can never equal a real string.
     */
    private static AlertDialog[] alerts(int messageId) {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d instanceof AlertDialog
                        && app().getString(messageId).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                .toArray(AlertDialog[]::new);
    }

    private static ConnectivityManager connectivity() {
        return app().getSystemService(ConnectivityManager.class);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
