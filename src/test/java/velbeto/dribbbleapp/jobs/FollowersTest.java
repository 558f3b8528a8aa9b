/*
 * Signs in on the shots screen, opens one's own profile, then the followers list from its
 * followers count. It checks that the 28 followers load as 20 and then 8 more on scrolling, and
 * that tapping the last one starts UserProfileActivity for user 2. Robolectric does not start
 * activities itself, so each screen is built from the intent the previous screen started.
 */
package velbeto.dribbbleapp.jobs;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import velbeto.dribbbleapp.AppTestCase;
import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.activities.FollowersActivity;
import velbeto.dribbbleapp.activities.ShotsActivity;
import velbeto.dribbbleapp.activities.UserProfileActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The followers list.
 */
public class FollowersTest extends AppTestCase {

    /** One's 28 followers come 20 at first and the rest on scrolling to the end; a tap opens that profile. */
    @Test
    public void followersPageByPageAndTapOpensProfile() throws Exception {
        ActivityController<ShotsActivity> shots = launchShots(null);
        signIn(shots);
        shots.get().findViewById(R.id.menu_item_imageview_profile).performClick();
        // The profile is built from the intent that the menu tap started.
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(shots.get()).getNextStartedActivity()).setup().get();
        TextView count = profile.findViewById(R.id.profile_followers_count);
        // The count is filled in asynchronously, so it is pumped until it reads 28.
        pump(() -> count.getText().toString().equals("28"));
        profile.findViewById(R.id.profile_followers_container).performClick();
        FollowersActivity followers = Robolectric.buildActivity(FollowersActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        RecyclerView list = followers.findViewById(R.id.followers_list);
        pump(() -> list.getAdapter().getItemCount() > 0);
        // The extra 300 ms would let an unrequested second page arrive, so the count of 20 proves
        // that loading stopped after the first page.
        pumpFor(300);
        assertEquals(20, list.getAdapter().getItemCount());
        // Scrolling far past the end triggers the next page: 20 + 8 = 28.
        list.scrollBy(0, 100000);
        pump(() -> list.getAdapter().getItemCount() == 28);
        list.scrollBy(0, 100000);
        // A second scroll brings position 27, the last row, into layout so that its view holder
        // exists.
        pump(() -> list.findViewHolderForAdapterPosition(27) != null);
        View last = list.findViewHolderForAdapterPosition(27).itemView;
        assertEquals("Boris Vector", ((TextView) last.findViewById(R.id.follower_name)).getText().toString());
        last.performClick();
        Intent intent = shadowOf(followers).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2L, intent.getLongExtra("argUserId", 0));
    }
}
