/*
 * Turns the user profile screen into one tutorial step. After the parent's setup, fixed sample
 * counts, a title and a bundled logo fill the profile. A full-screen showcase overlay is then
 * added on top to highlight the stats container. Tapping the overlay closes the screen with
 * RESULT_OK for the activity that started it, and the back key is ignored.
 */
package velbeto.dribbbleapp.activities.demo;

import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.activities.UserProfileActivity;
import velbeto.dribbbleapp.view.customshowcaseview.CustomShowCase;
import velbeto.dribbbleapp.view.customshowcaseview.ShowCaseElement;
import velbeto.dribbbleapp.view.customshowcaseview.ShowcaseShape;
import velbeto.dribbbleapp.view.customshowcaseview.ViewTarget;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class MyProfileDemoActivity extends UserProfileActivity {

    private ArrayList<ShowCaseElement> demoElements;
    private CustomShowCase showCaseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's setup runs before the inherited text and image views below are written to.
        super.onCreate(savedInstanceState);

        demoElements = new ArrayList<ShowCaseElement>();
        int followers = 28;
        int followees = 42;
        int likes = 568;
        int shots = 25;
        String username = "Demo Studio";
        mTextViewFollowers.setText(String.valueOf(followers));
        mTextViewFollowees.setText(String.valueOf(followees));
        mTextViewLikes.setText(String.valueOf(likes));
        mTextViewShots.setText(String.valueOf(shots));
        getSupportActionBar().setTitle(username);
        mImageViewProfile.setImageDrawable(getResources().getDrawable(R.drawable.logo_velbeto));

        // The overlay goes into the window's decor view, the top-level view of the window, so it
        // covers the action bar as well as the content.
        showCaseView = new CustomShowCase(this, getInitialShowcaseElements());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        showCaseView.setLayoutParams(params);
        ((ViewGroup) getWindow().getDecorView()).addView(showCaseView);
        // Tapping the overlay is how this step ends, because the back key is swallowed below.
        showCaseView.setOnClickListener(demoOnClickListener);
    }

    /**
     * Builds a one-element list in the demoElements field and returns that same list instance.
     * Clearing it first keeps it at one element if this is called again.
     */
    private ArrayList<ShowCaseElement> getInitialShowcaseElements() {
        demoElements.clear();
        LinearLayout layoutDataContainer = findViewById(R.id.profile_data_container);
        ShowCaseElement userStatsElement = new ShowCaseElement();
        userStatsElement.setShape(ShowcaseShape.RECT_WIDE);
        userStatsElement.setTitle(getString(R.string.manage_and_discover_your_connections));
        userStatsElement.setViewTarget(new ViewTarget(layoutDataContainer));
        demoElements.add(userStatsElement);

        return demoElements;
    }

    /**
     * RESULT_OK is the value ShotsDemoActivity.onActivityResult checks before it moves the tour on
     * to the categories step.
     */
    View.OnClickListener demoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * The body is left empty so the back key cannot leave the tutorial partway through.
     */
    @Override
    public void onBackPressed() {

    }
}
