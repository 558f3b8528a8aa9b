// Stand-in for the job queue library (com.path.android.jobqueue): the work a JobManager runs.
package com.path.android.jobqueue;

public abstract class Job {
    final Params mParams;
    int mRunCount;

    protected Job(Params params) {
        mParams = params;
    }

    public abstract void onAdded();

    public abstract void onRun() throws Throwable;

    protected abstract void onCancel();

    protected abstract boolean shouldReRunOnThrowable(Throwable throwable);
}
