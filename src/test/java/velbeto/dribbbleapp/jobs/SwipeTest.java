package velbeto.dribbbleapp.jobs;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.Duration;

import velbeto.dribbbleapp.AppTestCase;
import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.activities.ShotsActivity;
import velbeto.dribbbleapp.rest.contracts.ShotCategoryContract;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: a flung card leaves, is marked seen and the next shows; recent shots follow the featured ones.
 */
public class SwipeTest extends AppTestCase {

    @Test
    public void flungCardsLeaveAndRecentShotsFollowFeatured() throws Exception {
        ShotsActivity activity = launchShots(null).get();
        fling(activity, -1);
        pump(() -> "Yellow Brand Book".equals(topCardTitle(activity)));
        fling(activity, 1);
        pump(() -> "Loading Loop".equals(topCardTitle(activity)));
        assertEquals(1, seen(activity, 102));
        assertEquals(1, seen(activity, 104));
        assertEquals(0, seen(activity, 105));
        // 6 featured shots and 6 recent ones, less the 2 flung away
        Adapter cards = ((AdapterView<?>) activity.findViewById(R.id.frame)).getAdapter();
        pump(() -> cards.getCount() == 10 && featuredOutReported());
    }

    static void fling(Activity activity, int side) {
        View frame = activity.findViewById(R.id.frame);
        float x = frame.getWidth() / 2f;
        float y = frame.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] moves = {0, 30, x, x};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(time, time + i * 10, actions[i], x + side * moves[i], y, 0);
            frame.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static int seen(Activity activity, long shotId) {
        try (Cursor cursor = activity.getContentResolver().query(ShotCategoryContract.CONTENT_URI, null,
                ShotCategoryContract.CATEGORY_ID + " = 0 AND " + ShotCategoryContract.SHOT_ID + " = " + shotId, null, null)) {
            cursor.moveToFirst();
            return cursor.getInt(cursor.getColumnIndex(ShotCategoryContract.SEEN));
        }
    }

    private boolean featuredOutReported() {
        for (JsonObject event : mServer.getClientEvents()) {
            if (event.get("e_type").getAsString().equals("featured_shots_out")) {
                return true;
            }
        }
        return false;
    }
}
