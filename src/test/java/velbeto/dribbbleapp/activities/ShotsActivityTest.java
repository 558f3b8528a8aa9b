/*
 * Drives ShotsActivity's private fling listener and its like-distance listener directly, without
 * touch events. start() launches the activity and reads the listener by reflection.
 * requestedPages() drains every service intent started so far and keeps only their page numbers,
 * so each call sees only what was requested since the previous call. The page test also leans on
 * the activity's mIsShotsRequestSent flag to show when a request counts as out.
 */
package velbeto.dribbbleapp.activities;

import android.content.Intent;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import velbeto.dribbbleapp.AppTestCase;
import velbeto.dribbbleapp.rest.service.UserService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShotsActivityTest extends AppTestCase {
    private ShotsActivity mActivity;
    private SwipeFlingAdapterView.OnFlingListener mListener;

    /** The next page is asked for at 8 to 1 cards left: not above 8, not at 0, not while a request is out. */
    @Test
    public void nextPageRequestedAtEightCardsOrFewer() throws Exception {
        start();
        assertEquals(List.of(1), requestedPages());
        // The launch request for page 1 still counts as out; clearing the flag lets the thresholds
        // below be tested on their own.
        mActivity.mIsShotsRequestSent = false;
        // 9 is above the threshold and 0 is excluded, so neither call starts a request.
        mListener.onAdapterAboutToEmpty(9);
        mListener.onAdapterAboutToEmpty(0);
        assertEquals(List.of(), requestedPages());
        // 8 requests page 2 and marks a request as out again; the flag is left set here.
        mListener.onAdapterAboutToEmpty(8);
        assertEquals(List.of(2), requestedPages());
        // Although 1 is in range, the page-2 request is still out, so nothing new is asked for.
        mListener.onAdapterAboutToEmpty(1);
        assertEquals(List.of(), requestedPages());
    }

    /** The heart's alpha is full at 0.35 of the way up; a release above 0.35 * 0.35 (0.1225) likes (signed out: via sign-in). */
    @Test
    public void dragDistanceSetsHeartAlphaAndLikeOnRelease() throws Exception {
        start();
        SwipeFlingAdapterView.FlingCardDistanceListener like = mActivity.mViewDistanceAnimatorLike;
        // 0.175 is half of 0.35, so the alpha is 0.5.
        like.onDistanceChanged(0.175f);
        assertEquals(0.5f, mActivity.mImageViewLikeFilled.getAlpha(), 0.01f);
        // Any distance past 0.35 keeps the alpha at 1.
        like.onDistanceChanged(0.5f);
        assertEquals(1f, mActivity.mImageViewLikeFilled.getAlpha(), 0.01f);
        // 0.12 is below 0.1225, so releasing here does not like the shot.
        like.onDistanceChanged(0.12f);
        mListener.onUp();
        assertFalse(mActivity.mShouldLikeShotAfterSignIn);
        // 0.13 is above 0.1225, so this release likes; signed out, that only sets the flag to like
        // after sign-in.
        like.onDistanceChanged(0.13f);
        mListener.onUp();
        assertTrue(mActivity.mShouldLikeShotAfterSignIn);
    }

    private void start() throws Exception {
        UserService.getInstance().setLastVisitedTime(System.currentTimeMillis());
        mActivity = Robolectric.buildActivity(ShotsActivity.class).setup().get();
        // getDeclaredField with setAccessible(true) reads the field whatever its access modifier
        // is.
        Field field = ShotsActivity.class.getDeclaredField("mOnFlingListener");
        field.setAccessible(true);
        mListener = (SwipeFlingAdapterView.OnFlingListener) field.get(mActivity);
    }

    private static List<Integer> requestedPages() {
        List<Integer> pages = new ArrayList<>();
        Intent intent;
        // getNextStartedService removes one intent per call and returns null once none are left,
        // so this loop empties the record.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Started services without a page_num extra are skipped, and because hasExtra is
            // checked first, the 0 default is never used.
            if (intent.hasExtra("page_num")) {
                pages.add(intent.getIntExtra("page_num", 0));
            }
        }
        return pages;
    }
}
