/*
 * Runs a guided tour on top of the real shots screen. Shot controls are disabled, a touch-eating
 * view covers the root layout, and a full-screen showcase overlay in the decor view shows one step
 * at a time. Each tap on the overlay raises counter, and the switch in demoOnClickListener picks
 * the next step: the follow hint, then the menu and profile hints, then the profile tutorial
 * started for a result, then the real shots screen. A RESULT_OK return from the profile tutorial
 * makes onActivityResult open the categories list and re-show the overlay on its first row.
 */
package velbeto.dribbbleapp.activities.demo;

import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.activities.ShotsActivity;
import velbeto.dribbbleapp.view.customshowcaseview.CustomShowCase;
import velbeto.dribbbleapp.view.customshowcaseview.ShowCaseElement;
import velbeto.dribbbleapp.view.customshowcaseview.ShowcaseShape;
import velbeto.dribbbleapp.view.customshowcaseview.ViewTarget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ShotsDemoActivity extends ShotsActivity {

    /**
     * onActivityResult matches this code to recognise the return from MyProfileDemoActivity.
     */
    private static final int MY_PROFILE_REQUEST_CODE = 111;

    /**
     * Counts overlay taps. At 1 and 2 the hints are swapped, at 3 the profile demo opens, and at 4
     * the tour is left for the real screen. Taps after that fall to the default case and do
     * nothing.
     */
    private int counter = 0;
    private CustomShowCase showCaseView;
    /**
     * A single list is shared by every step and passed to the overlay. Each step clears and
     * refills it instead of making a new list.
     */
    private ArrayList<ShowCaseElement> demoElements;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        demoElements = new ArrayList<ShowCaseElement>();
        mDemoMode = true;
        mImageViewLike.setEnabled(false);
        mImageViewLikeFilled.setEnabled(false);
        mImageViewFollow.setEnabled(false);
        mImageViewFollowFilled.setEnabled(false);
        // The fling container and categories list are disabled so the tour's targets stay where
        // the hints point.
        mFlingContainer.setEnabled(false);
        mRecyclerViewCategories.setEnabled(false);
        // This view is added last, so it sits above the other children of the root layout. Its
        // onTouchEvent returns true, which consumes the touches that reach it.
        TouchBlackHoleView touchBlackHoleView = new TouchBlackHoleView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        touchBlackHoleView.setLayoutParams(params);
        mFrameLayoutRoot.addView(touchBlackHoleView);

        // The first step circles the like icon with an upward hand hint.
        showCaseView = new CustomShowCase(this, getInitialShowcaseElements());
        ViewGroup.LayoutParams customShowCaseLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        showCaseView.setLayoutParams(customShowCaseLayoutParams);
        ((ViewGroup) getWindow().getDecorView()).addView(showCaseView);
        showCaseView.setOnClickListener(demoOnClickListener);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen returns, for example after the profile demo, the filled like and
        // follow icons are shown at full opacity so both targets stay visible.
        mImageViewFollowFilled.setVisibility(View.VISIBLE);
        mImageViewFollowFilled.animate().alpha(1f);
        mImageViewLikeFilled.setVisibility(View.VISIBLE);
        mImageViewLikeFilled.animate().alpha(1f);
    }

    private ArrayList<ShowCaseElement> getInitialShowcaseElements() {
        ShowCaseElement likeDemoElement = new ShowCaseElement();
        likeDemoElement.setShape(ShowcaseShape.CIRCLE);
        likeDemoElement.setTitle(getString(R.string.swipe_up_to_like));
        likeDemoElement.setDescription(getString(R.string.and_get_coins));
        likeDemoElement.setShouldShowHandUp(true);
        // Setting this to false leaves the title and description unbound from the circled icon.
        likeDemoElement.setShouldBindTextToTarget(false);
        likeDemoElement.setViewTarget(new ViewTarget(mImageViewLike));

        demoElements.clear();
        demoElements.add(likeDemoElement);

        return demoElements;
    }

    View.OnClickListener demoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShowCaseElement followDemoElement;
            ShowCaseElement menuDemoElement;
            // The counter is incremented before the switch, so the first tap runs case 1.
            counter++;
            Intent intent, intentShotsActivity;
            Resources resources = getResources();
            switch (counter) {
                case 1:
                    demoElements.clear();
                    followDemoElement = new ShowCaseElement();
                    followDemoElement.setTitle(resources.getString(R.string.swipe_down_to_follow));
                    followDemoElement.setDescription(resources.getString(R.string.and_get_more_coins));
                    followDemoElement.setShouldShowHandDown(true);
                    followDemoElement.setShouldBindTextToTarget(false);
                    followDemoElement.setShape(ShowcaseShape.CIRCLE);
                    followDemoElement.setViewTarget(new ViewTarget(mImageViewFollow));
                    demoElements.add(followDemoElement);
                    showCaseView.setShowCaseElements(demoElements);
                    break;
                case 2:
                    demoElements.clear();
                    menuDemoElement = new ShowCaseElement();
                    // The menu target is looked up by id in the action bar, so the bar must
                    // already hold that item when the second tap arrives.
                    menuDemoElement.setViewTarget(new ViewTarget(findViewById(R.id.action_bar_category)));
                    menuDemoElement.setTitle(resources.getString(R.string.menu));
                    menuDemoElement.setDescription(resources.getString(R.string.select_categories));
                    menuDemoElement.setShape(ShowcaseShape.CIRCLE);
                    menuDemoElement.setShouldBindTextToTarget(true);
                    menuDemoElement.setActionBarElement(true);
                    // The overlay is given the action bar's current height together with the
                    // elements flagged as action bar elements.
                    showCaseView.setActionBarHeight(getSupportActionBar().getHeight());
                    demoElements.add(menuDemoElement);

                    ShowCaseElement profileDemoElement = new ShowCaseElement();
                    profileDemoElement.setViewTarget(new ViewTarget(mImageViewProfile));
                    profileDemoElement.setTitle(resources.getString(R.string.profile));
                    profileDemoElement.setShape(ShowcaseShape.CIRCLE);
                    profileDemoElement.setDescription(resources.getString(R.string.start_promotion_lowercase));
                    profileDemoElement.setShouldBindTextToTarget(true);
                    profileDemoElement.setActionBarElement(true);
                    showCaseView.setActionBarHeight(getSupportActionBar().getHeight());
                    demoElements.add(profileDemoElement);
                    showCaseView.setShowCaseElements(demoElements);
                    break;
                // The overlay is left as it is here. The next step is built in onActivityResult
                // once the profile demo returns.
                case 3:
                    intent = new Intent(ShotsDemoActivity.this, MyProfileDemoActivity.class);
                    startActivityForResult(intent, MY_PROFILE_REQUEST_CODE);
                    break;
                // Finishing after the real ShotsActivity starts means the back key will not return
                // to the tour.
                case 4:
                    intentShotsActivity = new Intent(ShotsDemoActivity.this, ShotsActivity.class);
                    startActivity(intentShotsActivity);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the profile demo moves the tour on. Any other result leaves
        // the overlay hidden or shown as it was.
        if (resultCode == RESULT_OK && requestCode == MY_PROFILE_REQUEST_CODE) {

            demoElements.clear();
            // The overlay is hidden while the categories list opens so the old step does not stay
            // on screen.
            showCaseView.setVisibility(View.GONE);
            Handler handler = new Handler();
            // Delayed posts run in order of delay, not in order of posting. At 200 ms the category
            // element is built, at 400 ms the categories view is toggled, and at 1000 ms the
            // overlay reappears showing that element.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleCategoriesView();
                }
            }, 400);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShowCaseElement categoryDemoElement = new ShowCaseElement();
                    categoryDemoElement.setShape(ShowcaseShape.RECT_CLEAR_ONLY);
                    categoryDemoElement.setTitle(getString(R.string.featured));
                    categoryDemoElement.setDescription(getString(R.string.find_your_shots_here));
                    // This needs a laid-out row at position 0 in the categories list when the post
                    // runs, because the row's itemView is read directly from the holder.
                    categoryDemoElement.setViewTarget(new ViewTarget(mRecyclerViewCategories.findViewHolderForLayoutPosition(0).itemView));
                    demoElements.add(categoryDemoElement);
                }
            }, 200);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCaseView.setVisibility(View.VISIBLE);
                    // The same list that the 200 ms post filled is handed back to the overlay.
                    showCaseView.setShowCaseElements(demoElements);
                }
            }, 1000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated. Instead the header is set to a signed-in look: like and follow
        // flags cleared, filled icons at full alpha, sign-in text hidden, and refresh and profile
        // icons shown.
        mIsShotLikedByCurrentUser = false;
        mIsFollowedByCurrentUser = false;
        mImageViewFollowFilled.setAlpha(1f);
        mImageViewLikeFilled.setAlpha(1f);
        mTextViewSignIn.setVisibility(View.GONE);
        mImageViewRefresh.setVisibility(View.VISIBLE);
        mImageViewProfile.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item selection is consumed so no menu action runs during the tour.
        return true;
    }

    /**
     * The body is left empty so the back key cannot leave the tour.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * A plain view whose onTouchEvent returns touchDisabled. Returning true consumes the event;
     * returning false lets it pass on.
     */
    private class TouchBlackHoleView extends View {
        private boolean touchDisabled = true;

        public TouchBlackHoleView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            return touchDisabled;
        }

        public void disableTouch(boolean disabled) {
            touchDisabled = disabled;
        }
    }
}
