// Stand-in for the job queue library (com.path.android.jobqueue): priority, tags and group of a job.
package com.path.android.jobqueue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Params {
    final int mPriority;
    final Set<String> mTags = new HashSet<String>();
    String mGroupId;

    public Params(int priority) {
        mPriority = priority;
    }

    // Jobs run whether or not the device is online.
    public Params requireNetwork() {
        return this;
    }

    public Params addTags(String... tags) {
        mTags.addAll(Arrays.asList(tags));
        return this;
    }

    public Params groupBy(String groupId) {
        mGroupId = groupId;
        return this;
    }
}
