/*
 * Creates a single Analytics on first use and writes each tracked event as one info line under the
 * tag "Analytics", with the params bundle appended when one is given.
 */
package velbeto.dribbbleapp.analytics;

import velbeto.dribbbleapp.enums.ShotCategory;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Locale;

/**
 * Tracks user actions. No analytics SDK is bundled, so each event is written to the log.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    private static Analytics sInstance;

    public static Analytics getInstance() {
        if (sInstance == null) {
            sInstance = new Analytics();
        }
        return sInstance;
    }

    public void trackEvent(Context context, String eventName, Bundle params) {
        Log.i(TAG, "event " + eventName + (params == null ? "" : " " + params));
    }

    public void trackCategorySelectionEvent(ShotCategory category, Context context, Bundle params) {
        // The event name comes from the enum constant, so GIFS gives "category_gifs". Locale.US
        // keeps the lowercasing the same whatever the device locale is.
        trackEvent(context, "category_" + category.name().toLowerCase(Locale.US), params);
    }
}
