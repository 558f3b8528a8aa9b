// Stand-in for the Twitter Kit tweet composer (com.twitter.sdk.android.tweetcomposer): opens the web composer.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {

    public static class Builder {
        private static final String TWEET_URL = "https://twitter.com/intent/tweet";

        private final Context mContext;
        private String mText;
        private URL mUrl;
        private Uri mImageUri;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Builder url(URL url) {
            mUrl = url;
            return this;
        }

        public Builder image(Uri imageUri) {
            mImageUri = imageUri;
            return this;
        }

        /** Starts the web composer with the text and link; the image goes along as EXTRA_STREAM. */
        public void show() {
            // This always builds the web intent, whereas Twitter Kit first tries an ACTION_SEND
            // intent to an installed Twitter app and falls back to this web page only without one.
            Uri.Builder uri = Uri.parse(TWEET_URL).buildUpon();
            if (mText != null) {
                uri.appendQueryParameter("text", mText);
            }
            if (mUrl != null) {
                uri.appendQueryParameter("url", mUrl.toString());
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
            if (mImageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, mImageUri);
            }
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }
    }
}
