package velbeto.dribbbleapp.imagesqueue;

import android.view.View;

/**
 * One image download for a shot cell. Tasks are equal when their urls are, so a url is queued once.
 */
public class Task {

    private String mUrl;
    private View mView;

    public Task(String url, View view) {
        mUrl = url;
        mView = view;
    }

    public String getUrl() {
        return mUrl;
    }

    public View getView() {
        return mView;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Task)) {
            return false;
        }
        String url = ((Task) o).mUrl;
        return mUrl == null ? url == null : mUrl.equals(url);
    }

    @Override
    public int hashCode() {
        return mUrl == null ? 0 : mUrl.hashCode();
    }
}
