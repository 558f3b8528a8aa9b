/*
 * Signs in, taps the top card's author avatar to open UserProfileActivity, and waits for the shot
 * count to read 4. assertCards taps a profile count, launches the card screen from the intent that
 * tap started, and compares the adapter's shot titles with the expected ones as TreeSets, so order
 * is ignored. The top card must be one of those titles. The refresh, sign-in and profile buttons
 * must all be hidden on these user lists.
 */
package velbeto.dribbbleapp.jobs;

import android.database.Cursor;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.TreeSet;

import velbeto.dribbbleapp.AppTestCase;
import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.activities.ShotsActivity;
import velbeto.dribbbleapp.activities.UserProfileActivity;
import velbeto.dribbbleapp.rest.contracts.ShotContract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user's liked shots and own shots as cards.
 */
public class UserShotsTest extends AppTestCase {

    /**
     * Taps a count on the profile and checks that the card screen it opens holds just these
     * shots, with no refresh, sign-in or profile button.
     */
    private void assertCards(UserProfileActivity profile, int countId, String... titles) throws Exception {
        profile.findViewById(countId).performClick();
        ShotsActivity cards = launchShots(shadowOf(profile).getNextStartedActivity()).get();
        Adapter adapter = ((AdapterView<?>) cards.findViewById(R.id.frame)).getAdapter();
        // Waits for at least as many cards as titles. Extra cards with new titles then fail the
        // set comparison, but a repeated title would not.
        pump(() -> adapter.getCount() >= titles.length);
        TreeSet<String> shown = new TreeSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is cast to a Cursor and read through its TITLE column.
            Cursor shot = (Cursor) adapter.getItem(i);
            shown.add(shot.getString(shot.getColumnIndex(ShotContract.TITLE)));
        }
        assertEquals(new TreeSet<>(Arrays.asList(titles)), shown);
        assertTrue(shown.contains(topCardTitle(cards)));
        assertFalse(isShown(cards, R.id.action_bar_refresh) || isShown(cards, R.id.action_bar_sign_in)
                || isShown(cards, R.id.menu_item_imageview_profile));
    }

    /** The author's liked shots, then the author's own shots, open as cards from the profile. */
    @Test
    public void likedAndUserShotsShowAsCards() throws Exception {
        ActivityController<ShotsActivity> shots = launchShots(null);
        signIn(shots);
        ViewGroup frame = shots.get().findViewById(R.id.frame);
        frame.getChildAt(frame.getChildCount() - 1).findViewById(R.id.cell_shot_image_avatar).performClick();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(shots.get()).getNextStartedActivity()).setup().get();
        TextView shotsCount = profile.findViewById(R.id.profile_shots_count);
        // Waiting for "4" makes sure the profile has loaded before its counts are tapped.
        pump(() -> shotsCount.getText().toString().equals("4"));
        assertCards(profile, R.id.profile_likes_container, "Cyan Poster", "Green Grid System");
        // The liked list is checked first, and then the same profile opens the author's own four
        // shots.
        assertCards(profile, R.id.profile_shots_container, "Blue Weather Icons", "Loading Loop", "Orange App Icon", "Lime Music Player");
    }
}
