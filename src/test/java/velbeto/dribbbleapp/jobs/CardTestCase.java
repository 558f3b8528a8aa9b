package velbeto.dribbbleapp.jobs;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import velbeto.dribbbleapp.AppTestCase;
import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.rest.service.UserService;
import velbeto.dribbbleapp.rest.service.auth.AuthService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The shots screen driven by touch on its card stack, and the stand-in's and the app's state read back.
 */
public abstract class CardTestCase extends AppTestCase {

    /**
     * Drags the top card by (dx, dy) with real touch events, lets it go and runs the animations.
     */
    protected static void drag(Activity activity, float dx, float dy) {
        View frame = activity.findViewById(R.id.frame);
        int[] at = new int[2];
        frame.getLocationInWindow(at);
        float x = at[0] + frame.getWidth() / 2f, y = at[1] + frame.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float share = Math.min(i, 4) / 4f;
            activity.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, x + dx * share, y + dy * share, 0));
        }
        settle();
    }

    /**
     * Flings the top card away to the left and waits for the next card.
     */
    protected static void fling(Activity activity) throws Exception {
        String title = topCardTitle(activity);
        drag(activity, -activity.findViewById(R.id.frame).getWidth(), 0);
        pump(() -> {
            settle();
            String now = topCardTitle(activity);
            return now != null && !now.equals(title);
        });
    }

    protected static void flingTo(Activity activity, String title) throws Exception {
        while (!title.equals(topCardTitle(activity))) {
            fling(activity);
        }
    }

    /**
     * Drags the top card up (towards the heart) or down (towards the plus) by half its height.
     */
    protected static void dragVertically(Activity activity, int direction) {
        drag(activity, 0, direction * activity.findViewById(R.id.frame).getHeight() / 2f);
    }

    /**
     * Runs a second of the main looper's clock, so animations end.
     */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected static boolean filled(Activity activity, int id) {
        settle();
        return activity.findViewById(id).getAlpha() == 1f;
    }

    /**
     * Signs in at Dribbble alone, as the OAuth redirect does, without the backend: token and user stored.
     */
    protected void signInAtDribbble() throws Exception {
        AuthService.getInstance().handleRedirect(new Intent(Intent.ACTION_VIEW,
                Uri.parse(browse(mServer.url() + "/oauth/authorize?redirect_uri=" + AuthService.REDIRECT_URI))));
        pump(() -> UserService.getInstance().getCurrentUserId() == mServer.getSignInUserId());
    }

    /**
     * The stored int in the row at the URI, or -1 without a row.
     */
    protected static int stored(Uri uri, String column) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(column)) : -1;
        }
    }

    /**
     * The stand-in's HTTP status for a Dribbble GET with the signed-in user's token.
     */
    protected int dribbble(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer.dribbbleUrl() + path).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + UserService.getInstance().getAuthToken());
        int code = connection.getResponseCode();
        connection.disconnect();
        return code;
    }

    protected boolean clientEvent(String type, String key, long id) {
        for (JsonObject event : mServer.getClientEvents()) {
            if (type.equals(event.get("e_type").getAsString()) && event.has(key) && event.get(key).getAsLong() == id) {
                return true;
            }
        }
        return false;
    }
}
