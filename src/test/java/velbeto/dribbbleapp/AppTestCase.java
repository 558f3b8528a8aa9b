package velbeto.dribbbleapp;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import host.Host;
import standin.server.StandInServer;
import velbeto.dribbbleapp.activities.ShotsActivity;
import velbeto.dribbbleapp.enums.ShotCategory;
import velbeto.dribbbleapp.queue.JobsHelper;
import velbeto.dribbbleapp.rest.service.UserService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app under Robolectric against a fresh stand-in server (seed state) for each test, with the
 * app's singletons made anew, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestCase.RigaGeocoder.class)
public abstract class AppTestCase {
    protected static final long TIMEOUT = 20000;
    protected StandInServer mServer;

    /**
     * Knows one place. Robolectric's Geocoder leaves this blocking lookup to a location service
     * that is missing here, which gives up only after a minute, in whichever test runs then.
     */
    @Implements(Geocoder.class)
    public static class RigaGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            Address riga = new Address(Locale.US);
            riga.setLatitude(56.95);
            riga.setLongitude(24.11);
            return name.equals("Riga, Latvia") ? Collections.singletonList(riga) : Collections.<Address>emptyList();
        }
    }

    @Before
    public void setUpApp() throws Exception {
        Host.startServers();
        int port = Host.sServer.getPort();
        Host.sServer.stop();
        Host.sServer = restart(port);
        mServer = Host.sServer;
        reset("velbeto.dribbbleapp.rest.service.UserService", "sInstance");
        reset("velbeto.dribbbleapp.rest.service.auth.AuthService", "sInstance");
        reset("velbeto.dribbbleapp.rest.service.DribbbleServiceHelper", "instance");
        reset("velbeto.dribbbleapp.queue.JobsHelper", "instance");
        reset("com.google.android.gms.iid.InstanceID", "sInstance");
        reset("com.pinterest.android.pdk.PDKClient", "sInstance");
        reset("de.greenrobot.event.EventBus", "defaultInstance");
    }

    @After
    public void tearDownApp() throws Exception {
        Field field = JobsHelper.class.getDeclaredField("instance");
        field.setAccessible(true);
        if (field.get(null) != null) {
            JobsHelper.getInstance().pauseQueue();
            JobsHelper.getInstance().clearQueue();
        }
        awaitRequests();
    }

    /**
     * Waits until no request of this test is in flight, running here what they post to the main
     * looper, so that none lands in the next test. Quiet twice in a row, as a thread may post just
     * after its request is done. At most a minute, past the clients' own timeouts (Ion's 30 s),
     * so that a request that hangs ends in this test too.
     */
    protected static void awaitRequests() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        for (int quiet = 0; quiet < 2; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            String busy = inFlight();
            assertTrue("in flight: " + busy, busy == null || System.currentTimeMillis() < end);
            quiet = busy != null || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
    }

    /**
     * What is in flight: another thread that runs the app's code, an HTTP call, an image load or
     * an AsyncTask, or a pending Ion download; null when none is.
     */
    private static String inFlight() throws Exception {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                String name = frame.getClassName();
                if (name.startsWith("velbeto.") || name.startsWith("okhttp3.RealCall")
                        || name.startsWith("com.bumptech.glide.load.engine.EngineRunnable") || name.startsWith("android.os.AsyncTask$")) {
                    return thread.getKey().getName() + " " + Arrays.toString(thread.getValue());
                }
            }
        }
        Ion ion = Ion.getDefault(RuntimeEnvironment.getApplication());
        Field inFlight = Ion.class.getDeclaredField("inFlight");
        inFlight.setAccessible(true);
        synchronized (ion) {
            for (Object group : new ArrayList<>(((Map<?, ?>) inFlight.get(ion)).keySet())) {
                if (ion.getPendingRequestCount(group) > 0) {
                    return "Ion " + group;
                }
            }
        }
        return null;
    }

    /**
     * A fresh server on the same port, which the app's URL settings name; the closed socket may
     * hold the port for a moment.
     */
    protected static StandInServer restart(int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return StandInServer.start(port);
            } catch (BindException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    private static void reset(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static void pump(Callable<Boolean> until) throws Exception {
        assertTrue("timed out", Host.pump(until, TIMEOUT));
    }

    protected static void pumpFor(long ms) throws Exception {
        Host.pump(() -> false, ms);
    }

    /**
     * Launches the shots screen as a returning user and waits until a card shows a shot.
     */
    protected ActivityController<ShotsActivity> launchShots(Intent intent) throws Exception {
        UserService.getInstance().setLastVisitedTime(System.currentTimeMillis());
        final ActivityController<ShotsActivity> controller = Robolectric.buildActivity(ShotsActivity.class, intent).setup();
        pump(() -> topCardTitle(controller.get()) != null);
        return controller;
    }

    /**
     * The title on the top card, or null while no card shows a shot.
     */
    protected static String topCardTitle(Activity activity) {
        ViewGroup frame = activity.findViewById(R.id.frame);
        if (frame == null || frame.getChildCount() == 0) {
            return null;
        }
        TextView title = (TextView) frame.getChildAt(frame.getChildCount() - 1).findViewById(R.id.cell_shot_textview_title);
        return title == null || title.getText().length() == 0 ? null : title.getText().toString();
    }

    /**
     * Signs in from the shots screen's action bar, playing the browser's part at the stand-in's
     * OAuth authorize page, until the backend has accepted the token.
     */
    protected void signIn(ActivityController<? extends Activity> controller) throws Exception {
        controller.get().findViewById(R.id.action_bar_sign_in).performClick();
        redirect(controller);
        pump(() -> UserService.getInstance().isUserAuthorizedVelbeto());
    }

    /**
     * Plays the browser at the OAuth page the app opened, back to the app with the redirect.
     */
    protected static void redirect(ActivityController<? extends Activity> controller) throws Exception {
        Intent browser = nextStarted(controller.get());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(browse(browser.getDataString()))));
    }

    protected static Intent nextStarted(Activity activity) throws Exception {
        Intent[] started = new Intent[1];
        pump(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Opens a page as a browser would and returns where it redirects to.
     */
    protected static String browse(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        return location;
    }

    /**
     * Opens the category list from its label and picks the category.
     */
    protected static void pickCategory(Activity activity, ShotCategory category) throws Exception {
        activity.findViewById(R.id.action_bar_category).performClick();
        RecyclerView categories = activity.findViewById(R.id.shots_recyclerview_categories);
        pump(() -> categories.findViewHolderForAdapterPosition(category.ordinal()) != null);
        categories.findViewHolderForAdapterPosition(category.ordinal()).itemView.performClick();
    }

    protected static boolean isShown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
