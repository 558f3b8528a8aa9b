/*
 * Drives the category picker on the shots screen. A tap on the action-bar label shows the category
 * list. Picking GIFs hides the list, changes the label, loads that list's shots and sends a
 * category_was_chosen event, which is read back as the server's latest client event. The list is
 * opened a second time to check that back closes it without finishing the activity. idle() runs
 * half a second of the main looper after each step so that views and animations can settle.
 */
package velbeto.dribbbleapp.jobs;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

import velbeto.dribbbleapp.AppTestCase;
import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.activities.ShotsActivity;
import velbeto.dribbbleapp.enums.ShotCategory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The category label opens the list; a pick loads that list, sets the label and tells the backend.
 */
public class CategoryTest extends AppTestCase {

    @Test
    public void pickedCategoryLoadsItsListAndIsReported() throws Exception {
        ShotsActivity activity = launchShots(null).get();
        TextView label = activity.findViewById(R.id.action_bar_category);
        label.performClick();
        idle();
        assertTrue(isShown(activity, R.id.shots_recyclerview_categories));
        RecyclerView list = activity.findViewById(R.id.shots_recyclerview_categories);
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // the list first scrolls to the GIFs row.
        list.scrollToPosition(ShotCategory.GIFS.ordinal());
        idle();
        list.findViewHolderForAdapterPosition(ShotCategory.GIFS.ordinal()).itemView.performClick();
        idle();
        assertFalse(isShown(activity, R.id.shots_recyclerview_categories));
        assertEquals("GIFs", label.getText().toString());
        // "Loading Loop" is the first shot the server gives for GIFs, so seeing it confirms that
        // the picked list has loaded.
        pump(() -> "Loading Loop".equals(topCardTitle(activity)));
        List<JsonObject> events = mServer.getClientEvents();
        // The last recorded event is the one sent by the pick.
        JsonObject event = events.get(events.size() - 1);
        assertEquals("category_was_chosen", event.get("e_type").getAsString());
        assertEquals("GIFs", event.get("selected_category").getAsString());

        label.performClick();
        idle();
        // With the list open, back closes the list, and the asserts check that the activity is not
        // finishing.
        activity.onBackPressed();
        idle();
        assertFalse(isShown(activity, R.id.shots_recyclerview_categories));
        assertFalse(activity.isFinishing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
