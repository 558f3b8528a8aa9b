/*
 * Checks the profile screen from three entries: another user's profile from the top card's avatar,
 * a fan's profile reached through one's own followers list, and one's own profile. profile() signs
 * in and taps. next() builds the activity from the intent the previous screen started, after
 * checking its class. opened() taps a view and reports the screen and extras it would open. State
 * the screen keeps private, such as map markers, is read by reflection through field(). backend()
 * and following() ask mServer with the signed-in token to confirm what the screen's actions did
 * there.
 */
package velbeto.dribbbleapp.jobs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import velbeto.dribbbleapp.AppTestCase;
import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.activities.FollowersActivity;
import velbeto.dribbbleapp.activities.ShotsActivity;
import velbeto.dribbbleapp.activities.UserProfileActivity;
import velbeto.dribbbleapp.rest.ResponseCodes;
import velbeto.dribbbleapp.rest.contracts.UserContract;
import velbeto.dribbbleapp.rest.service.UserService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile screen.
 */
public class ProfileTest extends AppTestCase {

    /**
     * Signs in on the shots screen and opens one's own profile or the top card author's.
     */
    private UserProfileActivity profile(boolean own) throws Exception {
        ActivityController<ShotsActivity> shots = launchShots(null);
        signIn(shots);
        ViewGroup frame = shots.get().findViewById(R.id.frame);
        (own ? shots.get().findViewById(R.id.menu_item_imageview_profile)
                : frame.getChildAt(frame.getChildCount() - 1).findViewById(R.id.cell_shot_image_avatar)).performClick();
        // Robolectric does not start the activity itself, so it is built from the intent the tap
        // started.
        return next(shots.get(), UserProfileActivity.class);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails early with both class names if the tap opened a different screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a view and describes the screen it opens: its class and the given extras. */
    @SuppressWarnings("deprecation")
    private static String opened(Activity activity, int id, String... keys) {
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The short class name is relative to the package, hence ".activities.ShotsActivity" in
        // the expected strings.
        StringBuilder s = new StringBuilder(intent.getComponent().getShortClassName());
        for (String key : keys) {
            // Each extra is appended after a space; a missing key prints "null". Bundle.get is
            // deprecated, hence the suppression.
            s.append(' ').append(intent.getExtras().get(key));
        }
        return s.toString();
    }

    private static String texts(Activity activity, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            // Each text ends with '|', so a single id gives e.g. "28|", and empty texts still keep
            // their place.
            s.append(((TextView) activity.findViewById(id)).getText()).append('|');
        }
        return s.toString();
    }

    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static List<?> markers(UserProfileActivity profile) throws Exception {
        Object map = field(profile, "mGoogleMap");
        // Until the map is ready its field is null, and an empty list keeps the pump waiting
        // instead of throwing.
        return map == null ? Collections.emptyList() : (List<?>) field(map, "mMarkers");
    }

    private String backend(String path, String token) throws Exception {
        URLConnection connection = new URL(mServer.backendUrl() + path).openConnection();
        connection.setRequestProperty("auth_token", token);
        // The \A delimiter makes Scanner read the whole response body as one token.
        return new Scanner(connection.getInputStream()).useDelimiter("\\A").next();
    }

    /** The Dribbble answer to whether the signed-in user follows the user: 204 yes, 404 no. */
    private int following(long userId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer.dribbbleUrl() + "user/following/" + userId).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + UserService.getInstance().getAuthToken());
        return connection.getResponseCode();
    }

    /** Another user's profile shows the user and maps the location; links and counts open their screens. */
    @Test
    public void profileShowsUserAndOpensItsScreens() throws Exception {
        UserProfileActivity profile = profile(false);
        ViewGroup links = profile.findViewById(R.id.profile_layout_links_container);
        // Waits for both the links and at least one map marker, which load separately.
        pump(() -> links.getChildCount() > 0 && !markers(profile).isEmpty());
        assertEquals("Boris Vector", profile.getSupportActionBar().getTitle());
        // Texts come in id order: followers, followees, likes, shots, bio, location.
        assertEquals("2|2|2|4|Icons and motion.|Riga, Latvia|", texts(profile, R.id.profile_followers_count,
                R.id.profile_followees_count, R.id.profile_Likes_count, R.id.profile_shots_count, R.id.profile_bio, R.id.profile_location));
        assertFalse(isShown(profile, R.id.profile_pro));
        LatLng place = (LatLng) field(markers(profile).get(0), "mPosition");
        // The marker's position is compared as joined double strings, giving "56.95 24.11".
        assertEquals("56.95 24.11", place.latitude + " " + place.longitude);
        links.getChildAt(0).performClick();
        assertEquals("http://borisvector.example", shadowOf(profile).getNextStartedActivity().getDataString());
        String[] shotsExtras = {ShotsActivity.EXTRA_CATEGORY_TYPE, ShotsActivity.EXTRA_USER_ID};
        // The category extra prints as its enum name, then user 2's id follows.
        assertEquals(".activities.ShotsActivity LIKED 2", opened(profile, R.id.profile_likes_container, shotsExtras));
        assertEquals(".activities.ShotsActivity USER_SHOTS 2", opened(profile, R.id.profile_shots_container, shotsExtras));
        String[] listExtras = {"extra_user_id", "extra_followers_type"};
        // Followers and followees open the same activity and differ only in the type extra, 12 or
        // 13.
        assertEquals(".activities.FollowersActivity 2 12", opened(profile, R.id.profile_followers_container, listExtras));
        assertEquals(".activities.FollowersActivity 2 13", opened(profile, R.id.profile_followees_container, listExtras));
    }

    /** An unknown follow state is asked; the menu unfollows and follows; a zero count toasts. */
    @Test
    public void followMenuAndZeroCount() throws Exception {
        UserProfileActivity own = profile(true);
        pump(() -> texts(own, R.id.profile_followers_count).equals("28|"));
        own.findViewById(R.id.profile_followers_container).performClick();
        FollowersActivity followers = next(own, FollowersActivity.class);
        RecyclerView list = followers.findViewById(R.id.followers_list);
        // Waits until row 4 is laid out, the row for the fan opened below.
        pump(() -> list.findViewHolderForAdapterPosition(4) != null);
        // Fan 21, whom the signed-in user follows back; no follow state is stored for fans.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        UserProfileActivity fan = next(followers, UserProfileActivity.class);
        TextView follow = fan.findViewById(R.id.profile_menu_follow);
        // No follow state is stored for this user, so the menu stays hidden until the state is
        // fetched.
        assertFalse(follow.isShown());
        pump(() -> follow.isShown() && follow.getText().toString().equals("Unfollow"));
        follow.performClick();
        pump(() -> follow.getText().toString().equals("Follow"));
        // After the unfollow Dribbble answers 404 for user 1021, the opened fan, and after the
        // follow below it answers 204.
        assertEquals(ResponseCodes.NOT_FOUND, following(1021));
        follow.performClick();
        pump(() -> follow.getText().toString().equals("Unfollow"));
        assertEquals(ResponseCodes.NO_CONTENT, following(1021));
        fan.findViewById(R.id.profile_shots_container).performClick();
        assertEquals("This user has no shots.", ShadowToast.getTextOfLatestToast());
        // A zero shot count only shows a toast and starts no screen.
        assertNull(shadowOf(fan).getNextStartedActivity());
    }

    /** One's own profile syncs one's shots to the backend, then logs out. */
    @Test
    public void ownProfileSyncsShotsAndLogsOut() throws Exception {
        UserProfileActivity own = profile(true);
        String token = UserService.getInstance().getAuthToken();
        // The backend features the synced shots of a user who promotes them.
        backend("profile/start_promoute", token);
        // The sync runs asynchronously, so the list is polled until the first shot appears, and
        // then the second is checked.
        pump(() -> backend("v2/shot/list_promoute?count_on_page=50", token).contains("Purple Onboarding"));
        assertTrue(backend("v2/shot/list_promoute?count_on_page=50", token).contains("Pink Dashboard"));
        // A backend that answers with an error status fails the logout, which is then taken again.
        mServer.setBackendDown(true);
        shadowOf(own).clickMenuItem(R.id.action_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump(() -> "Logout failed.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(own.isFinishing());
        mServer.setBackendDown(false);
        shadowOf(own).clickMenuItem(R.id.action_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The successful logout finishes the screen, clears the token and empties the user table.
        pump(own::isFinishing);
        assertNull(UserService.getInstance().getAuthToken());
        assertEquals(0, own.getContentResolver().query(UserContract.CONTENT_URI, null, null, null, null).getCount());
        // The backend then rejects the old token with 401 in the body.
        assertTrue(backend("profile", token).contains("\"success\":401"));
    }
}
