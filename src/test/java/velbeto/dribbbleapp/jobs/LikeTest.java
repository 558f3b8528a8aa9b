/*
 * Likes the top card's shot in two ways: by a heart tap while signed out, which passes through
 * sign-in first, and by a drag up while signed in. assertLiked waits for 11 coins and the client
 * event, then checks Dribbble's answer, the stored LikeContract row and the filled heart. The
 * second test also shows that on one's own shot neither drag nor tap sends a like.
 */
package velbeto.dribbbleapp.jobs;

import android.content.ContentUris;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.activities.ShotsActivity;
import velbeto.dribbbleapp.enums.ShotCategory;
import velbeto.dribbbleapp.rest.ResponseCodes;
import velbeto.dribbbleapp.rest.contracts.LikeContract;
import velbeto.dribbbleapp.rest.service.UserService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Liking the shot on the top card.
 */
public class LikeTest extends CardTestCase {

    /**
     * Signed out, a heart tap signs in first and then likes the shot.
     */
    @Test
    public void heartTapSignsInThenLikes() throws Exception {
        ActivityController<ShotsActivity> controller = launchShots(null);
        // One fling moves past the first card, so shot 104 is on top in both tests.
        fling(controller.get());
        controller.get().findViewById(R.id.shots_like_heart).performClick();
        redirect(controller);
        assertLiked(controller.get(), 104);
    }

    /**
     * A drag up likes the shot; one's own shot is never liked.
     */
    @Test
    public void dragUpLikesButNeverOwnShot() throws Exception {
        ActivityController<ShotsActivity> controller = launchShots(null);
        ShotsActivity activity = controller.get();
        signIn(controller);
        fling(activity);
        // A direction of -1 is the drag up; FollowTest passes 1 to drag down.
        dragVertically(activity, -1);
        assertLiked(activity, 104);

        pickCategory(activity, ShotCategory.PLAYOFFS);
        // The new category loads asynchronously, so the test waits for its first card.
        pump(() -> "Cyan Poster".equals(topCardTitle(activity)));
        fling(activity);
        // One fling brings up Purple Onboarding, shot 106, the signed-in user's own shot.
        assertEquals("Purple Onboarding", topCardTitle(activity));
        dragVertically(activity, -1);
        activity.findViewById(R.id.shots_like_heart).performClick();
        // Gives any like request time to go out before checking that none did.
        pumpFor(1000);
        assertEquals(ResponseCodes.NOT_FOUND, dribbble("shots/106/like"));
        assertEquals(0f, activity.findViewById(R.id.shots_like_heart).getAlpha(), 0f);
        // Coins stay at 11, the one coin from the first like, so the own shot earned nothing.
        assertEquals(11, UserService.getInstance().getCoins());
    }

    /**
     * Liked at Dribbble, stored, heart filled, backend told: one coin awarded and a client event.
     */
    private void assertLiked(ShotsActivity activity, long shotId) throws Exception {
        pump(() -> UserService.getInstance().getCoins() == 11 && clientEvent("like", "liked", shotId));
        assertEquals(ResponseCodes.RESULT_OK, dribbble("shots/" + shotId + "/like"));
        assertEquals(1, stored(ContentUris.withAppendedId(LikeContract.CONTENT_URI, shotId), LikeContract.IS_LIKED));
        assertTrue(filled(activity, R.id.shots_like_heart_filled));
    }
}
