package host;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric: the stand-in servers on loopback with the
 * app's URL settings pointed at them, and the started services run with the main looper idled.
 */
public class Host {

    public static StandInServer sServer;

    /**
     * Starts the stand-in servers once per class loader and points the app's URL settings at
     * them, before the app's classes read the settings.
     */
    public static synchronized StandInServer startServers() throws Exception {
        if (sServer == null) {
            sServer = StandInServer.start(0);
            System.setProperty("dribbble.url", sServer.dribbbleUrl());
            System.setProperty("velbeto.backend.url", sServer.backendUrl());
        }
        return sServer;
    }

    /**
     * Runs started services and idles the main looper until the condition holds or the time is up.
     */
    public static boolean pump(Callable<Boolean> until, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (until.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /**
     * Runs each service that the app started, as the system would.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent();
            } else {
                Robolectric.buildService((Class<? extends android.app.Service>) cls, intent).create().startCommand(0, 1);
            }
        }
    }
}
