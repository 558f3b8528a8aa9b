package velbeto.dribbbleapp.jobs;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.activities.ShotsActivity;
import velbeto.dribbbleapp.queue.JobsHelper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Hearts and pluses of shots and authors already liked and followed at Dribbble.
 */
public class KnownLikesTest extends CardTestCase {

    /**
     * Checks after sign-in and on a shown card fill heart and plus; a 429 pauses them until the reset delay (code 3).
     */
    @Test
    public void knownLikesAndFollowsFillAfterLimitPause() throws Exception {
        // Two pages of recent shots at launch and the sign-in's user: the first check gets a 429.
        mServer.setBudget(3, 100000);
        ActivityController<ShotsActivity> controller = launchShots(null);
        ShotsActivity activity = controller.get();
        signIn(controller);
        pump(() -> JobsHelper.getInstance().getJobToRestore() != null);
        mServer.setBudget(600, 100000);
        pumpFor(2500);
        assertFalse(JobsHelper.getInstance().isUserFollowingStored(2));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        pump(() -> filled(activity, R.id.shots_follow_plus_filled));
        flingTo(activity, "Cyan Poster");
        pump(() -> filled(activity, R.id.shots_like_heart_filled) && JobsHelper.getInstance().isUserFollowingStored(3));
        assertFalse(filled(activity, R.id.shots_follow_plus_filled));
    }
}
