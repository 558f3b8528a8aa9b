// Stand-in for Google Play services instance ID (com.google.android.gms.iid): a random device token kept in SharedPreferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static final String PREFS_NAME = "instance_id";
    private static InstanceID sInstance;

    private final SharedPreferences mPreferences;

    private InstanceID(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstanceID(context);
        }
        return sInstance;
    }

    /** The same token is returned for one sender and scope until the app data is cleared. */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = mPreferences.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            mPreferences.edit().putString(key, token).apply();
        }
        return token;
    }
}
