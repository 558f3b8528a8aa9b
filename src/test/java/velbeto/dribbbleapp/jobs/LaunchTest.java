/*
 * Launches ShotsActivity with no signed-in user and checks that the action bar shows the Featured
 * category and that the top card shows "Blue Weather Icons", the first featured shot served to the
 * app.
 */
package velbeto.dribbbleapp.jobs;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import velbeto.dribbbleapp.AppTestCase;
import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.activities.ShotsActivity;

import static org.junit.Assert.assertEquals;

/**
 * The launch shows the backend's first featured shot as a card.
 */
public class LaunchTest extends AppTestCase {

    @Test
    public void launchShowsFeaturedShotFromBackend() throws Exception {
        ActivityController<ShotsActivity> controller = launchShots(null);
        ShotsActivity activity = controller.get();
        assertEquals("Featured", ((TextView) activity.findViewById(R.id.action_bar_category)).getText().toString());
        assertEquals("Blue Weather Icons", topCardTitle(activity));
    }
}
