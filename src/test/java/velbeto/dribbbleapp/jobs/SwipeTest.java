/*
 * Removes the top two cards, one by fling and one by a full-width drag, and waits for each new top
 * title. It then reads the SEEN flag of shots in category 0 from the shot-category table, and
 * scans the test server's client events for a featured_shots_out report, which marks the move from
 * featured to recent shots.
 */
package velbeto.dribbbleapp.jobs;

import android.app.Activity;
import android.database.Cursor;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.google.gson.JsonObject;

import org.junit.Test;

import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.activities.ShotsActivity;
import velbeto.dribbbleapp.rest.contracts.ShotCategoryContract;

import static org.junit.Assert.assertEquals;

/**
 * A flung card leaves, is marked seen and the next shows; recent shots follow the featured ones.
 */
public class SwipeTest extends CardTestCase {

    @Test
    public void flungCardsLeaveAndRecentShotsFollowFeatured() throws Exception {
        ShotsActivity activity = launchShots(null).get();
        fling(activity);
        pump(() -> "Yellow Brand Book".equals(topCardTitle(activity)));
        // Dragging right by the frame's full width removes the second card the same way the fling
        // removed the first.
        drag(activity, activity.findViewById(R.id.frame).getWidth(), 0);
        pump(() -> "Loading Loop".equals(topCardTitle(activity)));
        assertEquals(1, seen(activity, 102));
        assertEquals(1, seen(activity, 104));
        assertEquals(0, seen(activity, 105));
        // 6 featured shots and 6 recent ones, less the 2 flung away
        Adapter cards = ((AdapterView<?>) activity.findViewById(R.id.frame)).getAdapter();
        pump(() -> cards.getCount() == 10 && featuredOutReported());
    }

    private static int seen(Activity activity, long shotId) {
        // moveToFirst's result is not checked, so a shot with no row makes getInt throw rather
        // than return 0.
        try (Cursor cursor = activity.getContentResolver().query(ShotCategoryContract.CONTENT_URI, null,
                ShotCategoryContract.CATEGORY_ID + " = 0 AND " + ShotCategoryContract.SHOT_ID + " = " + shotId, null, null)) {
            cursor.moveToFirst();
            return cursor.getInt(cursor.getColumnIndex(ShotCategoryContract.SEEN));
        }
    }

    /**
     * Returns true once any client event the server received has e_type featured_shots_out.
     */
    private boolean featuredOutReported() {
        for (JsonObject event : mServer.getClientEvents()) {
            if (event.get("e_type").getAsString().equals("featured_shots_out")) {
                return true;
            }
        }
        return false;
    }
}
