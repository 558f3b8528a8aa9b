/*
 * Flings one card so the deck drops to 11, taps refresh, and waits until the deck holds 12 again
 * with Blue Weather Icons on top, so the flung shot is back.
 */
package velbeto.dribbbleapp.jobs;

import android.widget.Adapter;
import android.widget.AdapterView;

import org.junit.Test;

import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.activities.ShotsActivity;

/**
 * Refresh drops the category's stored shots, seen ones included, and loads page 1 again.
 */
public class RefreshTest extends CardTestCase {

    @Test
    public void refreshReloadsFirstPage() throws Exception {
        ShotsActivity activity = launchShots(null).get();
        Adapter cards = ((AdapterView<?>) activity.findViewById(R.id.frame)).getAdapter();
        fling(activity);
        pump(() -> cards.getCount() == 11);
        activity.findViewById(R.id.action_bar_refresh).performClick();
        pump(() -> cards.getCount() == 12 && "Blue Weather Icons".equals(topCardTitle(activity)));
    }
}
