package velbeto.dribbbleapp.jobs;

import android.content.ContentUris;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.activities.ShotsActivity;
import velbeto.dribbbleapp.rest.ResponseCodes;
import velbeto.dribbbleapp.rest.contracts.FollowContract;
import velbeto.dribbbleapp.rest.service.UserService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Following the author of the shot on the top card.
 */
public class FollowTest extends CardTestCase {

    /**
     * Signed out, a plus tap on "Cyan Poster" by user 3, whom user 1 does not follow, signs in first, then follows.
     */
    @Test
    public void plusTapSignsInThenFollows() throws Exception {
        ActivityController<ShotsActivity> controller = launchShots(null);
        flingTo(controller.get(), "Cyan Poster");
        controller.get().findViewById(R.id.shots_follow_plus).performClick();
        redirect(controller);
        assertFollowed(controller.get());
    }

    /**
     * A drag down follows the author.
     */
    @Test
    public void dragDownFollows() throws Exception {
        ActivityController<ShotsActivity> controller = launchShots(null);
        signIn(controller);
        flingTo(controller.get(), "Cyan Poster");
        dragVertically(controller.get(), 1);
        assertFollowed(controller.get());
    }

    /**
     * Followed at Dribbble, stored, plus filled, backend told: two coins awarded and a client event.
     */
    private void assertFollowed(ShotsActivity activity) throws Exception {
        pump(() -> UserService.getInstance().getCoins() == 12 && clientEvent("follow", "followed", 3));
        assertEquals(ResponseCodes.NO_CONTENT, dribbble("user/following/3"));
        assertEquals(1, stored(ContentUris.withAppendedId(FollowContract.CONTENT_URI, 3), FollowContract.IS_FOLLOWING));
        assertTrue(filled(activity, R.id.shots_follow_plus_filled));
    }
}
