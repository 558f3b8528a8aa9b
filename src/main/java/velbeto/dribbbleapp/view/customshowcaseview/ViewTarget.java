package velbeto.dribbbleapp.view.customshowcaseview;

import android.graphics.Point;
import android.view.View;

/**
 * The view a showcase element points at: its centre in window coordinates and its size.
 */
public class ViewTarget {

    private View mView;

    public ViewTarget(View view) {
        mView = view;
    }

    public Point getPoint() {
        int[] location = new int[2];
        mView.getLocationInWindow(location);
        return new Point(location[0] + mView.getWidth() / 2, location[1] + mView.getHeight() / 2);
    }

    public int getViewWidth() {
        return mView.getWidth();
    }

    public int getViewHeight() {
        return mView.getHeight();
    }
}
