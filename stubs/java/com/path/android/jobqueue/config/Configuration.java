// Stand-in for the job queue library (com.path.android.jobqueue): consumer pool settings.
package com.path.android.jobqueue.config;

import com.path.android.jobqueue.log.CustomLogger;

import android.content.Context;

public class Configuration {
    private CustomLogger mCustomLogger;
    private int mMinConsumerCount = 0;
    private int mMaxConsumerCount = 5;
    private int mLoadFactor = 3;
    private int mConsumerKeepAlive = 15;

    public CustomLogger getCustomLogger() {
        return mCustomLogger;
    }

    public int getMinConsumerCount() {
        return mMinConsumerCount;
    }

    public int getMaxConsumerCount() {
        return mMaxConsumerCount;
    }

    public int getLoadFactor() {
        return mLoadFactor;
    }

    /** Seconds an idle consumer above the minimum waits before it ends. */
    public int getConsumerKeepAlive() {
        return mConsumerKeepAlive;
    }

    public static class Builder {
        private final Configuration mConfiguration = new Configuration();

        /**
         * The context is ignored here, whereas the library's builder keeps the application context
         * for its job store.
         */
        public Builder(Context context) {
        }

        public Builder customLogger(CustomLogger logger) {
            mConfiguration.mCustomLogger = logger;
            return this;
        }

        public Builder minConsumerCount(int count) {
            mConfiguration.mMinConsumerCount = count;
            return this;
        }

        public Builder maxConsumerCount(int count) {
            mConfiguration.mMaxConsumerCount = count;
            return this;
        }

        public Builder loadFactor(int jobsPerConsumer) {
            mConfiguration.mLoadFactor = jobsPerConsumer;
            return this;
        }

        public Builder consumerKeepAlive(int seconds) {
            mConfiguration.mConsumerKeepAlive = seconds;
            return this;
        }

        public Configuration build() {
            return mConfiguration;
        }
    }
}
