// Stand-in for the job queue library (com.path.android.jobqueue): how cancel tags match a job.
package com.path.android.jobqueue;

public enum TagConstraint {
    ANY, ALL
}
