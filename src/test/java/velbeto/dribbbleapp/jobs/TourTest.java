/*
 * Walks the first-launch tour by inspecting the CustomShowCase overlay, which tour() takes as the
 * last child of an activity's decor view. ShotsActivity finishes at once and starts
 * ShotsDemoActivity. Each tap on the overlay advances the tour, and each step's hint titles are
 * compared with string resources through the two hints() overloads. The profile step starts
 * MyProfileDemoActivity for a result, which the test feeds back by hand before the featured hint
 * shows. The final tap starts a ShotsActivity that no longer redirects. A second test draws an
 * overlay built from an empty attribute set.
 */
package velbeto.dribbbleapp.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import velbeto.dribbbleapp.AppTestCase;
import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.activities.ShotsActivity;
import velbeto.dribbbleapp.activities.demo.MyProfileDemoActivity;
import velbeto.dribbbleapp.activities.demo.ShotsDemoActivity;
import velbeto.dribbbleapp.view.customshowcaseview.CustomShowCase;
import velbeto.dribbbleapp.view.customshowcaseview.ShowCaseElement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first launch runs the guided tour, which ends in the real shots screen.
 */
public class TourTest extends AppTestCase {

    @Test
    public void firstLaunchRunsTourThenShotsScreen() throws Exception {
        // Only create() is run: on a first launch the activity finishes during creation and starts
        // the demo instead.
        ShotsActivity first = Robolectric.buildActivity(ShotsActivity.class).create().get();
        assertTrue(first.isFinishing());
        Intent intent = shadowOf(first).getNextStartedActivity();
        assertEquals(ShotsDemoActivity.class.getName(), intent.getComponent().getClassName());
        ShotsDemoActivity demo = Robolectric.buildActivity(ShotsDemoActivity.class, intent).setup().get();
        assertEquals(hints(demo, R.string.swipe_up_to_like), hints(tour(demo)));
        tour(demo).performClick();
        assertEquals(hints(demo, R.string.swipe_down_to_follow), hints(tour(demo)));
        tour(demo).performClick();
        assertEquals(hints(demo, R.string.menu, R.string.profile), hints(tour(demo)));
        tour(demo).performClick();

        // The third tap starts the profile demo for a result, not as a plain start.
        ShadowActivity.IntentForResult forResult = shadowOf(demo).getNextStartedActivityForResult();
        assertEquals(MyProfileDemoActivity.class.getName(), forResult.intent.getComponent().getClassName());
        MyProfileDemoActivity profile = Robolectric.buildActivity(MyProfileDemoActivity.class, forResult.intent).setup().get();
        tour(profile).performClick();
        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        // The child's result is not delivered on its own here, so it is handed back to the demo.
        // Idling the main looper for 1.5 s runs what the demo has posted before the featured hint
        // is checked.
        shadowOf(demo).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(hints(demo, R.string.featured), hints(tour(demo)));
        assertTrue(isShown(demo, R.id.shots_recyclerview_categories));

        tour(demo).performClick();
        assertTrue(demo.isFinishing());
        intent = shadowOf(demo).getNextStartedActivity();
        assertEquals(ShotsActivity.class.getName(), intent.getComponent().getClassName());
        shadowOf(demo).clearNextStartedActivities();
        ShotsActivity shots = Robolectric.buildActivity(ShotsActivity.class, intent).create().get();
        // This second launch neither finishes nor starts another activity, so the tour counts as
        // done.
        assertFalse(shots.isFinishing());
        assertNull(shadowOf(shots).getNextStartedActivity());
    }

    /** An overlay inflated from a layout starts with no elements and draws. */
    @Test
    public void overlayFromLayoutDraws() {
        CustomShowCase overlay = new CustomShowCase(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        overlay.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertTrue(overlay.getShowCaseElements().isEmpty());
    }

    private static CustomShowCase tour(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Relies on the overlay being added last to the decor view; any view added after it would
        // break the cast.
        return (CustomShowCase) decor.getChildAt(decor.getChildCount() - 1);
    }

    private static List<String> hints(CustomShowCase tour) {
        List<String> titles = new ArrayList<>();
        for (ShowCaseElement element : tour.getShowCaseElements()) {
            titles.add(element.getTitle());
        }
        return titles;
    }

    /**
     * Order matters because the result is compared with equals against the overlay's titles in
     * element order.
     */
    private static List<String> hints(Activity activity, Integer... ids) {
        List<String> titles = new ArrayList<>();
        for (int id : ids) {
            titles.add(activity.getString(id));
        }
        return titles;
    }
}
