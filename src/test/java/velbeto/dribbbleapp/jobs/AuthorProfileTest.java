/*
 * Checks the author controls on the top card of the shots screen. Signed out, a tap on the avatar
 * shows a toast and opens nothing. After signIn on the same controller, a tap on the author name
 * starts UserProfileActivity with the author's id. topCard() picks the card from the frame's
 * children, so the test depends on the card stack's layout.
 */
package velbeto.dribbbleapp.jobs;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import velbeto.dribbbleapp.AppTestCase;
import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.activities.ShotsActivity;
import velbeto.dribbbleapp.activities.UserProfileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The author's profile from the card's avatar or name.
 */
public class AuthorProfileTest extends AppTestCase {

    /**
     * The top card is the frame's last child, because a ViewGroup draws its children in index
     * order by default.
     */
    private static View topCard(ShotsActivity activity) {
        ViewGroup frame = activity.findViewById(R.id.frame);
        return frame.getChildAt(frame.getChildCount() - 1);
    }

    /** Signed out the avatar gives a toast; signed in the name opens the author's profile. */
    @Test
    public void authorOpensProfileOnlyWhenSignedIn() throws Exception {
        ActivityController<ShotsActivity> controller = launchShots(null);
        ShotsActivity activity = controller.get();
        topCard(activity).findViewById(R.id.cell_shot_image_avatar).performClick();
        assertEquals("Sign in to open profiles.", ShadowToast.getTextOfLatestToast());
        // A null next started activity shows that the tap did not open a profile.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Sign-in runs on the same controller, so the activity and its cards stay the same across
        // both taps.
        signIn(controller);
        topCard(activity).findViewById(R.id.cell_shot_textview_username).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());
        // The 0 default makes a missing extra fail; 2 is the id the test server gives this card's
        // author.
        assertEquals(2L, intent.getLongExtra("argUserId", 0));
    }
}
